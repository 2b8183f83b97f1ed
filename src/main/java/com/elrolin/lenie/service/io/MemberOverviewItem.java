/*
 * Each entry of an overview reply extends GeneralResponse, so one member can report ERROR while
 * others in the same reply report OK, and the lists are read per member.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.LoanedItem;
import com.elrolin.lenie.service.dto.ReservedItem;

import java.util.List;

/**
 * Loans and reservations of one member, with that member's own response code.
 */
public class MemberOverviewItem extends GeneralResponse {

  /**
   * memberId and libraryId repeat the Member fields, letting a caller match this entry to the
   * member it sent.
   */
  private String memberId;
  private Long libraryId;
  private List<LoanedItem> loanedItems;
  private List<ReservedItem> reservedItems;

  public String getMemberId() {
    return memberId;
  }

  public void setMemberId(String memberId) {
    this.memberId = memberId;
  }

  public Long getLibraryId() {
    return libraryId;
  }

  public void setLibraryId(Long libraryId) {
    this.libraryId = libraryId;
  }

  public List<LoanedItem> getLoanedItems() {
    return loanedItems;
  }

  public void setLoanedItems(List<LoanedItem> loanedItems) {
    this.loanedItems = loanedItems;
  }

  public List<ReservedItem> getReservedItems() {
    return reservedItems;
  }

  public void setReservedItems(List<ReservedItem> reservedItems) {
    this.reservedItems = reservedItems;
  }

}
