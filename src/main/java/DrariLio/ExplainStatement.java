package DrariLio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The EXPLAIN statement explains the execution plan of a statement.
 * 
 * <p><b>EBNF:</b></p>
 * 
 * <pre>
 * EXPLAIN [ "(" options ")" | options ] qry_expr
 * options = option { [ "," ] option }
 * </pre>
 */
public class ExplainStatement extends JoinNode {
	public static final String OPTION_FORMAT = "FORMAT";

	/** The explain option for SQL ANALYZE. */
	public static final String OPTION_ANALYZE = "ANALYZE";

	/** The explain option for specifying an emulated row count. */
	public static final String OPTION_EMULATED_ROW_COUNT = "EmulatedRowCount";

	/** The explain option for specifying a file name. */
	public static final String OPTION_FILE_NAME = "FileName";

	/** The explain format for rendering the execution plan as JSON. */
	public static final String FORMAT_JSON = "json";

	public static final String FORMAT_XML = "xml";
	public static final String FORMAT_TEXT = "text";
	public static final String FORMAT_HTML = "html";

	public static final String DEFAULT_FORMAT = FORMAT_TEXT;

	private SqlStatement query;
	private boolean analyze;
	private Hashtable<String,String> options = new Hashtable<String,String>();

	/**
	 * Parses an EXPLAIN statement from the tokenizer.
	 */
	public ExplainStatement(Tokenizer t, SchemaProvider catalog) throws Exception {
		super(catalog);

		t.next();//explain

		analyze = false;
		Token next = t.peek();
		boolean hasParens = !next.isEnd() && !next.special && next.matches("(");
		if (hasParens)
			t.next();
		parseOptions(t, hasParens);
		if (hasParens)
			t.expect(")");

		int start = t.getPosition();
		while (!t.atEnd()) {
			if (t.peek().isEnd())
				break;
			t.next();
		}

		String qry = t.getInput().substring(start, t.getPosition());
		if (qry == null || qry.trim().length() == 0)
			throw t.error("EXPLAIN statement requires query to explain");
		this.query = SqlStatement.parse(qry, catalog);
		parseLeadingComments(t);
	}

	/**
	 * Parses SQL comments starting at the tokenizer's current position.
	 *
	 * @param t the tokenizer positioned before an optional comment
	 * @throws Exception if the comment is unterminated
	 */
	private void parseLeadingComments(Tokenizer t) throws Exception {
		String sql = t.getInput();
		int pos = t.getPosition();
		int stop = sql.length();

		while (pos < stop) {
			while (pos < stop && Character.isWhitespace(sql.charAt(pos)))
				pos++;

			if (pos + 1 >= stop)
				break;

			char c1 = sql.charAt(pos);
			char c2 = sql.charAt(pos + 1);

			if (c1 == '-' && c2 == '-' || c1 == '/' && c2 == '/') {
				int begin = pos + 2;
				int end = begin;
				while (end < stop) {
					char c = sql.charAt(end);
					if (c == '\r' || c == '\n')
						break;
					end++;
				}
				getComments().add(sql.substring(begin, end));
				pos = end;
			}
			else if (c1 == '/' && c2 == '*') {
				int begin = pos + 2;
				int end = sql.indexOf("*/", begin);
				if (end < 0)
					throw t.error("Expected end of comment");
				getComments().add(sql.substring(begin, end));
				pos = end + 2;
			}
			else
				break;
		}

		t.setPosition(pos);
	}

	private void parseOptions(Tokenizer t, boolean hasParens) throws Exception {
		while (true) {
			Token next = t.peek();
			if (next.isEnd() || hasParens && next.matches(")"))
				return;

			if (next.matches(",")) {
				t.next();
				continue;
			}
			if (next.special) {
				if (hasParens)
					throw t.error("Unknown EXPLAIN option: " + next.text);
				return;
			}

			String name = next.text;
			if (!parseOption(t, name)) {
				if (hasParens)
					throw t.error("Unknown EXPLAIN option: " + name);
				return;
			}
		}
	}

	private boolean parseOption(Tokenizer t, String name) throws Exception {
		if (OPTION_ANALYZE.equalsIgnoreCase(name)) {
			if (analyze)
				throw t.error("Duplicate EXPLAIN option: " + OPTION_ANALYZE);
			t.next();
			analyze = true;
			return true;
		}
		if (OPTION_FORMAT.equalsIgnoreCase(name)) {
			String old = getOption(OPTION_FORMAT);
			if (old != null)
				throw t.error("Duplicate EXPLAIN option: " + OPTION_FORMAT);
			parseFormatOption(t);
			return true;
		}
		if (OPTION_FILE_NAME.equalsIgnoreCase(name) || OPTION_EMULATED_ROW_COUNT.equalsIgnoreCase(name)) {
			String old = getOption(name);
			if (old != null)
				throw t.error("Duplicate EXPLAIN option: " + name);
			parseValueOption(t, name);
			return true;
		}
		return parseCustomOption(t, name);
	}

	/**
	 * Lets a specialized ExplainStatement enable additional options.
	 */
	protected boolean parseCustomOption(Tokenizer t, String name) throws Exception {
		return false;
	}

	private void parseFormatOption(Tokenizer t) throws Exception {
		t.next(); // FORMAT
		t.expect("=");
		Token next = t.next();
		if (next.isEnd())
			throw t.error(OPTION_FORMAT + " requires a format type (xml or json)");
		String format = next.text.toLowerCase();
		if (!FORMAT_JSON.equals(format) && !FORMAT_XML.equals(format) && !FORMAT_TEXT.equals(format) && !FORMAT_HTML.equals(format))
			throw t.error("Unknown EXPLAIN format: " + next.text + ". Supported formats: " + FORMAT_XML + ", " + FORMAT_JSON + ", " + FORMAT_TEXT + ", " + FORMAT_HTML);
		options.put(OPTION_FORMAT, format);
	}

	private void parseValueOption(Tokenizer t,String name) throws Exception {
		t.next(); // option
		t.expect("=");

		Token next = t.next();
		if (next.isEnd())
			throw t.error("Expected value after '=' in EXPLAIN option '" + name + "'");

		options.put(name, next.text);
	}

	/**
	 * Creates a statement.
	 * 
	 * @param query     The query to explain.
	 * @param format    The format for the output.
	 * @param catalog   The catalog of tables, etc.
	 */
	public ExplainStatement(SqlStatement query, String format, SchemaProvider catalog) {
		super(catalog);
		this.query = query;
		setFormat(format);
		this.analyze = false;
	}

	/**
	 * Creates a statement with options.
	 *
	 * @param query     The query to explain.
	 * @param format    The format for the output.
	 * @param options   The statement options.
	 * @param catalog   The catalog.
	 */
	public ExplainStatement(SqlStatement query, String format, Hashtable<String,String> options, SchemaProvider catalog) {
		super(catalog);
		this.query = query;
		if (options != null)
			this.options = options;
		setFormat(format);
		this.analyze = false;
	}

	/**
	 * Creates a statement with options.
	 *
	 * @param query     The query to explain.
	 * @param format    The format for the output.
	 * @param analyze   Whether the statement should explain as an analyze statement.
	 * @param options   The statement options.
	 * @param catalog   The catalog.
	 */
	public ExplainStatement(SqlStatement query, String format, boolean analyze, Hashtable<String,String> options, SchemaProvider catalog) {
		super(catalog);
		this.query = query;
		if (options != null)
			this.options = options;
		setFormat(format);
		this.analyze = analyze;
	}

	/**
	 * Sets the output format option, if one is given.
	 *
	 * @param format the output format
	 */
	private void setFormat(String format) {
		if (format == null)
			return;
		options.put(OPTION_FORMAT, format.toLowerCase());
	}

	private ExplainStatement(SchemaProvider catalog) {
		super(catalog);
	}

	/**
	 * Returns the query to explain.
	 * @return the query
	 */
	public SqlStatement getQuery() {
		return query;
	}

	/**
	 * Returns the format of the output, or text when none is set.
	 * @return the output format
	 */
	public String getFormat() {
		String format = getOption(OPTION_FORMAT);
		return format != null ? format : DEFAULT_FORMAT;
	}

	public boolean isAnalyze() {
		return this.analyze;
	}

	/**
	 * Returns an EXPLAIN statement option.
	 * @param name the option name
	 * @return the option value, or null when not set
	 */
	public String getOption(String name) {
		if (this.options == null || name == null)
			return null;
		String value = this.options.get(name);
		if (value != null)
			return value;
		Enumeration<?> keys = this.options.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if (name.equalsIgnoreCase(key))
				return this.options.get(key);
		}
		return null;
	}

	/**
	 * Returns EXPLAIN statement options.
	 * @return all options
	 */
	public Hashtable<String,String> getOptions() {
		return options;
	}

	@Override
    public void accept(QueryVisitor sink) throws Exception {
		// Empty
	}

	@Override
	public Object clone() {
		ExplainStatement copy = new ExplainStatement(null);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	protected void copyFrom(JoinNode other) {
		super.copyFrom(other);
		ExplainStatement that = ((ExplainStatement) other);
		this.query = that.query != null ? (SqlStatement) that.query.clone() : null;
		this.analyze = that.analyze;
		if (that.options != null)
			this.options = (Hashtable<String,String>) that.options.clone();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("EXPLAIN");

		String filename = getOption(OPTION_FILE_NAME);
		String rowCount = getOption(OPTION_EMULATED_ROW_COUNT);
		String format = getOption(OPTION_FORMAT);
		boolean showFormat = format != null && !FORMAT_TEXT.equals(format);
		boolean showOptions = options != null && !options.isEmpty();
		if (analyze || showFormat || showOptions) {
			str.append(" (");
			boolean first = true;
			if (analyze) {
				str.append(OPTION_ANALYZE);
				first = false;
			}
			if (filename != null) {
				if (!first) str.append(" ");
				str.append(OPTION_FILE_NAME).append("=").append("'").append(filename).append("'");
				first = false;
			}
			if (showFormat) {
				if (!first) str.append(" ");
				str.append(OPTION_FORMAT).append("=").append(format);
				first = false;
			}
			if (rowCount != null) {
				if (!first) str.append(" ");
				str.append(OPTION_EMULATED_ROW_COUNT).append("=").append(rowCount);
				first = false;
			}
			if (options != null)
				for (Enumeration<?> enu = options.keys(); enu.hasMoreElements(); ) {
					String name = enu.nextElement().toString();
					if (OPTION_FILE_NAME.equalsIgnoreCase(name) || OPTION_EMULATED_ROW_COUNT.equalsIgnoreCase(name) || OPTION_FORMAT.equalsIgnoreCase(name))
						continue;
					if (!first)
						str.append(" ");
					else
						first = false;
					str.append(name).append("=").append(options.get(name));
            	}

			str.append(")");
		}

		str.append(" ");
		if (query != null && query.getBody() != null)
			str.append(query.getBody().toString());
		return str.toString();
	}
}
