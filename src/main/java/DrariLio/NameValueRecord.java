/*
 * A tagged record built with makeTag(29L). It keeps a name in field 0, a value in field 1 and
 * attributes in field 2, and flag bits 1 and 2 are read as enabled and hidden.
 */
package DrariLio;

import java.util.Hashtable;

class NameValueRecord extends TaggedRecord {

	public NameValueRecord() {
		setTag(makeTag(29L));
		setFlags(192);
	}

	public NameValueRecord(String n, String v) {
		setTag(makeTag(29L));
		setFlags(192);
		setName(n);
		setValue(v);
	}

	public String getName() {
		return asNullableString(getField(0), null);
	}

	public String getValue() {
		// Unlike the name, which reads as null when absent, a missing value reads as empty text.
		return asString(getField(1), "");
	}

	public Hashtable getAttributes() {
		return asHashtable(getField(2));
	}

	public boolean isEnabled() {
		return hasFlag(1);
	}

	public boolean isHidden() {
		return hasFlag(2);
	}

	public void setName(String n) {
		setField(encodeText(n), 0);
	}

	public void setValue(String v) {
		setField(encodeString(v), 1);
	}

	/**
	 * Creates a NameValueRecord from an existing node, or returns null if the
	 * node is null or empty.
	 */
	public static NameValueRecord wrap(TaggedRecord source) {
		// wrap returns null rather than an empty record; otherwise the new record takes the
		// source's content through copyFrom.
		if (source == null || source.isEmpty())
			return null;
		NameValueRecord out = new NameValueRecord();
		out.copyFrom(source);
		return out;
	}
}
