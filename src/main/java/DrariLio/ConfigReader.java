package DrariLio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The settings of a configuration file of name=value lines (java.util.Properties); none when the
 * path is empty or names no file.
 */
class ConfigReader {

	private final Properties settings = new Properties();

	ConfigReader(String path) {
		if (StringUtils.isEmpty(path) || !new File(path).isFile())
			return;
		try (InputStream in = new FileInputStream(path)) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the configuration file " + path, e);
		}
	}

	/** The setting's value, or null. */
	String get(String name) {
		return settings.getProperty(name);
	}
}
