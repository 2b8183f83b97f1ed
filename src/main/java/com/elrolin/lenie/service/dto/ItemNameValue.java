/*
 * Pairs a free-text label with its free-text value; both are plain strings, null until set, with
 * no fixed set of names.
 */
package com.elrolin.lenie.service.dto;

/**
 * One labelled detail row of an item, such as a year or a publisher.
 */
public class ItemNameValue {

  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
