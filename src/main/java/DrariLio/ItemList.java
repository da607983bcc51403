package DrariLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of items found by position or by key; a subclass says what an item's key is and how items compare.
 */
abstract class ItemList implements Comparator<Object> {

    protected final List<Object> items = new ArrayList<Object>();

    protected ItemList(Object[] items) {
        this.items.addAll(Arrays.asList(items));
    }

    protected ItemList(Object item) {
        items.add(item);
    }

    protected Object itemAt(int index) throws JsonException {
        if (index < 0 || index >= items.size()) {
            throw new JsonException("ItemList", "No item at index " + index + ".");
        }
        return items.get(index);
    }

    protected Object findItem(String key) throws JsonException {
        for (Object item : items) {
            if (StringUtils.equalsIgnoreCase(itemKey(item), key)) {
                return item;
            }
        }
        throw new JsonException("ItemList", "No item named '" + key + "'.");
    }

    protected abstract String itemKey(Object item);
}
