/*
 * Registers one instance with DriverManager when the class loads and serves URLs that start with
 * HBaseDriverConfig.urlPrefix. connect merges the caller's Properties with the Name=Value pairs
 * after the prefix through properties and opens a DriverConnection; getPropertyInfo reports each
 * configured connection property with the value that merge yields; the version numbers come from
 * the provider's Version string.
 */
package DrariLio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for jdbc:apachehbase:Name=Value;... URLs, whose properties are those of
 * HBaseDriverConfig.
 */
public class HBaseDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new HBaseDriver());
		} catch (SQLException e) {
			// A failed registration makes loading the class fail.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only the prefix is checked, ignoring case.
		return url != null && url.regionMatches(true, 0, HBaseDriverConfig.urlPrefix, 0, HBaseDriverConfig.urlPrefix.length());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return new DriverConnection(url, properties(url, info));
	}

	/** The properties given in info, overridden by those of the URL; empty values count as unset. */
	static Map<String, String> properties(String url, Properties info) {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		if (info != null)
			for (String name : info.stringPropertyNames())
				if (!info.getProperty(name).isEmpty())
					properties.put(name, info.getProperty(name));
		String rest = url.substring(HBaseDriverConfig.urlPrefix.length());
		StringBuilder part = new StringBuilder();
		char quote = 0;
		// The index runs one past the end and reads it as ';', so the last pair needs no trailing
		// separator. A quote opens or closes quoting and is dropped, and a ';' inside quotes stays
		// in the value: Table="a;b";Port=1 yields Table=a;b and Port=1.
		for (int i = 0; i <= rest.length(); i++) {
			char c = i < rest.length() ? rest.charAt(i) : ';';
			if (quote != 0 && c == quote)
				quote = 0;
			else if (quote == 0 && (c == '"' || c == '\''))
				quote = c;
			else if (quote == 0 && c == ';') {
				int eq = part.indexOf("=");
				// A part without '=', starting with '=' or ending with it is dropped; a repeated
				// name keeps its later value.
				if (eq > 0 && eq < part.length() - 1)
					properties.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				part.setLength(0);
			} else
				part.append(c);
		}
		return properties;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// Keyed without case, so a definition named in another case than the given property still
		// finds it.
		Map<String, String> given = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (url != null && acceptsURL(url))
			given.putAll(properties(url, info));
		List<String> hidden = Arrays.asList(HBaseDriverConfig.getHiddenProperties());
		List<String> masked = Arrays.asList(HBaseDriverConfig.getMaskedProperties());
		List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
		for (PropertyDefinition p : HBaseDriverConfig.getConnectionProperties().getProperties()) {
			if (hidden.contains(p.name))
				continue;
			String value = given.containsKey(p.name) ? given.get(p.name) : p.defaultValue;
			// Only a value the caller gave is masked; a default is shown as it is.
			if (masked.contains(p.name) && given.containsKey(p.name))
				value = "*****";
			DriverPropertyInfo property = new DriverPropertyInfo(p.name, value);
			property.description = p.description;
			property.required = p.required;
			property.choices = p.getChoices();
			result.add(property);
		}
		return result.toArray(new DriverPropertyInfo[0]);
	}

	@Override
	public int getMajorVersion() {
		return Integer.parseInt(HBaseDriverConfig.getProviderInfo("Version").split("\\.")[0]);
	}

	@Override
	public int getMinorVersion() {
		return Integer.parseInt(HBaseDriverConfig.getProviderInfo("Version").split("\\.")[1]);
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
