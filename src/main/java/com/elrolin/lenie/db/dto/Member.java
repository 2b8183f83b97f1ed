/*
 * Holds one library member as the app stores it: nickname, library id, member number, PIN code and
 * the three-day notification flag. It converts to a service-layer member for requests and to an
 * independent copy.
 */
package com.elrolin.lenie.db.dto;

public class Member implements Cloneable {

	private String nickname;
	private Long libraryId;
	private String number;
	private String pincode;
	private boolean notificationThreeDays;

	// ------------------------------------------ //
	// Getters and setters
	// ------------------------------------------ //
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Long getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(Long libraryId) {
		this.libraryId = libraryId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	
	public boolean isNotificationThreeDays() {
		return notificationThreeDays;
	}

	public void setNotificationThreeDays(boolean notificationThreeDays) {
		this.notificationThreeDays = notificationThreeDays;
	}

	// ------------------------------------------ //
	// Other methods
	// ------------------------------------------ //
	public com.elrolin.lenie.service.dto.Member toServiceDto() {
		com.elrolin.lenie.service.dto.Member m = new com.elrolin.lenie.service.dto.Member();
		m.setLibraryId(getLibraryId());
		m.setMemberId(getNumber());
		m.setMemberPincode(getPincode());
		return m;
	}

	/**
	 * Copies all five fields into a new instance; the String and Long values are immutable, so
	 * sharing them does not tie the two objects together.
	 */
	public Member copy() {
		Member m = new Member();
		m.setLibraryId(getLibraryId());
		m.setNickname(getNickname());
		m.setNotificationThreeDays(isNotificationThreeDays());
		m.setNumber(getNumber());
		m.setPincode(getPincode());
		return m;
	}
}
