package DrariLio;

class RenameTableAction extends AlterTableAction {

    private final ColumnRef newTable;

    RenameTableAction(ColumnRef newTable) {
        super(AlterActionType.RENAME_TABLE, new ExprList<ColumnDefinition>());
        this.newTable = newTable;
    }

    ColumnRef getNewTable() {
        return newTable;
    }
}
