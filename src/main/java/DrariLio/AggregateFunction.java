/*
 * Computes SQL aggregates over a group of rows. create picks SumFunction for SUM and this class
 * for every other name. evaluate derives the result type. compute walks the group's EvalContexts
 * and collects the non-null argument values, keeping one value per key when the argument is a
 * DistinctExpr. It then branches by name into counting, MIN/MAX, comma joining, or one BigDecimal
 * sum that serves CHECKSUM_AGG, AVG and the deviations. The numeric branches take their type from
 * evaluate and shape the number with toType.
 */
package DrariLio;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An aggregate the engine computes over the rows of a group: COUNT, SUM (SumFunction), AVG, MIN, MAX, STDEV, STDEVP,
 * VAR, VARP, GROUP_CONCAT (the values joined by a comma) and CHECKSUM_AGG (the XOR of the integer values).
 */
class AggregateFunction {

    protected final FunctionCall call;
    protected final String name;
    protected final List<ResolvedExpr> args;

    public AggregateFunction(FunctionCall call, String name, List<ResolvedExpr> args) {
        this.call = call;
        this.name = name;
        this.args = args;
    }

    /**
     * The name is upper-cased before any comparison, and only SUM gets its own subclass.
     */
    static AggregateFunction create(FunctionExpr expr) {
        List<ResolvedExpr> args = expr.getChildren();
        String name = expr.getName().toUpperCase();
        return name.equals(Keywords.SUM) ? new SumFunction(expr.getCall(), args)
                : new AggregateFunction(expr.getCall(), name, args);
    }

    /**
     * The type of the result: BIGINT for COUNT, DOUBLE or DECIMAL for AVG, DOUBLE for the deviations and variances,
     * VARCHAR for GROUP_CONCAT, INTEGER for CHECKSUM_AGG, the argument's type for the others.
     */
    public DataTypeInfo evaluate(EvalContext context) throws Exception {
        int type;
        if (isCount()) {
            type = Types.BIGINT;
        } else if (isSpread() || name.equals(Keywords.GROUP_CONCAT) || name.equals(Keywords.CHECKSUM_AGG)) {
            type = name.equals(Keywords.GROUP_CONCAT) ? Types.VARCHAR
                    : name.equals(Keywords.CHECKSUM_AGG) ? Types.INTEGER : Types.DOUBLE;
        } else {
            type = argumentType(context);
            if (name.equals(Keywords.AVG)) {
                type = type == Types.REAL || type == Types.FLOAT || type == Types.DOUBLE ? Types.DOUBLE : Types.DECIMAL;
            }
        }
        // TypeMapper.resolve returns three numbers, and they fill the remaining DataTypeInfo
        // fields in order.
        int[] d = TypeMapper.resolve(context.getMetadata(), type, null, null, null, false);
        return new DataTypeInfo(type, d[0], d[1], d[2]);
    }

    private boolean isSpread() {
        // This is a prefix test, so a name that starts with Keywords.VAR or Keywords.STDEV counts
        // as a spread with or without a trailing P.
        return name.startsWith(Keywords.VAR) || name.startsWith(Keywords.STDEV);
    }

    private boolean isCount() {
        return name.equals(Keywords.COUNT) || name.equals(Keywords.COUNT_BIG);
    }

    /**
     * Returns the first argument, unwrapped from DISTINCT so that its own expression is evaluated,
     * or null when there are no arguments.
     */
    private ResolvedExpr argument() {
        ResolvedExpr arg = args.isEmpty() ? null : args.get(0);
        return arg instanceof DistinctExpr ? (ResolvedExpr) arg.getChildren().get(0) : arg;
    }

    /**
     * Uses the column's declared type when it is known. Otherwise it uses the SQL type of the
     * first non-null value in the group, and VARCHAR when every value is null or the group is
     * empty.
     */
    private int argumentType(EvalContext context) throws Exception {
        ResolvedExpr arg = argument();
        if (arg instanceof ColumnExpr && ((ColumnExpr) arg).getColumnMeta() != null) {
            return ((ColumnExpr) arg).getColumnMeta().getType();
        }
        for (EvalContext row : context.getGroup()) {
            TypedValue v = arg.evaluate(row);
            if (!v.isNull()) {
                return v.getSqlType();
            }
        }
        return Types.VARCHAR;
    }

    /**
     * The aggregate of the rows of the group the context stands for.
     */
    public TypedValue compute(EvalContext context) throws Exception {
        List<EvalContext> rows = context.getGroup();
        if (rows == null) {
            // A context without a group is reported as an aggregate used in the WHERE clause.
            throw ErrorFactory.create(new ErrorInfo(393217, "An aggregate may not appear in the WHERE clause: "
                    + SqlWriter.getInstance().format(call)));
        }
        // COUNT(*) counts the rows, nulls included, without evaluating any argument.
        if (isCount() && call.getArguments().size() == 1 && call.getArguments().get(0) instanceof AllColumns) {
            return TypedValue.ofNumber(Long.valueOf(rows.size()));
        }
        ResolvedExpr arg = argument();
        // For pivot aggregation, each argument value is a pair of the pivot value and the value to
        // aggregate. Rows with a null pivot are skipped. A later row whose pivot has the same text
        // replaces the earlier value but keeps its first position.
        if (name.startsWith("_@@@PIVOT_AGGREGATION@@@_")) {
            // the aggregate of each value of the pivot column, by the value's text
            LinkedHashMap<String, TypedValue> values = new LinkedHashMap<String, TypedValue>();
            for (EvalContext row : rows) {
                TypedValue[] pair = (TypedValue[]) arg.evaluate(row).getValue();
                if (!pair[0].isNull()) {
                    values.put(pair[0].asString(""), pair[1]);
                }
            }
            return new TypedValue(Types.OTHER, values, null);
        }
        // Nulls never enter values, so COUNT(x) skips them. DISTINCT keeps only the first value
        // seen for each key.
        boolean distinct = !args.isEmpty() && args.get(0) instanceof DistinctExpr;
        HashSet<String> seen = new HashSet<String>();
        List<TypedValue> values = new ArrayList<TypedValue>();
        for (EvalContext row : rows) {
            TypedValue v = arg.evaluate(row);
            if (!v.isNull() && (!distinct || seen.add(key(v)))) {
                values.add(v);
            }
        }
        if (isCount()) {
            return TypedValue.ofNumber(Long.valueOf(values.size()));
        }
        // After COUNT has returned, every other aggregate of an empty or all-null group is NULL.
        if (values.isEmpty()) {
            return TypedValue.nullValue();
        }
        if (name.equals(Keywords.MIN) || name.equals(Keywords.MAX)) {
            // Ties keep the earliest value, because only a strictly smaller or larger value
            // replaces best.
            TypedValue best = values.get(0);
            for (TypedValue v : values) {
                int c = v.compareTo(best);
                if (name.equals(Keywords.MIN) ? c < 0 : c > 0) {
                    best = v;
                }
            }
            return best;
        }
        if (name.equals(Keywords.GROUP_CONCAT)) {
            List<String> texts = new ArrayList<String>();
            for (TypedValue v : values) {
                texts.add(v.asString(""));
            }
            // Values are joined in row order by a comma with no space, so 1, 2 and 3 give '1,2,3'.
            return new TypedValue(Types.VARCHAR, String.join(",", texts), null);
        }
        int type = evaluate(context).dataType;
        BigDecimal sum = BigDecimal.ZERO;
        long xor = 0;
        // Every value must read as a number. One loop builds both the exact sum and the XOR of the
        // long parts, so CHECKSUM_AGG of 5 and 3 is 6.
        for (TypedValue v : values) {
            Number n = v.asNumber();
            if (n == null) {
                throw ErrorFactory.create(new ErrorInfo(393217, "The value '" + v + "' is not a valid number."));
            }
            sum = sum.add(TypedValue.toDecimal(n));
            xor ^= n.longValue();
        }
        if (name.equals(Keywords.CHECKSUM_AGG)) {
            return toType(BigDecimal.valueOf(xor), type);
        }
        if (name.equals(Keywords.AVG) || isSpread()) {
            // Divides with DECIMAL64 precision, so AVG of 1 and 2 is 1.5. For the spreads, the sum
            // becomes the mean.
            sum = sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
        }
        if (isSpread()) {
            // STDEV, STDEVP, VAR, VARP: the squares of the differences from the mean, over n - 1 or (P) n values
            double squares = 0;
            for (TypedValue v : values) {
                squares += Math.pow(TypedValue.toDecimal(v.asNumber()).subtract(sum).doubleValue(), 2);
            }
            // Sample forms divide by n - 1 and the P forms by n. For example, values 2 and 4 have
            // mean 3 and squares 2, so VAR is 2 and VARP is 1.
            int n = values.size() - (name.endsWith("P") ? 0 : 1);
            // A single value has no sample spread, so STDEV or VAR of one value is NULL.
            if (n == 0) {
                return TypedValue.nullValue();
            }
            return new TypedValue(type, name.startsWith(Keywords.VAR) ? squares / n : Math.sqrt(squares / n), null);
        }
        return toType(sum, type);
    }

    /**
     * A number as a value of the given type.
     */
    static TypedValue toType(BigDecimal n, int type) {
        // Integer types truncate with longValue, so 2.7 becomes 2. Floating types convert to
        // double. Any other type gives a DECIMAL holding the exact value.
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return new TypedValue(type, Long.valueOf(n.longValue()), null);
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return new TypedValue(type, Double.valueOf(n.doubleValue()), null);
            default:
                return new TypedValue(Types.DECIMAL, n, null);
        }
    }

    // values that are equal for DISTINCT share a key: numbers by their value, others by their text
    static String key(TypedValue v) {
        // stripTrailingZeros makes 1.0 and 1 share the key n1. The n and s prefixes keep the
        // number 1 apart from the text '1'.
        Number n = v.getType() == DataType.NUMBER ? v.asNumber() : null;
        return n != null ? "n" + TypedValue.toDecimal(n).stripTrailingZeros().toPlainString() : "s" + v.asString("");
    }
}
