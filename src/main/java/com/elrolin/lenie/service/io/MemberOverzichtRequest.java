/*
 * Holds the list of Member credentials sent in one request; the list may hold any number of
 * members.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Member;

import java.util.List;

/**
 * Request body asking the overview of all given members at once.
 */
public class MemberOverzichtRequest {

  private List<Member> members;

  public List<Member> getMembers() {
    return members;
  }

  public void setMembers(List<Member> members) {
    this.members = members;
  }

}
