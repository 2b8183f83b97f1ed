/*
 * One reply page: the inherited outcome fields plus the results and the session id.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.SearchItem;

import java.util.List;

/**
 * One page of search results. The searchSessionId lets the next page continue the same search.
 */
public class SearchResponse extends GeneralResponse {

  /**
   * Opaque string; this class never reads it and only stores what was set.
   */
  private String searchSessionId;
  private List<SearchItem> results;

  public String getSearchSessionId() {
    return searchSessionId;
  }

  public void setSearchSessionId(String searchSessionId) {
    this.searchSessionId = searchSessionId;
  }

  public List<SearchItem> getResults() {
    return results;
  }

  public void setResults(List<SearchItem> results) {
    this.results = results;
  }

}
