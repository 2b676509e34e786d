package com.evlarix.kdxchange.kdxdata;

import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.util.LogProvider;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * Turns a device's reply into a KdsmartServerResponse. Callers get a response back in every case,
 * never an exception for unreadable or malformed input, so they check errorMessage rather than
 * catch.
 */
public class Util {

	/**
	 * Reads a device's reply. A JSON reply is parsed with the Gson supplied; a reply that is not
	 * JSON, can't be parsed or can't be read becomes a response holding only an errorMessage.
	 */
	public static KdsmartServerResponse createResponse(
			LogProvider logProvider,
			String contentType,
			InputStream inputStream,
			Supplier<Gson> gsonSupplier)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// With an 8192-byte buffer, read() returns at least one byte or -1, so the loop ends
			// only at end of stream.
			while ((n = inputStream.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			// The body is read before the content type is checked, so a reply that is not JSON can
			// still be quoted in the message.
			String text = bytes.toString(StandardCharsets.UTF_8.name());

			// A missing content type counts as not JSON.
			if (contentType == null || ! contentType.toLowerCase().contains("json")) {
				return new KdsmartServerResponse("Reply is not JSON (" + contentType + "): " + text.trim());
			}
			KdsmartServerResponse response = gsonSupplier.get().fromJson(text, KdsmartServerResponse.class);
			// Gson gives null rather than throwing for an empty body.
			if (response == null) {
				return new KdsmartServerResponse("Empty reply");
			}
			return response;
		}
		catch (IOException | JsonParseException e) {
			return new KdsmartServerResponse(e.toString());
		}
	}
}
