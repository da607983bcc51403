/*
 * Turns SQL text into result rows held in memory. executeQuery tokenizes the text, sends EXPLAIN
 * to a second engine whose table source is the plan, and otherwise parses the statement and hands
 * it to execute, which binds parameters and runs the optimizer first. Each SELECT block becomes a
 * BlockRun. Its constructor resolves the sources, prepares correlated subqueries and fetches the
 * rows of every source in one batch of queries. Its run method then joins those rows and passes
 * them to evaluate, which filters, groups, sorts, projects and limits. The fields cancelled,
 * grouped, contradiction and schemaRows are reset or overwritten by each statement, so they
 * describe the most recent one.
 */
package DrariLio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Runs a SELECT statement: parses it, resolves it (SelectResolver), plans the query of each source (SelectPlanner),
 * reads the sources through the TableSource (a subquery, pivot or table function source through the engine), and
 * computes on the rows what the sources did not: the joins (JoinExecutor), the WHERE condition, GROUP BY with its
 * aggregates and HAVING, the window functions (WindowEvaluator), the select list with its subqueries, DISTINCT,
 * ORDER BY and LIMIT/OFFSET.
 */
class SqlEngine {

    private final SchemaProvider provider;
    /**
     * Every source query is sent here. The private constructor lets an engine be built over a
     * different source: the plan for EXPLAIN, or a source that returns no rows when the criteria
     * can never hold.
     */
    private final TableSource tableSource;
    private final QueryMetrics metrics = new QueryMetrics();
    /**
     * Schema rows from the last fetch, as the ResultIterator reports them; they are stored with
     * the result of the last statement and are null until a fetch has completed.
     */
    private List<RequestParam> schemaRows;
    /**
     * Starts as an empty result with no columns, so getLastStatement has a value before the first
     * query has run.
     */
    private StatementState lastStatement = new StatementState(new ColumnMeta[0], new ArrayList<Object[]>(), null);
    /**
     * Volatile so that cancel, if it is called from another thread, is seen by the loop in fetch
     * and by checkCancelled.
     */
    private volatile boolean cancelled;
    // whether the last statement grouped its rows (an aggregate or GROUP BY)
    private boolean grouped;
    // why the last statement's criteria can never hold, or null
    private String contradiction;

    /**
     * The table source comes from the provider; the private constructor below takes any source,
     * which is how the EXPLAIN and empty-result engines are made.
     */
    public SqlEngine(SchemaProvider provider) {
        this(provider, provider.openTableSource());
    }

    private SqlEngine(SchemaProvider provider, TableSource tableSource) {
        this.provider = provider;
        this.tableSource = tableSource;
    }

    /**
     * Runs a SELECT, or EXPLAIN of one; other statements are not supported.
     */
    public ListResultSet executeQuery(String sql, QueryParameters parameters) throws Exception {
        // A new statement clears any earlier cancel and the grouped flag; contradiction is cleared
        // later, in execute.
        cancelled = false;
        grouped = false;
        Tokenizer tokens = new Tokenizer(sql);
        // EXPLAIN runs its query on a second engine whose source queries go to the ExplainPlan.
        // The result is built from the plan, together with any contradiction that engine found;
        // lastStatement is not updated on this path.
        if (tokens.peek().matches("EXPLAIN")) {
            ExplainPlan plan = new ExplainPlan(new StatementWithContext(new ExplainStatement(tokens, provider), tokens), tableSource);
            SqlEngine explaining = new SqlEngine(provider, plan);
            explaining.execute(plan.getStatement().getQuery(), parameters);
            return plan.toResult(explaining.contradiction);
        }
        // Statements that start with neither SELECT nor an opening parenthesis are handed to
        // UnsupportedStatement with their text, unparsed.
        if (!tokens.peek().matches("SELECT") && !tokens.peek().matches("(")) {
            new UnsupportedStatement().run(new SqlStatement(sql, null, ParseState.UNPARSED));
        }
        ListResultSet result = execute(SqlStatement.parse(sql), parameters);
        // Only a SELECT run through executeQuery records its columns, its rows and the schema rows
        // of its fetch; calling execute directly leaves lastStatement as it was.
        lastStatement = new StatementState(result.getColumns(), result.getRows(), schemaRows);
        return result;
    }

    /**
     * Runs a SELECT after the rewrites and optimizer steps (JoinVisitor.optimize): when its criteria can never hold,
     * on a table source that gives no rows, so that no request is sent.
     */
    public ListResultSet execute(SqlStatement statement, QueryParameters parameters) throws Exception {
        // Parameters are bound first, so the optimizer and its contradiction check work on the
        // bound statement.
        StatementRewriter.bindParameters(statement, parameters, provider.getQualifierContext());
        contradiction = null;
        // The optimizer returns problems instead of throwing them. Any problem that is not a
        // Contradiction is thrown at once. A contradiction counts only when it was found on the
        // statement's own body, not on a nested query, and the last such message is the one kept.
        for (Exception e : JoinVisitor.optimize(statement, provider)) {
            if (!(e instanceof ContradictionChecker.Contradiction)) {
                throw e;
            }
            contradiction = ((ContradictionChecker.Contradiction) e).getNode() == statement.getBody() ? e.getMessage() : contradiction;
        }
        // The same statement still runs, on an engine whose table source returns an empty list for
        // every query. Columns and types are therefore resolved as usual, while no source yields
        // rows.
        if (contradiction != null) {
            return new SqlEngine(provider, (query, values) -> new ArrayList<Map<String, String>>()).run(statement, parameters);
        }
        return run(statement, parameters);
    }

    private ListResultSet run(SqlStatement statement, QueryParameters parameters) throws Exception {
        // Only a single SELECT block runs; any other body, such as a set operation, is rejected as
        // UNION.
        if (!(statement.getBody() instanceof SelectBlock)) {
            throw unsupported("UNION");
        }
        SelectBlock block = (SelectBlock) statement.getBody();
        // the select list may have been changed since the statement was parsed (CrossApplyFunctionQuery)
        SqlParser.tagClauses(block);
        // every table the statement reads, in joins and subqueries too, must exist
        ExprList<ColumnRef> tables = new ExprList<ColumnRef>();
        // BASE_TABLES collects the data source's tables at every depth of the statement, so an
        // unknown table fails before any source is planned or read.
        block.accept(new TableRefCollector(tables, BASE_TABLES));
        for (ColumnRef table : tables) {
            if (provider.getTable(table.getCatalog(), table.getSchema(), table.getTable()) == null) {
                SelectResolver.throwUnknownTable(table.getTable(), null);
            }
        }
        // The top-level block is resolved and its sources are read in resolve; run(null) then
        // evaluates it with no enclosing row.
        SelectStatement select = new SelectStatement(statement, new StatementContext(provider, tableSource), parameters,
                new PlanOptions(true, true));
        return resolve(select, block).run(null);
    }

    /**
     * The rows of a subquery for a row of the enclosing query: the columns of that row it reads are set first.
     */
    ListResultSet runSubquery(SubqueryExpr node, EvalContext context) throws Exception {
        // An uncorrelated subquery keeps its result on the node after the first run and reuses it
        // for every later row.
        if (node.result != null) {
            return node.result;
        }
        // A node is prepared at most once. With a null scope prepareSubquery binds no outer
        // columns, so a subquery first met here runs as uncorrelated and is cached below.
        if (node.prepared == null) {
            prepareSubquery(node, null);
        }
        // Each binding points its outer column at the current enclosing row before the block runs,
        // so one prepared block yields a result for each outer row.
        for (AliasedColumn binding : node.bindings) {
            binding.setOverride(context);
        }
        ListResultSet result = ((BlockRun) node.prepared).run(context);
        // Caching relies on the bindings being empty: a subquery that reads no enclosing column
        // gives the same rows for every outer row.
        if (node.bindings.isEmpty()) {
            node.result = result;
        }
        return result;
    }

    /**
     * Resolves a subquery and reads its sources. A column it names by a source of the enclosing block (scope) is
     * read from the enclosing row through an AliasedColumn, which the enclosing block's query is made to fetch.
     */
    private void prepareSubquery(SubqueryExpr node, BlockRun scope) throws Exception {
        if (!(node.getQuery() instanceof SelectBlock)) {
            throw unsupported("UNION");
        }
        SelectBlock block = (SelectBlock) node.getQuery();
        // A subquery without FROM reads the dummy table, which BlockRun gives a single row of
        // nulls.
        if (block.getFromAlias() == null) {
            block.setFromAlias(ColumnRef.forTable(null, null, Strings.DUMMY_TABLE).build());
        }
        // The subquery shares the enclosing statement, context, parameters and options, but gets
        // its own SelectStatement and its own planner.
        SelectStatement outer = node.statement;
        SelectStatement select = new SelectStatement(outer.getStatement(), outer.getContext(), outer.getParameters(),
                outer.getOptions());
        select.setEngine(this);
        SelectPlanner planner = new SelectPlanner(select);
        planner.freeze();
        ResolverContext context = new ResolverContext(planner);
        // Date range bounds in the WHERE condition are bound before resolving, as in resolve.
        DateRangeBound.bindAll(block.getCondition(), provider);
        new SelectResolver(select, tableSource, block, null).resolve(context);
        // The subquery's own sources; a column use whose reference is one of them is local and is
        // never bound to the outer row.
        List<ColumnRef> inner = context.getSources();
        node.bindings = new ArrayList<AliasedColumn>();
        for (ExprNode root : roots(planner)) {
            for (ColumnExpr use : uses(root, new ArrayList<ColumnExpr>())) {
                ColumnRef ref = use.getColumnRef();
                // A use becomes an outer binding only when there is an enclosing block, the use is
                // not a function, it has a source reference, that reference is not one of the
                // subquery's sources, and its name matches a source of the enclosing block. For
                // example, o.id inside a subquery over t, where o is an enclosing source, gives
                // o's position; t.id gives -1 and is skipped.
                int i = scope == null || use.isFunction() || ref == null || inner.contains(ref) ? -1 : scope.indexOf(ref.getName());
                if (i < 0) {
                    continue;
                }
                ColumnMeta meta = null;
                // The first column of that source whose name matches the use is taken; later
                // columns with the same name are ignored.
                for (ColumnMeta c : scope.columns[i]) {
                    meta = meta == null && StringUtil.matches(c.getName(), use.getColumnName()) ? c : meta;
                }
                // A qualifier that names an enclosing source, paired with a column that source
                // lacks, fails with the same unrecognized-column error as checkResolved.
                if (meta == null) {
                    throw ErrorFactory.create(new ErrorInfo(393217, "Column or function '" + use.describe() + "' is not recognized"));
                }
                // The binding reads the combined row of the enclosing block at the source's offset
                // plus the column's index; for example, index 2 of a source starting at 5 is read
                // at 7.
                AliasedColumn binding = new AliasedColumn(use, scope.sources.get(i));
                binding.resolve(scope.offsets[i] + meta.getIndex(), meta);
                node.bindings.add(binding);
                // Recording the name makes the enclosing block's source query fetch this column
                // even when the outer select list does not name it.
                scope.needed.get(i).add(meta.getName());
            }
        }
        // The prepared BlockRun has already read its own sources, so each later run only joins and
        // evaluates.
        node.prepared = new BlockRun(select, block, planner, inner);
    }

    /**
     * The roots of a planned block: the select items, WHERE and join conditions, HAVING and ORDER BY.
     */
    private static List<ExprNode> roots(SelectPlanner planner) throws Exception {
        List<ExprNode> nodes = new ArrayList<ExprNode>(planner.buildNodeTree());
        // the roots of HAVING and ORDER BY; the leaves listed after them may since have been expanded (*)
        nodes.addAll(planner.getHavingNodes().subList(0, Math.min(1, planner.getHavingNodes().size())));
        nodes.addAll(planner.getOrderByNodes().subList(0, Math.min(1, planner.getOrderByNodes().size())));
        return nodes;
    }

    /**
     * The column uses of a tree; an AliasedColumn is one, whatever it wraps.
     */
    private static List<ColumnExpr> uses(ExprNode node, List<ColumnExpr> uses) {
        // A ColumnExpr is collected before its children are searched; BlockRun finds subqueries
        // among these uses by checking for SubqueryExpr.
        if (node instanceof ColumnExpr) {
            uses.add((ColumnExpr) node);
        }
        // An AliasedColumn is not descended into, so the column it wraps is not counted a second
        // time; all other nodes are searched depth first into the one shared list.
        if (!(node instanceof AliasedColumn) && node.getChildren() != null) {
            for (Object child : node.getChildren()) {
                uses((ExprNode) child, uses);
            }
        }
        return uses;
    }

    // the tables of the data source a query reads
    private static final TableFilter BASE_TABLES = new TableFilter() {
        @Override
        public boolean accepts(ColumnRef tableRef, TableRefKind kind) {
            // Only named simple tables other than the dummy table are accepted, so other kinds of
            // reference and a SELECT without FROM are not checked for existence. shouldDescend
            // keeps nested queries in the search.
            return kind == TableRefKind.SimpleTable && tableRef.getTable() != null && !Strings.isDummyTable(tableRef.getTable());
        }

        @Override
        public ColumnRef convert(ColumnRef tableRef, TableRefKind kind) {
            return tableRef;
        }

        @Override
        public boolean shouldDescend(ColumnRef tableRef, TableRefKind kind) {
            return true;
        }
    };

    /**
     * Resolves a block (SelectResolver into a SelectPlanner) and reads its sources.
     */
    private BlockRun resolve(SelectStatement select, SelectBlock block) throws Exception {
        select.setEngine(this);
        DateRangeBound.bindAll(block.getCondition(), provider);
        // A block without FROM gets a qualified dummy source, so BlockRun has a first source whose
        // single row of nulls carries the select list.
        if (block.getFromAlias() == null) {
            ColumnRef dummy = ColumnRef.forTable(null, null, Strings.DUMMY_TABLE).build();
            dummy.setQualified(true);
            block.setFromAlias(dummy);
        }
        SelectPlanner planner = new SelectPlanner(select);
        ResolverContext context = new ResolverContext(planner);
        new SelectResolver(select, tableSource, block, null).resolve(context);
        return new BlockRun(select, block, planner, context.getSources());
    }

    /**
     * The query of a subquery in FROM, run on its own.
     */
    private ListResultSet runQuery(QueryExpression body, QueryParameters parameters) throws Exception {
        if (!(body instanceof SelectBlock)) {
            throw unsupported("UNION");
        }
        // A FROM subquery gets its own statement context but the same parameters. It runs to
        // completion, and BlockRun later copies its rows into the outer block's source rows.
        SelectStatement select = new SelectStatement(body.getStatement(), new StatementContext(provider, tableSource),
                parameters, new PlanOptions(true, true));
        return resolve(select, (SelectBlock) body).run(null);
    }

    /**
     * A block whose sources are planned and read: it can be evaluated once, or once for each row of an enclosing
     * query it is correlated with.
     */
    private class BlockRun {
        private final SelectStatement select;
        private final SelectBlock block;
        private final SelectPlanner planner;
        private final List<ColumnRef> sources;
        /**
         * Column descriptions for each source, in source order; a table function's are filled only
         * after the sources before it are resolved.
         */
        private final ColumnMeta[][] columns;
        /**
         * Where each source's columns start in the combined row; for example, sources of 3 and 4
         * columns start at 0 and 3, giving a width of 7.
         */
        private final int[] offsets;
        /**
         * Rows for each source. Each row is a full-width array in which only that source's slice
         * is filled, so the join can merge slices by position.
         */
        private final List<List<TypedValue[]>> rows = new ArrayList<List<TypedValue[]>>();
        // the columns of each source the subqueries of the block read
        private final List<Set<String>> needed = new ArrayList<Set<String>>();
        /**
         * The sum of the column counts of the sources resolved so far.
         */
        private int width;

        BlockRun(SelectStatement select, SelectBlock block, SelectPlanner planner, List<ColumnRef> sources)
                throws Exception {
            this.select = select;
            this.block = block;
            this.planner = planner;
            this.sources = sources;
            this.columns = new ColumnMeta[sources.size()][];
            this.offsets = new int[sources.size()];
            QueryParameters parameters = select.getParameters();
            List<ListResultSet> derived = new ArrayList<ListResultSet>();
            // First pass: pivot and FROM-subquery sources run now so that their columns are known,
            // base tables take the table's columns, and table functions wait.
            for (int i = 0; i < sources.size(); i++) {
                ColumnRef source = sources.get(i);
                ListResultSet result = null;
                // Pivot is tested before subquery because a pivoted source can also be a subquery;
                // runPivot reads that subquery's columns itself.
                if (source.getPivot() != null) {
                    result = runPivot(planner, source, parameters);
                    columns[i] = reindex(result.getColumns(), source);
                } else if (source.isSubquery()) {
                    result = runQuery(source.getSubquery(), parameters);
                    columns[i] = reindex(result.getColumns(), source);
                } else if (source.isTableFunction()) {
                    // its columns are known once the columns of the sources before it are resolved
                } else {
                    // A source that matched none of the cases above, or a base table the provider
                    // does not have, is reported as an unknown table under its table name or its
                    // source name.
                    TableMeta table = source.isBaseTable() ? provider.getTable(source.getCatalog(), source.getSchema(), source.getTable()) : null;
                    if (table == null) {
                        SelectResolver.throwUnknownTable(source.isBaseTable() ? source.getTable() : String.valueOf(source.getName()), null);
                    }
                    columns[i] = table.getColumns();
                }
                // derived holds null for the sources that are read by query, so its positions line
                // up with sources.
                derived.add(result);
            }
            select.getResolvedSelect().getSources().addAll(sources);
            planner.putSources(0, sources);
            // LIMIT and OFFSET are kept on the planner; evaluate applies them after DISTINCT.
            planner.setRowLimit(block.getLimit());
            planner.setRowOffset(block.getOffset());
            planner.initPlanner(0, 0);
            for (ColumnRef source : sources) {
                // column uses find their source by its alias; a qualifier naming no source then matches none
                if (StringUtil.isEmpty(source.getAlias())) {
                    planner.setSourceAlias(source, source.getName());
                }
            }
            // Second pass: columns are resolved source by source in FROM order, so a table
            // function sees the columns of the sources before it. Each source's columns are
            // indexed by lower-cased name, with a list per name so that duplicate names are kept.
            for (int i = 0; i < sources.size(); i++) {
                if (columns[i] == null) {
                    columns[i] = functionColumns(select, planner, sources.get(i));
                }
                Hashtable<String, List<ColumnMeta>> byName = new Hashtable<String, List<ColumnMeta>>();
                for (ColumnMeta column : columns[i]) {
                    byName.computeIfAbsent(column.getName().toLowerCase(), k -> new ArrayList<ColumnMeta>()).add(column);
                }
                // This source starts where the previous sources end.
                offsets[i] = width;
                planner.resolveSourceColumns(sources.get(i), Collections.singletonList(sources.get(i)), byName, columns[i], width);
                width += columns[i].length;
            }
            // Any column use that is still unresolved fails here, before any source is read.
            checkResolved(planner, sources);
            // The sets of needed columns compare names without regard to case, so a column that
            // two subqueries name in different case is added once.
            for (int i = 0; i < sources.size(); i++) {
                needed.add(new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));
            }
            // Subqueries are prepared only after every source is resolved, with this block as
            // their scope. The outer columns they read must be in needed before the source queries
            // are built below.
            for (ExprNode root : roots(planner)) {
                for (ColumnExpr use : uses(root, new ArrayList<ColumnExpr>())) {
                    if (use instanceof SubqueryExpr) {
                        ((SubqueryExpr) use).scope = this;
                        prepareSubquery((SubqueryExpr) use, this);
                    }
                }
            }

            // Third pass: one list of queries for all sources. querySources maps each query back
            // to its source and queryConverters to that source's date converters, so fetch can run
            // all the queries together.
            List<QueryInfo> queries = new ArrayList<QueryInfo>();
            List<Integer> querySources = new ArrayList<Integer>();
            List<ValueConverter[]> queryConverters = new ArrayList<ValueConverter[]>();
            for (int i = 0; i < sources.size(); i++) {
                ColumnRef source = sources.get(i);
                List<TypedValue[]> sourceRows = new ArrayList<TypedValue[]>();
                // Rows that a pivot or subquery has already computed are copied into full-width
                // arrays at the source's offset, and their Java objects are turned back into typed
                // values.
                if (derived.get(i) != null) {
                    for (Object[] row : derived.get(i).getRows()) {
                        TypedValue[] values = new TypedValue[width];
                        for (int c = 0; c < row.length; c++) {
                            values[offsets[i] + c] = fromObject(row[c], columns[i][c].getType());
                        }
                        sourceRows.add(values);
                    }
                } else if (Strings.isDummyTable(source.getTable())) {
                    sourceRows.add(new TypedValue[width]);
                } else if (!source.isTableFunction()) {
                    // Each other source is planned on its own. The plan may hold several
                    // statements, and the rows of all of them go to this source.
                    PlanOutput plan = planner.planSelect(false, false, source);
                    SqlStatement[] statements = plan.getStatements();
                    // SELECT COUNT(*) FROM t alone: rows with no values, as many as the table's row count, stand for its rows
                    int count = countsRowsOnly(block, sources) ? ((HBaseTableSource) tableSource).count(statements[0]) : -1;
                    // The cast above relies on countsRowsOnly, which checks the type of the table
                    // source. A count of 0 or more stands in for the rows, and emptying statements
                    // means this source gets no query.
                    if (count >= 0) {
                        sourceRows.addAll(Collections.nCopies(count, new TypedValue[width]));
                        statements = new SqlStatement[0];
                    }
                    // Only date, time and timestamp columns get a converter; the other entries
                    // stay null, and toValues parses those columns by type.
                    ValueConverter[] converters = new ValueConverter[columns[i].length];
                    for (int c = 0; c < columns[i].length; c++) {
                        int type = columns[i][c].getType();
                        if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP) {
                            converters[c] = DateConverter.create(provider, columns[i][c]);
                        }
                    }
                    for (SqlStatement query : statements) {
                        ExprList<ExprClause> items = query.getBody().getSelectItems();
                        // Columns that subqueries read from the enclosing row are appended to each
                        // query's select list, unless a * or an item of that name is already
                        // there.
                        for (String column : needed.get(i)) {
                            boolean listed = false;
                            for (ExprClause item : items) {
                                listed |= item instanceof AllColumns || StringUtil.matches(item.getName(), column);
                            }
                            if (!listed) {
                                items.add(new ColumnClause(column));
                            }
                        }
                        // Each query is named by its position; fetch reads that number back from
                        // @queryid to sort rows into pages.
                        queries.add(new QueryInfo(String.valueOf(queries.size()), query));
                        querySources.add(i);
                        queryConverters.add(converters);
                    }
                }
                rows.add(sourceRows);
            }
            // All source queries are fetched together, and the pages come back in query order.
            List<List<RequestParam>> pages = fetch(queries, parameters);
            for (int q = 0; q < queries.size(); q++) {
                int i = querySources.get(q);
                // Each page is turned into typed rows in the source's slice and is then released.
                RowPage page = toPage(pages.get(q), columns[i]);
                for (int r = 0; r < page.getRowCount(); r++) {
                    rows.get(i).add(toValues(page, r, columns[i], offsets[i], width, queryConverters.get(q),
                            provider.getConnection()));
                }
                page.release();
            }
        }

        /**
         * The position of the source of the given name, or -1.
         */
        int indexOf(String name) {
            // Matches names as StringUtil.matches does; prepareSubquery uses it to find the
            // enclosing source that a qualifier names.
            for (int i = 0; i < sources.size(); i++) {
                if (StringUtil.matches(sources.get(i).getName(), name)) {
                    return i;
                }
            }
            return -1;
        }

        ListResultSet run(EvalContext outer) throws Exception {
            checkCancelled();
            // With one source, its rows go straight to evaluation; with more, they are joined
            // first.
            List<TypedValue[]> joined = rows.get(0);
            if (sources.size() > 1) {
                // widths, together with offsets, tell the join where each source's slice lies in a
                // combined row.
                int[] widths = new int[sources.size()];
                for (int i = 0; i < widths.length; i++) {
                    widths[i] = columns[i].length;
                }
                JoinContext join = new JoinContext(sources, offsets, widths, outer);
                // Each source's rows are handed to the join. Each next source gets a join plan
                // whose kind comes from the current source's join reference; when there is no
                // reference, the join is a cross join.
                for (int i = 0; i < sources.size(); i++) {
                    join.setRows(i, rows.get(i));
                    JoinRef link = sources.get(i).getJoinRef();
                    if (i + 1 < sources.size()) {
                        join.setPlan(sources.get(i + 1), planner.createJoinPlan(sources.get(i + 1),
                                new JoinOptions(link == null ? JoinKind.CROSS : link.getKind())));
                    }
                }
                // Roots that carry a join reference are the ON conditions; they are attached to
                // the join here, and evaluate leaves them out of the outputs.
                for (ExprNode root : planner.buildNodeTree()) {
                    if (root instanceof ResolvedExpr && ((ResolvedExpr) root).getJoinRef() != null) {
                        join.setCondition(((ResolvedExpr) root).getJoinRef(), (ResolvedExpr) root);
                    }
                }
                // FullOuterJoinHandler can take the join over through JoinVisitor; when visit
                // returns false, the general JoinExecutor runs it. Errors from either are
                // collected and the first one is thrown.
                List<Exception> errors = new ArrayList<Exception>();
                List<JoinHandler> steps = new ArrayList<JoinHandler>();
                steps.add(new FullOuterJoinHandler(join, errors));
                if (!new JoinVisitor(steps).visit(block)) {
                    new JoinExecutor(null, errors).execute(block, join, null);
                }
                if (!errors.isEmpty()) {
                    throw errors.get(0);
                }
                joined = join.getResult();
            }
            // outer stays in every row's context, so correlated columns read the enclosing row.
            return evaluate(planner, joined, block, outer);
        }
    }

    /**
     * Whether a block reads nothing of its one source but its number of rows: COUNT(*) alone, without WHERE,
     * GROUP BY or HAVING, on an HBase table.
     */
    private boolean countsRowsOnly(SelectBlock block, List<ColumnRef> sources) {
        // Every select item must be COUNT(*) with no window. For example, SELECT COUNT(*),
        // COUNT(*) FROM t qualifies, while COUNT(a) or COUNT(*) OVER () does not; an empty select
        // list fails here so that the loop checks at least one item.
        if (sources.size() != 1 || !sources.get(0).isBaseTable() || !(tableSource instanceof HBaseTableSource)
                || block.getCondition() != null || block.getGroupBy() != null && !block.getGroupBy().isEmpty()
                || block.getHaving() != null || block.getSelectItems().isEmpty()) {
            return false;
        }
        for (ExprClause item : block.getSelectItems()) {
            ExprList<ExprValue> args = item instanceof FunctionCall ? ((FunctionCall) item).getArguments() : null;
            if (args == null || !"COUNT".equalsIgnoreCase(item.getName()) || ((FunctionCall) item).getWindow() != null
                    || args.size() != 1 || !(args.get(0) instanceof AllColumns)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the rows of the queries from the table source side by side (ResultIterator): the rows of each query.
     */
    private List<List<RequestParam>> fetch(List<QueryInfo> queries, QueryParameters parameters) throws Exception {
        // There is one page per query; rows of different queries may arrive interleaved.
        List<List<RequestParam>> pages = new ArrayList<List<RequestParam>>();
        for (int q = 0; q < queries.size(); q++) {
            pages.add(new ArrayList<RequestParam>());
        }
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("source", tableSource);
        DriverConnection connection = provider.getConnection();
        ResultIterator fetcher = new ResultIterator(new LocatorFactory(connection), connection, new QueryIterator(queries), null,
                parameters, 0, 0, null, objects);
        try {
            // Once cancel is set, the loop runs once more, so checkCancelled at its top ends it
            // with QueryCancelledException and the finally block still closes the iterator.
            do {
                checkCancelled();
                List<RequestParam> rows = fetcher.fetchRows();
                // A null batch counts as empty; each row goes to the page whose number is in
                // @queryid.
                for (RequestParam row : rows == null ? new ArrayList<RequestParam>() : rows) {
                    pages.get(Integer.parseInt(row.get("@queryid"))).add(row);
                }
            } while (fetcher.hasMore() || cancelled);
        } finally {
            fetcher.close();
        }
        // An error the iterator recorded is thrown only after the iterator is closed, and
        // schemaRows keeps its earlier value in that case.
        if (fetcher.getLastError() != null) {
            throw fetcher.getLastError();
        }
        schemaRows = fetcher.getSchemaRows();
        return pages;
    }

    /**
     * Stops the query that runs: a source being paged requests no further page (HBaseTableSource), and the query
     * ends with QueryCancelledException once the pages it waits for are in, or before its next join, subquery or
     * grouping.
     */
    void cancel() {
        cancelled = true;
    }

    boolean isGrouped() {
        return grouped;
    }

    boolean isCancelled() {
        return cancelled;
    }

    private void checkCancelled() throws QueryCancelledException {
        if (cancelled) {
            throw new QueryCancelledException();
        }
    }

    QueryMetrics getQueryMetrics() {
        return metrics;
    }

    SchemaProvider getSchemaProvider() {
        return provider;
    }

    /**
     * What the last SELECT the engine ran gave.
     */
    StatementState getLastStatement() {
        return lastStatement;
    }

    /**
     * The rows of a pivoted source: SelectPlanner.applyPivot rewrites the query of the source, which holds only the
     * pivot's marker, into grouped queries over the source before the pivot; they run as a statement of their own.
     */
    private ListResultSet runPivot(SelectPlanner planner, ColumnRef source, QueryParameters parameters) throws Exception {
        // The input columns are those of the source before the pivot: a subquery is run to learn
        // them, and a table's come from the provider.
        PivotSpec spec = source.getPivot();
        ColumnMeta[] input = source.isSubquery() ? runQuery(source.getSubquery(), parameters).getColumns()
                : provider.getTable(source.getCatalog(), source.getSchema(), source.getTable()).getColumns();
        List<String> names = new ArrayList<String>();
        for (ColumnMeta column : input) {
            names.add(column.getName());
        }
        // The marker's arguments are, for PIVOT, the aggregate followed by each listed value's
        // name. For UNPIVOT they are the name of the spec's aggregate, the pivot column's name,
        // and then each listed value itself.
        boolean pivot = spec.getType() == PivotType.PIVOT;
        ExprList<ExprValue> args = new ExprList<ExprValue>();
        args.add(pivot ? spec.getAggregate() : new ValueLiteral(DataType.STRING, spec.getAggregate().getName()));
        if (!pivot) {
            args.add(new ValueLiteral(DataType.STRING, spec.getPivotColumn().getName()));
        }
        ExprList<ExprClause> items = new ExprList<ExprClause>();
        for (ExprValue value : spec.getValues()) {
            // the listed values name output columns of a pivot, input columns of an unpivot
            String name = ((ExprClause) value).getName();
            args.add(pivot ? new ValueLiteral(DataType.STRING, name) : value);
            // For UNPIVOT the listed input columns are removed from names, so those that remain
            // pass through as plain select items; for example, input a, b, c unpivoted on b and c
            // selects a plus the marker.
            names.removeIf(n -> !pivot && StringUtil.matches(n, name));
        }
        if (!pivot) {
            for (String name : names) {
                items.add(new ColumnClause(name));
            }
        }
        // The marker is the last select item. A pivot passes the full list of input names to
        // applyPivot, and an unpivot passes null.
        items.add(new FunctionCall(pivot ? "_@@@PIVOT@@@_" : "_@@@UNPIVOT@@@_", source.getName(), args));
        SelectBlock body = new SelectBlock(null);
        body.setColumns(items);
        body.setFromAlias(source);
        QueryExpression rewritten = planner.applyPivot(body, source, pivot ? names.toArray(new String[0]) : null);
        // The rewritten query is printed back to SQL, parsed again, and run as a FROM subquery
        // with the same parameters.
        return runQuery(SqlStatement.parse(SqlWriter.getInstance().formatQuery(rewritten)).getBody(), parameters);
    }

    /**
     * The columns of a table function applied by CROSS APPLY: those it gives for a row of NULLs of the types of its
     * arguments.
     */
    private static ColumnMeta[] functionColumns(SelectStatement select, SelectPlanner planner, ColumnRef source)
            throws Exception {
        // The function call is taken from the join condition whose next source is this one; if
        // several match, the last one found wins.
        TableFunction function = null;
        for (ExprNode root : planner.buildNodeTree()) {
            JoinRef join = root instanceof ResolvedExpr ? ((ResolvedExpr) root).getJoinRef() : null;
            if (join != null && join.getNext() == source) {
                function = JoinExecutor.findFunction(root);
            }
        }
        if (function == null) {
            throw unsupported("The table function " + source.getTableFunction().getName());
        }
        function.resolve(select);
        // Arguments that are not already values become typed NULLs, of the argument column's type
        // or VARCHAR when it has none, so the function can report its columns without a real row.
        ValueExpr[] values = new ValueExpr[function.size()];
        for (int a = 0; a < values.length; a++) {
            ExprNode arg = (ExprNode) function.get(a);
            ColumnMeta meta = arg instanceof ColumnExpr ? ((ColumnExpr) arg).getColumnMeta() : null;
            values[a] = arg instanceof ValueExpr ? (ValueExpr) arg : new ResultValue(null, meta == null ? Types.VARCHAR : meta.getType(), null);
        }
        function.setCurrentRow(new RowSnapshot(values));
        ResultColumn[] result = function.getColumns();
        ColumnMeta[] columns = new ColumnMeta[result.length];
        for (int i = 0; i < result.length; i++) {
            columns[i] = result[i].getColumn();
        }
        return reindex(columns, source);
    }

    /**
     * The columns of a subquery's result as the columns of the source it stands for.
     */
    private static ColumnMeta[] reindex(ColumnMeta[] result, ColumnRef source) {
        // Each column keeps its label, name and type from the result, but takes the source's name
        // as its table and its position as its index, so it resolves like a table column.
        ColumnMeta[] columns = new ColumnMeta[result.length];
        for (int i = 0; i < result.length; i++) {
            ColumnMeta c = result[i];
            columns[i] = new ColumnMeta(i, null, null, source.getName(), null, c.getLabel(), c.getName(), c.getType(),
                    c.getTypeName(), c.getPrecision(), c.getScale(), c.getDisplaySize(), c.getNullability(), false,
                    c.isCaseSensitive(), true, c.isSigned(), false, true, false, c.getClassName(), null);
        }
        return columns;
    }

    /**
     * A value of a result row as the engine computes with it.
     */
    static TypedValue fromObject(Object value, int type) {
        // Small integers widen to Long and Float widens to Double, so whole and floating numbers
        // each reach the engine as a single Java type; the SQL type stays as given.
        if (value == null) {
            return TypedValue.nullValue();
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = Long.valueOf(((Number) value).longValue());
        } else if (value instanceof Float) {
            value = Double.valueOf(((Number) value).doubleValue());
        }
        return new TypedValue(type, value, null);
    }

    /**
     * Checks that every column use found a column of its source.
     */
    private void checkResolved(SelectPlanner planner, List<ColumnRef> sources) throws Exception {
        for (ExprNode node : roots(planner)) {
            for (ColumnExpr use : uses(node, new ArrayList<ColumnExpr>())) {
                // The first unresolved use ends the check: with a source reference that is not
                // among the block's sources it is reported as an unknown table, and otherwise as
                // an unrecognized column.
                if (use.isResolved()) {
                    continue;
                }
                ColumnRef ref = use.getColumnRef();
                if (ref != null && !sources.contains(ref)) {
                    SelectResolver.throwUnknownTable(ref.getName(), null);
                }
                throw ErrorFactory.create(new ErrorInfo(393217, "Column or function '" + use.describe() + "' is not recognized"));
            }
        }
    }

    private ListResultSet evaluate(SelectPlanner planner, List<TypedValue[]> rows, SelectBlock block, EvalContext outer)
            throws Exception {
        checkCancelled();
        List<ExprNode> roots = planner.buildNodeTree();
        List<ResolvedExpr> filters = new ArrayList<ResolvedExpr>();
        List<ResolvedExpr> outputs = new ArrayList<ResolvedExpr>();
        SortList order = null;
        SortList grouping = null;
        // Roots are sorted by role into WHERE conditions, the ORDER BY list, the GROUP BY list and
        // visible select items; skipped roots and those with a join reference are left out.
        for (ExprNode root : roots) {
            if (root.isWhereClause()) {
                filters.add((ResolvedExpr) root);
            } else if (root.isOrderByList()) {
                order = (SortList) root;
            } else if (root instanceof SortList && root.isGrouped()) {
                grouping = (SortList) root;
            } else if (!root.isSkipped() && ((ResolvedExpr) root).getJoinRef() == null) {
                outputs.add((ResolvedExpr) root);
            }
        }
        // An ORDER BY list among the planner's ORDER BY nodes replaces any found in the node tree;
        // the last one wins.
        for (ExprNode root : planner.getOrderByNodes()) {
            if (root instanceof SortList && root.isOrderByList()) {
                order = (SortList) root;
            }
        }
        List<ExprNode> havingNodes = planner.getHavingNodes();
        ResolvedExpr having = havingNodes.isEmpty() ? null : (ResolvedExpr) havingNodes.get(0);

        // Each row gets its own context, which also holds the enclosing row.
        List<EvalContext> kept = new ArrayList<EvalContext>();
        for (TypedValue[] row : rows) {
            kept.add(new EvalContext(row, outer));
        }
        kept = filter(kept, filters);
        // Grouping happens with GROUP BY, with HAVING, or with an aggregate in the select list or
        // in ORDER BY. A lone aggregate such as SELECT COUNT(*) makes one group of all rows, even
        // of no rows, and so gives one output row.
        if (grouping != null || having != null || hasAggregate(outputs) || (order != null && hasAggregate(order.getChildren()))) {
            kept = group(kept, grouping);
            // The flag stays set for the rest of the statement; subquery blocks evaluate through
            // this same engine and set it too.
            grouped = true;
            checkCancelled();
            if (having != null) {
                kept = filter(kept, Collections.singletonList(having));
            }
        }
        // Window functions are computed over the kept rows after grouping and HAVING but before
        // sorting, whether they appear in the select list or in ORDER BY.
        List<ExprNode> windowed = new ArrayList<ExprNode>(outputs);
        if (order != null) {
            windowed.add(order);
        }
        for (WindowFunctionExpr window : WindowEvaluator.find(windowed, new ArrayList<WindowFunctionExpr>())) {
            WindowEvaluator.compute(window, kept);
        }
        // Without ORDER BY, a GROUP BY that has sort keys orders the groups by them.
        if (order != null) {
            kept = sort(kept, order);
        } else if (grouping != null && !grouping.getSortKeys().isEmpty()) {
            kept = sort(kept, grouping);
        }

        // a pivot's marker stands for several columns, an unpivot's also for several rows
        UnpivotExpr unpivot = null;
        // Walking backwards keeps the positions of earlier outputs valid while an item is replaced
        // by its expansion. When several unpivots appear, the one furthest left supplies the rows.
        for (int c = outputs.size() - 1; c >= 0; c--) {
            ResolvedExpr expr = outputs.get(c) instanceof SelectItemNode ? ((SelectItemNode) outputs.get(c)).getExpression() : outputs.get(c);
            if (expr instanceof PivotExpr || expr instanceof UnpivotExpr) {
                outputs.remove(c);
                outputs.addAll(c, expr instanceof PivotExpr ? ((PivotExpr) expr).expand() : ((UnpivotExpr) expr).expand());
                unpivot = expr instanceof UnpivotExpr ? (UnpivotExpr) expr : unpivot;
            }
        }
        List<TypedValue[]> computed = new ArrayList<TypedValue[]>();
        HashSet<List<String>> seen = new HashSet<List<String>>();
        for (EvalContext row : kept) {
            for (EvalContext context : unpivot == null ? Collections.singletonList(row) : unpivot.rows(row)) {
                TypedValue[] out = new TypedValue[outputs.size()];
                List<String> key = new ArrayList<String>();
                for (int c = 0; c < outputs.size(); c++) {
                    out[c] = outputs.get(c).evaluate(context);
                    // The DISTINCT key holds AggregateFunction.key of each value, with null for
                    // NULL, so two NULLs count as equal.
                    key.add(out[c].isNull() ? null : AggregateFunction.key(out[c]));
                }
                // Rows stay in order; with DISTINCT, only the first row of each key is kept.
                if (!block.isDistinct() || seen.add(key)) {
                    computed.add(out);
                }
            }
        }
        // OFFSET and LIMIT apply after DISTINCT. For example, 10 rows with OFFSET 8 LIMIT 5 give
        // from = 8 and to = min(10, 13) = 10, so two rows; a negative limit keeps every row from
        // the offset on.
        int from = Math.min(planner.getRowOffset(), computed.size());
        int to = planner.getRowLimit() >= 0 ? Math.min(computed.size(), from + planner.getRowLimit()) : computed.size();
        TypedValue[][] values = computed.subList(from, to).toArray(new TypedValue[0][]);
        // Column types are decided from the rows that are returned, after the limit.
        ColumnMeta[] columns = new ColumnMeta[outputs.size()];
        for (int c = 0; c < outputs.size(); c++) {
            columns[c] = describe(outputs.get(c), c, values);
        }
        List<Object[]> result = new ArrayList<Object[]>();
        for (TypedValue[] row : values) {
            Object[] out = new Object[row.length];
            for (int c = 0; c < row.length; c++) {
                out[c] = toObject(row[c], columns[c].getType());
            }
            result.add(out);
        }
        return new ListResultSet(columns, result);
    }

    /**
     * A row passes only when every condition is true; a NULL or false result drops it, as SQL's
     * three-valued logic requires.
     */
    private static List<EvalContext> filter(List<EvalContext> rows, List<ResolvedExpr> filters) throws Exception {
        List<EvalContext> kept = new ArrayList<EvalContext>();
        for (EvalContext context : rows) {
            boolean pass = true;
            for (ResolvedExpr filter : filters) {
                TypedValue v = filter.evaluate(context);
                if (v.isNull() || !v.isTrue()) {
                    pass = false;
                    break;
                }
            }
            if (pass) {
                kept.add(context);
            }
        }
        return kept;
    }

    /**
     * The groups of the rows by the GROUP BY items, in the order they first appear; without GROUP BY, one group
     * of all rows (also when there are none).
     */
    private static List<EvalContext> group(List<EvalContext> rows, SortList grouping) throws Exception {
        // The LinkedHashMap keeps groups in first-seen order. Keys use AggregateFunction.key for
        // each item, with null for NULL, so all NULLs fall into one group.
        LinkedHashMap<List<String>, List<EvalContext>> groups = new LinkedHashMap<List<String>, List<EvalContext>>();
        List<ResolvedExpr> keys = grouping == null ? Collections.<ResolvedExpr>emptyList() : grouping.getChildren();
        if (grouping == null) {
            // Without GROUP BY, the empty-key group is added in advance, so an input with no rows
            // still gives one group and therefore one output row.
            groups.put(Collections.<String>emptyList(), new ArrayList<EvalContext>());
        }
        for (EvalContext row : rows) {
            List<String> key = new ArrayList<String>();
            for (ResolvedExpr k : keys) {
                TypedValue v = k.evaluate(row);
                key.add(v.isNull() ? null : AggregateFunction.key(v));
            }
            groups.computeIfAbsent(key, x -> new ArrayList<EvalContext>()).add(row);
        }
        List<EvalContext> result = new ArrayList<EvalContext>();
        for (List<EvalContext> members : groups.values()) {
            // A group's context holds its first row as the current row, for reading grouped
            // columns, and all members for aggregates; an empty group has a zero-length row and no
            // outer row.
            TypedValue[] first = members.isEmpty() ? new TypedValue[0] : members.get(0).getRow();
            result.add(new EvalContext(first, members.isEmpty() ? null : members.get(0).getOuter(), members));
        }
        return result;
    }

    private static boolean hasAggregate(List<? extends ExprNode> nodes) {
        for (ExprNode node : nodes) {
            // Aggregates inside a subquery belong to that subquery, so the search does not descend
            // into one.
            if (node.isAggregate() || (!(node instanceof SubqueryExpr) && node.getChildren() != null && hasAggregate(node.getChildren()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are evaluated once per row and an index array is sorted, rather than evaluating keys on
     * every comparison. Arrays.sort on objects is stable, so rows with equal keys keep their
     * order.
     */
    static List<EvalContext> sort(List<EvalContext> rows, SortList order) throws Exception {
        List<ResolvedExpr> keys = order.getSortKeys();
        List<TypedValue[]> keyed = new ArrayList<TypedValue[]>();
        for (EvalContext row : rows) {
            TypedValue[] k = new TypedValue[keys.size()];
            for (int i = 0; i < k.length; i++) {
                k[i] = keys.get(i).evaluate(row);
            }
            keyed.add(k);
        }
        Integer[] index = new Integer[rows.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        java.util.Arrays.sort(index, (a, b) -> {
            TypedValue[] x = keyed.get(a), y = keyed.get(b);
            for (int i = 0; i < x.length; i++) {
                int c;
                if (x[i].isNull() || y[i].isNull()) {
                    // For NULLs: two NULLs compare equal; otherwise the NULL goes first when this
                    // key is NULLS FIRST and last when it is not, whatever the direction.
                    c = x[i].isNull() == y[i].isNull() ? 0 : (x[i].isNull() == order.isNullsFirst(i) ? -1 : 1);
                } else {
                    c = x[i].compareTo(y[i]);
                    // Only comparisons between non-NULL values are reversed for DESC.
                    if (order.getDirection(i) == SortDirection.Desc) {
                        c = -c;
                    }
                }
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        List<EvalContext> sorted = new ArrayList<EvalContext>();
        for (Integer i : index) {
            sorted.add(rows.get(i));
        }
        return sorted;
    }

    /**
     * The description of an output column: the source column's, or one with the type of the computed values.
     */
    private static ColumnMeta describe(ResolvedExpr output, int index, TypedValue[][] values) {
        ResolvedExpr expr = output instanceof SelectItemNode ? ((SelectItemNode) output).getExpression() : output;
        String label = output.getName();
        // An output that is a described column copies the source column's description, using the
        // output's name as both label and name.
        if (expr instanceof ColumnExpr && ((ColumnExpr) expr).getColumnMeta() != null) {
            ColumnMeta meta = ((ColumnExpr) expr).getColumnMeta();
            return new ColumnMeta(index, meta.getCatalog(), meta.getSchema(), meta.getTable(), null, label, label,
                    meta.getType(), meta.getTypeName(), meta.getPrecision(), meta.getScale(), meta.getDisplaySize(),
                    meta.getNullability(), false, meta.isCaseSensitive(), true, meta.isSigned(), false, true, false,
                    meta.getClassName(), null);
        }
        // the type all values have; numbers of several types take the widest, other mixes are text
        int type = Types.NULL;
        // For example, BIGINT values followed by a DECIMAL give DECIMAL, and a later DOUBLE gives
        // DOUBLE. A VARCHAR among numbers gives VARCHAR, and after that every type stays VARCHAR
        // because numbers is then false.
        for (TypedValue[] row : values) {
            int t = row[index].getSqlType();
            if (row[index].isNull() || t == type) {
                continue;
            }
            boolean numbers = row[index].getType() == DataType.NUMBER && new TypedValue(type, null, null).getType() == DataType.NUMBER;
            type = type == Types.NULL ? t : !numbers ? Types.VARCHAR
                    : t == Types.DOUBLE || type == Types.DOUBLE ? Types.DOUBLE
                    : t == Types.DECIMAL || type == Types.DECIMAL || t == Types.NUMERIC || type == Types.NUMERIC ? Types.DECIMAL
                    : Types.BIGINT;
        }
        // When every value is NULL, a literal keeps its own type; any other expression falls back
        // to VARCHAR.
        if (type == Types.NULL && expr instanceof ValueExpr) {
            type = ((ValueExpr) expr).getType();
        }
        type = type == Types.NULL ? Types.VARCHAR : type;
        return new ColumnMeta(index, null, label, type, SqlTypes.getTypeName(type), 255, null);
    }

    /**
     * The row of a source as values in its columns' places; text that does not read as the column's type stays text.
     * Dates and times are read by the column's converter (DateConverter); text keeps the connection it is read with.
     */
    private static TypedValue[] toValues(RowPage page, int row, ColumnMeta[] columns, int offset, int width,
            ValueConverter[] converters, DriverConnection connection) throws JsonException {
        // Only this source's slice is filled; the rest of the width stays null for the join to
        // fill.
        TypedValue[] values = new TypedValue[width];
        for (ColumnMeta column : columns) {
            Object value = page.getValue(row, column.getIndex());
            String text = value == null ? null : value.toString();
            ValueConverter converter = converters[column.getIndex()];
            // NULLs, and columns without a converter, are parsed by type with toValue, while dates
            // go through the converter. Any value that ends up as VARCHAR is rebuilt as text that
            // carries the connection.
            TypedValue v = converter == null || text == null ? toValue(text, column.getType())
                    : toDateValue(text, column.getType(), converter);
            values[offset + column.getIndex()] = v.getSqlType() == Types.VARCHAR ? new TypedValue(Types.VARCHAR, text, connection) : v;
        }
        return values;
    }

    /**
     * A page of the rows of a source query, each value in the place of its column, found by the column's name or
     * source field (the name first).
     */
    private static RowPage toPage(List<RequestParam> rows, ColumnMeta[] columns) throws JsonException {
        // Names are indexed in lower case. Source-field names go in first and column names after,
        // so when a source field is spelled like another column's name, that column's own position
        // wins.
        String[] names = new String[columns.length];
        HashMap<String, Integer> index = new HashMap<String, Integer>();
        for (ColumnMeta column : columns) {
            names[column.getIndex()] = column.getName();
            if (column.getTag("other:sourcefield") != null) {
                index.put(column.getTag("other:sourcefield").toLowerCase(), column.getIndex());
            }
        }
        for (ColumnMeta column : columns) {
            index.put(column.getName().toLowerCase(), column.getIndex());
        }
        // Each row's values start at the row number times the column count; for example, row 2 of
        // 4 columns starts at 8.
        int[] offsets = new int[rows.size()];
        for (int r = 0; r < offsets.length; r++) {
            offsets[r] = r * columns.length;
        }
        RowPage page = new RowPage(RowPage::clear, names, index, rows.size(), offsets);
        Cursor cursor = new IteratorCursor(rows.iterator());
        while (cursor.moveNext()) {
            RequestParam row = (RequestParam) cursor.getCurrent();
            page.addRow();
            // Null values in the request row are skipped, so those cells stay unset.
            for (String name : row.names()) {
                if (row.get(name) != null) {
                    page.setValue(name, row.get(name));
                }
            }
        }
        return page;
    }

    /**
     * Integer types become Long, floating types Double, and NUMERIC and DECIMAL become BigDecimal;
     * any other type is kept as VARCHAR text. Text that fails to parse as a number stays VARCHAR
     * instead of failing, for example n/a in an INTEGER column. Boolean.valueOf never fails, so
     * anything but true, in any case, is false.
     */
    static TypedValue toValue(String text, int type) {
        if (text == null) {
            return TypedValue.nullValue();
        }
        try {
            switch (type) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    return new TypedValue(type, Long.valueOf(text.trim()), null);
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return new TypedValue(type, Double.valueOf(text.trim()), null);
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return new TypedValue(type, new BigDecimal(text.trim()), null);
                case Types.BIT:
                case Types.BOOLEAN:
                    return new TypedValue(type, Boolean.valueOf(text.trim()), null);
                default:
                    return new TypedValue(Types.VARCHAR, text, null);
            }
        } catch (NumberFormatException e) {
            return new TypedValue(Types.VARCHAR, text, null);
        }
    }

    /**
     * A date that the converter rejects stays as VARCHAR text.
     */
    private static TypedValue toDateValue(String text, int type, ValueConverter converter) {
        try {
            return new TypedValue(type, converter.convert(text, Types.VARCHAR, type), null);
        } catch (JsonException e) {
            return new TypedValue(Types.VARCHAR, text, null);
        }
    }

    /**
     * The Java object of a value as JDBC gives it for a column of the given type.
     */
    private static Object toObject(TypedValue value, int type) {
        // Number columns narrow or widen the value to the Java type JDBC uses, and a value that is
        // not a number falls back to its text. For example, BIGINT 5 in an INTEGER column becomes
        // Integer 5; a value outside the int range wraps, as Number.intValue does.
        Object v = value.getValue();
        if (v == null) {
            return null;
        }
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return v instanceof Number ? (Object) ((Number) v).intValue() : v.toString();
            case Types.BIGINT:
                return v instanceof Number ? (Object) ((Number) v).longValue() : v.toString();
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return v instanceof Number ? (Object) ((Number) v).doubleValue() : v.toString();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return v instanceof Number ? TypedValue.toDecimal((Number) v) : v.toString();
            case Types.BIT:
            case Types.BOOLEAN:
                // A value that is not a Boolean, in a boolean column, is judged by
                // TypedValue.isTrue.
                return v instanceof Boolean ? v : value.isTrue();
            case Types.VARCHAR:
                return value.asString(null);
            default:
                // For other types, parsed dates and times are turned into their SQL values, and
                // anything else passes through unchanged.
                return v instanceof ParsedTime ? ((ParsedTime) v).toSqlValue() : v instanceof TimeValue ? ((TimeValue) v).toSqlTime() : v;
        }
    }

    private static Exception unsupported(String what) {
        return ErrorFactory.create(new ErrorInfo(393220, what + " is not supported."));
    }
}
