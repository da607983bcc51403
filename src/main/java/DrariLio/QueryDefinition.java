package DrariLio;

/**
 * The query a response handler answers; a request keeps its own copy.
 */
class QueryDefinition implements Cloneable {

	@Override
	public QueryDefinition clone() {
		try {
			return (QueryDefinition) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
