package com.elrolin.lenie.service.dto;

/**
 * Specifies a single reserved search item with additional data needed to include this item in a list of
 * reserved items.
 * 
 */
public class ReservedItem extends Item {

  /**
   * A primitive, so it is false whenever the response leaves the field out.
   */
  private boolean cancellable; // defines whether the reservation can be cancelled or not

  /**
   * @return the cancellable
   */
  public boolean isCancellable() {
    return cancellable;
  }

  /**
   * @param cancellable
   *            the cancellable to set
   */
  public void setCancellable(boolean cancellable) {
    this.cancellable = cancellable;
  }

}
