/*
 * The credential bundle that every request here embeds; all three fields are object types and stay
 * null until set.
 */
package com.elrolin.lenie.service.dto;

/**
 * A member as the service knows it: the library plus the member number and pincode.
 */
public class Member {

  /**
   * Boxed Long, matching Library.id and MemberOverviewItem.libraryId.
   */
  private Long libraryId;
  private String memberId;
  private String memberPincode;

  public Long getLibraryId() {
    return libraryId;
  }

  public void setLibraryId(Long libraryId) {
    this.libraryId = libraryId;
  }

  public String getMemberId() {
    return memberId;
  }

  public void setMemberId(String memberId) {
    this.memberId = memberId;
  }

  public String getMemberPincode() {
    return memberPincode;
  }

  public void setMemberPincode(String memberPincode) {
    this.memberPincode = memberPincode;
  }

}
