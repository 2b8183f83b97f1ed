/*
 * Adds to the search item details the member id and library id of the member who wants the item,
 * so each item points back to its member.
 */
package com.elrolin.lenie.db.dto;

import com.elrolin.lenie.service.dto.SearchItemDetails;

public class WantedItem extends SearchItemDetails {
	
	private String memberId;
	private Long memberLibraryId;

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

}
