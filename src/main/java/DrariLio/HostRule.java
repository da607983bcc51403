/*
 * Immutable pair of a host name and a service name; the host name "*" marks a wildcard.
 */
package DrariLio;

final class HostRule {
	public final String hostName;
	public final String serviceName;
	
	public HostRule(String hostName, String serviceName) {
		this.hostName = hostName;
		this.serviceName = serviceName;
	}
	
	public boolean isWildcard() {
		return "*".equals(hostName);
	}
}
