package DrariLio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Runs a SELECT statement: parses it, resolves it (SelectResolver), plans the query of each source (SelectPlanner),
 * reads the sources through the TableSource, and computes on the rows what the sources did not: the WHERE
 * condition, the expressions of the select list, ORDER BY and LIMIT/OFFSET.
 */
class SqlEngine {

    private final SchemaProvider provider;
    private final TableSource tableSource;

    public SqlEngine(SchemaProvider provider) {
        this.provider = provider;
        this.tableSource = provider.openTableSource();
    }

    public QueryResult executeQuery(String sql, ResponseListener2 parameters) throws Exception {
        return execute(SqlStatement.parse(sql), parameters);
    }

    public QueryResult execute(SqlStatement statement, ResponseListener2 parameters) throws Exception {
        StatementRewriter.qualify(statement, parameters, provider.getQualifierContext());
        if (!(statement.getBody() instanceof SelectBlock)) {
            throw unsupported("UNION");
        }
        SelectBlock block = (SelectBlock) statement.getBody();
        for (ExprClause item : block.getSelectItems()) {
            checkNoSubquery(item);
        }
        checkNoSubquery(block.getCondition());
        for (ColumnRef source : block.getTables()) {
            if (source.isSubquery()) {
                throw unsupported("A subquery in FROM");
            }
        }
        if (block.getFromAlias() == null) {
            ColumnRef dummy = ColumnRef.forTable(null, null, Strings.DUMMY_TABLE).build();
            dummy.setQualified(true);
            block.setFromAlias(dummy);
        }
        SelectStatement select = new SelectStatement(statement, new StatementContext(provider, tableSource), parameters,
                new PlanOptions(true, true));
        SelectPlanner planner = new SelectPlanner(select);
        ResolverContext context = new ResolverContext(planner);
        new SelectResolver(select, tableSource, block, null).resolve(context);
        if (block.getSelectList() != null || block.getHaving() != null) {
            throw unsupported(block.getSelectList() != null ? "GROUP BY" : "HAVING");
        }
        if (block.isDistinct()) {
            throw unsupported("SELECT DISTINCT");
        }

        List<ColumnRef> sources = context.getSources();
        List<TableMeta> tables = new ArrayList<TableMeta>();
        for (ColumnRef source : sources) {
            TableMeta table = source.isBaseTable() ? provider.getTable(source.getCatalog(), source.getSchema(), source.getTable()) : null;
            if (table == null) {
                SelectResolver.throwUnknownTable(source.isBaseTable() ? source.getTable() : String.valueOf(source.getName()), null);
            }
            tables.add(table);
        }
        select.getResolvedSelect().getSources().addAll(sources);
        planner.putSources(0, sources);
        planner.setRowLimit(block.getLimit());
        planner.setRowOffset(block.getOffset());
        planner.initPlanner(0, 0);
        for (ColumnRef source : sources) {
            // column uses find their source by its alias; a qualifier naming no source then matches none
            if (StringUtil.isEmpty(source.getAlias())) {
                planner.setSourceAlias(source, source.getName());
            }
        }

        int width = 0;
        for (int i = 0; i < sources.size(); i++) {
            ColumnMeta[] columns = tables.get(i).getColumns();
            Hashtable<String, List<ColumnMeta>> byName = new Hashtable<String, List<ColumnMeta>>();
            for (ColumnMeta column : columns) {
                byName.computeIfAbsent(column.getName().toLowerCase(), k -> new ArrayList<ColumnMeta>()).add(column);
            }
            planner.resolveSourceColumns(sources.get(i), Collections.singletonList(sources.get(i)), byName, columns, width);
            width += columns.length;
        }
        checkResolved(planner, sources);

        List<TypedValue[]> rows = new ArrayList<TypedValue[]>();
        int offset = 0;
        for (int i = 0; i < sources.size(); i++) {
            ColumnRef source = sources.get(i);
            ColumnMeta[] columns = tables.get(i).getColumns();
            if (Strings.isDummyTable(source.getTable())) {
                rows.add(new TypedValue[width]);
                continue;
            }
            PlanOutput plan = planner.planSelect(false, false, source);
            for (SqlStatement query : plan.getStatements()) {
                for (Map<String, String> row : tableSource.fetch(query, parameters)) {
                    rows.add(toValues(row, columns, offset, width));
                }
            }
            offset += columns.length;
        }
        return evaluate(planner, rows, block);
    }

    /**
     * Checks that every column use found a column of its source.
     */
    private void checkResolved(SelectPlanner planner, List<ColumnRef> sources) throws Exception {
        List<ExprNode> nodes = new ArrayList<ExprNode>(planner.buildNodeTree());
        nodes.addAll(planner.getLeadingNodes());
        nodes.addAll(planner.getTrailingNodes());
        for (ExprNode node : nodes) {
            for (ColumnExpr use : SelectPlanner.collectUses(node)) {
                if (use.isResolved()) {
                    continue;
                }
                ColumnRef ref = use.getColumnRef();
                if (ref != null && !sources.contains(ref)) {
                    SelectResolver.throwUnknownTable(ref.getName(), null);
                }
                throw ErrorFactory.create(new ErrorInfo(393217, "Column or function '" + use.describe() + "' is not recognized"));
            }
        }
    }

    private QueryResult evaluate(SelectPlanner planner, List<TypedValue[]> rows, SelectBlock block) throws Exception {
        List<ExprNode> roots = planner.buildNodeTree();
        List<ResolvedExpr> filters = new ArrayList<ResolvedExpr>();
        List<ResolvedExpr> outputs = new ArrayList<ResolvedExpr>();
        SortList order = null;
        for (ExprNode root : roots) {
            if (root.isDeferred()) {
                filters.add((ResolvedExpr) root);
            } else if (root.isTrailing()) {
                order = (SortList) root;
            } else if (!root.isSkipped()) {
                outputs.add((ResolvedExpr) root);
            }
        }
        for (ExprNode root : planner.getTrailingNodes()) {
            if (root instanceof SortList && root.isTrailing()) {
                order = (SortList) root;
            }
        }

        List<EvalContext> kept = new ArrayList<EvalContext>();
        for (TypedValue[] row : rows) {
            EvalContext context = new EvalContext(row, null);
            boolean pass = true;
            for (ResolvedExpr filter : filters) {
                TypedValue v = filter.evaluate(context);
                if (v.isNull() || !v.isTrue()) {
                    pass = false;
                    break;
                }
            }
            if (pass) {
                kept.add(context);
            }
        }
        if (order != null) {
            kept = sort(kept, order);
        }
        int from = Math.min(planner.getRowOffset(), kept.size());
        int to = planner.getRowLimit() >= 0 ? Math.min(kept.size(), from + planner.getRowLimit()) : kept.size();

        TypedValue[][] values = new TypedValue[to - from][];
        for (int r = from; r < to; r++) {
            TypedValue[] out = new TypedValue[outputs.size()];
            for (int c = 0; c < outputs.size(); c++) {
                out[c] = outputs.get(c).evaluate(kept.get(r));
            }
            values[r - from] = out;
        }
        ColumnMeta[] columns = new ColumnMeta[outputs.size()];
        for (int c = 0; c < outputs.size(); c++) {
            columns[c] = describe(outputs.get(c), c, values);
        }
        List<Object[]> result = new ArrayList<Object[]>();
        for (TypedValue[] row : values) {
            Object[] out = new Object[row.length];
            for (int c = 0; c < row.length; c++) {
                out[c] = toObject(row[c], columns[c].getType());
            }
            result.add(out);
        }
        return new QueryResult(columns, result);
    }

    private static List<EvalContext> sort(List<EvalContext> rows, SortList order) throws Exception {
        List<ResolvedExpr> keys = order.getChildren();
        List<TypedValue[]> keyed = new ArrayList<TypedValue[]>();
        for (EvalContext row : rows) {
            TypedValue[] k = new TypedValue[keys.size()];
            for (int i = 0; i < k.length; i++) {
                k[i] = keys.get(i).evaluate(row);
            }
            keyed.add(k);
        }
        Integer[] index = new Integer[rows.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        java.util.Arrays.sort(index, (a, b) -> {
            TypedValue[] x = keyed.get(a), y = keyed.get(b);
            for (int i = 0; i < x.length; i++) {
                int c;
                if (x[i].isNull() || y[i].isNull()) {
                    c = x[i].isNull() == y[i].isNull() ? 0 : (x[i].isNull() == order.isNullsFirst(i) ? -1 : 1);
                } else {
                    c = x[i].compareTo(y[i]);
                    if (order.getDirection(i) == SortDirection.Desc) {
                        c = -c;
                    }
                }
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        List<EvalContext> sorted = new ArrayList<EvalContext>();
        for (Integer i : index) {
            sorted.add(rows.get(i));
        }
        return sorted;
    }

    /**
     * The description of an output column: the source column's, or one with the type of the computed values.
     */
    private static ColumnMeta describe(ResolvedExpr output, int index, TypedValue[][] values) {
        ResolvedExpr expr = output instanceof SelectItemNode ? ((SelectItemNode) output).getExpression() : output;
        String label = output.getName();
        if (expr instanceof ColumnExpr && ((ColumnExpr) expr).getColumnMeta() != null) {
            ColumnMeta meta = ((ColumnExpr) expr).getColumnMeta();
            return new ColumnMeta(index, meta.getCatalog(), meta.getSchema(), meta.getTable(), null, label, label,
                    meta.getType(), meta.getTypeName(), meta.getPrecision(), meta.getScale(), meta.getDisplaySize(),
                    meta.getNullability(), false, meta.isCaseSensitive(), true, meta.isSigned(), false, true, false,
                    meta.getClassName(), null);
        }
        int type = Types.VARCHAR;
        for (TypedValue[] row : values) {
            if (!row[index].isNull()) {
                type = row[index].getSqlType();
                break;
            }
        }
        return new ColumnMeta(index, null, label, type, SqlTypes.getTypeName(type), 255, null);
    }

    /**
     * The row of a source as values in its columns' places; text that does not read as the column's type stays text.
     */
    private static TypedValue[] toValues(Map<String, String> row, ColumnMeta[] columns, int offset, int width) {
        TypedValue[] values = new TypedValue[width];
        Hashtable<String, String> lower = new Hashtable<String, String>();
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                lower.put(e.getKey().toLowerCase(), e.getValue());
            }
        }
        for (ColumnMeta column : columns) {
            String text = lower.get(column.getName().toLowerCase());
            if (text == null && column.getTag("other:sourcefield") != null) {
                text = lower.get(column.getTag("other:sourcefield").toLowerCase());
            }
            values[offset + column.getIndex()] = toValue(text, column.getType());
        }
        return values;
    }

    static TypedValue toValue(String text, int type) {
        if (text == null) {
            return TypedValue.nullValue();
        }
        try {
            switch (type) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    return new TypedValue(type, Long.valueOf(text.trim()), null);
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return new TypedValue(type, Double.valueOf(text.trim()), null);
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return new TypedValue(type, new BigDecimal(text.trim()), null);
                case Types.BIT:
                case Types.BOOLEAN:
                    return new TypedValue(type, Boolean.valueOf(text.trim()), null);
                default:
                    return new TypedValue(Types.VARCHAR, text, null);
            }
        } catch (NumberFormatException e) {
            return new TypedValue(Types.VARCHAR, text, null);
        }
    }

    /**
     * The Java object of a value as JDBC gives it for a column of the given type.
     */
    private static Object toObject(TypedValue value, int type) {
        Object v = value.getValue();
        if (v == null) {
            return null;
        }
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return v instanceof Number ? (Object) ((Number) v).intValue() : v.toString();
            case Types.BIGINT:
                return v instanceof Number ? (Object) ((Number) v).longValue() : v.toString();
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return v instanceof Number ? (Object) ((Number) v).doubleValue() : v.toString();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return v instanceof Number ? TypedValue.toDecimal((Number) v) : v.toString();
            case Types.BIT:
            case Types.BOOLEAN:
                return v instanceof Boolean ? v : value.isTrue();
            case Types.VARCHAR:
                return value.asString(null);
            default:
                return v;
        }
    }

    private static void checkNoSubquery(ExprValue value) throws Exception {
        if (value instanceof SubqueryRef || value instanceof ExistsCondition) {
            throw unsupported("A subquery");
        }
        if (value != null) {
            for (ExprValue operand : value.getOperands()) {
                checkNoSubquery(operand);
            }
        }
    }

    private static Exception unsupported(String what) {
        return ErrorFactory.create(new ErrorInfo(393220, what + " is not supported."));
    }
}
