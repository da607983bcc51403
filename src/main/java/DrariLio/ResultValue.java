package DrariLio;

/**
 * A value read from a row of a result, with its java.sql.Types type.
 */
class ResultValue extends ValueExpr {

    public ResultValue(Object value, int type, CalcOptions options) {
        super(new ValueLiteral(new TypedValue(type, value, null)), null, null);
    }
}
