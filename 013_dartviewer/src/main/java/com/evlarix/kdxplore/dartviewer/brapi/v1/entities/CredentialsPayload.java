package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

/**
 * Body of the token POST; Gson writes the field names as the JSON keys.
 */
public class CredentialsPayload {

  /**
   * No Java code reads these fields; Gson serialises them by reflection.
   */
  private final String username;
  private final String password;

  public CredentialsPayload(String username, String password) {
    this.username = username;
    this.password = password;
  }
}
