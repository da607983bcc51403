package DrariLio;

class RenameColumnAction extends AlterTableAction {

    private final ColumnRef oldColumn;
    private final ColumnRef newColumn;

    RenameColumnAction(ColumnRef oldColumn, ColumnRef newColumn) {
        super(AlterActionType.RENAME_COLUMN, new ExprList<ColumnDefinition>());
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    ColumnRef getOldColumn() {
        return oldColumn;
    }

    ColumnRef getNewColumn() {
        return newColumn;
    }
}
