package DrariLio;

import java.util.List;

/**
 * The outer columns a correlated subquery is bound to.
 */
class BindingList {

    private final List<AliasedColumn> columns;

    public BindingList(List<AliasedColumn> columns) {
        this.columns = columns;
    }

    public List<AliasedColumn> getColumns() {
        return columns;
    }
}
