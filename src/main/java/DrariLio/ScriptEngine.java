package DrariLio;

import java.util.Hashtable;

/**
 * The script engine: it makes the requests that run scripts and operations, each through a
 * ConnectionManager of the engine's configuration. Its static getDefault gives the engine's default for a
 * configuration setting that the configuration file leaves unset.
 */
class ScriptEngine {

	private static final Hashtable<String, String> DEFAULTS = new Hashtable<String, String>();

	static {
		DEFAULTS.put("platform", "Java");
		DEFAULTS.put("use_native_java_caller", "false");
		DEFAULTS.put("parse_querystring_for_post_request", "true");
	}

	/** The default of a configuration setting, or null. */
	static String getDefault(String name) {
		return DEFAULTS.get(name);
	}

	/** A request made with the engine, ready before the first one is asked for. */
	public RequestHandle initialRequest;
	private final ConnectionManager manager;
	private final ClassResolver operations;
	private final int mode;

	/**
	 * An engine of the configuration file (none: null) whose requests find operations and formatters
	 * through operations; mode 8 is the embedded engine. The native library folder is not used on
	 * this platform.
	 */
	ScriptEngine(String configPath, String libraryPath, ClassResolver operations, int mode) throws JsonException {
		this.manager = new ConnectionManager(configPath, null);
		this.operations = operations;
		this.mode = mode;
		initialRequest = createRequest();
	}

	/** The initial request, or a new one once it is gone. */
	RequestHandle createFirstRequest() {
		return initialRequest != null ? initialRequest : createRequest();
	}

	RequestHandle createRequest() {
		return manager.createRequest(null, null, null, operations, mode);
	}
}
