/*
 * Groups one member, named by member id and library id, with that member's wanted items. The list
 * is kept and returned as the same reference, so changes made through getItems show here.
 */
package com.elrolin.lenie.db.io;

import com.elrolin.lenie.db.dto.WantedItem;

import java.util.List;

public class MemberWithWantedItems {
	
	private String memberId;
	private Long memberLibraryId;
	private List<WantedItem> items;
	
	public String getMemberId() {
		return memberId;
	}
	
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	public Long getMemberLibraryId() {
		return memberLibraryId;
	}
	
	public void setMemberLibraryId(Long memberLibraryId) {
		this.memberLibraryId = memberLibraryId;
	}
	
	public List<WantedItem> getItems() {
		return items;
	}
	
	public void setItems(List<WantedItem> items) {
		this.items = items;
	}
	
}
