package DrariLio;

/**
 * The converter of a TIME column: as DateConverter, but text stays as it is when KeepRawStringDataTypes
 * names TIME.
 */
class TimeConverter extends DateConverter {

	@Override
	public Object convert(Object value, int sourceType, int destType) throws JsonException {
		if (keepRaw && value instanceof String)
			return value;
		return super.convert(value, sourceType, destType);
	}
}
