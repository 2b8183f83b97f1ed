/*
 * Adds a summary and detail rows to the fields LoanedItem already has; the details list may be
 * null, and its rows keep the order they were set in.
 */
package com.elrolin.lenie.service.dto;

import java.util.List;

/**
 * A LoanedItem with its summary and detail rows.
 */
public class LoanedItemDetails extends LoanedItem {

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
