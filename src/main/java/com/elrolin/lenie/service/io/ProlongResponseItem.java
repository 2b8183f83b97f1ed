/*
 * Echoes the Member back with an inherited OK or ERROR, so each member's prolong result can be
 * told apart.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Member;

/**
 * Prolong outcome for one member.
 */
public class ProlongResponseItem extends GeneralResponse {

  private Member member;

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

}
