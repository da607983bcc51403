/*
 * Typed view over a tagged record's numbered fields: each getter decodes one field and each setter
 * encodes into the same slot, so a getter and its setter must use the same number.
 */
package DrariLio;

class ConfigOptions extends TaggedRecord {

	public String getString() {
		return decodeString(getField(0), null);
	}

	public long getLong() {
		return decodeLong(getField(1), 0L);
	}

	public boolean getBoolean() {
		return decodeBoolean(getField(2), false);
	}
	
	public int getMaxRows() {
		// Unlike most getters this passes no default value; hasMaxRows tells whether field 3 is
		// present.
		return decodeInt(getField(3));
	}
	
	public int getTimeout() {
		return decodeInt(getField(4));
	}

	public long getBufferSize() {
		return decodeLong(getField(9), 0L);
	}

	public long getCacheSize() {
		// setCacheSize stores field 10 unsigned, so it is read back the same way.
		return decodeUnsigned(getField(10), 0L);
	}

	public boolean hasMaxRows() {
		return hasField(3);
	}

	public boolean hasTimeout() {
		return hasField(4);
	}

	public boolean hasExtraOptions() {
		return hasField(5);
	}

	public boolean hasBufferSize() {
		return hasField(9);
	}

	public boolean hasCacheSize() {
		return hasField(10);
	}

	public void setString(String value) {
		setField(encodeString(value), 0);
	}

	public void setLong(long value) {
		setField(encodeLong(value), 1);
	}

	public void setBoolean(boolean value) {
		setField(encodeBoolean(value), 2);
	}
	
	public void setMaxRows(int value) {
		setField(encodeInt(value), 3);
	}
	
	public void setTimeout(int value) {
		setField(encodeInt(value), 4);
	}

	public void setExtraOptions(ExtraOptions value) {
		setField(value, 5);
	}

	public void setAdvancedOptions(AdvancedOptions value) {
		setField(value, 6);
	}

	public void setBufferSize(long value) {
		setField(encodeLong(value), 9);
	}

	public void setCacheSize(long value) {
		setField(encodeUnsigned(value), 10);
	}

	/**
	 * New records start with a fixed type and fixed flags, set before any field.
	 */
	public ConfigOptions() {
		// set default values
		setType(encodeUnsigned(18L));
		setFlags(192);
	}
}
