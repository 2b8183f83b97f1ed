/*
 * Wraps the list of per-item prolong results in one bean property; the getter returns the stored
 * list, not a copy.
 */
package com.elrolin.lenie.service.io;

import java.util.List;

public class ProlongResponse {

  private List<ProlongResponseItem> prolongResponseItems;

  /**
   * @return the prolongResponseItems
   */
  public List<ProlongResponseItem> getProlongResponseItems() {
    return prolongResponseItems;
  }

  /**
   * @param prolongResponseItems
   *            the prolongResponseItems to set
   */
  public void setProlongResponseItems(List<ProlongResponseItem> prolongResponseItems) {
    // Stores the given list as is; null is kept.
    this.prolongResponseItems = prolongResponseItems;
  }

}
