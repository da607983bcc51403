/*
 * Opens an HttpURLConnection to the settings' URL, records it and the status on the
 * HttpConnection, sends the optional Accept, Content-Type and Authorization headers and the body,
 * and then reads the whole response. The status decides which stream the body comes from. Statuses
 * of 400 and above become a JsonException carrying the body text. send only delegates to execute.
 */
package DrariLio;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request and returns the response body. A 204 gives an empty body; a status of 400 or
 * more raises an error, while the connection keeps the status.
 */
class WebRequestExecutor {

	public byte[] execute(HttpConnection connection, String method) throws JsonException {
		HttpRequestSettings settings = connection.settings;
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(settings.url).openConnection();
			// The connection is stored before any I/O, so the caller can still reach it when the
			// request fails later.
			connection.http = http;
			http.setRequestMethod(method.toUpperCase());
			http.setConnectTimeout(settings.getTimeout());
			http.setReadTimeout(settings.getTimeout());
			if (settings.getAccept() != null)
				http.setRequestProperty("Accept", settings.getAccept());
			if (settings.contentType != null)
				http.setRequestProperty("Content-Type", settings.contentType);
			String authorization = settings.getAuthorization();
			if (authorization != null)
				http.setRequestProperty("Authorization", authorization);
			if (settings.body != null) {
				// Output must be enabled before getOutputStream is called; with no body nothing is
				// written.
				http.setDoOutput(true);
				try (OutputStream out = http.getOutputStream()) {
					out.write(settings.body);
				}
			}
			connection.status = http.getResponseCode();
			// For statuses of 400 and above, getInputStream throws, so the error stream is read
			// instead; it may be null, which gives an empty body.
			InputStream in = connection.status >= 400 ? http.getErrorStream() : http.getInputStream();
			byte[] data = in == null ? new byte[0] : in.readAllBytes();
			if (in != null)
				in.close();
			if (settings.connection != null)
				settings.connection.log(3, method.toUpperCase() + " " + settings.url + " -> " + connection.status);
			if (connection.status >= 400)
				throw new JsonException("HTTP", "HTTP " + connection.status + " " + http.getResponseMessage() + ": "
						+ new String(data, StandardCharsets.UTF_8).trim());
			return data;
		} catch (JsonException e) {
			throw e;
		} catch (Exception e) {
			throw new JsonException("HTTP", "Request to " + settings.url + " failed: " + e, e);
		}
	}

	public byte[] send(HttpConnection connection, String method) throws JsonException {
		return execute(connection, method);
	}
}
