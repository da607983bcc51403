package DrariLio;

/**
 * Reports the driver's licence state. No licence is installed with this build, and none is made
 * or accepted here.
 */
class LicenseManager {

	static LicenseInfo getLicense() {
		return new LicenseInfo(false, "No license is installed.");
	}

	static String getLicenseText() {
		return getLicense().toString();
	}

	/** The licence's serial number; there is none without an installed licence. */
	static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws JsonException {
		LicenseInfo license = getLicense();
		if (!license.isInstalled())
			throw new JsonException("License", license.toString());
		return null;
	}
}
