package DrariLio;

/**
 * Converts values between the SQL types.
 */
class TypeConverter {

    /**
     * The value as a value of the destination java.sql.Types type; text that does not read as it stays text.
     */
    Object convert(Object value, int srcType, int destType) throws JsonException {
        return value == null ? null : SqlEngine.toValue(value.toString(), destType).getValue();
    }
}
