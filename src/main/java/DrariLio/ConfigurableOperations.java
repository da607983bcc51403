package DrariLio;

/**
 * Known operations that take the connection settings before the engine uses them.
 */
interface ConfigurableOperations {

	void configure(ProviderSettings settings);
}
