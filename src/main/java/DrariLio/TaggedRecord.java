package DrariLio;

import java.util.ArrayList;

/**
 * A record of numbered fields with a tag and flags. Field values are strings, numbers, booleans or
 * nested records; the encode methods make field values and the decode methods read them back.
 */
class TaggedRecord {

	private Object tag;
	private int flags;
	private final ArrayList<Object> fields = new ArrayList<Object>();

	void setType(Object tag) {
		this.tag = tag;
	}

	void setId(Object tag) {
		setType(tag);
	}

	void setFlags(int flags) {
		this.flags = flags;
	}

	void setOptions(int flags) {
		setFlags(flags);
	}

	Object getField(int index) {
		return index < fields.size() ? fields.get(index) : null;
	}

	void setField(Object value, int index) {
		while (fields.size() <= index)
			fields.add(null);
		fields.set(index, value);
	}

	boolean hasField(int index) {
		return getField(index) != null;
	}

	boolean isFieldSet(int index) {
		return hasField(index);
	}

	/** Takes the fields, tag and flags of another record (nothing for a value that is none). */
	void readFrom(Object value) {
		if (value instanceof TaggedRecord) {
			TaggedRecord other = (TaggedRecord) value;
			tag = other.tag;
			flags = other.flags;
			fields.clear();
			fields.addAll(other.fields);
		}
	}

	Object encodeString(String value) {
		return value;
	}

	Object encodeLong(long value) {
		return value;
	}

	Object encodeInt(int value) {
		return value;
	}

	Object encodeBoolean(boolean value) {
		return value;
	}

	/** An unsigned 32-bit value. */
	Object encodeUnsigned(long value) {
		return value & 0xffffffffL;
	}

	Object longValue(long value) {
		return encodeLong(value);
	}

	Object boolValue(boolean value) {
		return encodeBoolean(value);
	}

	Object idValue(long value) {
		return encodeUnsigned(value);
	}

	String decodeString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	long decodeLong(Object value, long defaultValue) {
		return value instanceof Number ? ((Number) value).longValue() : value == null ? defaultValue : Long.parseLong(value.toString());
	}

	int decodeInt(Object value) {
		return (int) decodeLong(value, 0L);
	}

	long decodeUnsigned(Object value, long defaultValue) {
		return value == null ? defaultValue : decodeLong(value, defaultValue) & 0xffffffffL;
	}

	boolean decodeBoolean(Object value, boolean defaultValue) {
		return value instanceof Boolean ? (Boolean) value : value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	long toLong(Object value, long defaultValue) {
		return decodeLong(value, defaultValue);
	}

	boolean toBoolean(Object value, boolean defaultValue) {
		return decodeBoolean(value, defaultValue);
	}
}
