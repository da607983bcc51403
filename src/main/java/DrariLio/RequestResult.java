package DrariLio;

/**
 * A request of the script engine: a RequestHandle whose inputs, contexts and output rows are those
 * of its RequestBuilder.
 */
class RequestResult extends RequestHandle {

	private final RequestBuilder builder;

	RequestResult(RequestBuilder builder) {
		super(null, new RequestParam(), builder);
		this.builder = builder;
		builder.attach(this);
	}

	RequestBuilder getBuilder() {
		return builder;
	}
}
