package DrariLio;

import java.util.ArrayList;

/**
 * The records read for a row, by position.
 */
class RecordList extends ArrayList<Object> {

    public Object recordAt(int index) {
        return get(index);
    }
}
