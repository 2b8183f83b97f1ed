/*
 * Has the same two fields as ReservationRequest, a Member and an item id; the two differ only in
 * type, so one cannot be passed where the other is expected.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Member;

/**
 * Request body to cancel a member's reservation of an item.
 */
public class ReservationRemovalRequest {

  private Member member;
  private String itemId;

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  public String getItemId() {
    return itemId;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

}
