package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

/**
 * Reply to the token POST. Field names match the JSON keys Gson decodes, so access_token and
 * expires_in keep their underscores.
 */
public class TokenQuery {

  private MetaData metadata;
  private String access_token;
  private Long expires_in;
  private String userDisplayName;
  
  /**
   * @return the metadata
   */
  public MetaData getMetadata() {
    return metadata;
  }

  /**
   * @return the access_token
   */
  public String getAccessToken() {
    return access_token;
  }
  
  /**
   * @return the expires_in
   */
  public Long getExpires_in() {
    return expires_in;
  }
  
  /**
   * @return the userDisplayName
   */
  public String getUserDisplayName() {
    return userDisplayName;
  }
  
}
