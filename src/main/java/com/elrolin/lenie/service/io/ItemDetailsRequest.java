/*
 * Pairs one item id with the Member it is asked for; both stay null until set, and nothing checks
 * either.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Member;

/**
 * Request body asking the details of one item for a member.
 */
public class ItemDetailsRequest {

  private String itemId;
  private Member member;

  public String getItemId() {
    return itemId;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

}
