package DrariLio;

/**
 * Registers engine modules on a request: each becomes the context of its name.
 */
class ModuleRegistry {

	static void register(RequestBuilder builder, EngineModule[] modules) {
		for (EngineModule module : modules)
			builder.setContext(module.getName(), module);
	}
}
