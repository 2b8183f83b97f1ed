package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.LoanedItemDetails;

public class LoanedItemDetailsResponse extends GeneralResponse {

  /**
   * Jackson names the property after the accessors, "loanedItemDetails", not after this field.
   */
  private LoanedItemDetails details;

  /**
   * @return the details
   */
  public LoanedItemDetails getLoanedItemDetails() {
    return details;
  }

  /**
   * @param details the details to set
   */
  public void setLoanedItemDetails(LoanedItemDetails details) {
    this.details = details;
  }
  
}
