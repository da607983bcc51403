package DrariLio;

/**
 * One action of an ALTER TABLE statement and the column definitions it takes.
 */
class AlterTableAction implements StatementPart {

    private final AlterActionType actionType;
    private final ExprList<ColumnDefinition> columns;

    AlterTableAction(AlterActionType actionType, ExprList<ColumnDefinition> columns) {
        this.actionType = actionType;
        this.columns = columns;
    }

    AlterActionType getActionType() {
        return actionType;
    }

    ExprList<ColumnDefinition> getColumns() {
        return columns;
    }
}
