package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A SELECT statement as its sources are planned: the sources and what the planning records about them.
 */
class ResolvedSelect {

    private final SelectStatement select;
    private final List<ColumnRef> sources = new ArrayList<ColumnRef>();
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ResolvedSelect(SelectStatement select) {
        this.select = select;
    }

    /**
     * The statement this one is nested in, or null.
     */
    public ResolvedSelect getOuter() {
        return null;
    }

    public SelectStatement getSelect() {
        return select;
    }

    public List<ColumnRef> getSources() {
        return sources;
    }

    /**
     * The columns a source with native order is read in slices by, or null.
     */
    public List<ExprClause> getSlicingColumns(String table) {
        return null;
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }
}
