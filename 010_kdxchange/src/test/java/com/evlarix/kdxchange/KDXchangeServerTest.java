/*
 * Starts a KDXchangeServer on the loopback address and checks two things over HTTP. The root page
 * must report the version string given to the constructor, and an unknown path must be answered
 * with 404 and a plain message.
 */
package com.evlarix.kdxchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdxchange.easyshare.Kds2xDataProviderImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

public class KDXchangeServerTest {

	@Test
	public void answersItsVersionPageAndA404ForAnUnknownPath() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		Kds2xDataProviderImpl dataProvider = new Kds2xDataProviderImpl();
		// Port 0 lets the system choose a free port, which getListeningPort then reports for
		// building the base URL.
		KDXchangeServer server = new KDXchangeServer("9.8.7", loopback, 0, true, dataProvider,
				new Kds2xServer_v1(dataProvider), Collections.emptyList());
		server.start();
		try {
			String base = "http://" + loopback.getHostAddress() + ":" + server.getListeningPort();

			HttpURLConnection page = (HttpURLConnection) new URL(base + "/").openConnection();
			assertEquals(200, page.getResponseCode());
			assertTrue(read(page.getInputStream()).contains("version: 9.8.7"));

			HttpURLConnection unknown = (HttpURLConnection) new URL(base + "/nothing").openConnection();
			assertEquals(404, unknown.getResponseCode());
			// A 404 body is read from getErrorStream, because HttpURLConnection.getInputStream
			// throws for error codes.
			assertEquals("No service available at /nothing", read(unknown.getErrorStream()));
		}
		finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop();
		}
	}

	private static String read(InputStream in) throws Exception {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
