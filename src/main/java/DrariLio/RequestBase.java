package DrariLio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The UDP side of DnsMxLookup. Queries go to the DNS server named by the domain value ("" for
 * this machine) on the DNS port; each reply is handed to handleReply while holding lock.
 */
abstract class RequestBase {
	protected final Object lock;

	/** The request timeout in seconds; 0 returns at once and reports through the callback. */
	int timeoutSeconds;

	/** Milliseconds in a second. */
	final int millisPerSecond = 1000;

	private String domainValue = "";

	private int dnsPort = 53;

	private DatagramSocket socket;

	RequestBase(Object host, Object lock) {
		this.lock = lock != null ? lock : new Object();
	}

	public abstract void reset();

	abstract void cancel();

	public abstract void handleReply(byte[] packet, String address, int port);

	public abstract void notifyError(int code, String message);

	void setDefaultTimeout(int seconds) {
		timeoutSeconds = seconds;
	}

	void setTimeout(int seconds) throws FtpException {
		if (seconds < 0) {
			throw new FtpException(202, "The timeout cannot be negative.");
		}
		timeoutSeconds = seconds;
	}

	int getTimeout() {
		return timeoutSeconds;
	}

	/**
	 * The DNS server's host name or address.
	 */
	String getDomainValue() {
		return domainValue;
	}

	void setDomainValue(String server) {
		domainValue = server == null ? "" : server;
	}

	public void setDnsPort(int port) {
		dnsPort = port;
	}

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	/**
	 * Opens a UDP socket on a free local port and starts reading replies, or closes it.
	 */
	void connect(boolean open) throws FtpException {
		if (!open) {
			if (socket != null) {
				socket.close();
			}
			return;
		}
		final DatagramSocket udp;
		try {
			udp = new DatagramSocket();
		} catch (IOException ex) {
			throw new FtpException(301, "Cannot open a UDP socket: " + ex.getMessage());
		}
		socket = udp;
		Thread reader = new Thread(() -> readReplies(udp), "dns-replies");
		reader.setDaemon(true);
		reader.start();
	}

	private void readReplies(DatagramSocket udp) {
		byte[] buffer = new byte[65535];
		while (!udp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				udp.receive(packet);
			} catch (IOException ex) {
				if (!udp.isClosed()) {
					synchronized (lock) {
						notifyError(301, ex.getMessage());
					}
				}
				return;
			}
			synchronized (lock) {
				handleReply(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
			}
		}
	}

	void sendPacket(byte[] data) throws FtpException {
		try {
			InetAddress server = InetAddress.getByName(domainValue);
			socket.send(new DatagramPacket(data, data.length, server, dnsPort));
		} catch (IOException ex) {
			throw new FtpException(301, "Cannot send to the DNS server: " + ex.getMessage());
		}
	}

	/**
	 * Waits on lock, which the caller holds, until woken or ms have passed.
	 */
	void waitFor(int ms) throws FtpException {
		try {
			lock.wait(ms);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new FtpException(201, "Interrupted.");
		}
	}
}
