package DrariLio;

/**
 * Receives the answers of a DnsMxLookup: one notifyResult per mail host, or one with the
 * status when there is none.
 */
public interface ResultCallback {
	void notifyResult(int requestId, String domain, String mailHost, int preference, int ttl, int code, String statusMessage, boolean cached);

	void notifyError(int code, String message);
}
