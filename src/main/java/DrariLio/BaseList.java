package DrariLio;

/**
 * A list of items read by index.
 */
abstract class BaseList {

	public abstract int size();

	public abstract Item getItem(int index) throws JsonException;
}
