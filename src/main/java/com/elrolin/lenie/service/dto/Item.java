/*
 * Plain holder for the fields all item kinds share, each a String that stays null until set. It
 * has no logic, so subclasses and their readers decide what a missing value means.
 */
package com.elrolin.lenie.service.dto;

/**
 * Base of every catalogue item (loaned, reserved or searched). The id is the catalogue item id;
 * the three cover fields feed the cover service.
 */
public class Item {

  private String id;
  private String title;
  private String author;
  /**
   * Three alternative cover keys; any of them may be null, and nothing here checks that at least
   * one is present.
   */
  private String coverIsbn;
  private String coverLid;
  private String coverPpn;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public String getCoverIsbn() {
    return coverIsbn;
  }

  public void setCoverIsbn(String coverIsbn) {
    this.coverIsbn = coverIsbn;
  }

  public String getCoverLid() {
    return coverLid;
  }

  public void setCoverLid(String coverLid) {
    this.coverLid = coverLid;
  }

  public String getCoverPpn() {
    return coverPpn;
  }

  public void setCoverPpn(String coverPpn) {
    this.coverPpn = coverPpn;
  }

}
