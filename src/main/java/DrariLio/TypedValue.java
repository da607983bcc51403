/*
 * Holds a java.sql.Types code with its Java value and, for cell text, the DriverConnection it is
 * read with. The constructors and factories choose the type; asNumber and asTime read a value in
 * another form when needed, and compareTo and apply use them to compare values and compute + - * /
 * % || across types. Arithmetic runs on longs when both sides are Long, on doubles when either is
 * Double, and on BigDecimal otherwise.
 */
package DrariLio;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A value with its type: a literal of the parse tree or the result of evaluating an expression.
 */
class TypedValue implements Comparable<TypedValue> {

    /**
     * One shared instance for SQL NULL, returned by nullValue and by the factories on null input.
     */
    private static final TypedValue NULL = new TypedValue(Types.NULL, null, null);
    /**
     * Converter without date patterns, used by asTime when no connection is attached.
     */
    private static final TypeConverter CONVERTER = new TypeConverter();

    private final int sqlType;
    private final Object value;
    /**
     * Either null or a DriverConnection; asNumber and asTime only use it when it is a
     * DriverConnection.
     */
    private Object format;

    /**
     * A value of a java.sql.Types type; the third argument may be null, or for the text of a cell the DriverConnection
     * whose Culture, DatetimeFormat, PreferredDateFormats and convertdatetimetogmt the text is read as a number or a
     * datetime with (as ValueFormatter wrote the scanner's filter).
     */
    public TypedValue(int sqlType, Object value, Object format) {
        this.sqlType = sqlType;
        this.value = value;
        this.format = format;
    }

    /**
     * A value written as SQL literal text.
     */
    public TypedValue(DataType type, String text) {
        switch (type) {
            case NUMBER:
                // Up to 18 digits always fit in a long, so such literals are BIGINT;
                // "12345678901234567890" has 20 and becomes DECIMAL, while "1.5e3" is DOUBLE
                // 1500.0.
                if (text.matches("-?[0-9]{1,18}")) {
                    this.sqlType = Types.BIGINT;
                    this.value = Long.valueOf(text);
                } else if (text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
                    this.sqlType = Types.DOUBLE;
                    this.value = Double.valueOf(text);
                } else {
                    this.sqlType = Types.DECIMAL;
                    this.value = new BigDecimal(text);
                }
                break;
            case BOOLEAN:
                this.sqlType = Types.BOOLEAN;
                // Boolean.valueOf is true only for "true" in any case; any other text is false.
                this.value = Boolean.valueOf(text);
                break;
            case UNKNOWN:
                this.sqlType = Types.OTHER;
                this.value = text;
                break;
            default:
                this.sqlType = Types.VARCHAR;
                this.value = text;
                break;
        }
    }

    /**
     * A value as a session holds it: a date and time (DATETIME) is a ParsedTime, of type DATE or TIMESTAMP by its kind.
     */
    public TypedValue(DataType type, Object value) {
        // A ParsedTime of KIND_DATE is DATE and of any other kind TIMESTAMP; null is NULL and
        // every other object VARCHAR.
        this(!(value instanceof ParsedTime) ? (value == null ? Types.NULL : Types.VARCHAR)
                : ((ParsedTime) value).getKind() == ParsedTime.KIND_DATE ? Types.DATE : Types.TIMESTAMP, value, null);
    }

    public static TypedValue nullValue() {
        return NULL;
    }

    public static TypedValue of(boolean b) {
        return new TypedValue(Types.BOOLEAN, Boolean.valueOf(b), null);
    }

    public static TypedValue of(String s) {
        return s == null ? NULL : new TypedValue(Types.VARCHAR, s, null);
    }

    public static TypedValue ofNumber(Number n) {
        if (n == null) {
            return NULL;
        }
        // Integral boxes widen to Long and floats to Double, so all integers share the Long path
        // in apply; other Number types such as BigInteger become BigDecimal through their text.
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return new TypedValue(Types.BIGINT, Long.valueOf(n.longValue()), null);
        }
        if (n instanceof Double || n instanceof Float) {
            return new TypedValue(Types.DOUBLE, Double.valueOf(n.doubleValue()), null);
        }
        return new TypedValue(Types.DECIMAL, n instanceof BigDecimal ? n : new BigDecimal(n.toString()), null);
    }

    public DataType getType() {
        // NULL and OTHER both map to UNKNOWN; any code not listed, such as VARCHAR, is STRING.
        switch (sqlType) {
            case Types.NULL:
                return DataType.UNKNOWN;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BOOLEAN;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return DataType.NUMBER;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DataType.DATETIME;
            case Types.OTHER:
                return DataType.UNKNOWN;
            default:
                return DataType.STRING;
        }
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        // Tests the value, not the type, so NULL and a typed null both count.
        return value == null;
    }

    public String asString(String dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public int intOr(int dflt) {
        Number n = asNumber();
        return n == null ? dflt : n.intValue();
    }

    /**
     * The value as a number, converting text (true and false are 1 and 0); null when it is null or not a number.
     */
    public Number asNumber() {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            // Long 1 and 0, so booleans take the Long path in apply.
            return (Boolean) value ? 1L : 0L;
        }
        if (value == null) {
            return null;
        }
        try {
            String s = value.toString().trim();
            if (format instanceof DriverConnection) {
                // The culture's decimal separator is turned into '.', so under a comma culture
                // "3,5" reads as 3.5.
                s = s.replace(DecimalFormatSymbols.getInstance(((DriverConnection) format).getCultureSettings().getCulture())
                        .getDecimalSeparator(), '.');
            }
            // An integer of at most 18 digits becomes a Long, other numeric text a BigDecimal;
            // text that is no number ends in null.
            return s.matches("-?[0-9]{1,18}") ? (Number) Long.valueOf(s) : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isTrue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Strings are not read as numbers here: "1" is false and only "true", in any case, is
        // true; numbers are true when non-zero.
        Number n = value instanceof String ? null : asNumber();
        return n != null ? n.doubleValue() != 0 : value != null && "true".equalsIgnoreCase(value.toString());
    }

    /**
     * Compares two non-null values: as numbers when either is a number and the other converts, else as text.
     */
    @Override
    public int compareTo(TypedValue other) {
        // Numbers win first: 10 against the text "9" compares as 10 > 9, where text order would
        // put "10" before "9".
        if (getType() == DataType.NUMBER || other.getType() == DataType.NUMBER) {
            Number a = asNumber(), b = other.asNumber();
            if (a != null && b != null) {
                return toDecimal(a).compareTo(toDecimal(b));
            }
        }
        // Datetimes come next, each side read through asTime; if either can't be read, the later
        // checks decide.
        if (getType() == DataType.DATETIME || other.getType() == DataType.DATETIME) {
            ParsedTime a = asTime(), b = other.asTime();
            if (a != null && b != null) {
                return a.compareTo(b);
            }
        }
        if (getType() == DataType.BOOLEAN && other.getType() == DataType.BOOLEAN) {
            return Boolean.compare((Boolean) value, (Boolean) other.value);
        }
        // Null values compare as empty text.
        return asString("").compareTo(other.asString(""));
    }

    /**
     * The value as a date and time, reading text; null when it is none.
     */
    private ParsedTime asTime() {
        try {
            DriverConnection c = format instanceof DriverConnection ? (DriverConnection) format : null;
            // With a connection, DatetimeFormat and PreferredDateFormats are joined with ';' into
            // the pattern list.
            ParsedTime time = (c == null ? CONVERTER : new TypeConverter(StringUtils.defaultIfEmpty(c.getProperty("DatetimeFormat"), "")
                    + ";" + StringUtils.defaultIfEmpty(c.getProperty("PreferredDateFormats"), ""))).toDate(value, null);
            // Timestamps are shifted from GMT to local time only when convertdatetimetogmt is set;
            // dates and times are left as read.
            if (c != null && time != null && time.getKind() == ParsedTime.KIND_TIMESTAMP
                    && c.getBooleanProperty("convertdatetimetogmt", false)) {
                return time.gmtToLocal();
            }
            return time;
        } catch (JsonException e) {
            // A value that is no datetime gives null instead of an error.
            return null;
        }
    }

    /**
     * The text of the value: a date or time with the pattern (as ParsedTime.format reads it; none: its default text).
     */
    public String format(String pattern) {
        // Only java.util.Date and ParsedTime values are formatted as datetimes; TimeValue and
        // others fall back to their text.
        if (value instanceof java.util.Date || value instanceof ParsedTime) {
            ParsedTime time = asTime();
            return pattern == null ? time.toString() : time.format(pattern);
        }
        return asString(null);
    }

    /**
     * The text of the value for a culture: numbers with its decimal separator and no grouping.
     */
    public String formatWithCulture(String pattern, Locale culture) {
        if (value instanceof Number && culture != null) {
            NumberFormat format = NumberFormat.getInstance(culture);
            format.setGroupingUsed(false);
            // Raising the fraction limit stops NumberFormat's default of 3 fraction digits from
            // rounding: 1234.56789 under a comma culture gives "1234,56789".
            format.setMaximumFractionDigits(340);
            // Integral values are passed as long so they print with no fraction part.
            return format.format(value instanceof BigDecimal || value instanceof Double || value instanceof Float ? value
                    : ((Number) value).longValue());
        }
        return format(pattern);
    }

    static BigDecimal toDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        // Long and Integer convert exactly through valueOf; others go through toString, so Double
        // 0.1 becomes 0.1.
        if (n instanceof Long || n instanceof Integer) {
            return BigDecimal.valueOf(n.longValue());
        }
        return new BigDecimal(n.toString());
    }

    /**
     * Applies the arithmetic or concatenation operator of an expression (+ - * / % ||) to two values.
     */
    public static TypedValue apply(String op, TypedValue a, TypedValue b) {
        if (a.isNull() || b.isNull()) {
            return NULL;
        }
        // || always concatenates; + concatenates only when a side is STRING and a side is not
        // numeric: "a" + 1 gives "a1", but "2" + 3 gives 5.
        boolean text = op.equals("||") || (op.equals("+") && (a.getType() == DataType.STRING || b.getType() == DataType.STRING)
                && (a.asNumber() == null || b.asNumber() == null));
        if (text) {
            return of(a.asString("") + b.asString(""));
        }
        Number x = a.asNumber(), y = b.asNumber();
        if (x == null || y == null) {
            throw new ArithmeticException("Cannot apply '" + op + "' to '" + a.asString("") + "' and '" + b.asString("") + "'");
        }
        // Both Long: addExact, subtractExact and multiplyExact throw ArithmeticException on
        // overflow, / truncates (7 / 2 is 3), and a zero divisor throws.
        if (x instanceof Long && y instanceof Long) {
            long l = x.longValue(), r = y.longValue();
            switch (op) {
                case "+": return ofNumber(Math.addExact(l, r));
                case "-": return ofNumber(Math.subtractExact(l, r));
                case "*": return ofNumber(Math.multiplyExact(l, r));
                case "/": return ofNumber(l / r);
                case "%": return ofNumber(l % r);
                // For two Longs, an unknown operator leaves this switch and ends at the error of
                // the BigDecimal switch below.
                default: break;
            }
        }
        // Any Double side makes the whole operation double, with IEEE results such as Infinity for
        // 1.0e0 / 0.
        if (x instanceof Double || y instanceof Double) {
            double l = x.doubleValue(), r = y.doubleValue();
            switch (op) {
                case "+": return ofNumber(l + r);
                case "-": return ofNumber(l - r);
                case "*": return ofNumber(l * r);
                case "/": return ofNumber(l / r);
                case "%": return ofNumber(l % r);
                default: break;
            }
        }
        // Mixed Long and BigDecimal, or any other Number, is computed in BigDecimal.
        BigDecimal l = toDecimal(x), r = toDecimal(y);
        switch (op) {
            case "+": return ofNumber(l.add(r));
            case "-": return ofNumber(l.subtract(r));
            case "*": return ofNumber(l.multiply(r));
            // DECIMAL64 keeps 16 significant digits, so 1 / 3.0 gives 0.3333333333333333 instead
            // of failing on a non-terminating expansion.
            case "/": return ofNumber(l.divide(r, MathContext.DECIMAL64));
            case "%": return ofNumber(l.remainder(r));
            default: throw new ArithmeticException("Unknown operator '" + op + "'");
        }
    }

    @Override
    public String toString() {
        // A null value prints as NULL.
        return asString("NULL");
    }
}
