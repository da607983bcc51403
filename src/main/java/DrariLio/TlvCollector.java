package DrariLio;

import java.util.ArrayList;

/**
 * Collects request parameter sets.
 */
@SuppressWarnings("serial")
class TlvCollector extends ArrayList<RequestParam> {
}
