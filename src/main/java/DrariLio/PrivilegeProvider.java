/*
 * Abstract base for deciding user rights. It holds a name, a service and a location, fixed at
 * construction. Subclasses grant and check access flags and privileges by user name, and list the
 * grantees.
 */
package DrariLio;

/**
 * Decides what users may do: privileges and access flags, by user name.
 */
abstract class PrivilegeProvider {

	final String name;
	final String service;
	final String location;

	PrivilegeProvider(String name, String service, String location) {
		this.name = name;
		this.service = service;
		this.location = location;
	}

	/**
	 * The name parameter here and in the other methods is the user's, not the provider's name
	 * field, which it shadows.
	 */
	public abstract void grantAccess(String name, int flags) throws Exception;

	public abstract void grantPrivilege(String name, Privilege privilege) throws Exception;

	public abstract boolean hasAccess(String name, int flags) throws Exception;

	public abstract boolean hasPrivilege(String name, Privilege privilege) throws Exception;

	public abstract String[] getGrantees();
}
