/*
 * Pairs a notification kind with an on/off flag; THREE_DAYS_BEFORE_EXPIRATION is the only kind,
 * and enabled, a primitive, is false until set.
 */
package com.elrolin.lenie.service.dto;

/**
 * One kind of push notification a member switches on or off.
 */
public class Notification {

  public enum Type {
    THREE_DAYS_BEFORE_EXPIRATION
  }

  private Type type;
  private boolean enabled;

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

}
