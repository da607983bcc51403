package DrariLio;

/**
 * Settings of the data provider that the script locator reads, by name among the connection's
 * properties.
 */
enum ProviderProperty {
	UseICoreConnectionInProvider,
	SupportsMultipleSchemas,
	EnableScriptManagerValidation,
	DisableEngineOptimization,
	RSBKnownOperations
}
