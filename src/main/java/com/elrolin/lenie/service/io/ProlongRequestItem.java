/*
 * Groups one Member with a list of prolong id strings; the list may be empty or null, and ids go
 * out exactly as given, duplicates included.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Member;

import java.util.List;

/**
 * The loans of one member to prolong, given by their prolong ids.
 */
public class ProlongRequestItem {

  private Member member;
  private List<String> prolongIds;

  public Member getMember() {
    return member;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  public List<String> getProlongIds() {
    return prolongIds;
  }

  public void setProlongIds(List<String> prolongIds) {
    this.prolongIds = prolongIds;
  }

}
