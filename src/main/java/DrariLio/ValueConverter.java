package DrariLio;

/**
 * Converts the values of a column from one SQL type to another (TypeConverter), text read with the
 * column's input patterns. Dates and times come out as java.sql values unless UseRSBTime is set; datetimes
 * stored in GMT (the connection's convertdatetimetogmt) come out in local time.
 */
class ValueConverter {

	protected TypeConverter typeConverter = new TypeConverter();
	protected ColumnMeta column;
	private FormatOptions outputFormats = new FormatOptions(null, false);
	private boolean useRSBTime;

	/** The formats values are read with: the connection's PreferredDateFormats. */
	static FormatOptions inputFormats(SchemaProvider provider) {
		return new FormatOptions(provider.getProperty("PreferredDateFormats"), false);
	}

	/** The formats values are given in: from GMT into local time when convertdatetimetogmt is set. */
	static FormatOptions outputFormats(SchemaProvider provider) {
		return new FormatOptions(null, provider.getBoolean("convertdatetimetogmt", false));
	}

	/** Whether the comma-separated list names the type (in any case). */
	static boolean listContains(String list, String name) {
		for (String item : StringUtils.split(list, true, ','))
			if (item.equalsIgnoreCase(name))
				return true;
		return false;
	}

	void setUseRSBTime(boolean useRSBTime) {
		this.useRSBTime = useRSBTime;
	}

	void init(ColumnMeta column, FormatOptions inputFormats, FormatOptions outputFormats) {
		this.column = column;
		this.typeConverter = new TypeConverter(inputFormats.getPatterns());
		this.outputFormats = outputFormats;
	}

	/** The value (of sourceType) as a value of destType (java.sql.Types). */
	public Object convert(Object value, int sourceType, int destType) throws JsonException {
		return toOutput(typeConverter.convert(value, sourceType, destType));
	}

	protected Object toOutput(Object value) {
		if (value instanceof ParsedTime) {
			ParsedTime time = (ParsedTime) value;
			if (outputFormats.isGmt() && time.getKind() == ParsedTime.KIND_TIMESTAMP)
				time = time.gmtToLocal();
			return useRSBTime ? time : time.toSqlValue();
		}
		if (value instanceof TimeValue && !useRSBTime)
			return ((TimeValue) value).toSqlTime();
		return value;
	}
}
