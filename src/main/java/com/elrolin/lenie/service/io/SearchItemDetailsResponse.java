package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.SearchItemDetails;

public class SearchItemDetailsResponse extends GeneralResponse {
  
  /**
   * Jackson names the property after the accessors, "searchItemDetails", not after this field.
   */
  private SearchItemDetails details;

  /**
   * @return the details
   */
  public SearchItemDetails getSearchItemDetails() {
    return details;
  }

  /**
   * @param details the details to set
   */
  public void setSearchItemDetails(SearchItemDetails details) {
    this.details = details;
  }

}
