package com.elrolin.lenie.service.dto;

import java.util.Date;

/**
 * detailsAvailable is a Boolean, so it stays null when the response omits it. Unboxing it without
 * a check throws.
 */
public class LoanedItem extends Item {

  private Date returnDate;
  private String prolongId;
  private Boolean detailsAvailable;

  /**
   * @return the returnDate (dato van terugbrengen)
   */
  public Date getReturnDate() {
    return returnDate;
  }

  /**
   * @param returnDate
   *            the returnDate to set
   */
  public void setReturnDate(Date returnDate) {
    this.returnDate = returnDate;
  }

  /**
   * @return the prolongId
   */
  public String getProlongId() {
    return prolongId;
  }

  /**
   * @param prolongId
   *            the prolongId to set
   */
  public void setProlongId(String prolongId) {
    this.prolongId = prolongId;
  }

  /**
   * @return the detailsAvailable
   */
  public Boolean getDetailsAvailable() {
    return detailsAvailable;
  }

  /**
   * @param detailsAvailable
   *            the detailsAvailable to set
   */
  public void setDetailsAvailable(Boolean detailsAvailable) {
    this.detailsAvailable = detailsAvailable;
  }

}
