package DrariLio;

/**
 * Rewrites the parse tree of a query block clause by clause. The hooks a rewriter overrides are called for each
 * condition, each named item (column, function call, select item) and each other value; by default each descends
 * into the node's children and rebuilds the node only when a child changed.
 */
abstract class ConditionRewriter {

    protected SchemaProvider metadata;
    protected SelectBlock query;
    protected ClauseKind currentClause;

    /**
     * Rewrites the clauses of a query block in place: select list, WHERE, GROUP BY, HAVING and ORDER BY.
     */
    public void rewrite(QueryExpression query) throws Exception {
        if (!(query instanceof SelectBlock)) {
            return;
        }
        SelectBlock block = (SelectBlock) query;
        this.query = block;
        currentClause = ClauseKind.SelectListItem;
        ExprList<ExprClause> items = block.getSelectItems();
        for (int i = 0; i < items.size(); i++) {
            ExprValue item = rewriteExpression(items.get(i));
            if (item != items.get(i)) {
                SqlParser.tag(item, currentClause, i);
                items.set(i, (ExprClause) item);
            }
        }
        currentClause = ClauseKind.Where;
        block.setCondition(rewriteClause(block.getCondition()));
        if (block.getGroupBy() != null) {
            currentClause = ClauseKind.Grouping;
            ExprList<ExprValue> groupBy = block.getGroupBy();
            for (int i = 0; i < groupBy.size(); i++) {
                groupBy.set(i, rewriteValue(groupBy.get(i)));
            }
        }
        currentClause = ClauseKind.Having;
        block.setHaving(rewriteClause(block.getHaving()));
        if (block.getOrderList() != null) {
            currentClause = ClauseKind.OrderBy;
            ExprList<OrderItem> order = block.getOrderList();
            for (int i = 0; i < order.size(); i++) {
                OrderItem o = order.get(i);
                ExprValue expr = rewriteValue(o.getExpr());
                if (expr != o.getExpr()) {
                    order.set(i, new OrderItem(expr, o.getDirection(), o.isNullsFirst(), false));
                }
            }
        }
        currentClause = null;
    }

    private Condition rewriteClause(Condition condition) throws Exception {
        if (condition == null) {
            return null;
        }
        Condition result = rewrite(condition);
        if (result != condition) {
            SqlParser.tag(result, currentClause, -1);
        }
        return result;
    }

    private ExprValue rewriteValue(ExprValue value) throws Exception {
        if (value == null) {
            return null;
        }
        ExprValue result = value instanceof Condition ? rewrite((Condition) value) : rewriteExpression(value);
        if (result != value) {
            SqlParser.tag(result, currentClause, value.position);
        }
        return result;
    }

    /**
     * Rewrites a condition: the operands of AND/OR, NOT and comparisons.
     */
    protected Condition rewrite(Condition condition) throws Exception {
        if (condition instanceof AndOrCondition) {
            AndOrCondition c = (AndOrCondition) condition;
            ExprValue left = rewriteValue(c.getLeft()), right = rewriteValue(c.getRight());
            return left == c.getLeft() && right == c.getRight() ? c : new AndOrCondition(left, c.getOperator(), right);
        }
        if (condition instanceof NotCondition) {
            NotCondition c = (NotCondition) condition;
            ExprValue operand = rewriteValue(c.getOperand());
            return operand == c.getOperand() ? c : new NotCondition(operand);
        }
        if (condition instanceof InCondition) {
            InCondition c = (InCondition) condition;
            SelectBlock outer = query;
            ClauseKind clause = currentClause;
            rewrite(c.getQuery());
            query = outer;
            currentClause = clause;
            ExprValue left = rewriteValue(c.getLeft());
            return left == c.getLeft() ? c : new InCondition(left, c.getOperator() == ComparisonOperator.NOT_IN, (SubqueryRef) c.getRight());
        }
        if (condition instanceof ComparisonCondition) {
            ComparisonCondition c = (ComparisonCondition) condition;
            ExprValue left = rewriteValue(c.getLeft()), right = rewriteValue(c.getRight());
            return left == c.getLeft() && right == c.getRight() ? c : new ComparisonCondition(left, c.getOperator(), right);
        }
        return condition;
    }

    /**
     * Rewrites a named item: the arguments of a function call (in place) or the value of an expression item.
     */
    protected ExprClause rewrite(ExprClause item) throws Exception {
        if (item instanceof ExprItem) {
            ExprValue value = rewriteValue(item.getValue());
            return value == item.getValue() ? item : new ExprItem(value, item.getAlias());
        }
        if (item instanceof FunctionCall) {
            ExprList<ExprValue> args = ((FunctionCall) item).getArguments();
            for (int i = 0; i < args.size(); i++) {
                args.set(i, rewriteValue(args.get(i)));
            }
        }
        return item;
    }

    /**
     * Rewrites a value: named items go to rewrite(ExprClause); operator expressions and value lists are rebuilt
     * from their rewritten operands.
     */
    protected ExprValue rewriteExpression(ExprValue value) throws Exception {
        if (value instanceof ExprClause) {
            return rewrite((ExprClause) value);
        }
        if (value instanceof ExprSpec) {
            ExprSpec e = (ExprSpec) value;
            ExprValue first = rewriteValue(e.getFirst()), second = rewriteValue(e.getSecond());
            return first == e.getFirst() && second == e.getSecond() ? e : new ExprSpec(e.getName(), first, second);
        }
        if (value instanceof ArrayExpr) {
            ExprValue[] values = ((ArrayExpr) value).getValues();
            ExprValue[] rewritten = new ExprValue[values.length];
            boolean changed = false;
            for (int i = 0; i < values.length; i++) {
                rewritten[i] = rewriteValue(values[i]);
                changed |= rewritten[i] != values[i];
            }
            return changed ? new ArrayExpr(rewritten) : value;
        }
        return value;
    }

    /**
     * Rewrites a table or column reference; as it is by default.
     */
    protected ColumnRef rewriteColumnRef(ColumnRef ref) throws Exception {
        return ref;
    }

    /**
     * Rewrites a column type; as it is by default.
     */
    protected ColumnTypeRef rewriteTypeRef(ColumnTypeRef type) throws Exception {
        return type;
    }
}
