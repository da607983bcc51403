/*
 * Finds the mail servers for a domain by sending a DNS MX query and parsing the reply. queryMx
 * builds the query packet and sends it. When a timeout is set, it then blocks on lock until
 * notifyResult, called from handleReply, clears pendingRequestId, or until the time runs out.
 * handleReply decodes the answer section, reports each MX record to the callback and keeps the
 * host with the lowest preference in mailServer. pendingRequestId is shared by the sending and
 * receiving sides and links a reply to the caller waiting for it.
 */
package DrariLio;

public class DnsMxLookup extends RequestBase {
	private ResultCallback callback = null;

	/**
	 * Identifier for the next query, kept in 1..32767 and advanced after each packet is built.
	 */
	protected int requestId = 1;

	/**
	 * Id of the query a caller is blocked on, or 0 when idle.
	 */
	private int pendingRequestId = 0;

	private String statusMessage = "";

	private String domain = "";

	private String mailServer = "";

	public DnsMxLookup(Object host, Object clientLock) {
		super(host, clientLock);
		if (host instanceof ResultCallback) {
			callback = (ResultCallback) host;
		}
		clearState();
	}

	@Override
	public void reset() {
		clearState();
	}

	private void clearState() {
		mailServer = "";
		domain = "";
		requestId = 1;
		pendingRequestId = 0;
		statusMessage = "";
		setDefaultTimeout(60);
		try {
			setRequestTimeout(53);
		} catch (FtpException ex) {
			// ignored
		}
	}

	public void queryMx(String domain) throws FtpException {
		synchronized (lock) {
			// A null or empty domain cancels. It clears the pending id and result, then calls
			// connect(false) and ignores any failure from that call.
			if (domain == null || domain.length() == 0) {
				mailServer = "";
				statusMessage = "";
				pendingRequestId = 0;
				try {
					connect(false);
				} catch (FtpException ex) {
					// ignored
				}
				return;
			} else if (pendingRequestId != 0) {
				throw new FtpException(530, "Busy performing current action.");
			}
			// With no timeout the pending id stays 0, so the wait loop below is skipped and
			// results arrive only through the callback.
			if (timeoutSeconds > 0) {
				pendingRequestId = requestId;
			}
		}
		mailServer = "";
		statusMessage = "";
		this.domain = domain;
		int offset = 0;
		byte[] domainBytes = StringUtils.toBytes(domain);
		int dot = 0;
		int domainIndex = domain.lastIndexOf('@') + 1;
		// The size is 12 header bytes, plus the name (domain length + 1, counting one length byte
		// per label), a zero terminator and 4 bytes of type and class. For "mail.com" that is 12 +
		// 9 + 1 + 4 = 26.
		byte[] request = new byte[(13 + domain.length() - domainIndex) + 5];
		request[offset++] = (byte) (requestId >> 8);
		request[offset++] = (byte) (requestId & 255);
		// DNS header: flags 0x0100 ask for recursion, the question count is 1, and the answer,
		// authority and additional counts are 0.
		request[offset++] = 1;
		request[offset++] = 0;
		request[offset++] = 0;
		request[offset++] = 1;
		request[offset++] = 0;
		request[offset++] = 0;
		request[offset++] = 0;
		request[offset++] = 0;
		request[offset++] = 0;
		request[offset++] = 0;
		// Each dot-separated label is written as a length byte and then its bytes, so "mail.com"
		// becomes 4 m a i l 3 c o m.
		do {
			int len;
			dot = domain.indexOf('.', domainIndex);
			if (dot == -1) {
				len = domain.length() - domainIndex;
			} else {
				len = dot - domainIndex;
			}
			request[offset++] = (byte) len;
			System.arraycopy(domainBytes, domainIndex, request, offset, len);
			offset += len;
			domainIndex = dot + 1;
		} while (dot != -1);
		request[offset++] = 0;
		request[offset++] = 0;
		// Question type 15 (MX) and class 1 (IN).
		request[offset++] = 15;
		request[offset++] = 0;
		request[offset++] = 1;
		// The id wraps within 15 bits and skips 0, which means idle, so 32767 becomes 0 and then
		// 1.
		requestId++;
		requestId &= 32767;
		if (requestId == 0) {
			requestId++;
		}
		try {
			long startTime = System.currentTimeMillis();
			if (!isConnected()) {
				connect(true);
			}
			sendPacket(request);
			synchronized (lock) {
				// The loop survives early wakeups, and each pass waits only for the part of the
				// timeout left since startTime.
				while (isConnected() && pendingRequestId != 0) {
					long currTime = System.currentTimeMillis();
					long delta = (startTime + (timeoutSeconds * millisPerSecond))
							- currTime;
					int timeToWait = (int) delta;
					if (timeToWait > 0) {
						waitFor(timeToWait);
					} else {
						throw new FtpException(201, "Timeout.");
					}
				}
			}
		} finally {
			// Clearing the pending id here leaves the object idle after a reply, a timeout or an
			// exception.
			synchronized (lock) {
				pendingRequestId = 0;
			}
		}
	}

	@Override
	void cancel() {
		queryMx(null);
	}

	public int getRequestTimeout() {
		return getTimeout();
	}

	public void setRequestTimeout(int timeout) throws FtpException {
		setTimeout(timeout);
	}

	public String getDomain() {
		return getDomainValue();
	}

	public void setDomain(String domain) throws FtpException {
		setDomainValue(domain);
	}

	public boolean isIdle() {
		return pendingRequestId == 0;
	}

	public int getRequestId() {
		int i;
		synchronized (lock) {
			i = requestId;
		}
		return i;
	}

	public void setRequestId(int id) throws FtpException {
		synchronized (lock) {
			if (id < 1 || id > 32767) {
				throw new FtpException(202, "RequestId out of range.");
			}
			requestId = id;
		}
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/** The mail host with the lowest preference in the last answer. */
	public String getMailServer() {
		return mailServer;
	}

	/**
	 * Reads a DNS name, which may be compressed, into name and returns the offset just past it in
	 * the packet. It returns packet.length when the data runs out.
	 */
	private int readDomainName(byte[] packet, int offset, StringBuffer name) {
		int compressLoc = 0;
		int jumps = 0;
		if (offset < 0 || offset >= packet.length) {
			return packet.length;
		}
		while (packet[offset] != 0) {
			// A byte with either of its top two bits set starts a 2-byte pointer; the low 14 bits
			// of the pointer give where the rest of the name lies.
			if ((packet[offset] & 192) > 0) {
				// The jump cap stops a pointer loop from running forever.
				if (offset + 2 > packet.length || ++jumps > packet.length) {
					return packet.length;
				}
				// Only the first pointer fixes the return position, two bytes past it; later jumps
				// stay inside the data that was pointed to.
				if (compressLoc == 0) {
					compressLoc = offset + 2;
				}
				offset = StringUtils.readInt(packet, offset, 2) & 16383;
			} else {
				int len = packet[offset];
				if (offset + 1 + len > packet.length) {
					return packet.length;
				}
				if (name.length() > 0) {
					name.append('.');
				}
				name.append(StringUtils.readString(packet, offset + 1,
						len));
				offset += len + 1;
			}
			if (offset >= packet.length) {
				return packet.length;
			}
		}
		if (compressLoc > 0) {
			offset = compressLoc;
		} else {
			offset++;
		}
		return offset;
	}

	@Override
	public void handleReply(byte[] packet, String address, int port) {
		int requestId;
		int responseCode;

		StringBuffer requestDomain = new StringBuffer();

		int offset;
		if (packet.length >= 12) {
			requestId = StringUtils.readInt(packet, 0, 2);
			// The response code is the low 4 bits of the fourth header byte.
			responseCode = packet[3] & 15;
			offset = 12;
		} else {
			return;
		}
		if (responseCode != 0) {
			switch (responseCode) {
			case 1:
				statusMessage = "Format error";
				break;
			case 2:
				statusMessage = "Server failure";
				break;
			case 3:
				statusMessage = "Name error";
				break;
			case 4:
				statusMessage = "Not implemented";
				break;
			case 5:
				statusMessage = "Refused";
				break;
			default:
				statusMessage = "Unknown Error";
				break;
			}
			readDomainName(packet, offset, requestDomain);
			notifyResult(requestId, requestDomain.toString(), "", 0, 0,
					responseCode, statusMessage, false);
		} else {
			int questionCount = StringUtils.readInt(packet, 4, 2);
			int answerCount = StringUtils.readInt(packet, 6, 2);
			StringUtils.readInt(packet, 8, 2);
			StringUtils.readInt(packet, 10, 2);
			int mxRecordCount = answerCount;
			if (mxRecordCount == 0) {
				readDomainName(packet, offset, requestDomain);
				statusMessage = "No mail servers were found.";
				notifyResult(requestId, requestDomain.toString(), "", 0, 0, 100,
						statusMessage, false);
			} else {
				// Each question is skipped as its name plus 4 bytes of type and class. The
				// question names are appended into requestDomain.
				for (int i = 0; i < questionCount; i++) {
					offset = readDomainName(packet, offset, requestDomain);
					offset += 4;
				}
				int lowestPref = 65535;
				String bestMailHost = "";
				boolean mxFound = false;
				for (int i = 0; i < mxRecordCount; i++) {
					int ofs = readDomainName(packet, offset,
							new StringBuffer());
					// Type, class, TTL and data length (10 bytes) must follow the owner name.
					if (ofs + 10 > packet.length) {
						break;
					}
					int type = StringUtils.readInt(packet, ofs, 2);
					ofs += 2;
					int recordClass = StringUtils.readInt(packet, ofs, 2);
					ofs += 2;
					int ttl = StringUtils.readInt(packet, ofs, 4);
					ofs += 4;
					int rdLength = StringUtils.readInt(packet, ofs, 2);
					ofs += 2;
					// type 15 is an MX record, class 1 is IN
					if (type == 15 && recordClass == 1 && ofs + 2 <= packet.length) {
						mxFound = true;
						// MX data is a 2-byte preference followed by the mail host name.
						int pref = StringUtils.readInt(packet, ofs, 2);
						StringBuffer mailHost = new StringBuffer();
						readDomainName(packet, ofs + 2, mailHost);
						// The lower preference wins; on a tie the first record seen is kept.
						if (pref < lowestPref) {
							lowestPref = pref;
							bestMailHost = mailHost.toString();
						}
						notifyResult(requestId, requestDomain.toString(), mailHost.toString(), pref, ttl, responseCode, "OK", false);
					}
					// rdLength moves past the record whatever its type.
					offset = ofs + rdLength;
				}
				this.mailServer = bestMailHost;
				statusMessage = "OK";
				// Answers that hold no MX record report code 100, the same as an answer count of
				// zero.
				if (!mxFound) {
					statusMessage = "No mail servers were found.";
					notifyResult(requestId, requestDomain.toString(), "", 0, 0, 100, statusMessage, false);
				}
			}
		}
	}

	public int getErrorCode() {
		return 0;
	}

	public void notifyResult(int requestId, String domainName, String mailHost,
			int priority, int ttl, int code, String statusMessage,
			boolean cached) {
		// Only the reply that matches the waiting query wakes queryMx, but the callback still gets
		// every result.
		if (requestId == pendingRequestId) {
			pendingRequestId = 0;
			NetUtils.wake(lock);
		}
		if (callback != null) {
			callback.notifyResult(requestId, domainName, mailHost, priority, ttl,
					code, statusMessage, cached);
		}
	}

	@Override
	public void notifyError(int error, String message) {
		pendingRequestId = 0;
		if (callback != null) {
			callback.notifyError(error, message);
		}
	}
}
