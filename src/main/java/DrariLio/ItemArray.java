package DrariLio;

/**
 * An array-backed list of items.
 */
class ItemArray extends BaseList {
	private Item[] array;

	/**
	 * Creates a list over the given items.
	 * @param items		The items.
	 */
	public ItemArray(Item[] items) {
		this.array = items;
	}

	public int size() {
		return array.length;
	}

	public Item getItem(int index) throws JsonException {
		if (index > -1 && index < this.size())
			return array[index];
		else
			throw ErrorFactory.create(new ErrorInfo(3, "The index '" + index + "' is out of range."));
	}
}
