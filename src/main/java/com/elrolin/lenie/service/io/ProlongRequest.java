/*
 * Wraps the list of items to prolong in one bean property.
 */
package com.elrolin.lenie.service.io;

import java.util.List;

public class ProlongRequest {

  /**
   * Has no access modifier, so classes in this package can reach it without the accessors.
   */
  List<ProlongRequestItem> prolongRequestItems;

  /**
   * @return the prolongRequestItems
   */
  public List<ProlongRequestItem> getProlongRequestItems() {
    return prolongRequestItems;
  }

  /**
   * @param prolongRequestItems the prolongRequestItems to set
   */
  public void setProlongRequestItems(List<ProlongRequestItem> prolongRequestItems) {
    this.prolongRequestItems = prolongRequestItems;
  }
  
}
