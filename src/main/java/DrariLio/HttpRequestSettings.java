package DrariLio;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * What one HTTP request to the HBase REST server sends: URL, media types, body, and the
 * authentication and timeout taken from the connection's request options.
 */
class HttpRequestSettings {

	final DriverConnection connection;
	final RequestParam options;
	String url;
	String accept;
	String contentType;
	boolean acceptAsContentType;
	byte[] body;
	boolean binary;
	boolean bufferResponse;

	public HttpRequestSettings(DriverConnection connection, RequestParam options) {
		this.connection = connection;
		this.options = options;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResource(String url) {
		setUrl(url);
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** Sends the content type as the Accept header too. */
	public void setAcceptAsContentType(boolean acceptAsContentType) {
		this.acceptAsContentType = acceptAsContentType;
	}

	public void setBody(String body) {
		this.body = body.getBytes(StandardCharsets.UTF_8);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/** Whether the response is binary data rather than text. */
	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public void setRaw(boolean binary) {
		setBinary(binary);
	}

	public void setRawResponse(boolean binary) {
		setBinary(binary);
	}

	/** Whether the whole response is read before it is returned. */
	public void setBufferResponse(boolean bufferResponse) {
		this.bufferResponse = bufferResponse;
	}

	public void setReturnBytes(boolean bufferResponse) {
		setBufferResponse(bufferResponse);
	}

	public void setKeepResponse(boolean bufferResponse) {
		setBufferResponse(bufferResponse);
	}

	String getAccept() {
		return acceptAsContentType ? contentType : accept;
	}

	/**
	 * The Authorization header for AuthScheme BASIC; for NEGOTIATE a Kerberos token for the SPN (default
	 * HTTP/Server), got on one login per connection (password, keytab or ticket cache); else null.
	 */
	String getAuthorization() {
		if ("NEGOTIATE".equalsIgnoreCase(options.get("authscheme"))) {
			String spn = StringUtils.defaultIfEmpty(options.get("kerberosspn"), "HTTP/" + ConnectionPropertiesBuilder.hostOf(options.get("Server")));
			if (connection.kerberosLogin != null)
				return "Negotiate " + Base64.getEncoder().encodeToString(connection.kerberosLogin.newToken(spn));
			GssapiContext gss = new GssapiContext() {
				public void onMessage(String message) {
					connection.log(3, message);
				}

				public byte[] exchangeToken(byte[] token) {
					return null;
				}
			};
			String keytab = options.get("kerberoskeytabfile"), cache = options.get("KerberosTicketCache");
			gss.initialize(StringUtils.defaultIfEmpty(options.get("kerberosuser"), options.get("user")), null, options.get("password"),
					spn, (keytab == null ? "" : "useKeyTab=true keyTab=" + keytab) + (cache == null ? "" : " ticketCache=" + cache),
					options.get("KerberosRealm"), options.get("KerberosKDC"), true);
			connection.kerberosLogin = gss;
			return "Negotiate " + Base64.getEncoder().encodeToString(gss.getToken());
		}
		if (!"BASIC".equalsIgnoreCase(options.get("authscheme")))
			return null;
		String credentials = options.get("user") + ":" + options.get("password");
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}

	/** Timeout in milliseconds, from the Timeout property in seconds (0 = none). */
	int getTimeout() {
		String timeout = connection == null ? null : connection.getProperty("Timeout");
		return timeout == null || timeout.isEmpty() ? 0 : Integer.parseInt(timeout.trim()) * 1000;
	}
}
