package DrariLio;

import java.util.ArrayList;

/**
 * A list of parse-tree items.
 */
class ExprList<T> extends ArrayList<T> {

    public ExprList() {
    }

    public T removeAt(int index) {
        return remove(index);
    }

    @Override
    public ExprList<T> clone() {
        ExprList<T> copy = new ExprList<T>();
        copy.addAll(this);
        return copy;
    }
}
