/*
 * Builds HBase REST scanner filters from a query. buildFilter hands the WHERE tree to translate,
 * which keeps whichever side of an AND it can express, needs both sides of an OR, and turns
 * comparisons of the rowkey or a mapped text column with a literal or parameter into row or
 * single-column-value filters, and LIKE into prefix, substring or regex comparators.
 * restrictColumns separately narrows the scan to the selected columns and merges that with the
 * request's ScannerFilter.
 */
package DrariLio;

import java.util.Hashtable;

/**
 * Turns the WHERE condition of a query into an HBase scanner filter. A part it cannot express gives no filter; the
 * engine applies the whole condition to the rows that come back, so a filter only has to keep every matching row.
 */
class HBaseFilterBuilder {

    /**
     * Formats filter values as text with the settings of the connection last given to
     * setConnection.
     */
    private final SqlBuilder values = new SqlBuilder();

    /**
     * The connection whose settings (DatetimeFormat, Culture, ...) the values of the filter are written with.
     */
    public void setConnection(DriverConnection connection) {
        values.setConnection(connection);
    }

    /**
     * The filter of the query's WHERE condition, or null. The values it reads are recorded in bound.
     */
    public HBaseFilterBase buildFilter(JoinNode query, QueryParameters parameters, TableMeta table,
            Hashtable<ExprValue, TypedValue> bound) throws JsonException {
        return query.getCondition() == null ? null : translate(query.getCondition(), parameters, table, bound);
    }

    /**
     * Makes the scanner return only the cells of the columns the query reads.
     */
    public void restrictColumns(JoinNode query, TableMeta table, RequestParam input, Hashtable<ExprValue, TypedValue> bound)
            throws JsonException {
        FilterList columns = new FilterList();
        // Operator 1 is the one translate uses for OR, so a cell passes when it belongs to any
        // listed column.
        columns.setOperator(1);
        for (String name : query.getColumnNames()) {
            ColumnMeta column = table.getColumn(name);
            String[] fq = column == null ? null : familyAndQualifier(column);
            if (fq != null) {
                columns.addFilter(new ColumnNameFilter(fq[0], fq[1]));
            }
        }
        // With no mapped column the request's ScannerFilter is left unchanged.
        if (columns.size() == 0) {
            return;
        }
        String filter = input.get("ScannerFilter");
        // An existing filter is combined with the column filter under MUST_PASS_ALL, so both must
        // pass.
        input.set("ScannerFilter", StringUtils.isEmpty(filter) ? columns.toJson()
                : "{\"type\":\"FilterList\",\"op\":\"MUST_PASS_ALL\",\"filters\":[" + filter + "," + columns.toJson() + "]}");
    }

    private HBaseFilterBase translate(ExprValue condition, QueryParameters parameters, TableMeta table,
            Hashtable<ExprValue, TypedValue> bound) throws JsonException {
        if (condition instanceof AndOrCondition) {
            AndOrCondition c = (AndOrCondition) condition;
            HBaseFilterBase left = translate(c.getLeft(), parameters, table, bound);
            HBaseFilterBase right = translate(c.getRight(), parameters, table, bound);
            boolean and = c.getOperator() == LogicalOperator.And;
            // Dropping an untranslatable AND side only keeps more rows, which the engine's full
            // check removes: a = 'x' AND f(b) > 1 filters on a alone.
            if (and && (left == null || right == null)) {
                return left == null ? right : left;
            }
            // In an OR, an untranslatable side may match rows the other filter would drop, so
            // nothing is filtered.
            if (left == null || right == null) {
                return null;
            }
            FilterList list = new FilterList();
            list.setOperator(and ? 0 : 1);
            list.addFilter(left);
            list.addFilter(right);
            return list;
        }
        if (!(condition instanceof ComparisonCondition)) {
            return null;
        }
        ComparisonCondition c = (ComparisonCondition) condition;
        ComparisonOperator op = c.getOperator();
        ExprValue columnSide = c.getLeft(), valueSide = c.getRight();
        // A value-first comparison such as 'k' < rowkey is swapped to rowkey > 'k' through mirror;
        // when both sides are columns, the right is taken as the value and gives no filter.
        if (!(columnSide instanceof ColumnClause) && c.getRight() instanceof ColumnClause) {
            columnSide = c.getRight();
            valueSide = c.getLeft();
            op = mirror(op);
        }
        if (!(columnSide instanceof ColumnClause) || op == null) {
            return null;
        }
        String name = ((ColumnClause) columnSide).getName();
        // The pseudo-column rowkey, in any case, filters on the row key and needs no family or
        // qualifier.
        boolean rowKey = StringUtils.equalsIgnoreCase(name, "rowkey");
        String[] fq = null;
        if (!rowKey) {
            ColumnMeta column = table.getColumn(name);
            // cells are compared as bytes: only text columns compare as SQL compares them
            if (column == null || column.getType() != java.sql.Types.VARCHAR
                    || (fq = familyAndQualifier(column)) == null) {
                return null;
            }
        }
        // IN becomes an OR of EQUAL filters; one element without a usable value drops the whole
        // filter, since skipping it would lose rows.
        if (op == ComparisonOperator.IN) {
            if (!(valueSide instanceof ArrayExpr)) {
                return null;
            }
            FilterList any = new FilterList();
            any.setOperator(1);
            for (ExprValue v : ((ArrayExpr) valueSide).getValues()) {
                String text = valueOf(v, parameters, bound);
                if (text == null) {
                    return null;
                }
                any.addFilter(compare(rowKey, fq, "EQUAL", "BinaryComparator", text));
            }
            return any;
        }
        String text = valueOf(valueSide, parameters, bound);
        if (text == null) {
            return null;
        }
        switch (op) {
            case LIKE:
                return like(rowKey, fq, text);
            case SMALLER_EQUAL:
                // For the row key, <= becomes an InclusiveStopFilter, which ends the scan after
                // that row rather than comparing each row.
                return rowKey ? new InclusiveStopFilter(text) : compare(false, fq, "LESS_OR_EQUAL", "BinaryComparator", text);
            case EQUAL:
            case NOT_EQUAL:
            case SMALLER:
            case BIGGER:
            case BIGGER_EQUAL:
                return compare(rowKey, fq, HBaseFilterBase.compareOp(op.getSymbol()), "BinaryComparator", text);
            default:
                return null;
        }
    }

    private static HBaseFilterBase compare(boolean rowKey, String[] fq, String compareOp, String comparatorType, String value) {
        return rowKey ? new HBaseRowFilter(compareOp, comparatorType, value)
                : new SingleColumnValueFilter(fq[0], fq[1], compareOp, comparatorType, value);
    }

    private static HBaseFilterBase like(boolean rowKey, String[] fq, String pattern) {
        // the text of a row filter's comparator is written into its JSON as it is
        if (pattern.indexOf('"') >= 0 || pattern.indexOf('\\') >= 0 || pattern.indexOf('^') >= 0 || pattern.indexOf(']') >= 0) {
            return null;
        }
        // Each shape becomes an EQUAL test: a literal compares whole bytes, StartsWith a prefix
        // and Contains a substring with the wildcards stripped, EndsWith a regex anchored at the
        // end, and Pattern a regex anchored at both ends.
        switch (LikePatterns.classify(pattern)) {
            case Literal:
                return compare(rowKey, fq, "EQUAL", "BinaryComparator", pattern);
            case StartsWith:
                return compare(rowKey, fq, "EQUAL", "BinaryPrefixComparator", LikePatterns.stripWildcards(pattern));
            case Contains:
                return compare(rowKey, fq, "EQUAL", "SubstringComparator", LikePatterns.stripWildcards(pattern));
            case EndsWith:
                return compare(rowKey, fq, "EQUAL", "RegexStringComparator", toRegex(LikePatterns.stripWildcards(pattern)) + "$");
            case Pattern:
                return compare(rowKey, fq, "EQUAL", "RegexStringComparator", "^" + toRegex(pattern) + "$");
            default:
                return null;
        }
    }

    /**
     * The regular expression of a LIKE pattern, written without backslashes.
     */
    private static String toRegex(String pattern) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // For example a_b.c% gives a.b[.]c.* : % becomes .*, _ becomes . and the dot a
            // one-character class.
            if (ch == '%') {
                re.append(".*");
            } else if (ch == '_') {
                re.append('.');
            } else if (ch == '[' && pattern.indexOf(']', i) > i) {
                int end = pattern.indexOf(']', i);
                re.append(pattern, i, end + 1);
                i = end;
            } else if (".$|()[{?*+".indexOf(ch) >= 0) {
                re.append('[').append(ch).append(']');
            } else {
                re.append(ch);
            }
        }
        return re.toString();
    }

    /**
     * The text of a literal or of a bound parameter as the connection writes it (SqlBuilder), or null for any other value.
     */
    private String valueOf(ExprValue v, QueryParameters parameters, Hashtable<ExprValue, TypedValue> bound)
            throws JsonException {
        TypedValue value = null;
        // An unbound parameter takes its value from parameters by name; expressions other than
        // that and a literal give null.
        if (v instanceof ParameterRef && !((ParameterRef) v).isBound()) {
            QueryParameter p = parameters == null ? null : parameters.find(((ParameterRef) v).getName());
            value = p == null ? null : StatementRewriter.toValue(p.getValue());
        } else if (v instanceof ValueLiteral) {
            value = v.getLiteralValue();
        }
        if (value == null || value.isNull()) {
            return null;
        }
        // Each value used is stored in bound under its expression, then written as VARCHAR text.
        bound.put(v, value);
        return values.formatValue(value, java.sql.Types.VARCHAR);
    }

    private static String[] familyAndQualifier(ColumnMeta column) {
        // The other:sourcefield tag is split at its first colon: cf:a:b gives family cf and
        // qualifier a:b; a tag without a colon, or no tag, gives null.
        String source = column.getTag("other:sourcefield");
        int colon = source == null ? -1 : source.indexOf(':');
        return colon < 0 ? null : new String[] { source.substring(0, colon), source.substring(colon + 1) };
    }

    private static ComparisonOperator mirror(ComparisonOperator op) {
        // LIKE, IN and any other operator without a mirror give null, and translate then returns
        // no filter.
        switch (op) {
            case EQUAL:
            case NOT_EQUAL:
                return op;
            case SMALLER: return ComparisonOperator.BIGGER;
            case SMALLER_EQUAL: return ComparisonOperator.BIGGER_EQUAL;
            case BIGGER: return ComparisonOperator.SMALLER;
            case BIGGER_EQUAL: return ComparisonOperator.SMALLER_EQUAL;
            default: return null;
        }
    }
}
