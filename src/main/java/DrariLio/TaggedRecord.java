package DrariLio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Hashtable;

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

	// Byte form: flags (1 byte), tag (8 bytes), the header and the fields, each as a length (4 bytes) and
	// its bytes. The fields are their count and, for each, a type byte (0 none, 1 string in UTF-8,
	// 2 long, 3 int, 4 boolean, 5 nested record) and its value.

	private byte[] header = new byte[0];

	void setHeader(byte[] header) {
		this.header = header;
	}

	byte[] getHeader() {
		return header;
	}

	int getFieldCount() {
		return fields.size();
	}

	/** The value of a field that is present with no value. */
	Object encodeNull() {
		return null;
	}

	byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(flags);
			out.writeLong(decodeLong(tag, 0L));
			out.writeInt(header.length);
			out.write(header);
			byte[] body = serializeFields();
			out.writeInt(body.length);
			out.write(body);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return bytes.toByteArray();
	}

	byte[] serializeFields() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(fields.size());
			for (Object value : fields) {
				if (value == null) {
					out.writeByte(0);
				} else if (value instanceof String) {
					byte[] b = StringUtils.encodeUtf8((String) value);
					out.writeByte(1);
					out.writeInt(b.length);
					out.write(b);
				} else if (value instanceof Long) {
					out.writeByte(2);
					out.writeLong((Long) value);
				} else if (value instanceof Integer) {
					out.writeByte(3);
					out.writeInt((Integer) value);
				} else if (value instanceof Boolean) {
					out.writeByte(4);
					out.writeBoolean((Boolean) value);
				} else {
					byte[] b = ((TaggedRecord) value).serialize();
					out.writeByte(5);
					out.writeInt(b.length);
					out.write(b);
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return bytes.toByteArray();
	}

	void deserialize(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			flags = in.readUnsignedByte();
			tag = in.readLong();
			header = new byte[in.readInt()];
			in.readFully(header);
			in.readInt();
			fields.clear();
			for (int n = in.readInt(); n > 0; n--) {
				int type = in.readUnsignedByte();
				if (type == 0) {
					fields.add(null);
				} else if (type == 1 || type == 5) {
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					if (type == 1) {
						fields.add(StringUtils.decodeUtf8(b));
					} else {
						TaggedRecord nested = new TaggedRecord();
						nested.deserialize(b);
						fields.add(nested);
					}
				} else if (type == 2) {
					fields.add(in.readLong());
				} else if (type == 3) {
					fields.add(in.readInt());
				} else {
					fields.add(in.readBoolean());
				}
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException("Not a record: " + ex.getMessage(), ex);
		}
	}

	// Names of the record base in NameValueRecord and DecimalColumnType.

	void setTag(Object tag) {
		setType(tag);
	}

	void setTagClass(int flags) {
		setFlags(flags);
	}

	Object makeTag(long value) {
		return encodeUnsigned(value);
	}

	Object tagNumber(long value) {
		return encodeUnsigned(value);
	}

	Object encodeText(String value) {
		return encodeString(value);
	}

	String asString(Object value, String defaultValue) {
		return decodeString(value, defaultValue);
	}

	String asNullableString(Object value, String defaultValue) {
		return decodeString(value, defaultValue);
	}

	boolean hasFlag(int index) {
		return hasField(index);
	}

	boolean isEmpty() {
		return fields.isEmpty();
	}

	void copyFrom(TaggedRecord source) {
		readFrom(source);
	}

	/** The nested record in a field, or null. */
	TaggedRecord getComponent(int index) {
		Object value = getField(index);
		return value instanceof TaggedRecord ? (TaggedRecord) value : null;
	}

	/** A nested record of name/value field pairs (as OptionList writes them) as a table; fields with no value are left out. */
	Hashtable<String, String> asHashtable(Object value) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		if (value instanceof TaggedRecord) {
			TaggedRecord pairs = (TaggedRecord) value;
			for (int i = 0; i + 1 < pairs.getFieldCount(); i += 2) {
				if (pairs.hasField(i) && pairs.hasField(i + 1))
					table.put(pairs.getField(i).toString(), pairs.getField(i + 1).toString());
			}
		}
		return table;
	}
}
