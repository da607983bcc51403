/*
 * Turns one SELECT statement's text into a parse tree and hands it to the SqlStatement given at
 * construction. tokenize() first cuts the whole text into a token list that always ends with an
 * END token. Recursive-descent methods then walk that list through the shared cursor index, from
 * UNION down to SELECT blocks and sources, and from OR down through AND, NOT, predicates, + and -,
 * * and / to primaries. Parameters are registered on the statement as they are met, and each
 * finished SELECT block has its expression nodes tagged with the clause they came from. Syntax
 * errors carry the text position of the token where parsing stopped.
 */
package DrariLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Parses the text of a SELECT statement into the parse tree of a SqlStatement.
 */
class SqlParser {

    /**
     * Bare names are checked against this set case-insensitively by identifier() and
     * isIdentifier(), so a word like WHERE ends an expression or a source instead of being read as
     * an alias; quoted names are never checked against it.
     */
    static final HashSet<String> RESERVED = new HashSet<String>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "FETCH", "JOIN", "INNER",
            "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "ON", "AND", "OR", "NOT", "UNION", "AS", "IN", "LIKE", "IS",
            "NULL", "BETWEEN", "EXISTS", "BY", "ASC", "DESC", "DISTINCT", "ALL", "TOP", "OVER", "ESCAPE"));

    /**
     * Token kinds; END is appended once after the last real token, so peek() and peekAt() always
     * have a token to return.
     */
    private static final int IDENT = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAM = 4, SYMBOL = 5, END = 6;

    /**
     * text holds the unescaped content for STRING, the text between the delimiters for QUOTED, the
     * generated or written name for PARAM, and the source text otherwise; pos is the offset in
     * sql, used for error snippets and for cutting window frames out of the text.
     */
    private static class Token {
        final int kind;
        final String text;
        final int pos;

        Token(int kind, String text, int pos) {
            this.kind = kind;
            this.text = text;
            this.pos = pos;
        }
    }

    private final String sql;
    private final SqlStatement statement;
    private final List<Token> tokens = new ArrayList<Token>();
    /**
     * Cursor into tokens, shared by every parse method; the accept and expect helpers advance it
     * only on a match.
     */
    private int index;
    private int positional;

    /**
     * Only stores its inputs; nothing is read until parse() runs.
     */
    SqlParser(String sql, SqlStatement statement) {
        this.sql = sql;
        this.statement = statement;
    }

    /**
     * Tokenizes the whole text before parsing, so a lexical error anywhere is reported before any
     * grammar error.
     */
    void parse() throws Exception {
        tokenize();
        // Checked up front so the error points at the first token when the text is not a query at
        // all.
        if (!isWord("SELECT") && !isSymbol("(")) {
            throw error();
        }
        QueryExpression body = parseQuery();
        // One trailing semicolon is allowed; any token after it, or after the query without it, is
        // an error at that token.
        acceptSymbol(";");
        if (peek().kind != END) {
            throw error();
        }
        statement.setParsed(StatementType.SELECT, body);
    }

    // ---- tokens

    private void tokenize() throws Exception {
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            } else if (c == '\'') {
                // String literal: a doubled quote inside stands for one quote, so 'it''s' gives
                // the text it's; if the text ends first, the error points at the opening quote.
                StringBuilder sb = new StringBuilder();
                int start = i++;
                while (true) {
                    if (i >= n) {
                        throw errorAt(start);
                    }
                    char d = sql.charAt(i++);
                    if (d == '\'') {
                        if (i < n && sql.charAt(i) == '\'') {
                            sb.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(d);
                    }
                }
                tokens.add(new Token(STRING, sb.toString(), start));
            } else if (c == '"' || c == '[' || c == '`') {
                // Quoted names use "x", [x] or `x`; the content is taken verbatim up to the first
                // closing character, so [order id] becomes the QUOTED name order id, which
                // identifier() accepts even though ORDER is reserved.
                char close = c == '[' ? ']' : c;
                int end = sql.indexOf(close, i + 1);
                if (end < 0) {
                    throw errorAt(i);
                }
                tokens.add(new Token(QUOTED, sql.substring(i + 1, end), i));
                i = end + 1;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                int start = i;
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                // An exponent is taken only when a digit follows the e and its optional sign: 2e+3
                // is one NUMBER, while 2ex gives NUMBER 2 followed by the identifier ex.
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < n && Character.isDigit(sql.charAt(j))) {
                        i = j;
                        while (i < n && Character.isDigit(sql.charAt(i))) {
                            i++;
                        }
                    }
                }
                tokens.add(new Token(NUMBER, sql.substring(start, i), start));
            } else if (c == '?') {
                // Each '?' becomes a PARAM token with a generated name, so the parser treats it
                // like a named @ parameter.
                positional++;
                tokens.add(new Token(PARAM, "@p" + positional, i++));
            } else if (c == '@' || Character.isLetter(c) || c == '_' || c == '#') {
                int start = i++;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '$' || sql.charAt(i) == '#' || (c != '@' && sql.charAt(i) == '@'))) {
                    i++;
                }
                tokens.add(new Token(c == '@' ? PARAM : IDENT, sql.substring(start, i), start));
            } else {
                // Two-character operators are tried before single ones so <= is not split into <
                // and =; != is stored as <>, so the grammar only ever sees <>.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("||")) {
                    tokens.add(new Token(SYMBOL, two.equals("!=") ? "<>" : two, i));
                    i += 2;
                } else if ("(),.*+-/%=<>;:".indexOf(c) >= 0) {
                    tokens.add(new Token(SYMBOL, String.valueOf(c), i++));
                } else {
                    throw errorAt(i);
                }
            }
        }
        // The END token sits at position n, which makes errorAt report "end of statement".
        tokens.add(new Token(END, "", n));
    }

    private Token peek() {
        return tokens.get(index);
    }

    /**
     * Looking past the end yields the END token instead of an index error, so callers can peek two
     * or three tokens ahead without checking bounds.
     */
    private Token peekAt(int ahead) {
        return tokens.get(Math.min(index + ahead, tokens.size() - 1));
    }

    /** Whether the parentheses that open {@code ahead} tokens on hold a comma of their own (a list of arguments). */
    private boolean holdsList(int ahead) {
        // Walks from the opening parenthesis while tracking depth and stops at the first decisive
        // token: a comma at depth 1 returns true, and the return to depth 0 returns false. CASE(a,
        // b) gives true; CASE (x) WHEN gives false at its closing parenthesis.
        for (int depth = 0; peekAt(ahead).kind != END; ahead++) {
            Token t = peekAt(ahead);
            if (t.kind == SYMBOL) {
                depth += t.text.equals("(") ? 1 : t.text.equals(")") ? -1 : 0;
                if (depth == 0 || depth == 1 && t.text.equals(",")) {
                    return depth == 1;
                }
            }
        }
        return false;
    }

    private Token next() {
        return tokens.get(index++);
    }

    /**
     * Keywords match only IDENT tokens and ignore case, so a quoted "SELECT" is never taken as a
     * keyword.
     */
    private boolean isWord(String word) {
        Token t = peek();
        return t.kind == IDENT && t.text.equalsIgnoreCase(word);
    }

    private boolean acceptWord(String word) {
        if (isWord(word)) {
            index++;
            return true;
        }
        return false;
    }

    /**
     * On a mismatch nothing is consumed, and the error points at the unexpected token.
     */
    private void expectWord(String word) throws Exception {
        if (!acceptWord(word)) {
            throw error();
        }
    }

    private boolean isSymbol(String symbol) {
        Token t = peek();
        return t.kind == SYMBOL && t.text.equals(symbol);
    }

    private boolean acceptSymbol(String symbol) {
        if (isSymbol(symbol)) {
            index++;
            return true;
        }
        return false;
    }

    private void expectSymbol(String symbol) throws Exception {
        if (!acceptSymbol(symbol)) {
            throw error();
        }
    }

    /**
     * Consumes a quoted name or a non-reserved bare name and returns it with its case kept;
     * anything else is an error at that token.
     */
    private String identifier() throws Exception {
        Token t = peek();
        if (t.kind == QUOTED || (t.kind == IDENT && !RESERVED.contains(t.text.toUpperCase()))) {
            index++;
            return t.text;
        }
        throw error();
    }

    /**
     * Same test as identifier() but on any token and without consuming, for lookahead.
     */
    private boolean isIdentifier(Token t) {
        return t.kind == QUOTED || (t.kind == IDENT && !RESERVED.contains(t.text.toUpperCase()));
    }

    /**
     * Only an unsigned digit string is accepted, so 1.5 or -1 fail. The cursor is stepped back
     * first so the error points at the bad token. A digit string beyond int range makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int integer() throws Exception {
        Token t = next();
        if (t.kind != NUMBER || !t.text.matches("[0-9]+")) {
            index--;
            throw error();
        }
        return Integer.parseInt(t.text);
    }

    private Exception error() {
        return errorAt(peek().pos);
    }

    /**
     * The message quotes up to 20 characters of the text from pos, or says end of statement when
     * pos is at or past the end.
     */
    private Exception errorAt(int pos) {
        String near = pos >= sql.length() ? "end of statement" : "'" + sql.substring(pos, Math.min(sql.length(), pos + 20)) + "'";
        return ErrorFactory.create(new ErrorInfo(393217, "Malformed SQL Statement: syntax error near " + near + "."));
    }

    // ---- queries

    private QueryExpression parseQuery() throws Exception {
        // UNION is left-associative: A UNION B UNION ALL C becomes SetOperation(SetOperation(A, B,
        // false), C, true).
        QueryExpression left = parseQueryTerm();
        while (acceptWord("UNION")) {
            boolean all = acceptWord("ALL");
            left = new SetOperation(left, parseQueryTerm(), all);
        }
        return left;
    }

    /**
     * A parenthesized term recurses into parseQuery, so a UNION may appear inside the parentheses.
     */
    private QueryExpression parseQueryTerm() throws Exception {
        if (acceptSymbol("(")) {
            QueryExpression q = parseQuery();
            expectSymbol(")");
            return q;
        }
        return parseSelect();
    }

    /**
     * Clauses are read in a fixed order and each at most once; a clause written out of that order
     * is left unread, and parse() then rejects it as trailing text.
     */
    private SelectBlock parseSelect() throws Exception {
        expectWord("SELECT");
        SelectBlock block = new SelectBlock(statement);
        if (acceptWord("DISTINCT")) {
            block.setDistinct(true);
        } else {
            acceptWord("ALL");
        }
        // TOP n sets the limit; a later LIMIT or FETCH overwrites it.
        if (acceptWord("TOP")) {
            block.setLimit(integer());
        }
        ExprList<ExprClause> items = new ExprList<ExprClause>();
        do {
            items.add(parseSelectItem());
        } while (acceptSymbol(","));
        block.setColumns(items);
        if (acceptWord("FROM")) {
            do {
                block.getSourceRefs().add(parseJoinedSource());
            } while (acceptSymbol(","));
            // Each comma-separated source keeps its own join chain, and the first source becomes
            // the block's FROM alias.
            block.setFromAlias(block.getSourceRefs().get(0));
        }
        if (acceptWord("WHERE")) {
            block.setCondition(toCondition(parseOr()));
        }
        if (acceptWord("GROUP")) {
            expectWord("BY");
            ExprList<ExprValue> group = new ExprList<ExprValue>();
            do {
                group.add(parseOr());
            } while (acceptSymbol(","));
            block.setGroupBy(group, false);
        }
        if (acceptWord("HAVING")) {
            block.setHaving(toCondition(parseOr()));
        }
        if (acceptWord("ORDER")) {
            expectWord("BY");
            block.setOrderList(parseOrderList());
        }
        // LIMIT a, b reads the first number as the offset: LIMIT 10, 5 gives offset 10 and limit
        // 5.
        if (acceptWord("LIMIT")) {
            block.setLimit(integer());
            if (acceptSymbol(",")) {
                block.setOffset(block.getLimit());
                block.setLimit(integer());
            }
        }
        // OFFSET n takes an optional ROW or ROWS.
        if (acceptWord("OFFSET")) {
            block.setOffset(integer());
            if (!acceptWord("ROWS")) {
                acceptWord("ROW");
            }
        }
        // FETCH FIRST or NEXT n ROW or ROWS ONLY; here ROW or ROWS is required, unlike after
        // OFFSET.
        if (acceptWord("FETCH")) {
            if (!acceptWord("FIRST")) {
                expectWord("NEXT");
            }
            block.setLimit(integer());
            if (!acceptWord("ROWS")) {
                expectWord("ROW");
            }
            expectWord("ONLY");
        }
        // Tagging runs once the whole block is built, so every expression node in every clause
        // gets its clause kind.
        tagClauses(block);
        return block;
    }

    /**
     * Handles *, t.*, and expressions with an optional alias, which may be a name or a string
     * literal, with or without AS.
     */
    private ExprClause parseSelectItem() throws Exception {
        if (acceptSymbol("*")) {
            return new AllColumns(null);
        }
        // Three-token lookahead catches t.* before parseOr, which would read t as a column and
        // then stop at the dot.
        if (isIdentifier(peek()) && peekAt(1).kind == SYMBOL && peekAt(1).text.equals(".")
                && peekAt(2).kind == SYMBOL && peekAt(2).text.equals("*")) {
            String qualifier = identifier();
            index += 2;
            return new AllColumns(ColumnRef.forTable(null, null, qualifier).alias(qualifier).build());
        }
        ExprValue value = parseOr();
        String alias = null;
        if (acceptWord("AS")) {
            alias = peek().kind == STRING ? next().text : identifier();
        } else if (isIdentifier(peek()) || peek().kind == STRING) {
            alias = next().text;
        }
        ExprClause item;
        // Values that are already clauses take the alias themselves, plain literals are wrapped in
        // LiteralRef, and parameters and other expressions go into ExprItem. The alias is set in
        // every case, so it may be null.
        if (value instanceof ExprClause) {
            item = (ExprClause) value;
        } else if (value instanceof ValueLiteral && !(value instanceof ParameterRef)) {
            item = new LiteralRef((ValueLiteral) value);
        } else {
            item = new ExprItem(value, alias);
        }
        item.setAlias(alias);
        return item;
    }

    /**
     * Direction defaults to ASC. Nulls sort first for ASC and last for DESC unless NULLS FIRST or
     * NULLS LAST is given: x DESC gives false, and x DESC NULLS FIRST gives true.
     */
    private ExprList<OrderItem> parseOrderList() throws Exception {
        ExprList<OrderItem> list = new ExprList<OrderItem>();
        do {
            ExprValue expr = parseOr();
            SortDirection dir = SortDirection.Asc;
            if (acceptWord("DESC")) {
                dir = SortDirection.Desc;
            } else {
                acceptWord("ASC");
            }
            boolean nullsFirst = dir == SortDirection.Asc;
            if (acceptWord("NULLS")) {
                nullsFirst = acceptWord("FIRST");
                if (!nullsFirst) {
                    expectWord("LAST");
                }
            }
            list.add(new OrderItem(expr, dir, nullsFirst, false));
        } while (acceptSymbol(","));
        return list;
    }

    /**
     * Joins form a chain in which each join hangs off the previous right side: a JOIN b JOIN c
     * gives a→b and b→c, and the head a is returned.
     */
    private ColumnRef parseJoinedSource() throws Exception {
        ColumnRef first = parseSource();
        ColumnRef last = first;
        while (true) {
            JoinKind kind;
            if (acceptWord("JOIN")) {
                kind = JoinKind.INNER;
            } else if (acceptWord("INNER")) {
                expectWord("JOIN");
                kind = JoinKind.INNER;
            } else if (isWord("LEFT") || isWord("RIGHT") || isWord("FULL")) {
                // The word itself picks the JoinKind constant through valueOf, and OUTER is
                // optional.
                kind = JoinKind.valueOf(next().text.toUpperCase());
                acceptWord("OUTER");
                expectWord("JOIN");
            } else if (isWord("CROSS") && peekAt(1).kind == IDENT && peekAt(1).text.equalsIgnoreCase("APPLY")) {
                index += 2;
                kind = JoinKind.APPLY;
            } else if (acceptWord("CROSS")) {
                expectWord("JOIN");
                kind = JoinKind.CROSS;
            } else {
                break;
            }
            ColumnRef right = parseSource();
            Condition on = null;
            // The right side of APPLY must be a table function, whose call is passed through
            // toCondition to become the join condition. CROSS JOIN has no ON, and every other kind
            // requires one.
            if (kind == JoinKind.APPLY) {
                if (!right.isTableFunction()) {
                    throw error();
                }
                on = toCondition(right.getTableFunction());
            } else if (kind != JoinKind.CROSS) {
                expectWord("ON");
                on = toCondition(parseOr());
            }
            last.setJoinRef(new JoinRef(kind, right, on));
            last = right;
        }
        return first;
    }

    private ColumnRef parseSource() throws Exception {
        ColumnRef ref;
        // After '(', SELECT or another '(' means a subquery; otherwise the parentheses hold a
        // nested join group.
        if (acceptSymbol("(")) {
            if (isWord("SELECT") || isSymbol("(")) {
                QueryExpression query = parseQuery();
                expectSymbol(")");
                ref = ColumnRef.forQuery(query).build();
            } else {
                ColumnRef join = parseJoinedSource();
                expectSymbol(")");
                ref = ColumnRef.forAlias(null).nested(join).build();
            }
        } else if (peek().kind == IDENT && peekAt(1).kind == SYMBOL && peekAt(1).text.equals("(")) {
            ref = ColumnRef.forAlias(null).tableFunction(parseFunction(next().text)).build();
        } else {
            // A dotted name has at most three parts, read from the right as table, schema and
            // catalog: db.dbo.t gives catalog db, schema dbo and table t. Four parts are an error.
            List<String> parts = new ArrayList<String>();
            parts.add(identifier());
            while (acceptSymbol(".")) {
                parts.add(identifier());
            }
            if (parts.size() > 3) {
                throw error();
            }
            String table = parts.get(parts.size() - 1);
            String schema = parts.size() > 1 ? parts.get(parts.size() - 2) : null;
            String catalog = parts.size() > 2 ? parts.get(0) : null;
            ref = ColumnRef.forTable(catalog, schema, table).build();
        }
        // A bare alias is not taken when it is PIVOT or UNPIVOT followed by '(', so the pivot
        // clause is not swallowed as a correlation name.
        if (acceptWord("AS")) {
            ref.setCorrelationName(identifier());
        } else if (isIdentifier(peek()) && !isPivot()) {
            ref.setCorrelationName(identifier());
        }
        ref.setQualified(true);
        // A pivot is only recognised after the alias, and parsePivot replaces the source
        // reference.
        return isPivot() ? parsePivot(ref) : ref;
    }

    /**
     * Requiring '(' after the word lets a table still be aliased pivot, as in FROM t pivot.
     */
    private boolean isPivot() {
        return (isWord("PIVOT") || isWord("UNPIVOT")) && peekAt(1).kind == SYMBOL && peekAt(1).text.equals("(");
    }

    /**
     * source PIVOT (aggregate FOR column IN ([value], ...)) [AS] alias, or source UNPIVOT (value FOR column IN
     * (column, ...)) [AS] alias: the source with the pivot, under the alias.
     */
    private ColumnRef parsePivot(ColumnRef source) throws Exception {
        // The pivot word is consumed here; isPivot() has already checked that '(' follows it.
        PivotType type = next().text.equalsIgnoreCase("PIVOT") ? PivotType.PIVOT : PivotType.UNPIVOT;
        expectSymbol("(");
        ExprClause value;
        if (type == PivotType.PIVOT) {
            // The aggregate is read with parsePrimary, so it must be a single call or another
            // clause node, not an operator expression.
            ExprValue aggregate = parsePrimary();
            if (!(aggregate instanceof ExprClause)) {
                throw error();
            }
            // SelectPlanner checks that it is an aggregate
            value = (ExprClause) aggregate;
            // the aggregated value is a column of the grouped query the pivot becomes
            value.setAlias("_@@@PIVOT_VALUE@@@_");
        } else {
            // For UNPIVOT, the value is the name of the column that receives the unpivoted values.
            value = new ColumnClause(identifier());
        }
        expectWord("FOR");
        ColumnClause column = new ColumnClause(identifier());
        expectWord("IN");
        expectSymbol("(");
        List<ExprValue> values = new ArrayList<ExprValue>();
        do {
            // IN values must be names, so numeric pivot values have to be quoted, as in [2020].
            values.add(new ColumnClause(identifier()));
        } while (acceptSymbol(","));
        expectSymbol(")");
        // The first parenthesis closes the IN list, and the second closes the pivot clause.
        expectSymbol(")");
        acceptWord("AS");
        String alias = identifier();
        // A new reference is built from the source's subquery or its table parts under the pivot
        // alias; the source's correlation name is not carried over.
        ColumnRef pivot = (source.isSubquery() ? ColumnRef.forQuery(source.getSubquery())
                : ColumnRef.forTable(source.getCatalog(), source.getSchema(), source.getTable()))
                .alias(alias).pivot(new PivotSpec(type, value, column, values.toArray(new ExprValue[0]))).build();
        pivot.setQualified(true);
        return pivot;
    }

    // ---- expressions

    private Condition toCondition(ExprValue value) throws Exception {
        // A value used as a condition that is not a Condition is compared with true, so WHERE flag
        // becomes flag = true.
        if (value instanceof Condition) {
            return (Condition) value;
        }
        return new ComparisonCondition(value, ComparisonOperator.EQUAL, new ValueLiteral(DataType.BOOLEAN, "true"));
    }

    /**
     * parseOr calls parseAnd for its operands, so AND binds tighter: a OR b AND c gives Or(a,
     * And(b, c)), and each chain associates to the left.
     */
    private ExprValue parseOr() throws Exception {
        ExprValue left = parseAnd();
        while (acceptWord("OR")) {
            left = new AndOrCondition(left, LogicalOperator.Or, parseAnd());
        }
        return left;
    }

    private ExprValue parseAnd() throws Exception {
        ExprValue left = parseNot();
        while (acceptWord("AND")) {
            left = new AndOrCondition(left, LogicalOperator.And, parseNot());
        }
        return left;
    }

    /**
     * NOT is only seen at the start of a predicate and may repeat, so NOT NOT x gives Not(Not(x));
     * NOT IN, NOT LIKE and NOT BETWEEN are handled in parsePredicate.
     */
    private ExprValue parseNot() throws Exception {
        if (acceptWord("NOT")) {
            return new NotCondition(parseNot());
        }
        return parsePredicate();
    }

    private ExprValue parsePredicate() throws Exception {
        if (acceptWord("EXISTS")) {
            expectSymbol("(");
            QueryExpression query = parseQuery();
            expectSymbol(")");
            return new ExistsCondition(query);
        }
        ExprValue left = parseAdditive();
        Token t = peek();
        // Any symbol after the left operand ends the predicate unless it is a comparison operator.
        // IS, IN, LIKE and BETWEEN are only tried when no symbol follows, and a second comparison
        // such as a = b = c is left for the caller.
        if (t.kind == SYMBOL) {
            ComparisonOperator op = null;
            switch (t.text) {
                case "=": op = ComparisonOperator.EQUAL; break;
                case "<>": op = ComparisonOperator.NOT_EQUAL; break;
                case "<": op = ComparisonOperator.SMALLER; break;
                case "<=": op = ComparisonOperator.SMALLER_EQUAL; break;
                case ">": op = ComparisonOperator.BIGGER; break;
                case ">=": op = ComparisonOperator.BIGGER_EQUAL; break;
                default: break;
            }
            if (op != null) {
                index++;
                // A date-range literal on the right is tried first; otherwise the right side is
                // one additive expression.
                Condition range = parseDateRange(left, op);
                return range != null ? range : new ComparisonCondition(left, op, parseAdditive());
            }
            return left;
        }
        // IS NOT DISTINCT FROM maps to NOT_DISTINCT_FROM and IS DISTINCT FROM to DISTINCT_FROM;
        // otherwise only IS [NOT] NULL is accepted.
        if (acceptWord("IS")) {
            boolean not = acceptWord("NOT");
            if (acceptWord("DISTINCT")) {
                expectWord("FROM");
                return new ComparisonCondition(left, not ? ComparisonOperator.NOT_DISTINCT_FROM
                        : ComparisonOperator.DISTINCT_FROM, parseAdditive());
            }
            expectWord("NULL");
            return new ComparisonCondition(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS,
                    new ValueLiteral(TypedValue.nullValue()));
        }
        boolean not = false;
        // NOT is consumed here only when IN, LIKE or BETWEEN follows, so a NOT in any other place
        // is never taken.
        if (isWord("NOT") && peekAt(1).kind == IDENT && (peekAt(1).text.equalsIgnoreCase("IN")
                || peekAt(1).text.equalsIgnoreCase("LIKE") || peekAt(1).text.equalsIgnoreCase("BETWEEN"))) {
            index++;
            not = true;
        }
        if (acceptWord("IN")) {
            expectSymbol("(");
            ExprValue right;
            // Only a leading SELECT makes a subquery, which gives an InCondition; otherwise the
            // list of additive values becomes an ArrayExpr compared with IN or NOT_IN.
            if (isWord("SELECT")) {
                SubqueryRef query = new SubqueryRef(parseQuery());
                expectSymbol(")");
                return new InCondition(left, not, query);
            } else {
                List<ExprValue> values = new ArrayList<ExprValue>();
                do {
                    values.add(parseAdditive());
                } while (acceptSymbol(","));
                right = new ArrayExpr(values.toArray(new ExprValue[0]));
            }
            expectSymbol(")");
            return new ComparisonCondition(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, right);
        }
        if (acceptWord("LIKE")) {
            return new ComparisonCondition(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE,
                    parseAdditive());
        }
        // BETWEEN expands to two comparisons sharing the left node: x BETWEEN 1 AND 5 gives x >= 1
        // AND x <= 5. The bounds are additive, so the AND here is consumed by expectWord and never
        // reaches parseAnd. NOT wraps the whole range.
        if (acceptWord("BETWEEN")) {
            ExprValue low = parseAdditive();
            expectWord("AND");
            ExprValue high = parseAdditive();
            Condition range = new AndOrCondition(new ComparisonCondition(left, ComparisonOperator.BIGGER_EQUAL, low),
                    LogicalOperator.And, new ComparisonCondition(left, ComparisonOperator.SMALLER_EQUAL, high));
            return not ? new NotCondition(range) : range;
        }
        if (not) {
            throw error();
        }
        return left;
    }

    /**
     * A date literal that stands for a range (TOMORROW, LAST_N_YEARS:n; see DateRange) compared with a value: the
     * comparisons with the range's start and end, or null when no such literal follows.
     */
    private Condition parseDateRange(ExprValue left, ComparisonOperator op) {
        Token t = peek();
        // Function calls and qualified names are left for the normal path, as is any token that is
        // not a plain IDENT.
        if (t.kind != IDENT || (peekAt(1).kind == SYMBOL && (peekAt(1).text.equals("(") || peekAt(1).text.equals(".")))) {
            return null;
        }
        int n = 0;
        // LAST_N_YEARS needs :n with one to nine digits, so n fits in an int; the colon and the
        // number are consumed with the name. TOMORROW keeps n at 0.
        if (t.text.equalsIgnoreCase("LAST_N_YEARS") && peekAt(1).kind == SYMBOL && peekAt(1).text.equals(":")
                && peekAt(2).kind == NUMBER && peekAt(2).text.matches("[0-9]{1,9}")) {
            n = Integer.parseInt(peekAt(2).text);
            index += 2;
        } else if (!t.text.equalsIgnoreCase("TOMORROW")) {
            return null;
        }
        index++;
        ExprValue start = new DateRangeBound(t.text, n, false);
        ExprValue end = new DateRangeBound(t.text, n, true);
        // The range is half-open, [start, end): = gives start <= x < end, <> gives x < start or x
        // >= end, < gives x < start, <= gives x < end, > gives x >= end, and the default, reached
        // by >=, gives x >= start.
        switch (op) {
            case EQUAL:
                return new AndOrCondition(new ComparisonCondition(left, ComparisonOperator.BIGGER_EQUAL, start),
                        LogicalOperator.And, new ComparisonCondition(left, ComparisonOperator.SMALLER, end));
            case NOT_EQUAL:
                return new AndOrCondition(new ComparisonCondition(left, ComparisonOperator.SMALLER, start),
                        LogicalOperator.Or, new ComparisonCondition(left, ComparisonOperator.BIGGER_EQUAL, end));
            case SMALLER:
                return new ComparisonCondition(left, ComparisonOperator.SMALLER, start);
            case SMALLER_EQUAL:
                return new ComparisonCondition(left, ComparisonOperator.SMALLER, end);
            case BIGGER:
                return new ComparisonCondition(left, ComparisonOperator.BIGGER_EQUAL, end);
            default:
                return new ComparisonCondition(left, ComparisonOperator.BIGGER_EQUAL, start);
        }
    }

    /**
     * +, - and || share one level and associate to the left: a - b || c gives (a - b) || c.
     * Operands come from the tighter multiplicative level.
     */
    private ExprValue parseAdditive() throws Exception {
        ExprValue left = parseMultiplicative();
        while (isSymbol("+") || isSymbol("-") || isSymbol("||")) {
            String op = next().text;
            left = new ExprSpec(op, left, parseMultiplicative());
        }
        return left;
    }

    private ExprValue parseMultiplicative() throws Exception {
        ExprValue left = parseUnary();
        while (isSymbol("*") || isSymbol("/") || isSymbol("%")) {
            String op = next().text;
            left = new ExprSpec(op, left, parseUnary());
        }
        return left;
    }

    private ExprValue parseUnary() throws Exception {
        // A minus before a number is folded into the literal, so -5 is NUMBER "-5"; before
        // anything else it becomes 0 minus the operand, as in -x giving 0 - x. A unary plus is
        // dropped.
        if (acceptSymbol("-")) {
            if (peek().kind == NUMBER) {
                return new ValueLiteral(DataType.NUMBER, "-" + next().text);
            }
            return new ExprSpec("-", new ValueLiteral(DataType.NUMBER, "0"), parseUnary());
        }
        if (acceptSymbol("+")) {
            return parseUnary();
        }
        return parsePrimary();
    }

    private ExprValue parsePrimary() throws Exception {
        Token t = peek();
        switch (t.kind) {
            case NUMBER:
                index++;
                return new ValueLiteral(DataType.NUMBER, t.text);
            case STRING:
                index++;
                return new ValueLiteral(DataType.STRING, t.text);
            // Every occurrence of a parameter adds a new ParameterRef to the statement, in the
            // order parsed.
            case PARAM: {
                index++;
                ParameterRef p = new ParameterRef(t.text);
                statement.getParameters().add(p);
                return p;
            }
            // A parenthesized SELECT becomes a scalar subquery, and other parentheses group an
            // expression; any other symbol is an error.
            case SYMBOL:
                if (acceptSymbol("(")) {
                    ExprValue value;
                    if (isWord("SELECT")) {
                        value = new SubqueryRef(parseQuery());
                    } else {
                        value = parseOr();
                    }
                    expectSymbol(")");
                    return value;
                }
                throw error();
            default:
                break;
        }
        if (acceptWord("NULL")) {
            return new ValueLiteral(TypedValue.nullValue());
        }
        if (isWord("TRUE") || isWord("FALSE")) {
            return new ValueLiteral(DataType.BOOLEAN, next().text.toLowerCase());
        }
        // CASE followed by a parenthesized group containing a comma is a function call, left to
        // the branch below; otherwise it is the keyword form. CASE(c, v) is a call, while CASE (x)
        // WHEN is the keyword form.
        if (isWord("CASE") && !(peekAt(1).kind == SYMBOL && peekAt(1).text.equals("(") && holdsList(1))) {
            // CASE [value] WHEN a THEN b ... [ELSE c] END is CASE(when1, then1, ..., [else])
            index++;
            // In the simple form each WHEN value becomes a comparison with the operand: CASE x
            // WHEN 1 THEN 'a' ELSE 'b' END gives CASE(x = 1, 'a', 'b'). The operand is additive so
            // it stops before WHEN.
            ExprValue value = isWord("WHEN") ? null : parseAdditive();
            ExprList<ExprValue> args = new ExprList<ExprValue>();
            do {
                expectWord("WHEN");
                ExprValue when = value == null ? parseOr() : parseAdditive();
                args.add(value == null ? when : new ComparisonCondition(value, ComparisonOperator.EQUAL, when));
                expectWord("THEN");
                args.add(parseOr());
            } while (isWord("WHEN"));
            if (acceptWord("ELSE")) {
                args.add(parseOr());
            }
            expectWord("END");
            return new FunctionCall("CASE", args);
        }
        // Any IDENT followed by '(' is a call, reserved or not, so LEFT(name, 3) parses as a
        // function.
        if (t.kind == IDENT && peekAt(1).kind == SYMBOL && peekAt(1).text.equals("(")) {
            index++;
            return parseFunction(t.text);
        }
        if ((isWord("TIMESTAMP") || isWord("DATE") || isWord("TIME")) && peekAt(1).kind == STRING) {
            // Arguments are evaluated left to right, so the first next() yields the type word and
            // the second the string token.
            return parseDateLiteral(next().text.toUpperCase(), next());
        }
        if (!isIdentifier(t)) {
            throw error();
        }
        // Dotted parts are collected while a dot is followed by a name. The last part is the
        // column and the ones before it are table, schema and catalog: a.b.c.d gives catalog a,
        // schema b, table c and column d, with the table name as the reference's alias.
        List<String> parts = new ArrayList<String>();
        parts.add(next().text);
        while (isSymbol(".") && isIdentifier(peekAt(1))) {
            index++;
            parts.add(next().text);
        }
        String name = parts.get(parts.size() - 1);
        if (parts.size() == 1) {
            return new ColumnClause(name);
        }
        String table = parts.get(parts.size() - 2);
        String schema = parts.size() > 2 ? parts.get(parts.size() - 3) : null;
        String catalog = parts.size() > 3 ? parts.get(parts.size() - 4) : null;
        return new ColumnClause(ColumnRef.forTable(catalog, schema, table).alias(table).build(), name);
    }

    /**
     * A typed literal: TIMESTAMP 'yyyy-MM-dd HH:mm:ss', DATE 'yyyy-MM-dd' or TIME 'HH:mm:ss'.
     */
    private ValueLiteral parseDateLiteral(String type, Token text) throws Exception {
        // TIME is parsed by TimeValue, while DATE and TIMESTAMP share ParsedTime with the kind
        // set. A JsonException from parsing becomes a syntax error at the string token, and other
        // exceptions pass through.
        try {
            if (type.equals("TIME")) {
                return new ValueLiteral(new TypedValue(Types.TIME, TimeValue.parse(text.text), null));
            }
            ParsedTime time = ParsedTime.parse(text.text);
            time.setKind(type.equals("DATE") ? ParsedTime.KIND_DATE : ParsedTime.KIND_TIMESTAMP);
            return new ValueLiteral(new TypedValue(type.equals("DATE") ? Types.DATE : Types.TIMESTAMP, time, null));
        } catch (JsonException e) {
            throw errorAt(text.pos);
        }
    }

    /**
     * The caller has already consumed the name, and the '(' is still pending.
     */
    private FunctionCall parseFunction(String name) throws Exception {
        expectSymbol("(");
        ExprList<ExprValue> args = new ExprList<ExprValue>();
        if (!isSymbol(")")) {
            // f(*) takes a single AllColumns argument, as in COUNT(*).
            if (acceptSymbol("*")) {
                args.add(new AllColumns(null));
            } else {
                boolean distinct = acceptWord("DISTINCT");
                do {
                    args.add(parseOr());
                } while (acceptSymbol(","));
                // DISTINCT wraps all arguments in one DISTINCT call: COUNT(DISTINCT a, b) gives
                // COUNT(DISTINCT(a, b)).
                if (distinct) {
                    ExprList<ExprValue> inner = args;
                    args = new ExprList<ExprValue>();
                    args.add(new FunctionCall("DISTINCT", inner));
                }
            }
        }
        expectSymbol(")");
        FunctionCall call = new FunctionCall(name, args);
        // OVER () with nothing inside gives empty partition and order lists and a null frame.
        if (acceptWord("OVER")) {
            expectSymbol("(");
            ExprList<ExprValue> partition = new ExprList<ExprValue>();
            ExprList<OrderItem> order = new ExprList<OrderItem>();
            if (acceptWord("PARTITION")) {
                expectWord("BY");
                do {
                    partition.add(parseAdditive());
                } while (acceptSymbol(","));
            }
            if (acceptWord("ORDER")) {
                expectWord("BY");
                order = parseOrderList();
            }
            String frame = null;
            // The ROWS or RANGE frame is not parsed. Its tokens are skipped up to the closing
            // parenthesis, and the raw text between them is kept, for example ROWS BETWEEN 1
            // PRECEDING AND CURRENT ROW.
            if (isWord("ROWS") || isWord("RANGE")) {
                int start = peek().pos;
                while (!isSymbol(")") && peek().kind != END) {
                    index++;
                }
                frame = sql.substring(start, peek().pos).trim();
            }
            expectSymbol(")");
            call.setWindow(new WindowSpec(partition, order, frame));
        }
        return call;
    }

    // ---- clause tags

    static void tagClauses(SelectBlock block) {
        ExprList<ExprClause> items = block.getSelectItems();
        for (int i = 0; i < items.size(); i++) {
            tag(items.get(i), ClauseKind.SelectListItem, i);
        }
        tag(block.getCondition(), ClauseKind.Where, -1);
        if (block.getGroupBy() != null) {
            for (ExprValue v : block.getGroupBy()) {
                tag(v, ClauseKind.Grouping, -1);
            }
        }
        tag(block.getHaving(), ClauseKind.Having, -1);
        if (block.getOrderList() != null) {
            for (OrderItem o : block.getOrderList()) {
                tag(o.getExpr(), ClauseKind.OrderBy, -1);
            }
        }
    }

    /**
     * Tags the node and then all of its operands recursively, overwriting earlier tags. A node
     * reachable twice, like the shared left side of an expanded BETWEEN, gets the same tag both
     * times.
     */
    static void tag(ExprValue value, ClauseKind kind, int position) {
        if (value == null) {
            return;
        }
        value.clause = kind;
        value.position = position;
        for (ExprValue v : value.getOperands()) {
            tag(v, kind, position);
        }
    }
}
