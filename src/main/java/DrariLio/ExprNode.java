package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A node of the resolved expression tree of a SELECT statement.
 */
abstract class ExprNode {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    protected ExprNode parent;
    protected final ArrayList<ResolvedExpr> children = new ArrayList<ResolvedExpr>();
    // creation order; the select list is resolved first, so roots sort in statement order
    protected int position = SEQUENCE.incrementAndGet();
    // clause of a root node, when it is not read from the parse tree
    protected ClauseKind clause;
    private HashMap<ResolvedExpr, ResolvedExpr> lastBound;

    protected ExprNode(ExprNode parent) {
        this.parent = parent;
    }

    public ExprNode getParent() {
        return parent;
    }

    public void setParent(ExprNode parent) {
        this.parent = parent;
    }

    /**
     * A copy of the list of child nodes.
     */
    @SuppressWarnings("unchecked")
    public <T extends ExprNode> List<T> getChildren() {
        return (List<T>) new ArrayList<ExprNode>(children);
    }

    /**
     * Replaces a child node, or appends one when oldChild is null.
     */
    public void replaceChild(ResolvedExpr oldChild, ResolvedExpr newChild) {
        int i = oldChild == null ? -1 : indexOf(oldChild);
        if (i >= 0) {
            children.set(i, newChild);
        } else {
            children.add(newChild);
        }
        if (newChild != null) {
            newChild.setParent(this);
        }
    }

    protected int indexOf(ResolvedExpr child) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the uses an asterisk child expands into in the child's place, one call per use.
     */
    public void bindUse(ResolvedExpr child, ColumnExpr use) {
        if (lastBound == null) {
            lastBound = new HashMap<ResolvedExpr, ResolvedExpr>();
        }
        int i = indexOf(child);
        if (i >= 0) {
            children.set(i, use);
        } else {
            children.add(indexOf(lastBound.get(child)) + 1, use);
        }
        lastBound.put(child, use);
        use.setParent(this);
    }

    public String getName() {
        return null;
    }

    public String getQualifier() {
        return null;
    }

    /**
     * The node as the statement wrote it, for messages.
     */
    public String describe() {
        return getName() != null ? getName() : getClass().getSimpleName();
    }

    public int getPosition() {
        return position;
    }

    public void release() {
        for (ResolvedExpr child : children) {
            child.release();
        }
    }

    public ExprNode getRoot() {
        ExprNode n = this;
        while (n.getParent() != null) {
            n = n.getParent();
        }
        return n;
    }

    /**
     * The clause of the statement the node belongs to.
     */
    public ClauseKind getClause() {
        if (parent != null) {
            return parent.getClause();
        }
        if (clause != null) {
            return clause;
        }
        ExprValue tagged = findTagged();
        return tagged == null ? null : tagged.clause;
    }

    /**
     * The first parse-tree value of this subtree that the parser marked with its clause.
     */
    ExprValue findTagged() {
        if (this instanceof ResolvedExpr) {
            ExprValue value = ((ResolvedExpr) this).getValue();
            if (value != null && value.clause != null) {
                return value;
            }
        }
        for (ResolvedExpr child : children) {
            ExprValue tagged = child.findTagged();
            if (tagged != null) {
                return tagged;
            }
        }
        return null;
    }

    void setClause(ClauseKind clause) {
        this.clause = clause;
    }

    public boolean isGrouped() {
        return parent != null && parent.isGrouped();
    }

    /**
     * Whether this is the root of the HAVING clause.
     */
    public boolean isHavingClause() {
        return parent == null && getClause() == ClauseKind.Having;
    }

    /**
     * Whether this is the ORDER BY list of the statement.
     */
    public boolean isOrderByList() {
        return false;
    }

    /**
     * Whether this is the root of the WHERE clause, applied before the output.
     */
    public boolean isWhereClause() {
        return parent == null && getClause() == ClauseKind.Where;
    }

    /**
     * Whether the node is computed by the engine rather than read from a source.
     */
    public boolean isSkipped() {
        return false;
    }

    public boolean isConstant() {
        if (children.isEmpty()) {
            return false;
        }
        for (ResolvedExpr child : children) {
            if (!child.isConstant()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the node is an aggregate function call.
     */
    public boolean isAggregate() {
        return false;
    }

    /**
     * Whether the node is an aggregate or lies inside one.
     */
    public boolean hasAggregate() {
        return isAggregate() || (parent != null && parent.hasAggregate());
    }

    public boolean isInOrderBy() {
        return getClause() == ClauseKind.OrderBy;
    }

    public boolean isInGroupBy() {
        return getClause() == ClauseKind.Grouping;
    }

    public boolean isInHaving() {
        return getClause() == ClauseKind.Having;
    }

    @SuppressWarnings("rawtypes")
    public boolean occursIn(List nodes) {
        if (nodes != null) {
            for (Object o : nodes) {
                if (o == this) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether this expression computes the same value as the other one for every row.
     */
    public boolean dependsOn(ExprNode other, SelectStatement statement) {
        return other != null && getSignature().equals(other.getSignature());
    }

    /**
     * A text that two nodes computing the same value share.
     */
    protected String getSignature() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('(');
        sb.append(getName() == null ? "" : getName().toLowerCase());
        for (ResolvedExpr child : children) {
            sb.append(',').append(child.getSignature());
        }
        return sb.append(')').toString();
    }
}
