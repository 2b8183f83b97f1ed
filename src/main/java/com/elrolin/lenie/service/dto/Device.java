/*
 * Pairs a push token with its platform; ANDROID is the only DeviceType, so deviceType is either
 * ANDROID or null when unset.
 */
package com.elrolin.lenie.service.dto;

/**
 * The device push messages go to: its GCM token and its platform.
 */
public class Device {

  public enum DeviceType {
    ANDROID
  }

  private String token;
  private DeviceType deviceType;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public DeviceType getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(DeviceType deviceType) {
    this.deviceType = deviceType;
  }

}
