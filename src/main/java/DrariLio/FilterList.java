package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters that must all pass (operator 0, MUST_PASS_ALL) or of which one must pass (1, MUST_PASS_ONE).
 */
class FilterList extends HBaseFilterBase {

    private int operator;
    private final List<HBaseFilterBase> filters = new ArrayList<HBaseFilterBase>();

    public FilterList() {
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    /**
     * Adds a filter; a null one, a condition no filter could express, is left out.
     */
    public void addFilter(HBaseFilterBase filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public int size() {
        return filters.size();
    }

    @Override
    public String toJson() throws JsonException {
        StringBuilder sb = new StringBuilder("{\"type\":\"FilterList\",\"op\":\"");
        sb.append(operator == 1 ? "MUST_PASS_ONE" : "MUST_PASS_ALL").append("\",\"filters\":[");
        for (int i = 0; i < filters.size(); i++) {
            sb.append(i > 0 ? "," : "").append(filters.get(i).toJson());
        }
        return sb.append("]}").toString();
    }
}
