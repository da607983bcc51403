package DrariLio;

/**
 * The engine module that gives a request's operations the connection settings of the query they
 * serve (context "queryengine").
 */
class QueryEngine implements EngineModule {

	private final ProviderSettings settings;

	QueryEngine(ProviderSettings settings) {
		this.settings = settings;
	}

	@Override
	public String getName() {
		return "queryengine";
	}
}
