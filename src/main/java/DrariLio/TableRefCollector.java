/*
 * Gathers table references from a query into the list given at construction. The TableFilter
 * decides which references to keep, how to convert them and whether to look inside subqueries and
 * nested joins. collectTable handles one reference, then follows its join chain, pivot and cross
 * tables. Nested subqueries and joins are visited by a fresh collector whose list is appended
 * afterwards, while IN and EXISTS subqueries reached through visitCondition are visited by this
 * collector directly. renameTable rewrites entries already collected, so it only affects
 * references gathered before it runs.
 */
package DrariLio;

/**
 * A visitor that collects all table refs within a query expression, joins or
 * subqueries.
 */
final class TableRefCollector implements QueryVisitor {
    private final ExprList<ColumnRef> tables;

    private final TableFilter checker;

    public TableRefCollector(ExprList<ColumnRef> tables, TableFilter checker) {
        this.tables = tables;
        this.checker = checker;
    }

    @Override
    public void collectTable(ColumnRef tableRef) throws JsonException {
        // A subquery's own reference is added before the tables inside it, and whether to descend
        // is decided separately from whether to accept.
        if (tableRef.isSubquery()) {
            if (checker.accepts(tableRef, TableRefKind.NestedQuery)) {
                tables.add(checker.convert(tableRef, TableRefKind.NestedQuery));
            }

            if (checker.shouldDescend(tableRef, TableRefKind.NestedQuery)) {
                QueryExpression query = tableRef.getSubquery();
                ExprList<ColumnRef> subTables = new ExprList<ColumnRef>();
                TableRefCollector visitor = new TableRefCollector(subTables,
                        checker);
                try {
                    query.accept(visitor);
                } catch (Exception ex) {
                    // Any failure while visiting is rethrown as a SQL error that carries the
                    // original message.
                    throw ErrorFactory.wrap(ex, new ErrorInfo(
                            ErrorCode.SQL, StringUtils.messageOf(ex)));
                }
                tables.addAll(subTables);
            }
        } else if (tableRef.isJoin()) {
            if (checker.accepts(tableRef, TableRefKind.NestedJoin)) {
                tables.add(checker.convert(tableRef, TableRefKind.NestedJoin));
            }

            if (checker.shouldDescend(tableRef, TableRefKind.NestedJoin)) {
                ColumnRef join = tableRef.getJoin();
                ExprList<ColumnRef> subTables = new ExprList<ColumnRef>();
                TableRefCollector visitor = new TableRefCollector(subTables,
                        checker);
                try {
                    join.accept(visitor);
                } catch (Exception ex) {
                    throw ErrorFactory.wrap(ex, new ErrorInfo(
                            ErrorCode.SQL, StringUtils.messageOf(ex)));
                }
                tables.addAll(subTables);
            }
        } else {
            // A plain reference is collected either as a simple table or as a table-valued
            // function, never as both.
            if (!tableRef.isTableFunction()
                    && checker.accepts(tableRef, TableRefKind.SimpleTable)) {
                tables.add(checker.convert(tableRef, TableRefKind.SimpleTable));
            }
            if (tableRef.isTableFunction()
                    && checker.accepts(tableRef, TableRefKind.TVF)) {
                tables.add(checker.convert(tableRef, TableRefKind.TVF));
            }
        }

        // The next reference in the join chain is handled by this same collector, so its tables
        // land in the same list.
        if (tableRef.hasJoinRef()) {
            collectTable(tableRef.getJoinRef().getNext());
        }

        if (tableRef.getPivot() != null) {
            // A pivot is represented by a reference built from the table's source and is filtered
            // under the Pivot kind.
            ColumnRef pivotedTable = ColumnRef.of(tableRef.getSource());
            if (checker.accepts(pivotedTable, TableRefKind.Pivot)) {
                tables.add(checker.convert(pivotedTable, TableRefKind.Pivot));
            }
        }

        for (CrossTableNode crossTableNode = tableRef.getCrossTables(); crossTableNode != null; crossTableNode = crossTableNode
                .next()) {
            // Cross tables are only collected as simple tables; the filter is never asked whether
            // to descend into them.
            ColumnRef slave = crossTableNode.getTable();

            if (checker.accepts(slave, TableRefKind.SimpleTable)) {
                tables.add(checker.convert(slave, TableRefKind.SimpleTable));
            }
        }
    }

    /**
     * Nothing is collected here; table references reach the list only through collectTable and
     * visitCondition.
     */
    @Override
    public void visitJoin(JoinNode node) throws JsonException {
        // nothing
    }

    @Override
    public void visitSubquery(ExprClause subquery) throws JsonException {
        // nothing
    }

    @Override
    public void visitCondition(Condition condition) throws JsonException {
        if (condition instanceof ExistsCondition) {
            QueryExpression query = ((ExistsCondition) condition)
                    .getQuery();

            // A reference is built from the subquery only to ask the filter, so EXISTS subqueries
            // follow the same descend rule as subqueries in FROM.
            if (!checker.shouldDescend(ColumnRef.forQuery(query).build(),
                    TableRefKind.NestedQuery)) {
                return;
            }

            try {
                query.accept(this);
            } catch (Exception ex) {
                throw ErrorFactory.wrap(ex, new ErrorInfo(
                        ErrorCode.SQL, StringUtils.messageOf(ex)));
            }
        } else if (condition instanceof InCondition) {
            QueryExpression query = ((InCondition) condition)
                    .getQuery();

            if (!checker.shouldDescend(ColumnRef.forQuery(query).build(),
                    TableRefKind.NestedQuery)) {
                return;
            }

            try {
                query.accept(this);
            } catch (Exception ex) {
                throw ErrorFactory.wrap(ex, new ErrorInfo(
                        ErrorCode.SQL, StringUtils.messageOf(ex)));
            }
        }
    }

    @Override
    public void renameTable(RenameNode node) throws JsonException {
        String from = node.getOldName();

        // Walks backwards so that removeAt does not shift entries still to be checked;
        // replacements are appended past the current index and are not visited again.
        for (int i = tables.size() - 1; i >= 0; i--) {
            ColumnRef table = tables.get(i);

            // Matching is case-insensitive; the replacement keeps the old name and source and
            // takes the new name as its alias.
            if (StringUtils.equalsIgnoreCase(table.getName(), from)) {
                tables.removeAt(i);
                tables.add(
                        ColumnRef.named(table.getName()).alias(node.getNewName()).source(
                                table.getSource()).build());
            }
        }
    }
}
