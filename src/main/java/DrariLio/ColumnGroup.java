package DrariLio;

import java.util.List;

/**
 * The column uses of one source.
 */
interface ColumnGroup {

    int getSlot();

    void setSlot(int slot);

    List<ColumnExpr> asList();

    void addUse(ColumnExpr use);
}
