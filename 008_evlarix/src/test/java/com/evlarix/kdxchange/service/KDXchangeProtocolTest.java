/*
 * Round-trips the exchange protocol's text forms: a connect URL is built and then parsed from its
 * raw path, each kind of connect reply is created and then parsed, and a file item list is written
 * and read back. Passing checks show that the building and parsing sides agree on separators and
 * encoding.
 */
package com.evlarix.kdxchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.evlarix.kdxchange.service.KDXchangeProtocol.ConnectFromRequest;
import com.evlarix.kdxchange.service.KDXchangeProtocol.ConnectResponse;
import com.evlarix.kdxchange.service.KDXchangeProtocol.ResponseType;

public class KDXchangeProtocolTest {

    @Test
    public void connectUrlParsesBackToIdNameAndCode() {
        String url = KDXchangeProtocol.buildConnectFromUrlString("http://localhost:8080/", "dev-1", "Tab A", "1234");
        // The base's trailing slash is not doubled, and the space in the device name becomes +,
        // giving a path of id, name and code.
        assertEquals("http://localhost:8080/connect/dev-1/Tab+A/1234", url);
        // getRawPath keeps the + encoding, and parseConnectFromRequest still returns the name with
        // its space.
        ConnectFromRequest request = KDXchangeProtocol.parseConnectFromRequest(URI.create(url).getRawPath());
        assertEquals("dev-1", request.deviceId);
        assertEquals("Tab A", request.deviceName);
        assertEquals("1234", request.serverAccessCode);

        // The base has no trailing slash, the id contains colons and the access code is empty; the
        // empty code parses back as null, not as "".
        url = KDXchangeProtocol.buildConnectFromUrlString("http://localhost:8080", "0a:1b", "Tab A", "");
        request = KDXchangeProtocol.parseConnectFromRequest(URI.create(url).getRawPath());
        assertEquals("0a:1b", request.deviceId);
        assertEquals("Tab A", request.deviceName);
        assertNull(request.serverAccessCode);
    }

    @Test
    public void connectRepliesParseToTheirKind() {
        ConnectResponse allowed = KDXchangeProtocol.parseConnectResponse(
                KDXchangeProtocol.createConnectAcceptedResponseText("2.1", "tok-9"));
        assertEquals(ResponseType.ALLOWED, allowed.responseType);
        assertEquals("tok-9", allowed.requestToken);
        assertEquals("2.1", allowed.serverVersion);

        ConnectResponse pending = KDXchangeProtocol.parseConnectResponse(
                KDXchangeProtocol.createPendingResponseText("2.1"));
        assertEquals(ResponseType.PENDING, pending.responseType);
        // Only an accepted reply carries a request token; the pending and refused replies both
        // parse with it null.
        assertNull(pending.requestToken);
        assertEquals("2.1", pending.serverVersion);

        ConnectResponse refused = KDXchangeProtocol.parseConnectResponse(
                KDXchangeProtocol.createDisallowedResponseText("2.1", "Wrong code"));
        assertEquals(ResponseType.DISALLOWED, refused.responseType);
        assertEquals("Wrong code", refused.reason);
        assertNull(refused.requestToken);
    }

    @Test
    public void fileItemListParsesBackToIdsAndNames() {
        List<KDXchangeFileItem> items = Arrays.asList(
                new KDxchangeFileItemImpl("7", "trial.csv", new byte[0]),
                new KDxchangeFileItemImpl("8", "a|b.csv", new byte[0]));
        String text = KDXchangeProtocol.createListItemsResponseString(items);
        // The text is a count header followed by one id|name line per item, and each line ends in
        // CRLF.
        assertEquals("# items: 2\r\n7|trial.csv\r\n8|a|b.csv\r\n", text);
        List<KDXchangeFileItem> parsed = KDXchangeProtocol.parseListFileItemsResponse(text);
        assertEquals(2, parsed.size());
        assertEquals("7", parsed.get(0).getId());
        assertEquals("trial.csv", parsed.get(0).getName());
        assertEquals("8", parsed.get(1).getId());
        // The split after the id leaves later | characters in the name, so "8|a|b.csv" parses as
        // id 8 and name a|b.csv.
        assertEquals("a|b.csv", parsed.get(1).getName());
    }
}
