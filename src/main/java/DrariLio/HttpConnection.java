package DrariLio;

import java.net.HttpURLConnection;

/**
 * One exchange with the server for a request's settings: the status and headers of the last
 * response. The settings can be sent again (the next page of a scanner).
 */
class HttpConnection {

	final HttpRequestSettings settings;
	HttpURLConnection http;
	int status;

	public HttpConnection(HttpRequestSettings settings) {
		this.settings = settings;
	}

	public int getStatusCode() {
		return status;
	}

	public int getResponseCode() {
		return status;
	}

	public String getHeader(String name) {
		return http == null ? null : http.getHeaderField(name);
	}

	public void close() {
		if (http != null)
			http.disconnect();
	}

	public void disconnect() {
		close();
	}

	public void closeResponse() {
		close();
	}
}
