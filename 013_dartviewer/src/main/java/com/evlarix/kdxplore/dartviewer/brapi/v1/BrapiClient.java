/*
 * Talks to a BrAPI v1 server over HTTP. create posts the username and password as JSON to the
 * token endpoint and keeps the returned access token, which every later GET sends as a bearer
 * header. List queries go through the static executeQueryList, which follows nextPageToken from
 * page to page and concatenates each page's data list. Each response is read whole into a string
 * and parsed with Gson into a wrapper class whose result map carries the payload under "data".
 * Instances come only from create, because the constructor is private.
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1;

import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.CredentialsPayload;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.DataQueryList;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.MarkerPosition;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.ResultQuery;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.TokenQuery;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.Variant;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entitieswrappers.MarkerPositionWrapper;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entitieswrappers.VariantSetWrapper;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entitieswrappers.VariantWrapper;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client class for the BrAPI lifecycle.
 */
@SuppressWarnings("javadoc")
public class BrapiClient {

  /**
   * Prefix of every endpoint; it is joined to paths with "/", so a trailing slash here would
   * produce a doubled slash.
   */
  private final String baseURL;
  /**
   * Obtained once in create and sent unchanged on every request; nothing in this class renews it.
   */
  private final String accessToken;
  
  private BrapiClient(String baseURL, String accessToken) {
    this.baseURL=baseURL;
    this.accessToken=accessToken;
  }

  /**
   * Joins the base and parts with "/", e.g. base "b" with "variantsets" gives "b/variantsets"; the
   * parts are not escaped.
   */
  private static String constructUrl(String baseURL,String ...additional) {
    List<String> elements = new ArrayList<>();
    elements.add(baseURL);
    elements.addAll(Arrays.asList(additional));
    return String.join("/",elements);
  }

  /**
   * Performing the BrAPI lifecycle up to receiving the authentication token to the BrAPI server.
   */
  public static BrapiClient create(
      final String baseURL, 
      final String username, 
      final String password) throws NotABrapiServerException, LackingValidCredentialException, IOException {
      HttpURLConnection con;

      // With base "b" this posts to "b/token".
      URL url = new URL(constructUrl(baseURL, "token"));
      con = (HttpURLConnection) url.openConnection();
      con.setRequestMethod("POST");
      con.setRequestProperty("Content-Type", "application/json; utf-8");
      con.setDoOutput(true);
      final String credentialsPayloadAsString = new Gson().toJson(new CredentialsPayload(username, password));
      // try-with-resources closes the request body before the response is read, which completes
      // the request.
      try (OutputStream os = con.getOutputStream()) {
        byte[] input = credentialsPayloadAsString.getBytes("utf-8");
        os.write(input, 0, input.length);
      }
      // For an error status, getInputStream throws an IOException, so a rejected login ends the
      // method here rather than returning a client.
      BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String inputLine;
      StringBuffer content = new StringBuffer();
      // readLine drops line breaks, so the JSON arrives as one concatenated line, which Gson still
      // parses.
      while ((inputLine = in.readLine()) != null) {
        content.append(inputLine);
      }
      in.close();
      con.disconnect();
      con.getResponseCode();
      // Only access_token is used; expiry and display name are parsed but ignored.
      TokenQuery t = new Gson().fromJson(content.toString(), TokenQuery.class);
      String accessToken = t.getAccessToken();
      return new BrapiClient(baseURL, accessToken);
  }
  
  /**
   * Performs one authenticated GET and returns the whole body as a string; the callers parse it.
   */
  private static String executeQueryString(String urlString, String accessToken)
      throws MalformedURLException, IOException, ProtocolException {
    URL url = new URL(urlString);
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    con.setRequestProperty("Authorization", "Bearer "+accessToken);
    con.setRequestProperty("Content-Type", "application/json");
    con.getResponseCode();
    // As in create, an error status makes this read throw IOException.
    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
    String inputLine;
    StringBuffer content = new StringBuffer();
    while ((inputLine = in.readLine()) != null) {
      content.append(inputLine);
    }
    in.close();
    con.disconnect();
    final String contentAsString = content.toString();
    return contentAsString;
  }
  
  private static <E,T extends ResultQuery<E>> E executeQueryElement(
      String query,
      Class<T> classOfT,
      String baseURL,
      String accessToken
      ) throws IOException {
    final String contentAsString = executeQueryString(constructUrl(baseURL,query),accessToken);
    T t = new Gson().fromJson(contentAsString, classOfT);
    // Returns the result map entry named "data"; a response without that key yields null.
    return t.getResult().get("data"); 
  }

  private static <E,T extends DataQueryList<E>> List<E> executeQueryList(
      String query, 
      Class<T> classOfT,
      String baseURL,
      String accessToken
      ) throws IOException {
    final List<E> results = new ArrayList<>();
    String nextPageQueryTmp;
    // The first pass sends an empty page query; each later pass sends "pageToken=" plus the token
    // from the previous page.
    for(String nextPageQuery = "";nextPageQuery!=null;nextPageQuery = nextPageQueryTmp) {
      // Adds "?" or "&" depending on whether the query already has parameters, e.g. "variantsets"
      // first becomes "b/variantsets?" and then "b/variantsets?pageToken=t1".
      final String contentAsString = executeQueryString(constructUrl(baseURL,query+ (query.contains("?")?"&":"?") +nextPageQuery),accessToken);
      T t = new Gson().fromJson(contentAsString, classOfT);
      List<E> list = t.getResult().get("data"); 
      // A page's data is appended before the stop test, so the last page fetched is always
      // included.
      results.addAll(list);
      String nextPageToken = t.getMetadata().getPagination().getNextPageToken();
      nextPageQueryTmp = "pageToken="+nextPageToken;
      // Stops when there is no token, or when the server returns the same token again, which would
      // otherwise repeat the same request forever.
      if (nextPageToken==null || nextPageToken.isEmpty() || nextPageQuery.equals(nextPageQueryTmp)) break;
    }
    return results;
  }
  
  /**
   * Retrieves all pages of a list query through a wrapper class, which must
   * have a metadata attribute including a pagination with a nextPageToken,
   * and a result attribute whose data attribute holds the result list.
   * 
   * @param query
   * @throws IOException 
   */
  private List<VariantSet> executeQueryList(String query,
      @SuppressWarnings("unused")
      Class<VariantSetWrapper> wrapperClass)
      throws IOException {
    // Delegates to the static version, adding this client's base URL and token.
    return executeQueryList(query,wrapperClass,baseURL,accessToken);
  }

  private <E,T extends ResultQuery<E>> E executeQuery(String query,
      @SuppressWarnings("unused")
      Class<ResultQuery<E>> resultClass)
      throws IOException {
    // The single-result counterpart, also adding this client's base URL and token.
    return executeQueryElement(query,resultClass,baseURL,accessToken);
  }
  
  /**
   * Retrieving the list of VariantSet
   * @throws IOException
   */
  public List<VariantSet> getVariantSets() throws IOException {
    return executeQueryList("variantsets",VariantSetWrapper.class);
  }
  
  public InputStream getVariantSetInputStream(VariantSet selected) throws IOException, URISyntaxException {
    // Builds "b/variantsets/{id}/calls/download" directly rather than through the paged list
    // logic.
    final String urlString = String.join("/", Arrays.asList(baseURL,"variantsets",selected.getVariantSetDbId().toString(),"calls","download"));
    URL url = new URL(urlString);
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    con.setRequestProperty("Authorization", "Bearer "+accessToken);
    // Returns the raw response stream unbuffered; the caller must read and close it, and the
    // connection is never disconnected here.
    return con.getInputStream();
  }

  public List<Variant> getVariants(Long variantSetDbId) throws IOException {
    // The variant set id is placed in the path, so paging adds "?pageToken=…".
    return executeQueryList("variantsets/"+variantSetDbId+"/variants",VariantWrapper.class,baseURL,accessToken);
  }
  
  public List<MarkerPosition> getMarkerPosition(Long variantDbId) throws IOException {
    // The query already carries "?variantDbId=…", so paging appends "&pageToken=…" instead.
    return executeQueryList("markerpositions?variantDbId="+variantDbId,MarkerPositionWrapper.class,baseURL,accessToken);
  }

  
  
}
