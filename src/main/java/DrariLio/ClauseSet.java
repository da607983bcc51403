/*
 * Records each root node of a statement twice: under its clause kind, and in one list of all roots
 * in order of adding. It also keeps a join table that callers fill through getJoinMap.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The root nodes of a statement by clause.
 */
class ClauseSet {

    private final EnumMap<ClauseKind, List<Object>> clauses = new EnumMap<ClauseKind, List<Object>>(ClauseKind.class);
    private final List<Object> all = new ArrayList<Object>();
    private final Hashtable<Object, Object> joinMap = new Hashtable<Object, Object>();

    public void add(ClauseKind kind, ExprNode root) {
        // A null kind adds the root only to the full list.
        if (kind != null) {
            clauses.computeIfAbsent(kind, k -> new ArrayList<Object>()).add(root);
        }
        all.add(root);
    }

    public List<Object> getClause(ClauseKind kind) {
        // Returns null for a kind that has had no root added.
        return clauses.get(kind);
    }

    public List<Object> getClauseList() {
        return all;
    }

    /**
     * The join conditions, keyed by their condition.
     */
    public Hashtable<Object, Object> getJoinMap() {
        return joinMap;
    }
}
