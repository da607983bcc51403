package DrariLio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide security settings given as "Name=Value".
 */
class SecurityConfig {

	private static final ConcurrentHashMap<String, String> settings = new ConcurrentHashMap<String, String>();

	/** Sets a setting given as "Name=Value", or reads one given as "Name"; returns its value. */
	String config(String setting) {
		int eq = setting.indexOf('=');
		if (eq < 0)
			return settings.get(setting.trim().toLowerCase());
		settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
		return setting.substring(eq + 1).trim();
	}

	/** Sets the security mode (1: the platform's security API rather than the managed one); config("Mode") reads it. */
	void setMode(int mode) {
		settings.put("mode", String.valueOf(mode));
	}
}
