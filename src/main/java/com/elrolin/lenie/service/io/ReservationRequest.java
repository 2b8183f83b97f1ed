/*
 * Pairs the Member with the id of the item to reserve; both stay null until set, and nothing here
 * checks either.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Member;

/**
 * Request body to reserve an item for a member.
 */
public class ReservationRequest {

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
