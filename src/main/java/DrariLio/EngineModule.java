package DrariLio;

/**
 * A part a request's operations reach as the context of its name.
 */
interface EngineModule {

	String getName();
}
