/*
 * Keeps one connection's server variables as lowercase name-to-text entries, seeded from a static
 * defaults table that the first constructor builds and every instance then copies into its own
 * values table. Reads lowercase the name and return the stored text, with getInt, getBoolean and
 * getLong converting it through StringUtils and falling back to the caller's default on
 * JsonException. Writes go through storeValue, which maps the words NULL and DEFAULT, stores the
 * value and reports it to the connection. copy and clone build an independent table that keeps the
 * same connection.
 */
package DrariLio;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

class SystemVariables {
	public static String versionComment = "version_comment";
	public static String maxAllowedPacket = "max_allowed_packet";
	public static String netBufferLength = "net_buffer_length";
	public static String characterSetClient = "character_set_client";
	public static String characterSetServer = "character_set_server";
	public static String characterSetConnection = "character_set_connection";
	public static String characterSetResults = "character_set_results";
	public static String sqlMode = "sql_mode";
	public static String autoIncrementIncrement = "auto_increment_increment";
	public static String autoIncrementOffset = "auto_increment_offset";
	public static String autocommit = "autocommit";
	public static String lowerCaseTableNames = "lower_case_table_names";
	public static String sqlSafeUpdates = "sql_safe_updates";
	public static String sqlQuoteShowCreate = "sql_quote_show_create";
	public static String waitTimeout = "wait_timeout";
	public static String interactiveTimeout = "interactive_timeout";
	public static String sqlSelectLimit = "sql_select_limit";
	public static String sqlAutoIsNull = "sql_auto_is_null";
	public static String version = "version";
	public static String generalLog = "general_log";
	public static String generalLogFile = "general_log_file";
	public static String netWriteTimeout = "net_write_timeout";
	public static String oldPasswords = "old_passwords";
	public static String performanceSchema = "performance_schema";
	public static String logOutput = "log_output";
	public static String maxConnections = "max_connections";
	public static String maxSessions = "max_sessions";
	public static String maxUsers = "max_users";
	public static String maxDatabases = "max_databases";
	public static String requireSsl = "require_ssl";
	public static String enableSsl = "enable_ssl";
	public static String timeZone = "time_zone";
	public static String systemTimeZone = "system_time_zone";
	public static String txIsolation = "tx_isolation";
	public static String queryCacheSize = "query_cache_size";
	public static String queryCacheType = "query_cache_type";
	public static String initConnect = "init_connect";
	public static String cloudhubSslCert = "cloudhub_ssl_cert";
	// Variables that can never be changed by a client
	private static final String[] limitVariables = { maxConnections, maxSessions, maxUsers, maxDatabases };
	/**
	 * Read into the defaults only when they are first built, so changing it after the first
	 * constructor does not alter the "version" default.
	 */
	public static String serverVersion = "5.7.6";

	public static final String GLOBAL_SCOPE = "GLOBAL";
	public static final String SESSION_SCOPE = "SESSION";

	/**
	 * Built by the first constructor; this class only reads it afterwards, so DEFAULT always
	 * yields the built-in value.
	 */
	private static Hashtable defaults;
	/**
	 * Per-instance table keyed by lowercase name; copyFrom replaces it wholesale.
	 */
	private Hashtable values;
	/**
	 * May be null, in which case changes are stored but not reported.
	 */
	private ServerConnection connection;

	public SystemVariables(ServerConnection c) {
		this.connection = c;
		if (defaults == null) {
			Hashtable defaults = new Hashtable(); // the shared table is published once filled
			defaults.put(characterSetClient, CharsetNames.DEFAULT_CHARSET);
			defaults.put(characterSetServer, CharsetNames.DEFAULT_CHARSET);
			defaults.put(characterSetConnection, CharsetNames.DEFAULT_CHARSET);
			defaults.put(characterSetResults, CharsetNames.DEFAULT_CHARSET);
			defaults.put(autoIncrementIncrement, "1");
			defaults.put(autoIncrementOffset, "1");
			defaults.put(autocommit, "1");
			// Every value is text, so the packet size constant is stored as its decimal string.
			defaults.put(maxAllowedPacket, "" + PacketSettings.MAX_PACKET_SIZE);
			defaults.put(netBufferLength, "16384");
			defaults.put(versionComment, "");
			defaults.put(sqlMode,
					"NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
			defaults.put(lowerCaseTableNames, "1");
			defaults.put(sqlSafeUpdates, "0");
			defaults.put(sqlQuoteShowCreate, "1");
			defaults.put(waitTimeout, "28800");
			defaults.put(interactiveTimeout, "28800");
			// An empty default is still a present entry: hasVariable is true and getValue returns
			// "" rather than null.
			defaults.put(sqlSelectLimit, "");
			defaults.put(sqlAutoIsNull, "OFF");
			defaults.put(version, serverVersion);
			defaults.put(generalLog, "0");
			defaults.put(generalLogFile, "");
			defaults.put(netWriteTimeout, "60");
			defaults.put(oldPasswords, "0");
			defaults.put(performanceSchema, "0");
			defaults.put(logOutput, "FILE");
			defaults.put(maxConnections, "0");
			defaults.put(maxSessions, "0");
			defaults.put(maxUsers, "");
			defaults.put(maxDatabases, "");
			defaults.put(requireSsl, "FALSE");
			defaults.put(enableSsl, "TRUE");
			defaults.put(timeZone, "SYSTEM");
			defaults.put(systemTimeZone, TimeZone.getDefault().getID());
			defaults.put(queryCacheSize, "0");
			defaults.put(queryCacheType, "OFF");
			defaults.put(txIsolation, "REPEATABLE-READ");
			defaults.put(initConnect, "");
			defaults.put(cloudhubSslCert, "");
			defaults.put(systemTimeZone, Calendar.getInstance().getTimeZone().getID());
			SystemVariables.defaults = defaults;
		}
		// Each instance gets its own copy, so a setValue on one connection changes neither the
		// defaults nor other instances.
		values = copyTable(defaults);
	}

	/**
	 * Lowercases the name, so "AUTOCOMMIT" finds "autocommit" and returns "1" by default; unknown
	 * names give null and a null name throws NullPointerException.
	 */
	public String getValue(String k) {
		k = k.toLowerCase();
		if (values.containsKey(k)) {
			return (String) values.get(k);
		} else {
			return null;
		}
	}

	/**
	 * False for the four limit variables in any letter case; otherwise true only if the name
	 * exists, e.g. "Max_Users" gives false, "autocommit" true, "no_such" false.
	 */
	public boolean isSettable(String var) {
		boolean b = true;
		for (String s : limitVariables) {
			if (StringUtils.equalsIgnoreCase(s, var)) {
				b = false;
				break;
			}
		}
		if (!b) {
			return b;
		}
		return hasVariable(var);
	}

	/**
	 * An unknown name passes null to StringUtils.toInt, which decides the fallback; a
	 * JsonException also yields defaultValue.
	 */
	public int getInt(String k, int defaultValue) {
		try {
			return StringUtils.toInt(getValue(k), defaultValue);
		} catch (JsonException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String k, boolean defaultValue) {
		try {
			return StringUtils.toBoolean(getValue(k), defaultValue);
		} catch (JsonException e) {
			return defaultValue;
		}
	}

	public long getLong(String k, long defaultValue) {
		try {
			return StringUtils.toLong(getValue(k), defaultValue);
		} catch (JsonException e) {
			return defaultValue;
		}
	}

	public boolean hasVariable(String k) {
		k = k.toLowerCase();
		return values.containsKey(k);
	}

	/**
	 * Always the external path, so every stored change is reported to the connection.
	 */
	public void setValue(String k, String v) {
		storeValue(k, v, Boolean.valueOf(false));
	}

	// "NULL" clears the value, "DEFAULT" restores the built-in default
	private void storeValue(String k, String v, Boolean internalOnly) {
		// A null value is ignored entirely: nothing is stored and nothing is reported.
		if (null == v) {
			return;
		}
		if (v.equalsIgnoreCase("NULL")) {
			v = "";
		} else if (v.equalsIgnoreCase("DEFAULT")) {
			k = k.toLowerCase();
			if (defaults.containsKey(k)) {
				v = (String) defaults.get(k);
			} else {
				v = "";
			}
		}
		values.put(k.toLowerCase(), v);
		// The reported name is lowercase, matching the stored key.
		if (!internalOnly) {
			sendToConnection(k.toLowerCase(), v);
		}
	}

	/**
	 * Order follows Hashtable enumeration and is unspecified; the array is sized from
	 * values.size() before enumerating.
	 */
	public String[] getVariableNames() {
		String[] ret = new String[values.size()];
		Enumeration keys = values.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
			ret[(i++)] = ((String) keys.nextElement());
		}
		return ret;
	}

	public SystemVariables copy() {
		// The constructor seeds v from the defaults; copyFrom then replaces that table with a copy
		// of this one's values, and both share the connection.
		SystemVariables v = new SystemVariables(connection);
		v.copyFrom(this);
		return v;
	}

	public void copyFrom(SystemVariables v) {
		values = copyTable(v.values);
	}

	/**
	 * Entries go into a fresh Hashtable, so later puts on either table do not affect the other;
	 * the stored values are immutable Strings.
	 */
	private Hashtable copyTable(Hashtable t) {
		Hashtable newt = new Hashtable();
		Enumeration keys = t.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			newt.put(key, t.get(key));
		}

		return newt;
	}

	private void sendToConnection(String k, String v) {
		if (connection != null) {
			connection.variableChanged(k, v);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
