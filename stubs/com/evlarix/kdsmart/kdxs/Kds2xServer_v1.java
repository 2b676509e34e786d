// Stand-in for the device-connect side of the field-device app's library, which can't be had: the
// handler that the exchange server hands every path but its version page. A device announces
// itself with
//     GET /kds2x/connect?serial=S&deviceName=N&protocolVersion=P&port=PORT
// (PORT: where the device listens for the exchange's requests) and is answered, as text/plain,
// ALLOWED, PENDING or BLOCKED, as the exchange's device registry has it.
package com.evlarix.kdsmart.kdxs;

import com.evlarix.kdxchange.easyshare.Kds2xDataProvider;

import java.util.Map;
import java.util.function.Function;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

public class Kds2xServer_v1 implements Function<IHTTPSession, Response> {

	public static final String CONNECT_PATH = "/kds2x/connect";

	/** What a device says of itself when it connects. */
	public static class ConnectRequest {
		public String serial;
		public String deviceName;
		public int protocolVersion;

		public ConnectRequest(String serial, String deviceName, int protocolVersion) {
			this.serial = serial;
			this.deviceName = deviceName;
			this.protocolVersion = protocolVersion;
		}
	}

	private final Kds2xDataProvider dataProvider;

	public Kds2xServer_v1(Kds2xDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * @return null for any path but the connect path
	 */
	@Override
	public Response apply(IHTTPSession session) {
		if (! CONNECT_PATH.equals(session.getUri())) {
			return null;
		}
		Map<String, String> params = session.getParms();
		String serial = params.get("serial");
		String deviceName = params.get("deviceName");
		if (serial == null || serial.isEmpty() || deviceName == null || deviceName.isEmpty()) {
			return badRequest("serial and deviceName are required");
		}
		int protocolVersion;
		int port;
		try {
			protocolVersion = Integer.parseInt(params.get("protocolVersion"));
			port = Integer.parseInt(params.get("port"));
		}
		catch (NumberFormatException e) {
			return badRequest("protocolVersion and port must be numbers");
		}
		ConnectRequest request = new ConnectRequest(serial, deviceName, protocolVersion);
		String reply = dataProvider.deviceConnected(session.getRemoteIpAddress(), port, request).name();
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, reply);
	}

	private static Response badRequest(String message) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, message);
	}
}
