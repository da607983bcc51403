/*
 * Holds one set of connection and query settings, and a process-wide table of on/off flags kept in
 * one long. copySettings builds a new instance from an old one. It gives the new instance its own
 * history, properties and entries containers, and puts the source's elements in them. The static
 * block sets four flags when the class loads, and setFlag and isFlagSet read and write the shared
 * bits under STATE_LOCK.
 */
package DrariLio;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ConnectionSettings {

	public boolean enabled = false;
	public SettingsHandler handler;
	public String path;
	/**
	 * Each instance starts with empty containers of its own, so copies never share them.
	 */
	public Stack history = new Stack();
	public Hashtable properties = new Hashtable();
	public Vector entries = new Vector();
	public String user;
	public String password;
	public String database;
	public byte[] payload;
	public boolean compressed;
	public boolean secure;
	public String host;
	public String port;
	public boolean keepAlive;
	public String token;
	public boolean closed;
	public boolean cached;
	public boolean autoCommit = true;
	public String charset;
	public String encoding;

	public String schema;
	public String catalog;
	public String table;
	public String column;
	public String alias;
	public String filter;
	public String sortOrder;
	public String groupBy;
	public String having;
	public String criteria;
	public String separator;
	public int timeout = -1;

	public String context;
	public boolean strict;

	public String name;
	private static final Object STATE_LOCK = new Object();
	/**
	 * Bits are stored relative to each flag's default: with all bits zero, flags 0 and 1 read
	 * false and every other flag reads true.
	 */
	private static long flagBits = 0;
	public static final int FLAG_BASE = 0;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_THREE = 3;
	public static final int FLAG_FOUR = 4;
	public static final int FLAG_TEN = 10;
	public static final int FLAG_FORTY = 40;
	public static final int FLAG_FORTY_ONE = 41;
	public static final int FLAG_FIFTY_FIVE = 55;
	static {
		synchronized (STATE_LOCK) {
			// Any Throwable is swallowed so class loading goes on, leaving whichever flags were
			// already set.
			try {
				String argsString = ManagementFactory.getRuntimeMXBean()
				    .getInputArguments().toString();
				// FLAG_ONE is set only when the JVM input arguments include the JDWP agent option.
				if (StringUtils.contains(argsString,
				    "-agentlib:jdwp", true))
					setFlag(FLAG_ONE, true);
				setFlag(FLAG_TEN, false);
				setFlag(FLAG_TWO, false);
				setFlag(FLAG_THREE, false);
			} catch (Throwable t) {
			}
		}
	}

	public static ConnectionSettings copySettings(ConnectionSettings source) {
		ConnectionSettings target = new ConnectionSettings();
		target.name = source.name;
		target.enabled = source.enabled;
		target.handler = source.handler;
		target.path = source.path;

		target.user = source.user;
		target.password = source.password;
		target.database = source.database;
		// Every other reference field is assigned as-is, so handler is the same object in both.
		target.payload = ByteStrings.copy(source.payload);
		target.compressed = source.compressed;
		target.secure = source.secure;
		target.host = source.host;
		target.port = source.port;
		target.keepAlive = source.keepAlive;
		target.token = source.token;
		target.closed = source.closed;
		target.cached = source.cached;
		target.autoCommit = source.autoCommit;
		target.charset = source.charset;
		target.encoding = source.encoding;

		target.schema = source.schema;
		target.catalog = source.catalog;
		target.table = source.table;
		target.column = source.column;
		target.alias = source.alias;
		target.filter = source.filter;
		target.sortOrder = source.sortOrder;
		target.groupBy = source.groupBy;
		target.having = source.having;
		target.criteria = source.criteria;
		target.separator = source.separator;
		target.context = source.context;
		target.strict = source.strict;
		target.timeout = source.timeout;

		// Populate with copy of source's history
		for (int i = 0; i < source.history.size(); i++) {
			// Walking indexes from the bottom up keeps the source's top element on top.
			target.history.push(source.history.get(i));
		}
		Enumeration keysE = source.properties.keys();
		while (keysE.hasMoreElements()) {
			Object key = keysE.nextElement();
			target.properties.put(key, source.properties.get(key));
		}
		target.entries.addAll(source.entries);
		return target;
	}

	public static void setFlag(int flag, boolean value) {
		// Flags 64 and above are ignored, since the long has 64 bits.
		if (flag >= 64)
			return;
		synchronized (STATE_LOCK) {
			// For flag 2, whose default is false, setting true clears bit 2 and setting false sets
			// it; flags 0 and 1 work the other way round.
			if (value ^ isDefaultFlag(flag))
				flagBits &= ~((long) 1 << flag);
			else
				flagBits |= ((long) 1 << flag);
		}
	}

	public static boolean isFlagSet(int flag) {
		if (flag >= 64)
			return false;
		// Reads without taking STATE_LOCK; it undoes the default inversion, so flag 2 with a clear
		// bit gives true.
		return ((flagBits >> flag) & 1) == 0 ^ isDefaultFlag(flag);
	}

	private static boolean isDefaultFlag(int flag) {
		if (flag >= 64)
			return false;
		return flag == FLAG_ONE || flag == FLAG_BASE;
	}

}
