/*
 * Plain record of one library as the service describes it, with no logic. Every field is an object
 * type, so each may be null, including the boxed id and the nested Coordinate.
 */
package com.elrolin.lenie.service.dto;

import java.util.List;

/**
 * A library with its address, location, opening times and contacts. Any of these may be missing.
 */
public class Library {

  /**
   * Boxed Long, the same type Member and MemberOverviewItem use for their libraryId, so the two
   * are compared with equals.
   */
  private Long id;
  private String name;
  private String city;
  private String address;
  private String postcode;
  private Coordinate coordinate;
  /**
   * May be null or empty; a day can appear more than once, as each OpeningTime is a single
   * open-to-close slot on one weekday.
   */
  private List<OpeningTime> openingTimes;
  private String url;
  private String email;
  private String phone;
  /**
   * Kept as plain strings; nothing here checks whether they hold a handle, a link or anything
   * else.
   */
  private String twitter;
  private String facebook;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getPostcode() {
    return postcode;
  }

  public void setPostcode(String postcode) {
    this.postcode = postcode;
  }

  public Coordinate getCoordinate() {
    return coordinate;
  }

  public void setCoordinate(Coordinate coordinate) {
    this.coordinate = coordinate;
  }

  public List<OpeningTime> getOpeningTimes() {
    return openingTimes;
  }

  public void setOpeningTimes(List<OpeningTime> openingTimes) {
    this.openingTimes = openingTimes;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getTwitter() {
    return twitter;
  }

  public void setTwitter(String twitter) {
    this.twitter = twitter;
  }

  public String getFacebook() {
    return facebook;
  }

  public void setFacebook(String facebook) {
    this.facebook = facebook;
  }

}
