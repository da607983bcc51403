package DrariLio;

import java.sql.Types;

/**
 * Date converter
 * <BR>
 */

public class DateConverter extends ValueConverter
{
    private static ParsedTime MIN_DATE = new ParsedTime(1, 1, 1, 0, 0, 0, 0);

    private ParsedTime fallbackDate;

    protected boolean keepRaw;

    public static DateConverter create(SchemaProvider schemaProvider, ColumnMeta value) throws JsonException
    {
        if (schemaProvider == null)
        {
            throw new IllegalArgumentException("Parameter conn is null");
        }

        FormatOptions fromFmts = b(schemaProvider);
        FormatOptions toFmts = a(schemaProvider);
        boolean minDate = schemaProvider.b("MinimumDateTime", false);
        DateConverter converter = null;

        switch (value.i())
        {
        case Types.TIMESTAMP:
            converter = new DateConverter();
            converter.a(schemaProvider.a(ConnectionProperty.UseRSBTime, false));
            if (StringUtils.toBoolean(value.a("useIndependentTime"), false))
            {
                toFmts = toFmts.b();
                toFmts.c(false);
            }
            break;
        case Types.DATE:
            converter = new DateConverter();
            fromFmts = fromFmts.b();
            fromFmts.b("yyyy-MM-dd");
            break;
        case Types.TIME:
            converter = new TimeConverter();
            fromFmts = fromFmts.b();
            fromFmts.b("HH:mm:ss.fff");
            converter.keepRaw = a(schemaProvider.a("KeepRawStringDataTypes"), "TIME");
            break;
        }

        converter.a(value, fromFmts, toFmts);

        if (minDate)
        {
            converter.fallbackDate = MIN_DATE;
        }
        else if (value != null)
        {
            converter.fallbackDate = value.r() ? null : MIN_DATE;
        }

        return converter;
    }

    @Override
    public Object a(Object value, int sourceType, int destType) throws JsonException
    {
        int dateType = c.i();

        if (sourceType == Types.VARCHAR)
        {
            value = a.a(value, dateType, destType);
            return b.a(value);
        }

        if (dateType == Types.TIMESTAMP && sourceType == Types.TIME)
        {
            ParsedTime dttm = (ParsedTime)a.a(value, Types.TIMESTAMP, destType);
            int hour = dttm.z();
            ParsedTime datetime = new ParsedTime(1, 1, 1, hour, dttm.A(),
                    dttm.B(), dttm.C());
            datetime.k(2);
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
                return a.a(value, Types.DATE, destType);
            }
        }

        if (dateType == Types.TIME)
        {
            if (sourceType == Types.TIMESTAMP)
            {
                Object d = a.a(value, Types.TIME, destType);
                if (d instanceof ParsedTime)
                {
                    ParsedTime t = (ParsedTime)d;
                    return new ParsedTime(1900, 1, 1, t.z(), t.A(), t.B(), t.C());
                }
                else if (d instanceof TimeValue)
                {
                    TimeValue t = (TimeValue)d;
                    return new ParsedTime(1900, 1, 1, t.b(),
                            t.c(), t.d(), t.e());
                }
                else
                {
                    return d;
                }
            }
            else if (sourceType == Types.DATE)
            {
                throw ErrorUtil.a(ErrorCategory.CORE,
                        "The conversion from time to DATE is unsupported.");
            }
        }

        return a.a(value, sourceType, destType);
    }
}
