package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.ReservedItemDetails;

public class ReservedItemDetailsResponse extends GeneralResponse {

  /**
   * Jackson names the property after the accessors, "reservedItemDetails", not after this field.
   */
  private ReservedItemDetails details;

  /**
   * @return the details
   */
  public ReservedItemDetails getReservedItemDetails() {
    return details;
  }

  /**
   * @param details the details to set
   */
  public void setReservedItemDetails(ReservedItemDetails details) {
    this.details = details;
  }
  
}
