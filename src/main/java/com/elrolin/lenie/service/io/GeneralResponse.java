/*
 * Carries the outcome fields that MemberOverviewItem, ProlongResponseItem and SearchResponse
 * inherit, so each per-member entry or search page reports OK or ERROR on its own.
 */
package com.elrolin.lenie.service.io;

/**
 * Outcome part of every service reply. On ERROR the failType tells what went wrong and the
 * message explains it.
 */
public class GeneralResponse {

  public enum ResponseCode {
    OK, ERROR
  }

  public enum FailType {
    MEMBER_LOGIN_WRONG,
    MEMBER_ALREADY_REGISTERED_FOR_DEVICE,
    MEMBER_REGISTRATION_NOT_FOUND,
    COULD_NOT_PROLONG_ITEMS_OF_MEMBER,
    BACKEND_DATA_RETRIEVAL_ERROR,
    RESERVATION_ITEM_ALREADY_RESERVED,
    RESERVATION_NOT_FOUND,
    RESERVATION_UNABLE_TO_DELETE
  }

  private ResponseCode responseCode;
  /**
   * Meant for ERROR replies, but nothing here ties it to responseCode, so readers check
   * responseCode first.
   */
  private FailType failType;
  private String message;

  public ResponseCode getResponseCode() {
    return responseCode;
  }

  public void setResponseCode(ResponseCode responseCode) {
    this.responseCode = responseCode;
  }

  public FailType getFailType() {
    return failType;
  }

  public void setFailType(FailType failType) {
    this.failType = failType;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

}
