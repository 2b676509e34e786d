/*
 * Shared text format between KDXchange client and server. It builds and parses connect URLs,
 * connect responses and file-list responses. Each builder has a matching parser. Response lines
 * are joined with CRLF and values are marked by fixed prefixes such as "token=", so both sides
 * must use these same constants.
 */
package com.evlarix.kdxchange.service;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class KDXchangeProtocol {
    final static public String CMD_CONNECT_FROM = "/connect/";

    final public static String RESPONSE_VERSION_PREFIX = "Version=";
    final public static String RESPONSE_TOKEN_PREFIX = "token=";
    final public static String RESPONSE_REASON_PREFIX = "Reason=";

    final public static String CMD_DISCONNECT = "/disconnect/";

    final public static String CMD_LIST_FILE_ITEMS = "/listFileItems/";
    final public static String CMD_GET_FILE_ITEM   = "/getFileItem/";
    final public static String CMD_UPLOAD_DATA = "/uploadData/";
    
    /**
     * Outcome of a connect attempt; the enum names themselves appear as the first line of pending
     * and disallowed responses.
     */
    static public enum ResponseType {
        ALLOWED,
        PENDING,
        DISALLOWED,
        ERROR,
        ;
    }

    /**
     * Immutable connect result. Only ALLOWED carries a request token, and PENDING always uses a
     * fixed reason.
     */
    static public class ConnectResponse {
        public final ResponseType responseType;
        public final String reason;
        public final String requestToken;

        public final String serverVersion;

        static public ConnectResponse createAllowed(String token, String serverVersion) {
            return new ConnectResponse(ResponseType.ALLOWED, null, token, serverVersion);
        }

        static public ConnectResponse createPending(String serverVersion) {
            return new ConnectResponse(ResponseType.PENDING, "Waiting for security code", null, serverVersion);
        }

        static public ConnectResponse createDisallowed(String reason, String serverVersion) {
            return new ConnectResponse(ResponseType.DISALLOWED, reason, null, serverVersion);
        }

        static public ConnectResponse createError(String reason, String serverVersion) {
            return new ConnectResponse(ResponseType.ERROR, reason, null, serverVersion);
        }

        private ConnectResponse(ResponseType responseType, String reason, String requestToken,
                String serverVersion) {
            this.responseType = responseType;
            this.reason = reason;
            this.requestToken = requestToken;
            this.serverVersion = serverVersion;
        }
    }

    /**
     * Fields decoded from a connect path; serverAccessCode is null when the path has no code
     * segment.
     */
    static public class ConnectFromRequest {
        public String deviceId;
        public String deviceName;
        public String serverAccessCode;
        public ConnectFromRequest(String id, String name, String code) {
            this.deviceId = id;
            this.deviceName = name;
            this.serverAccessCode = code;
        }
    }

    static public String buildConnectFromUrlString(String baseUrl, String deviceId, String deviceName,
            String serverAccessCode) {
        // /connect/{deviceId}/{deviceName}/{acesscode}
        try {
            return baseUrl
                    + CMD_CONNECT_FROM.substring(baseUrl.endsWith("/") ? 1 : 0)
                    + URLEncoder.encode(deviceId, "UTF-8")
                    + "/" + URLEncoder.encode(deviceName, "UTF-8")
                    + "/" + (serverAccessCode == null || serverAccessCode.isEmpty()
                               ? "" : URLEncoder.encode(serverAccessCode, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            // Won't happen
			throw new RuntimeException(e);
        }
    }

    /**
     * Splitting "/connect/dev/name/1234" gives ["", "connect", "dev", "name", "1234"], which is
     * five parts and includes a code. "/connect/dev/name/" loses its trailing empty string and
     * gives four parts with no code. Any other count returns null. Each part is URL-decoded first.
     */
    static public ConnectFromRequest parseConnectFromRequest(String uri) {
        ConnectFromRequest result = null;
        String[] parts = uri.split("/");
        for (int i = 0; i < parts.length; ++i) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        if (parts.length == 5) {
            result = new ConnectFromRequest(parts[2], parts[3], parts[4]);
        } else if (parts.length == 4) { // No access code
            result = new ConnectFromRequest(parts[2], parts[3], null);
        }

        return result;
    }

    static public String createPendingResponseText(String version) {
        return ResponseType.PENDING.name() + "\r\n"
                + RESPONSE_VERSION_PREFIX + version;
    }

    static public boolean isPendingResponse(String response) {
        boolean result = response.startsWith(ResponseType.PENDING.name());
        return result;
    }

    /**
     * Reads token, reason and version from any line, then classifies by the first line. For
     * example, "token=abc\r\nVersion=2" gives ALLOWED with token "abc" and version "2". Unknown
     * text gives ERROR, with reason "Unknown reason" unless a Reason= line supplies one.
     */
    static public ConnectResponse parseConnectResponse(String response) {
        // Splitting on "\n" alone leaves a trailing "\r" on CRLF lines; the trim() calls below
        // remove it, and the first-line checks only use startsWith.
        String[] lines = response.split("\n");
        String firstLine = lines[0];

        String token = null;
        String version = null;
        String reason = "Unknown reason";
        for (String line : lines) {
            if (line.startsWith(RESPONSE_TOKEN_PREFIX)) {
                token = line.substring( RESPONSE_TOKEN_PREFIX.length() ).trim();
            } else if (line.startsWith(RESPONSE_REASON_PREFIX)) {
                reason = line.substring( RESPONSE_REASON_PREFIX.length() ).trim();
            } else if (line.startsWith(RESPONSE_VERSION_PREFIX)) {
                version = line.substring( RESPONSE_VERSION_PREFIX.length() ).trim();
            }
        }

        // DISALLOWED is tested before PENDING, and a first line beginning with "token=" means the
        // connection was accepted.
        if (firstLine.startsWith(ResponseType.DISALLOWED.name())) {
            return ConnectResponse.createDisallowed(reason, version);

        } else if (isPendingResponse(firstLine)) {
            return ConnectResponse.createPending(version);

        } else if (firstLine.startsWith(RESPONSE_TOKEN_PREFIX)) {
            return ConnectResponse.createAllowed(token, version);

        } else {
            return ConnectResponse.createError(reason, version);
        }
    }

    static public String createConnectAcceptedResponseText(String version, String requestToken) {
        return RESPONSE_TOKEN_PREFIX + requestToken + "\r\n"
                + RESPONSE_VERSION_PREFIX + version;
    }

    static public String createDisallowedResponseText(String version, String reason) {
        return ResponseType.DISALLOWED.name() + "\r\n"
                + RESPONSE_REASON_PREFIX + reason + "\r\n"
                + RESPONSE_VERSION_PREFIX + version;
    }

    /**
     * The header line "# items: N" is followed by one "id|name" line per item; a null list gives
     * the header with count 0.
     */
    static public String createListItemsResponseString(List<KDXchangeFileItem> items) {
        StringBuilder sb = new StringBuilder();
        sb.append("# items: ");
        if (items == null) {
            sb.append("0\r\n");
        }
        else {
            sb.append(items.size()).append("\r\n");
            for (KDXchangeFileItem item: items) {
                String itemId = item.getId();
                sb.append(itemId).append("|").append(item.getName()).append("\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Skips the first (header) line. Each later line is split at its first "|" only, so
     * "7|a|b.txt" yields id "7" and name "a|b.txt". Lines without "|" are ignored. Each item is
     * built with an empty byte array as its data.
     */
    static public List<KDXchangeFileItem> parseListFileItemsResponse(String data) {
        List<KDXchangeFileItem> result = new ArrayList<>();
        int lnum = 0;
        for (String line : data.split("\r\n") ) {
            ++lnum;
            if (1 != lnum) {
                String[] parts = line.split("\\|", 2);
                if (parts.length == 2) {
                	byte[] emptyData = new byte[0];
                    result.add( new KDxchangeFileItemImpl(parts[0], parts[1], emptyData) );
                }
            }
        }
        return result;
    }

}
