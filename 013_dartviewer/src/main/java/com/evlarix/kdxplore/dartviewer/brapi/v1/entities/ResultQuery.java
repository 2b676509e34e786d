/*
 * Gson target for a response with metadata and a result object whose entries are read by key, such
 * as "data".
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

import java.util.Map;

public class ResultQuery<T> {

  private MetaData metadata;
  private Map<String,T> result;
  
  /**
   * @return the metadata
   */
  public MetaData getMetadata() {
    return metadata;
  }


  /**
   * @return the result
   */
  public Map<String,T> getResult() {
    return result;
  }
  
}
