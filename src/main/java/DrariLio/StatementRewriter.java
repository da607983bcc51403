package DrariLio;

import java.sql.Types;

/**
 * Rewrites a statement before it is sent: binds its parameters and applies the dialect of the data source.
 */
class StatementRewriter {

    /**
     * Binds each parameter of the statement to the value of the same name.
     */
    public static void bindParameters(SqlStatement statement, QueryParameters parameters, String qualifierContext) {
        for (ParameterRef p : statement.getParameters()) {
            QueryParameter value = parameters == null ? null : parameters.find(p.getName());
            if (value != null) {
                p.bind(toValue(value.getValue()));
            }
        }
    }

    static TypedValue toValue(Object v) {
        if (v == null) {
            return TypedValue.nullValue();
        }
        if (v instanceof Boolean) {
            return TypedValue.of((Boolean) v);
        }
        if (v instanceof Number) {
            return TypedValue.ofNumber(v instanceof Float ? (Number) Double.valueOf(v.toString()) : (Number) v);
        }
        if (v instanceof java.sql.Timestamp) {
            return new TypedValue(Types.TIMESTAMP, v, null);
        }
        if (v instanceof java.sql.Date) {
            return new TypedValue(Types.DATE, v, null);
        }
        if (v instanceof java.sql.Time) {
            return new TypedValue(Types.TIME, v, null);
        }
        return TypedValue.of(v.toString());
    }

    /**
     * Rewrites the statement for the dialect of the data source; a source without one (HBase) takes it as is.
     */
    public static void applyDialect(String dialect, SqlStatement statement) {
    }
}
