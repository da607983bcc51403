/*
 * Holds a mutable email address with an optional display name, group and integer type, where every
 * text field defaults to empty and the type to 0.
 */
package DrariLio;

public class EmailAddress extends BaseMessage {
	private String displayName = "";
	private String address = "";

	private String group = "";

	private int type = 0;

	public EmailAddress() {
		this("", "", "", 0);
	}

	public EmailAddress(String address) {
		this("", address, "", 0);
	}

	public EmailAddress(String address, int type) {
		this("", address, "", type);
	}

	public EmailAddress(String displayName, String address, String group, int type) {
		this.displayName = displayName;
		this.address = address;
		this.group = group;
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAddress() {
		return address;
	}

	public String getGroup() {
		return group;
	}

	public int getType() {
		return type;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * With display name D and address A this gives "D" <A>; an empty name yields A alone, and a
	 * null displayName would throw here.
	 */
	public String toDisplayString() {
		if (displayName.length() > 0) {
			return "\"" + displayName + "\" <" + address + ">";
		}
		return address;
	}

	/**
	 * Display name and group are ignored, so two entries differing only there are equal; hashCode
	 * combines the same address and type to stay consistent with this.
	 */
	public boolean equals(Object that) {
		if ((that instanceof EmailAddress)) {
			EmailAddress addr = (EmailAddress) that;
			return (address.equals(addr.getAddress())) && (type == addr.getType());
		}
		return false;
	}

	public int hashCode() {
		return address.hashCode() * 31 + type;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
