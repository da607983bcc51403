package DrariLio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The scripts embedded in the driver for a schema: the resources DrariLio/schemas/<schema>/<name>,
 * listed one name a line in DrariLio/schemas/<schema>/index (no index: none). The driver's own
 * schema is registered.
 */
class ScriptManager {

	private static final Hashtable<String, ScriptManager> managers = new Hashtable<String, ScriptManager>();

	static {
		String schema = HBaseDriverConfig.datasourceName.replace(" ", "");
		managers.put(schema.toLowerCase(), new ScriptManager(schema));
	}

	private final String folder;

	private ScriptManager(String schema) {
		this.folder = "DrariLio/schemas/" + schema + "/";
	}

	static boolean isRegistered(String schema) {
		return managers.containsKey(schema.toLowerCase());
	}

	/** The manager of a registered schema. */
	static ScriptManager forSchema(String schema) throws JsonException {
		ScriptManager manager = managers.get(schema.toLowerCase());
		if (manager == null)
			throw new JsonException("ScriptManager", "No script manager is registered for schema '" + schema + "'.");
		return manager;
	}

	/** The text of the embedded script, or null. */
	String getScript(String name) throws JsonException {
		return read(folder + name);
	}

	List<String> listNames() throws JsonException {
		List<String> names = new ArrayList<String>();
		String index = read(folder + "index");
		if (index != null)
			for (String line : index.split("\n"))
				if (!line.trim().isEmpty())
					names.add(line.trim());
		return names;
	}

	private static String read(String resource) throws JsonException {
		try (InputStream in = ScriptManager.class.getClassLoader().getResourceAsStream(resource)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new JsonException("ScriptManager", "Cannot read " + resource + ": " + e.getMessage(), e);
		}
	}
}
