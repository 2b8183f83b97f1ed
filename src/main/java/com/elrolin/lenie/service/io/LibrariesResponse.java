/*
 * Wraps a list of Library records; unlike the other replies it does not extend GeneralResponse, so
 * it carries no response code.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Library;

import java.util.List;

public class LibrariesResponse {

  private List<Library> libraries;

  public List<Library> getLibraries() {
    return libraries;
  }

  public void setLibraries(List<Library> libraries) {
    this.libraries = libraries;
  }

}
