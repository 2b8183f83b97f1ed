/*
 * Holds a latitude and longitude as boxed Doubles, so either stays null rather than 0 when unset
 * or absent from the reply.
 */
package com.elrolin.lenie.service.dto;

/**
 * Location of a library in degrees.
 */
public class Coordinate {

  private Double latitude;
  private Double longitude;

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

}
