/*
 * A fixed pair of an installed flag and a state text, which toString returns.
 */
package DrariLio;

/**
 * The state of the driver's licence.
 */
class LicenseInfo {

	private final boolean installed;
	private final String state;

	LicenseInfo(boolean installed, String state) {
		this.installed = installed;
		this.state = state;
	}

	boolean isInstalled() {
		return installed;
	}

	@Override
	public String toString() {
		return state;
	}
}
