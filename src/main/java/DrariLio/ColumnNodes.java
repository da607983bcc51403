package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The uses of one column name of one source.
 */
class ColumnNodes {

    private final List<ColumnExpr> uses = new ArrayList<ColumnExpr>();

    public ColumnNodes() {
    }

    public List<ColumnExpr> getUses() {
        return uses;
    }

    public void add(int sourceOrdinal, int ordinal, ColumnExpr use) {
        use.setGroup(this, sourceOrdinal, ordinal);
        uses.add(use);
    }

    /**
     * Whether the uses read the name from more than one source.
     */
    public boolean isAmbiguous() {
        ColumnRef first = null;
        for (ColumnExpr use : uses) {
            if (use.getColumnRef() == null || use.isHidden()) {
                continue;
            }
            if (first == null) {
                first = use.getColumnRef();
            } else if (first != use.getColumnRef()) {
                return true;
            }
        }
        return false;
    }
}
