/*
 * Adds the summary and detail rows to a SearchItem; both stay null until set, and the list keeps
 * the order in which the rows were given.
 */
package com.elrolin.lenie.service.dto;

import java.util.List;

/**
 * A SearchItem with its summary and detail rows.
 */
public class SearchItemDetails extends SearchItem {

  private String summary;
  private List<ItemNameValue> details;

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public List<ItemNameValue> getDetails() {
    return details;
  }

  public void setDetails(List<ItemNameValue> details) {
    this.details = details;
  }

}
