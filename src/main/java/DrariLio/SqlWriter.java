/*
 * Turns parse-tree nodes (expressions, select lists, join chains and whole queries) back into SQL
 * text. The public format methods each start a StringBuilder and hand it to the private append and
 * appendQuery methods. These call each other and appendSource, appendOrder and appendValues as
 * they go down through subqueries, nested joins, window specs and conditions. append picks its
 * rendering from the node's runtime type with an instanceof chain. The writer has no fields, so
 * one shared instance serves every caller.
 */
package DrariLio;

import java.sql.Types;

/**
 * Writes parse-tree items back as SQL text that SqlStatement.parse reads.
 */
class SqlWriter {

    /**
     * The writer keeps no state between calls, so one instance can be shared.
     */
    private static final SqlWriter INSTANCE = new SqlWriter();

    public static SqlWriter getInstance() {
        return INSTANCE;
    }

    /**
     * A null value is written as NULL, as in every nested position.
     */
    public String format(ExprValue value) {
        StringBuilder sb = new StringBuilder();
        append(sb, value);
        return sb.toString();
    }

    /**
     * A select list: the items separated by commas, each with its alias.
     */
    public String formatList(ExprList<? extends ExprClause> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            ExprClause item = items.get(i);
            append(sb, item);
            // An AllColumns item never gets an alias, since "t.*" can't take one; another item
            // with alias y after expression x comes out as "x AS y".
            if (!StringUtil.isEmpty(item.getAlias()) && !(item instanceof AllColumns)) {
                sb.append(" AS ");
                SelectItemNode.appendIdentifier(sb, item.getAlias());
            }
        }
        return sb.toString();
    }

    /**
     * The leading space lets the result go straight after a source name or alias.
     */
    public String formatAnnotation(Annotation annotation) {
        return " " + annotation.getText();
    }

    /**
     * The sources of a join, from the first one along its JoinRef chain.
     */
    public String formatJoin(ColumnRef first) {
        StringBuilder sb = new StringBuilder();
        appendSource(sb, first);
        // Each source links to the next through its JoinRef, and the loop ends at the first source
        // that has none. For a, b and c joined in turn it writes "a <kind> JOIN b ON … <kind> JOIN
        // c ON …". An APPLY join writes CROSS APPLY and never an ON clause, even if it holds a
        // condition.
        for (ColumnRef cr = first; cr.getJoinRef() != null; cr = cr.getJoinRef().getNext()) {
            JoinRef join = cr.getJoinRef();
            sb.append(' ').append(join.getKind() == JoinKind.APPLY ? "CROSS APPLY " : join.getKind() + " JOIN ");
            appendSource(sb, join.getNext());
            if (join.getCondition() != null && join.getKind() != JoinKind.APPLY) {
                sb.append(" ON ");
                append(sb, join.getCondition());
            }
        }
        return sb.toString();
    }

    public String formatTableFunction(FunctionCall function) {
        return format(function);
    }

    /**
     * A subquery source and a nested join are written inside parentheses; a nested join goes back
     * through formatJoin, so any depth of nesting works.
     */
    private void appendSource(StringBuilder sb, ColumnRef ref) {
        if (ref.isSubquery()) {
            sb.append('(');
            appendQuery(sb, ref.getSubquery());
            sb.append(')');
        } else if (ref.isJoin()) {
            sb.append('(').append(formatJoin(ref.getNested())).append(')');
        } else if (ref.isTableFunction()) {
            append(sb, ref.getTableFunction());
        } else {
            sb.append(ref.getQualifiedName());
        }
        // The alias is written only when it is non-empty and StringUtil.matches does not find it
        // equal to the table name.
        if (!StringUtil.isEmpty(ref.getName()) && !StringUtil.matches(ref.getName(), ref.getTable())) {
            sb.append(" AS ");
            SelectItemNode.appendIdentifier(sb, ref.getName());
        }
        if (ref.getAnnotation() != null) {
            sb.append(formatAnnotation(ref.getAnnotation()));
        }
    }

    /**
     * A whole query.
     */
    public String formatQuery(QueryExpression query) {
        StringBuilder sb = new StringBuilder();
        appendQuery(sb, query);
        return sb.toString();
    }

    private void appendQuery(StringBuilder sb, QueryExpression query) {
        // A NestedSelect is unwrapped first, so it gets no extra parentheses of its own; the
        // caller adds them where they are needed.
        if (query instanceof NestedSelect) {
            query = ((NestedSelect) query).getBlock();
        }
        // Both sides recurse, so chained set operations come out as "SELECT … UNION SELECT … UNION
        // ALL SELECT …".
        if (query instanceof SetOperation) {
            SetOperation op = (SetOperation) query;
            appendQuery(sb, op.getLeft());
            sb.append(op.isAll() ? " UNION ALL " : " UNION ");
            appendQuery(sb, op.getRight());
            return;
        }
        sb.append("SELECT ");
        SelectBlock block = query instanceof SelectBlock ? (SelectBlock) query : null;
        if (block != null && block.isDistinct()) {
            sb.append("DISTINCT ");
        }
        sb.append(formatList(query.getSelectItems()));
        // Without a FROM alias the query has no FROM clause at all. When the block has source
        // refs, each one is written as its own join chain and they are separated by commas.
        // Otherwise only the chain that starts at the FROM alias is written.
        if (query.getFromAlias() != null) {
            sb.append(" FROM ");
            if (block != null && block.getSourceRefs().size() > 0) {
                for (int i = 0; i < block.getSourceRefs().size(); i++) {
                    sb.append(i > 0 ? ", " : "").append(formatJoin(block.getSourceRefs().get(i)));
                }
            } else {
                sb.append(formatJoin(query.getFromAlias()));
            }
        }
        if (query.getCondition() != null) {
            sb.append(" WHERE ");
            append(sb, query.getCondition());
        }
        // Only a SelectBlock carries GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET; any other query
        // ends after WHERE.
        if (block == null) {
            return;
        }
        if (block.getGroupBy() != null && block.getGroupBy().size() > 0) {
            sb.append(" GROUP BY ");
            appendValues(sb, block.getGroupBy().toArray(new ExprValue[0]));
        }
        if (block.getHaving() != null) {
            sb.append(" HAVING ");
            append(sb, block.getHaving());
        }
        if (block.getOrderList() != null) {
            sb.append(" ORDER BY ");
            appendOrder(sb, block.getOrderList());
        }
        // A limit of 0 is still written as "LIMIT 0", and only a negative limit means none. An
        // offset is written only when it is above 0.
        if (block.getLimit() >= 0) {
            sb.append(" LIMIT ").append(block.getLimit());
        }
        if (block.getOffset() > 0) {
            sb.append(" OFFSET ").append(block.getOffset());
        }
    }

    /**
     * Ascending order is the SQL default, so only Desc adds a keyword.
     */
    private void appendOrder(StringBuilder sb, ExprList<OrderItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            append(sb, items.get(i).getExpr());
            if (items.get(i).getDirection() == SortDirection.Desc) {
                sb.append(" DESC");
            }
        }
    }

    private void appendValues(StringBuilder sb, ExprValue[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            append(sb, values[i]);
        }
    }

    /**
     * The instanceof checks run in order, and the first matching type decides how the value is
     * written.
     */
    private void append(StringBuilder sb, ExprValue value) {
        if (value == null) {
            sb.append("NULL");
        } else if (value instanceof AllColumns) {
            if (value instanceof AllColumns && ((AllColumns) value).getColumnRef() != null) {
                SelectItemNode.appendIdentifier(sb, ((AllColumns) value).getColumnRef().getName()).append('.');
            }
            sb.append('*');
        } else if (value instanceof ColumnClause) {
            ColumnClause column = (ColumnClause) value;
            if (!StringUtil.isEmpty(column.getQualifier())) {
                SelectItemNode.appendIdentifier(sb, column.getQualifier()).append('.');
            }
            SelectItemNode.appendIdentifier(sb, column.getName());
        } else if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            // A call named DISTINCT writes only its arguments after the keyword, with no
            // parentheses. So COUNT holding DISTINCT(x) comes out as "COUNT(DISTINCT x)".
            if (StringUtil.matches(call.getName(), "DISTINCT")) {
                // the DISTINCT of an aggregate's arguments
                sb.append("DISTINCT ");
                appendValues(sb, call.getArguments().toArray(new ExprValue[0]));
                return;
            }
            sb.append(call.getName()).append('(');
            appendValues(sb, call.getArguments().toArray(new ExprValue[0]));
            sb.append(')');
            if (call.getWindow() != null) {
                WindowSpec w = call.getWindow();
                sb.append(" OVER (");
                if (w.getPartitionBy() != null && w.getPartitionBy().size() > 0) {
                    sb.append("PARTITION BY ");
                    appendValues(sb, w.getPartitionBy().toArray(new ExprValue[0]));
                }
                if (w.getOrderBy() != null && w.getOrderBy().size() > 0) {
                    // The space before ORDER BY is added only after a PARTITION BY, giving "OVER
                    // (PARTITION BY a ORDER BY b)" or "OVER (ORDER BY b)".
                    sb.append(w.getPartitionBy() != null && w.getPartitionBy().size() > 0 ? " ORDER BY " : "ORDER BY ");
                    appendOrder(sb, w.getOrderBy());
                }
                if (w.getFrame() != null) {
                    sb.append(' ').append(w.getFrame());
                }
                sb.append(')');
            }
        } else if (value instanceof ExprItem) {
            append(sb, ((ExprItem) value).getValue());
        } else if (value instanceof LiteralRef) {
            append(sb, ((LiteralRef) value).getLiteral());
        } else if (value instanceof ParameterRef) {
            sb.append(((ParameterRef) value).getName());
        } else if (value instanceof ValueLiteral) {
            appendLiteral(sb, value.getLiteralValue());
        } else if (value instanceof StringValue) {
            sb.append(((StringValue) value).getText());
        } else if (value instanceof ExprSpec) {
            // The operator name goes between the two operands, and the parentheses keep the
            // grouping the tree had, so a+b times c is written as "((a + b) * c)".
            ExprSpec spec = (ExprSpec) value;
            sb.append('(');
            append(sb, spec.getFirst());
            sb.append(' ').append(spec.getName()).append(' ');
            append(sb, spec.getSecond());
            sb.append(')');
        } else if (value instanceof ArrayExpr) {
            sb.append('(');
            appendValues(sb, ((ArrayExpr) value).getValues());
            sb.append(')');
        } else if (value instanceof SubqueryRef) {
            sb.append('(');
            appendQuery(sb, ((SubqueryRef) value).getQuery());
            sb.append(')');
        } else if (value instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) value;
            append(sb, c.getLeft());
            sb.append(' ').append(c.getOperator().getSymbol()).append(' ');
            // IS and IS NOT always write NULL and never read the right operand.
            if (c.getOperator() == ComparisonOperator.IS || c.getOperator() == ComparisonOperator.IS_NOT) {
                sb.append("NULL");
            } else {
                append(sb, c.getRight());
            }
        } else if (value instanceof AndOrCondition) {
            AndOrCondition c = (AndOrCondition) value;
            // Each AND or OR is wrapped in parentheses, so a AND (b OR c) keeps its grouping when
            // read back.
            sb.append('(');
            append(sb, c.getLeft());
            sb.append(c.getOperator() == LogicalOperator.And ? " AND " : " OR ");
            append(sb, c.getRight());
            sb.append(')');
        } else if (value instanceof NotCondition) {
            sb.append("NOT (");
            append(sb, ((NotCondition) value).getOperand());
            sb.append(')');
        } else if (value instanceof ExistsCondition) {
            sb.append("EXISTS (");
            appendQuery(sb, ((ExistsCondition) value).getSubquery());
            sb.append(')');
        } else if (value instanceof ExistsClause) {
            ExistsClause e = (ExistsClause) value;
            append(sb, e.getExpr());
            // The list goes back through append, so an ArrayExpr or SubqueryRef supplies its own
            // parentheses, as in "x NOT IN (1, 2)".
            sb.append(e.isNot() ? " NOT IN " : " IN ");
            append(sb, e.getList());
        } else {
            // A node type that none of the branches handle is written as its class's simple name.
            sb.append(value.getClass().getSimpleName());
        }
    }

    /**
     * Single quotes inside text are doubled, so the text it's is written as 'it''s'. A DATETIME
     * value takes its DATE, TIME or TIMESTAMP keyword from its SQL type code. Any other type is
     * written bare, as asString gives it.
     */
    private void appendLiteral(StringBuilder sb, TypedValue value) {
        if (value == null || value.isNull()) {
            sb.append("NULL");
        } else if (value.getType() == DataType.DATETIME) {
            // a typed literal, so that a statement written from the tree still holds a date
            sb.append(value.getSqlType() == Types.DATE ? "DATE '" : value.getSqlType() == Types.TIME ? "TIME '" : "TIMESTAMP '")
                    .append(value.asString("").replace("'", "''")).append('\'');
        } else if (value.getType() == DataType.STRING) {
            sb.append('\'').append(value.asString("").replace("'", "''")).append('\'');
        } else {
            sb.append(value.asString(""));
        }
    }
}
