package DrariLio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A SQL statement: its text and, once parsed, its type and query body.
 */
class SqlStatement extends QueryDefinition {

    private final String text;
    private final StatementSource source;
    private ParseState state;
    private StatementType type;
    private QueryExpression body;
    private final List<ParameterRef> parameters = new ArrayList<ParameterRef>();

    public SqlStatement(String text, StatementSource source, ParseState state) {
        this.text = text;
        this.source = source;
        this.state = state;
    }

    public static SqlStatement parse(String sql) throws Exception {
        SqlStatement stmt = new SqlStatement(sql, new StatementSource(new StringSource(sql), null), ParseState.UNPARSED);
        new SqlParser(sql, stmt).parse();
        return stmt;
    }

    /**
     * Parses a statement of a schema's connection; the schema is bound when the statement runs.
     */
    public static SqlStatement parse(String sql, SchemaProvider catalog) throws Exception {
        return parse(sql);
    }

    void setParsed(StatementType type, QueryExpression body) {
        this.type = type;
        this.body = body;
        this.state = ParseState.PARSED;
    }

    public String getText() {
        return text;
    }

    public StatementSource getSource() {
        return source;
    }

    public ParseState getState() {
        return state;
    }

    public StatementType getType() {
        return type;
    }

    public QueryExpression getBody() {
        return body;
    }

    /**
     * The parameters of the statement, in the order they appear.
     */
    public List<ParameterRef> getParameters() {
        return parameters;
    }

    /**
     * Checks the statement's tables against the schema: an unknown one is an error.
     */
    public static void bind(SqlStatement statement, SchemaProvider provider, CalcOptions options) throws Exception {
        if (statement.getBody() instanceof SelectBlock) {
            for (ColumnRef ref : ((SelectBlock) statement.getBody()).getTables()) {
                if (ref.isBaseTable() && provider.getTable(ref.getCatalog(), ref.getSchema(), ref.getTable()) == null) {
                    SelectResolver.throwUnknownTable(ref.getTable(), null);
                }
            }
        }
    }

    /**
     * Gives the select-list items that share a name distinct aliases (name_1, name_2, ...).
     */
    public static void resolveAliases(SqlStatement stmt, SchemaProvider provider, int options) {
        ExprList<ExprClause> items = stmt.getBody().getSelectItems();
        HashSet<String> seen = new HashSet<String>();
        for (int i = 0; i < items.size(); i++) {
            ExprClause item = items.get(i);
            String name = item.getAlias() != null ? item.getAlias() : item.getName();
            if (name == null || name.equals("*")) {
                continue;
            }
            if (seen.add(name.toLowerCase())) {
                continue;
            }
            int n = 1;
            while (!seen.add((name + "_" + n).toLowerCase())) {
                n++;
            }
            ExprClause copy = (ExprClause) item.clone();
            copy.setAlias(name + "_" + n);
            items.set(i, copy);
        }
    }
}
