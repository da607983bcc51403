package DrariLio;

import java.net.InetAddress;

/**
 * Identifies the machine the driver runs on.
 */
class NodeInfo {

	/** The machine's host name, or "localhost" when it cannot be found. */
	static String getNodeId() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
