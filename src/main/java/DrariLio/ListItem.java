package DrariLio;

/**
 * An item of a list or combo box, shown by its display text.
 */
abstract class ListItem {
	public abstract String getDisplayText();
}
