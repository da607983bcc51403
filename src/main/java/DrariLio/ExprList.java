package DrariLio;

import java.util.ArrayList;

/**
 * A list of parse-tree items.
 */
class ExprList<T> extends ArrayList<T> {

    public ExprList() {
    }

    @Override
    public ExprList<T> clone() {
        ExprList<T> copy = new ExprList<T>();
        copy.addAll(this);
        return copy;
    }
}
