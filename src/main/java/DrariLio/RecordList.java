package DrariLio;

import java.util.ArrayList;

@SuppressWarnings("serial")
class RecordList extends ArrayList<Record> {

    Record recordAt(int index) {
        return get(index);
    }
}
