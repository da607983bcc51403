package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The resolved items of a GROUP BY or ORDER BY list, or of the PARTITION BY and ORDER BY of a window.
 */
class SortList extends ResolvedExpr {

    private final ExprList groupItems;
    private final WindowExpr window;
    // the ORDER BY item of each child, when this is an ORDER BY list
    private final ArrayList<OrderItem> items = new ArrayList<OrderItem>();
    private final List<OrderItem> pending;
    private final ExprList<OrderItem> orderItems;
    private Hashtable<ResolvedExpr, OrderItem> itemMap;
    // the grouping items that also give the order of the rows, in the order of the ORDER BY list
    private final ArrayList<ResolvedExpr> sorted = new ArrayList<ResolvedExpr>();

    public SortList(ExprList groupItems, ExprList<OrderItem> orderItems, WindowExpr window) {
        super(null, null);
        this.groupItems = groupItems;
        this.window = window;
        this.pending = groupItems == null && orderItems != null ? new ArrayList<OrderItem>(orderItems) : null;
        this.orderItems = orderItems;
    }

    public void setItemMap(Hashtable<ResolvedExpr, OrderItem> itemMap) {
        this.itemMap = itemMap;
    }

    @Override
    public void replaceChild(ResolvedExpr oldChild, ResolvedExpr newChild) {
        int i = oldChild == null ? -1 : indexOf(oldChild);
        if (i < 0 && pending != null && items.size() < pending.size()) {
            items.add(pending.get(items.size()));
        }
        if (i >= 0 && itemMap != null && itemMap.containsKey(oldChild)) {
            itemMap.put(newChild, itemMap.remove(oldChild));
        }
        super.replaceChild(oldChild, newChild);
    }

    /**
     * Marks a grouping item as also giving the order of the rows; the resolver marks them from the last ORDER BY
     * item to the first.
     */
    public void markSorted(ResolvedExpr expr) {
        sorted.add(0, expr);
        items.add(0, orderItems.get(orderItems.size() - sorted.size()));
    }

    /**
     * The expressions the rows are sorted by: the items of an ORDER BY list, the sorted items of a grouping.
     */
    public List<ResolvedExpr> getSortKeys() {
        return groupItems != null ? new ArrayList<ResolvedExpr>(sorted) : getChildren();
    }

    /**
     * Removes an ORDER BY item the grouping already covers.
     */
    public void removeItem(ResolvedExpr expr) {
        int i = indexOf(expr);
        if (i >= 0) {
            children.remove(i);
            if (i < items.size()) {
                items.remove(i);
            }
        }
        if (itemMap != null) {
            itemMap.remove(expr);
        }
    }

    /**
     * The direction of the i-th item.
     */
    public SortDirection getDirection(int i) {
        return i < items.size() ? items.get(i).getDirection() : SortDirection.Asc;
    }

    public boolean isNullsFirst(int i) {
        return i < items.size() ? items.get(i).isNullsFirst() : true;
    }

    public WindowExpr getWindow() {
        return window;
    }

    /**
     * The leaf nodes of the grouping, in the order of the GROUP BY list.
     */
    @SuppressWarnings("rawtypes")
    public List groupMembers(List leaves) {
        return new ArrayList<Object>(leaves);
    }

    @Override
    public ClauseKind getClause() {
        if (parent != null) {
            return parent.getClause();
        }
        return groupItems != null ? ClauseKind.Grouping : ClauseKind.OrderBy;
    }

    @Override
    public boolean isOrderByList() {
        return parent == null && groupItems == null && window == null;
    }

    @Override
    public boolean isGrouped() {
        return groupItems != null || super.isGrouped();
    }

    @Override
    public boolean isSkipped() {
        return parent == null && groupItems != null;
    }
}
