package DrariLio;

/**
 * The engine module that keeps the query a request serves, its parameters and behaviour flags
 * (context "resultstore").
 */
class ResultStore implements EngineModule {

	private final QueryDefinition query;
	private final QueryParameters parameters;
	private final int behavior;

	ResultStore(QueryDefinition query, QueryParameters parameters, int behavior) {
		this.query = query;
		this.parameters = parameters;
		this.behavior = behavior;
	}

	@Override
	public String getName() {
		return "resultstore";
	}
}
