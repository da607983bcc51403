/*
 * Answers privilege checks with fixed rules that ignore the grantee name; both grant methods do
 * nothing and the grantee list is always empty.
 */
package DrariLio;

final class CDataPrivileges extends PrivilegeProvider {
	
	public static final String NAME = "CData";
	
	private final int FLAG_MASK = 24;
	
	public CDataPrivileges() {
		super(NAME, "QueryFederation", "");
	}

	@Override
	public void grantAccess(String name, int flags) throws Exception {
	}

	@Override
	public void grantPrivilege(String name, Privilege privilege) throws Exception {
	}

	@Override
	public boolean hasAccess(String name, int flags) throws Exception {
		// Mask 24 keeps bits 8 and 16, so flags 8 or 24 give true while flags 4 give false.
		return (flags & FLAG_MASK) > 0;
	}

	@Override
	public boolean hasPrivilege(String name, Privilege privilege) throws Exception {
		return (privilege == Privilege.Select_priv ||
				privilege == Privilege.Show_db_priv ||
				privilege == Privilege.Show_view_priv ||
				privilege == Privilege.Execute_priv) ? true : false;
	}

	@Override
	public String[] getGrantees() {
		return new String[] {};
	}

}
