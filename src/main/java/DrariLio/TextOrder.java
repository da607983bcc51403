package DrariLio;

import java.util.Comparator;

/**
 * Orders names without regard to case.
 */
class TextOrder implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a == null ? "" : a, b == null ? "" : b);
    }
}
