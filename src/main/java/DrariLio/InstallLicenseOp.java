package DrariLio;

/**
 * INSTALLLICENSE: installing a licence is refused; the error tells the licence state as
 * LicenseManager reports it.
 */
class InstallLicenseOp implements RequestType {

	@Override
	public String getDescription() {
		return "Installs a license.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		throw new JsonException("InstallLicense", "Installing a license is refused. " + LicenseManager.getLicenseText());
	}
}
