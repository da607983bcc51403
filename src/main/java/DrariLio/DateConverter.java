/*
 * Builds a converter for a TIMESTAMP, DATE or TIME column from the schema provider's settings,
 * then converts values into that column's type. create chooses the class and the input and output
 * formats for the column type. It also picks the value that stands in for null or empty input.
 * convert checks its cases in order: a VARCHAR source goes through the input formats and toOutput,
 * and a TIME value going into a TIMESTAMP column keeps only its time of day. Null or empty input
 * then yields fallbackDate, and the remaining date/time cross-conversions go through
 * typeConverter.
 */
package DrariLio;

import java.sql.Types;

/**
 * Date converter
 * <BR>
 */

public class DateConverter extends ValueConverter
{
    private static ParsedTime MIN_DATE = new ParsedTime(1, 1, 1, 0, 0, 0, 0);

    /**
     * Returned by convert for null or empty-string input that reaches the null check; it stays
     * null for nullable columns unless MinimumDateTime is set.
     */
    private ParsedTime fallbackDate;

    /**
     * Set only for TIME columns, true when the KeepRawStringDataTypes property lists "TIME"; this
     * class never reads it.
     */
    protected boolean keepRaw;

    public static DateConverter create(SchemaProvider schemaProvider, ColumnMeta column) throws JsonException
    {
        if (schemaProvider == null)
        {
            throw new IllegalArgumentException("Parameter conn is null");
        }

        // The branches below that change formats call copy() first and change only the copy.
        FormatOptions fromFmts = inputFormats(schemaProvider);
        FormatOptions toFmts = outputFormats(schemaProvider);
        boolean minDate = schemaProvider.getBoolean("MinimumDateTime", false);
        DateConverter converter = null;

        switch (column.getType())
        {
        case Types.TIMESTAMP:
            converter = new DateConverter();
            converter.setUseRSBTime(schemaProvider.getOption(SchemaOption.UseRSBTime, false));
            // A true useIndependentTime tag on a timestamp column turns GMT off in its output
            // formats.
            if (StringUtils.toBoolean(column.getTag("useIndependentTime"), false))
            {
                toFmts = toFmts.copy();
                toFmts.setGmt(false);
            }
            break;
        case Types.DATE:
            converter = new DateConverter();
            fromFmts = fromFmts.copy();
            fromFmts.setPatterns("yyyy-MM-dd");
            break;
        case Types.TIME:
            // TIME columns get the TimeConverter subclass and the input pattern "HH:mm:ss.fff".
            converter = new TimeConverter();
            fromFmts = fromFmts.copy();
            fromFmts.setPatterns("HH:mm:ss.fff");
            converter.keepRaw = listContains(schemaProvider.getProperty("KeepRawStringDataTypes"), "TIME");
            break;
        }

        // init receives the per-type formats chosen in the switch above.
        converter.init(column, fromFmts, toFmts);

        // MinimumDateTime wins over nullability; with it off and a null column, fallbackDate stays
        // null.
        if (minDate)
        {
            converter.fallbackDate = MIN_DATE;
        }
        else if (column != null)
        {
            converter.fallbackDate = column.isNullable() ? null : MIN_DATE;
        }

        return converter;
    }

    @Override
    public Object convert(Object value, int sourceType, int destType) throws JsonException
    {
        int dateType = column.getType();

        // String input is parsed as the column's own date type, then shaped by toOutput.
        if (sourceType == Types.VARCHAR)
        {
            value = typeConverter.convert(value, dateType, destType);
            return toOutput(value);
        }

        // Only the time of day is kept, placed on 0001-01-01 and marked KIND_TIME; for example
        // 13:45:10 becomes 0001-01-01 13:45:10. This runs before the null check below, so it also
        // receives null values.
        if (dateType == Types.TIMESTAMP && sourceType == Types.TIME)
        {
            ParsedTime dttm = (ParsedTime)typeConverter.convert(value, Types.TIMESTAMP, destType);
            int hour = dttm.getHour();
            ParsedTime datetime = new ParsedTime(1, 1, 1, hour, dttm.getMinute(),
                    dttm.getSecond(), dttm.getNanos());
            datetime.setKind(ParsedTime.KIND_TIME);
            return datetime;
        }

        if (value == null || (value instanceof String && StringUtils.isEmpty((String)value)))
        {
            return fallbackDate;
        }

        if (dateType == Types.DATE)
        {
            if (sourceType == Types.TIMESTAMP)
            {
                return typeConverter.convert(value, Types.DATE, destType);
            }
        }

        // A timestamp going into a TIME column keeps only its time, placed on 1900-01-01, whether
        // the converter returns a ParsedTime or a TimeValue; any other result is returned
        // unchanged.
        if (dateType == Types.TIME)
        {
            if (sourceType == Types.TIMESTAMP)
            {
                Object d = typeConverter.convert(value, Types.TIME, destType);
                if (d instanceof ParsedTime)
                {
                    ParsedTime t = (ParsedTime)d;
                    return new ParsedTime(1900, 1, 1, t.getHour(), t.getMinute(), t.getSecond(), t.getNanos());
                }
                else if (d instanceof TimeValue)
                {
                    TimeValue t = (TimeValue)d;
                    return new ParsedTime(1900, 1, 1, t.getHour(),
                            t.getMinute(), t.getSecond(), t.getNano());
                }
                else
                {
                    return d;
                }
            }
            else if (sourceType == Types.DATE)
            {
                // A DATE value can't be stored in a TIME column, so this raises a CORE error.
                throw ErrorFactory.create(ErrorCategory.CORE,
                        "The conversion from time to DATE is unsupported.", new Object[0]);
            }
        }

        // Every other pair of types is left to the general converter with the caller's own source
        // type.
        return typeConverter.convert(value, sourceType, destType);
    }
}
