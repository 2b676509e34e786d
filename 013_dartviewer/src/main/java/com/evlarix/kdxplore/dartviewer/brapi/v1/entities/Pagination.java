package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

/**
 * Paging block from a list reply. In that block, only nextPageToken is read by BrapiClient, and
 * every field may be null when the server omits it.
 */
public class Pagination {
  
  private Long totalCount;
  private Long pageSize;
  private Long totalPages;
  private Long currentPage;
  private String nextPageToken;
  
  /**
   * @return the totalCount
   */
  public Long getTotalCount() {
    return totalCount;
  }
  /**
   * @return the pageSize
   */
  public Long getPageSize() {
    return pageSize;
  }
  /**
   * @return the totalPages
   */
  public Long getTotalPages() {
    return totalPages;
  }
  /**
   * @return the currentPage
   */
  public Long getCurrentPage() {
    return currentPage;
  }
  /**
   * @return the nextPageToken
   */
  public String getNextPageToken() {
    return nextPageToken;
  }
  

}
