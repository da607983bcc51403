package DrariLio;

/**
 * Walks a query: its sources, the blocks, subqueries and conditions in it, and table renames.
 */
interface QueryVisitor {

    void collectTable(ColumnRef tableRef) throws JsonException;

    void visitJoin(JoinNode node) throws JsonException;

    void visitSubquery(ExprClause subquery) throws JsonException;

    void visitCondition(Condition condition) throws JsonException;

    void renameTable(RenameNode node) throws JsonException;
}
