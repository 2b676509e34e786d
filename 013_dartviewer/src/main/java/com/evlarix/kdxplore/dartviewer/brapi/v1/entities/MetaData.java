package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

/**
 * The "metadata" block of a reply; only its pagination is read.
 */
public class MetaData {

  /**
   * Null when the reply has no pagination object.
   */
  private Pagination pagination;

  /**
   * @return the pagination
   */
  public Pagination getPagination() {
    return pagination;
  }
}
