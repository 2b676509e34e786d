/*
 * Runs an embedded HTTP server on SimpleWebServer, bound to one chosen address and port. The root
 * path gets a small HTML page naming the server and its version. Every other request goes to the
 * handler function supplied at construction, with a plain-text 404 when the handler returns null.
 * The data provider and address are only held for callers to fetch.
 */
package com.evlarix.kdxchange;

import com.evlarix.kdxchange.easyshare.Kds2xDataProvider;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

/**
 * Added to SimpleWebServer a Kds2xDataProvider and a Handler to deal with
 * KDS requests
 */
public class KDXchangeServer extends SimpleWebServer {

	private String version;
	private final Kds2xDataProvider dataProvider;
	private final InetAddress inetAddress;
	private final Function<IHTTPSession, Response> sessionHandler;

	public KDXchangeServer(String version, InetAddress addr, int port, boolean quiet, Kds2xDataProvider dataProvider,
			Function<IHTTPSession, Response> handler, List<File> roots) {
		// The parent binds by the numeric text of the address, while the address object itself is
		// kept for getInetAddress.
		super(addr.getHostAddress(), port, roots, quiet);
		this.inetAddress = addr;
		this.sessionHandler = handler;
		
		this.version = version;
		this.dataProvider = dataProvider;
	}

	public Kds2xDataProvider getDataProvider() {
		return dataProvider;
	}
	
	@Override
	public void start() throws IOException {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public Response serve(IHTTPSession session) {
		Response response;

		String uri = session.getUri();
		if ("/".equals(uri)) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			
			pw.println("<html>");
			pw.println("<head>");
			pw.println("<title>KDXchange Server</title>");
			pw.println("<style>");
			pw.println(".warn { color: red; font-size: small; }");
			pw.println("#version { font-size: x-small; }");
			pw.println("</style>");
			pw.println("</head>");

			pw.println("<body>");
			pw.println("<h1>KDXchange Server <span id='version'>version: " + version + "</span></h1>");

			pw.println("<dl>");
			pw.println("</dl>");

			pw.println("</body>");
			pw.println("</html>");

			pw.close();
			response = newFixedLengthResponse(Response.Status.OK, "text/html", sw.toString());
		}
		else {
			response = sessionHandler.apply(session);
			// A null from the handler means it does not serve this URI; e.g. a request for /x with
			// no handler match gets 404 "No service available at /x".
			if (response == null) {
				response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "No service available at " + uri);
			}
		}

		return  response;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}
}
