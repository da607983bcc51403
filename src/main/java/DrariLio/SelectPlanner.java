/*
 * Plans the SQL for one SELECT statement over its sources. buildNodeTree turns the column groups
 * into a position-sorted list of root expression nodes, with HAVING and ORDER BY roots and grouped
 * nodes kept apart, and collects the column uses into resolvedColumns. resolveSourceColumns then
 * binds those uses to source column metadata, expanding asterisk uses in place. planSelect groups
 * the unique uses by source, writes a SELECT ... FROM fragment and hands it to the JoinPlanner,
 * whose queries are parsed into statements. The root list is built once and cached, aliasOverrides
 * carries renames from refreshAliases back into resolveNode, and setGroups, putSources(0, ...) and
 * initPlanner must come before the planning calls that read groups, sources or the join planner.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements PlanContext; all state lives in the instance fields declared after the nested
 * classes, and most of it is filled lazily by buildNodeTree and initPlanner.
 */
public class SelectPlanner implements PlanContext
{
    /**
     * The statement supplies the options, parameters, schema provider, resolved select and
     * operator binding that the planning methods read.
     */
    public SelectPlanner( SelectStatement context )
    {
        this.context = context;
    }

    /**
     * Turns off the alias validation pass when the column uses are collected.
     */
    public void freeze()
    {
        // The flag is read only inside the first buildNodeTree call, because later calls return
        // the cached root list, so freeze has an effect only when it is called before the node
        // tree is first built.
        frozen = true;
    }

    /**
     * Collects the column uses of the root nodes and of the first HAVING and ORDER BY node,
     * optionally validates the aliases, and binds the flagged uses to the statement context.
     */
    private void resolveColumns(boolean appendOnly) throws Exception 
    {
        // Collect all the Usage in one list for easy loop below
        ArrayList allUses = new ArrayList();

        // The validator exists only on the first resolution from buildNodeTree; resolveGroup calls
        // with false, so re-resolution after binding does not repeat the alias checks.
        ClauseValidator validator = appendOnly ? new ClauseValidator(context) : null;
        for( ExprNode root : rootNodes )
        {
            // collectUses returns uses in post-order, so a nested use is listed before the use
            // that contains it.
            List columns = collectUses(root);
            allUses.addAll(columns);

            // Select items provide aliases, the other root nodes are checked against them
            if(validator != null)
            {
               // Plain select items contribute their aliases, while derived select items are
               // registered and checked like any other root.
               if( root instanceof SelectItemNode && !(root instanceof DerivedSelectItemNode) )
               {
                  validator.collectAliases(columns);
               }
               else // Check the rest of the root nodes
               {
                  validator.register(root, columns);
               }
            }
        }

        // Check the HAVING and ORDER BY expressions against the Select List
        if(validator != null) validator.validate(havingNodes, orderByNodes);

        // Collect the uses of the first HAVING and the first ORDER BY node as well
        ArrayList defCols = new ArrayList();

        // Only the first HAVING node is taken because buildNodeTree puts the HAVING root at index
        // 0 and its subtree already contains the flattened leaves after it, so collecting more
        // would list those uses twice.
        for (ExprNode having : havingNodes)
        {
            defCols.addAll(collectUses(having));
            break;
        }

        // Same reasoning as for HAVING: index 0 holds the ORDER BY root, whose subtree covers the
        // rest of the list.
        for (ExprNode orderBy : orderByNodes)
        {
            defCols.addAll(collectUses(orderBy));
            break;
        }

        // HAVING and ORDER BY uses are appended after all root uses, so resolvedColumns lists root
        // uses first.
        for (Object col : defCols)
            allUses.add(col);

        // filter the explicit column Uses
        for( Iterator iter = allUses.iterator(); iter.hasNext(); )
        {
            // The cast holds because collectUses returns only ColumnExpr instances.
            ColumnExpr use = (ColumnExpr)iter.next();

            // Bind the flagged uses to the statement context
            if( use.needsContext() && ! (use instanceof ContextFreeUsage) )
            {
                // Only uses that ask for a context and are not ContextFreeUsage are bound to the
                // statement.
                use.bindContext(context);
            }
        }

        // resolvedColumns is replaced on every call; refreshAliases and getUniqueUses read it.
        resolvedColumns = allUses;
    }

    /**
     * Collect all the leaf nodes from an expr-node which can have a tree of operands.
     */
    private List<ExprNode> flattenNodes(List<ResolvedExpr> nodes)
    {
        // Depth-first walk: a LeafNode is taken as is, a node with null or empty children also
        // counts as a leaf, and any other node is replaced by its leaves. Example: [B (leaf), C
        // with children [D]] gives [B, D].
        ArrayList leaves = new ArrayList();

        for (ExprNode node : nodes)
        {
            if (node instanceof LeafNode)
            {
                leaves.add(node);
                continue;
            }

            List allMembers = node.getChildren();

            if (allMembers == null || allMembers.size() == 0)
            {
                leaves.add(node);
            }
            else
            {
                // The raw child list goes back into the recursion, so leaves keep their child
                // order.
                List subLeaves = flattenNodes(allMembers);
                leaves.addAll(subLeaves);
            }
        }

        return leaves;
    }

    /**
     * This method returns true if the top-most parent of the ExprNode is a RootNode.
     */
    private boolean isUnderRootNode(ExprNode node)
    {
        // Climbs to the topmost ancestor; a node with no parent is its own top and is tested
        // itself.
        while(node.getParent() != null)
        {
            node = node.getParent();
        }

        return node instanceof RootNode;
    }

    /**
     * This method returns true if the column name matches any of the implicit columns.
     */
    private boolean matchesImplicitColumn(String name)
    {
       // With no implicit columns set, no name matches.
       if(implicitColumns != null)
       {
          for(ExprClause implicit : implicitColumns)
          {
             if(StringUtil.matches(name, implicit.getAlias()))
                return true;
          }
       }

       return false;
    }

    /**
     * Resolves the uses in an expression tree against the given source. Returns the uses
     * an asterisk use expands into, or null.
     */
    private List<ColumnExpr> resolveNode(boolean hasForeign, boolean hasSourceAlias, Hashtable<String, List<ColumnMeta>> targetAlias, ColumnMeta[] sourceCols, ExprNode exprNode, ColumnRef srcRef, int srcIndex)
    throws Exception
    {
        // Children are resolved first, in post-order, so an asterisk child is expanded before its
        // parent is handled.
        List members = exprNode.getChildren();
        List expandedUses = null;

        if(members != null)
        {
            for (ResolvedExpr node : (List<ResolvedExpr>) members)
            {
                expandedUses = resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, node, srcRef, srcIndex);

                // A child that was an asterisk use returns its expansion; each expanded use is
                // bound into this node through bindUse.
                if (expandedUses != null)
                {
                    for (Object use : expandedUses)
                    {
                        exprNode.bindUse(node, (ColumnExpr)use);
                    }

                    // Cleared so the child's expansion is not returned as this node's own result;
                    // only an asterisk use at this node produces a non-null return.
                    expandedUses = null;
                }
            }
        }

        if (exprNode instanceof ColumnExpr)
        {
            ColumnExpr uCurrent = (ColumnExpr)exprNode;
            // Uses whose topmost ancestor is a RootNode are matched on table names; all others are
            // matched on aliases.
            boolean foreigner = isUnderRootNode(exprNode);
            String selectAlias = foreigner ? uCurrent.getColumnRef().getTable() : uCurrent.getColumnRef().getAlias();
            String candidateAlias = foreigner ? srcRef.getTable() : srcRef.getAlias();

            // Returning here for another source's use keeps the "not recognized" error below from
            // firing when a tree is tried against every matched source.
            if (!StringUtil.matches(selectAlias, candidateAlias))
               return null; // Skip it

            // Asterisk use: expand into one use per source column
            boolean match = false;
            if(StringUtil.matches(uCurrent.getColumnName(), "*"))
            {
                match = true;
                expandedUses = new ArrayList();
                // In case-insensitive mode the key is the lowercased name plus source alias, so
                // columns "Id" and "ID" from alias "t" both give "idt" and only the first gets a
                // use.
                boolean isCaseInSensitive = this.getContext().getOptions().isCaseInsensitive();
                HashSet<String> seenSet = null;
                if (isCaseInSensitive)
                    seenSet = new HashSet<String>();

                for(ColumnMeta subCol : sourceCols)
                {
                    // For joined sources only the columns whose source alias equals this
                    // reference's alias are expanded.
                    if(hasSourceAlias && !StringUtil.matches(subCol.getSourceAlias(), srcRef.getAlias()))
                        continue;

                    String columnName = subCol.getName();
                    // Implicit columns set through setImplicitColumns never become part of an
                    // asterisk expansion.
                    if(matchesImplicitColumn(columnName))
                       continue;

                    if (isCaseInSensitive)
                    {
                        // Skip columns whose names only differ in case
                        String caseInsensitiveName = (subCol.getName() + subCol.getSourceAlias()).toLowerCase();

                        if (seenSet.contains(caseInsensitiveName))
                        {
                            continue;
                        }
                        else
                            seenSet.add(caseInsensitiveName);
                    }

                    // Make up a new "Usage" instance for this table column.
                    ColumnExpr uAster = uCurrent.copy();
                    // Each kept source column gets its own copy of the asterisk use, and the list
                    // of copies is what this call returns.
                    expandedUses.add(uAster);

                    // Positions are offset by the source's starting position: srcIndex 3 and
                    // column index 2 resolve the copy to 5.
                    uAster.resolve(srcIndex + subCol.getIndex(), withNestedSource(hasForeign, subCol, srcRef.getAlias()));
                }
            }
            else
            {
                ColumnMeta colMeta = null;

                // Bound use: look up the column by its bound name
                if (uCurrent.isBound())
                {
                   // A bound use is first looked up by its bound name in the source columns; the
                   // first name match wins.
                   for(ColumnMeta column : sourceCols)
                   {
                        if (StringUtil.matches(column.getName(), uCurrent.getBoundName()))
                        {
                            colMeta = column;
                            break;
                        }
                   }
                }

                // When no bound column matched, the use falls back to a lookup in targetAlias by
                // name.
                if(colMeta == null)
                {
                    String lookup;
                    // A rename recorded by refreshAliases replaces the column name, so a use still
                    // finds its column after alias resolution renamed the select item.
                    if(aliasOverrides.containsKey(uCurrent))
                        lookup = aliasOverrides.get(uCurrent);
                    else
                        lookup = uCurrent.getColumnName();

                    if(hasSourceAlias)
                    {
                       // For joined sources the key is name "::" alias, e.g. column "Price" under
                       // alias "o" gives "price::o" after lowercasing, so only keys stored in
                       // lower case can match.
                       lookup = lookup + "::" + uCurrent.getColumnRef().getAlias();
                    }
                    lookup = lookup.toLowerCase();

                    if(targetAlias.containsKey(lookup))
                    {
                        List vCols = (List)targetAlias.get(lookup);
                        // More than one column under one key is reported through
                        // SelectResolver.throwAmbiguousColumn with the first column's name.
                        if(vCols.size() > 1)
                           SelectResolver.throwAmbiguousColumn(((ColumnMeta)vCols.get(0)).getName(), null);

                        colMeta = (ColumnMeta)vCols.get(0);
                    }
                }
                if(colMeta != null)
                {
                    match = true;
                    // Same position offset as for asterisk copies: srcIndex plus the column's own
                    // index.
                    uCurrent.resolve(srcIndex + colMeta.getIndex(), withNestedSource(hasForeign, colMeta, srcRef.getAlias()));
                }
            }

            if(!match)
            {
                // Function uses without a matching column are left unresolved instead of raising
                // the error.
                if (!uCurrent.isFunction())
                {
                    String node = exprNode.getQualifier();
                    // The message names qualifier.name when a qualifier exists, e.g. "t.x", and
                    // only the name otherwise.
                    String prefix = StringUtil.isEmpty(node) ? exprNode.getName() : node + "." + exprNode.getName();
                    ErrorInfo ei = new ErrorInfo(393217, "Column or function '" + prefix + "' is not recognized");
                    throw ErrorFactory.create(ei);
                }
            }
        }

        // return the list of uses found for this member.
        return expandedUses;
    }

    /**
     * Create a column which carries information about which query produces the columns.
     */
    private ColumnMeta withNestedSource(boolean hasForeign, ColumnMeta callerCol, String selectAlias)
    {
        // Columns of non-remote sources are returned as they are, without any wrapping.
        if(!hasForeign)
           return callerCol;

        // Sources whose alias starts with this prefix also keep their column metadata unchanged.
        if (selectAlias != null && selectAlias.startsWith("NESTED_QUERY_mq1234567890"))
           return callerCol;

        // Copy the tags, clearing the internal table name if one is set.
        String internalTableName = callerCol.getTag("InternalTableName");
        List<String> extraTags = null;

        // With no internal table name set, extraTags stays null and no tags are passed to the new
        // column.
        if (internalTableName != null && internalTableName.length() > 0)
        {
            extraTags = new ArrayList<String>();
            for (String tag : callerCol.getTagNames())
            {
                // Tags are passed as alternating name and value entries, with the
                // InternalTableName pair with an empty value added after all copied pairs.
                extraTags.add(tag);
                extraTags.add(callerCol.getTag(tag));
            }

            extraTags.add("InternalTableName");
            extraTags.add(""); // remove the internal table name
        }

        // wrap that in the instance of nested ColumnMeta
        return new ColumnMeta
        (
           callerCol.getIndex(),
           callerCol.getCatalog(),
           callerCol.getSchema(),
           callerCol.getTable(),
           selectAlias,
           callerCol.getLabel(),
           callerCol.getName(),
           callerCol.getType(),
           callerCol.getTypeName(),
           callerCol.getPrecision(),
           callerCol.getScale(),
           callerCol.getDisplaySize(),
           callerCol.getNullability(),
           callerCol.isAutoIncrement(),
           callerCol.isCaseSensitive(),
           callerCol.isSearchable(),
           callerCol.isSigned(),
           callerCol.isPreferred(),
           callerCol.isReadOnly(),
           callerCol.isWritable(),
           callerCol.getClassName(),
           extraTags
        );
    }

    /**
     * Maps the source, or each source it expands into, to the unique uses that refer to it.
     */
    private Hashtable<ColumnRef, List<ColumnExpr>> collectSourceUses(ColumnRef source, List<ColumnRef> sources)
    throws Exception
    {
        // A plain source gets one entry from getUniqueUses for its alias; a join is expanded into
        // its member references, each with its own list.
        Hashtable uniqueSources = new Hashtable();

        if( !source.isJoin() )
        {
           uniqueSources.put(source, getUniqueUses(source.getAlias()));
           // sources is filled in the same order as the table entries, and buildSelectSql follows
           // that order when it writes the projection.
           sources.add(source);
        }
        else // Name match loop
        {
            // For a join, the uses of all sources are gathered once and handed out to the member
            // references by qualifier.
            List fullUses = getUniqueUses(null);

            for(ColumnRef refExp : SelectResolver.expandColumns(source))
            {
                String correlation = refExp.getAlias();
                List sourceUses = new ArrayList();
                uniqueSources.put(refExp, sourceUses);
                sources.add(refExp);

                // Move the uses of this correlation from fullUses to sourceUses
                for( int ii = 0; ii < fullUses.size(); )
                {
                    ColumnExpr use = (ColumnExpr)fullUses.get(ii);

                    // The qualifier is compared with the correlation name ignoring case.
                    if( correlation.equalsIgnoreCase(use.getQualifier()) )
                    {
                        fullUses.remove(ii);
                        sourceUses.add(use);
                        continue;
                    }

                    ii++;
                }
            }
        }
        
        return uniqueSources;
    }

    @Override
    public void setSealed( boolean sealed )
    {
        this.sealed = sealed;
    }
    
    @Override
    public boolean isSealed()
    {
        return this.sealed;
    }

    @Override
    public void setGroups(TreeMap<String, ColumnGroup> groups, boolean preserveOrder)
    {
        // buildNodeTree reads these groups on its first call; preserveOrder decides whether an
        // ORDER BY top node is kept apart from the roots.
        this.groups = groups;
        this.preserveOrder = preserveOrder;
    }

    /**
     * Resolves the uses of the given nodes, of the first HAVING and ORDER BY node, of the operator
     * inputs and of the join groups against the matched sources; asterisk uses are expanded in place.
     */
    private void resolveGroup(List<ExprNode> trees, List<ExprNode> expanded,
          ColumnRef source, List<ColumnRef> matchedSources, Hashtable<String, List<ColumnMeta>> targetAlias, ColumnMeta[] sourceCols, int pos)
    throws Exception
    {
        // Both flags come from the source passed in and stay fixed for the whole call, even after
        // source is reused as a loop variable below.
        boolean hasForeign = source.isRemote();
        boolean hasSourceAlias = source.isJoin();
        ExprNode tree;

        // For each root node within the RootNode list traverse the complete vector
        for( int ir = 0; ir < trees.size(); ir++ )
        {
            // Goto next root
            tree = trees.get(ir);

            // Each tree is tried against every matched source; resolveNode skips uses whose alias
            // or table names another source.
            for( Iterator iter = matchedSources.iterator(); iter.hasNext(); )
            {
                ColumnRef src = (ColumnRef)iter.next();
                List bindings = resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, tree, src, pos);

                // A non-null result means the tree itself was an asterisk use; it is replaced in
                // trees by its expansions at the same position.
                if( bindings != null && bindings.size() >= 0 )
                {
                    trees.remove(ir);

                    int id = ir;
                    for (Object binding : bindings)
                    {
                        trees.add(id++, (ColumnExpr) binding);
                    }

                    // ir moves to the last inserted use and pendingCount grows by the expansion
                    // size minus one. Example: an asterisk at ir 2 expanding into 4 uses fills
                    // 2..5, ir becomes 5 and pendingCount rises by 3; an empty expansion gives
                    // delta -1, so the next pass looks at index 2 again, which now holds the old
                    // index 3.
                    int delta = bindings.size() - 1;
                    ir = ir + delta;
                    pendingCount += delta;
                }
            }
        }

        // resolve column definitions for HAVING and ORDER BY clauses as well
        for( Iterator iter = matchedSources.iterator(); iter.hasNext(); )
        {
            // The parameter is reused as the loop variable over the matched sources.
            source = (ColumnRef)iter.next();

            // Only the root at index 0 is resolved, since resolveNode recurses into all of its
            // children.
            for (ExprNode having : havingNodes)
            {
                resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, having, source, pos);
                break;
            }

            for (ExprNode orderBy : orderByNodes)
            {
                resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, orderBy, source, pos);
                break;
            }

            // look through any input columns for operator parameters
            for(OperatorBinding opbind : operatorBindings.values())
            {
                // The inputs of every registered operator binding are resolved against each
                // matched source.
                for(ResolvedExpr node : opbind.getInputs())
                {
                    resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, node, source, pos);
                }
            }

            // For each group lookup the specified columns within the source
            JoinGroup joinGroup = expanded.size() > 0 ? (JoinGroup) expanded.get(0) : null;

            // When the output list has entries, its first two are treated as the two sides of a
            // join, so a non-empty list must hold at least two JoinGroup entries.
            if(joinGroup != null)
            {
                for(Object member : joinGroup.getNodes())
                {
                    resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, (ExprNode)member, source, pos);
                }

                // Process the other side of join
                for(Object member : ((JoinGroup) expanded.get(1)).getNodes())
                {
                    resolveNode(hasForeign, hasSourceAlias, targetAlias, sourceCols, (ExprNode)member, source, pos);
                }
            }
        }

        // OK, now resolve columns
        resolveColumns(false);
    }

    @Override
    public void releaseNodes() throws Exception
    {
        // The HAVING and ORDER BY lists hold their root plus the flattened leaves, so those leaves
        // have release called on them directly as well as being reachable from their root.
        if (rootNodes != null)
        {
            for (ExprNode node : rootNodes)
            {
                node.release();
            }
        }

        if (havingNodes != null)
        {
            for (ExprNode node : havingNodes)
            {
                node.release();
            }
        }

        if (orderByNodes != null)
        {
            for (ExprNode node : orderByNodes)
            {
                node.release();
            }
        }
    }

    private void applyToBinding(List<ExprNode> nodes) throws Exception
    {
        // The root list is applied only when the statement has an operator binding.
        OperatorBinding opbind = context.getOperatorBinding();
        if(opbind != null)
        {
           opbind.apply(nodes);
        }
    }

    private void checkJoinInversion() throws Exception
    {
        // Uses the sources registered under index 0, the same ones initPlanner registers with the
        // join planner.
        List<ColumnRef> sources = getSources(0);
        List<ExprNode> roots = buildNodeTree();
        JoinInversionInfo info = joinPlanner.findInversion(sources, roots);

        if(info != null)
        {
           // Any inversion reported by the planner aborts planning with a JOIN_INVERSION exception
           // carrying the planner's details.
           throw new JoinInversionException(JoinInversionException.Kind.JOIN_INVERSION, info);
        }
    }

    /**
     * Resolves the column uses of the node tree against the matched sources.
     */
    @Override
    public void resolveSourceColumns(ColumnRef source, List<ColumnRef> matchedSources, Hashtable<String, List<ColumnMeta>> targetAlias, ColumnMeta[] sourceCols, int pos)
    throws Exception
    {
        // buildNodeTree returns the cached root list itself, so asterisk replacements made by
        // resolveGroup stay in rootNodes for later calls.
        resolveGroup(buildNodeTree(), outputNodes, source, matchedSources, targetAlias, sourceCols, pos);
    }

    @Override
    public SelectStatement getContext()
    {
        return context;
    }

    @Override
    public void readUsageForced()
    {
       // The option is copied once here; buildStatements ORs it into the usage flag of every plan
       // result.
       this.usageForced = getContext().getOptions().isUsageForced();
    }

    public static List<ColumnExpr> collectUses( ExprNode root )
    {
        // Post-order collection: the uses of the children come first, then the node itself when it
        // is a ColumnExpr.
        ArrayList list = new ArrayList();
        List members = root.getChildren();
        if( members != null )
        {
            for( Iterator it = members.iterator(); it.hasNext(); )
            {
                ResolvedExpr node = (ResolvedExpr)it.next();
                list.addAll(collectUses(node));
            }
        }
        if( root instanceof ColumnExpr )
        {
            list.add((ColumnExpr)root);
        }
        return list;
    }

    private StringBuilder appendTableRef( StringBuilder sb, ColumnRef crf ) throws Exception
    {
        // Parts are joined with dots only between parts that are present: a null catalog, schema
        // "s", table "t" and alias "x" give s.t AS x, each part written through appendIdentifier.
        boolean used = false;
        if( crf.getCatalog() != null )
        {
            sb = SelectItemNode.appendIdentifier(sb, crf.getCatalog());
            used = true;
        }
        if( crf.getSchema() != null )
        {
            if( used ) sb.append(".");
            sb = SelectItemNode.appendIdentifier(sb, crf.getSchema());
            used = true;
        }
        if( crf.getTable() != null )
        {
            if( used ) sb.append(".");
            sb = SelectItemNode.appendIdentifier(sb, crf.getTable());
        }
        String alias = crf.getAlias();
        if( ! StringUtil.isEmpty(alias) )
        {
            sb.append(" AS ");
            sb = SelectItemNode.appendIdentifier(sb, alias);
        }

        // The annotation, when present, is written right after the table reference or its alias.
        Annotation anno = crf.getAnnotation();
        if( anno != null )
        {
            sb.append(SqlWriter.getInstance().formatAnnotation(anno));
        }
        return sb;
    }

    private PlanResult buildStatements(StringBuilder sqlFragment, List<ColumnRef> sources, ColumnRef source, String outAlias, boolean distinct, SchemaProvider schema) throws Exception
    {
        // Do Join planning
        JoinPlanner.Result result = joinPlanner.planJoins(buildNodeTree(), orderByNodes, sources, source, outputNodes, outAlias, distinct);
        String[] queries = result.getQueries();
        SqlStatement[] stmts = new SqlStatement[queries.length];

        int index = 0;
        for( String query : queries )
        {
            // Each query follows the shared SELECT fragment after a single space and the whole
            // text is parsed again.
            StringBuilder sb = new StringBuilder(sqlFragment);
            sb.append(" ").append(query);
            SqlStatement s = SqlStatement.parse(sb.toString());
            QueryParameters parameters = context.getParameters();

            // Bind the parameters of the statement
            if( parameters != null && parameters.size() > 0 )
            {
                StatementRewriter.bindParameters(s, context.getParameters(), schema.getQualifierContext());
            }

            // Re-resolve the aliases when the statement has a projection
            if (s.getBody().getSelectItems() != null)
            {
               // refreshAliases runs before the dialect is applied; it clears and refills
               // aliasOverrides on every statement, so the overrides reflect the last statement
               // processed.
               refreshAliases(schema, s);
               StatementRewriter.applyDialect(context.getSchemaProvider().getDialect(), s);
            }

            // put it into array of statements
            stmts[index++] = s;
        }

        // The usage flag is true when the planner reports usage or the forced-usage option was
        // read.
        return new PlanResult(stmts, result.hasUsage() || usageForced, result.getInitial(), result.isPartitioned());
    }

    private void refreshAliases(SchemaProvider schema, SqlStatement stmt) throws Exception
    {
        // Establish new alias names if necessary
        aliasOverrides.clear();

        // Copies taken before and after alias resolution are compared item by item, so resolution
        // must keep the number and order of select items.
        ExprList<ExprClause> before = stmt.getBody().getSelectItems().clone();
        SqlStatement.resolveAliases(stmt, schema, schema.getAliasOptions());
        ExprList<ExprClause> after = stmt.getBody().getSelectItems().clone();

        // Check for alias changes
        for(int ii = 0; ii < before.size(); ii++)
        {
           ExprClause oldcls = before.get(ii);
           ExprClause newcls = after.get(ii);

           if(StringUtil.matches(oldcls.getAlias(), newcls.getAlias()))
              continue;

           // Each use whose column name equals the old alias and whose reference alias equals the
           // item's reference alias is mapped to the new alias; a use without a reference compares
           // as "", and items without a column reference are skipped.
           for(ColumnExpr use : resolvedColumns)
           {
              // Does this use match?
              if(StringUtil.matches(use.getColumnName(), oldcls.getAlias()) && oldcls.getColumnRef() != null
                 && StringUtil.matches(use.getColumnRef() == null ? "" : use.getColumnRef().getAlias(), oldcls.getColumnRef().getAlias()))
              {
                 aliasOverrides.put(use, newcls.getAlias());
              }
           }
        }
    }

    private StringBuilder buildSelectSql( ColumnRef source, List<ColumnRef> matchedSources, Hashtable<ColumnRef, List<ColumnExpr>> usesBySource, boolean distinct, SchemaProvider schema)
    throws Exception
    {
        // Builds the projection source by source in matchedSources order, then the FROM clause.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        if( distinct )
        {
            sb.append("DISTINCT ");
        }

        boolean needComma = false;
        // Set while no source has any uses
        boolean isFirstRow = true;

        // isFirstRow stays true only when no matched source has any use.
        for (ColumnRef src : matchedSources)
        {
            List useList = (List)usesBySource.get(src);

            if (useList.size() > 0)
            {
                isFirstRow = false;
                break;
            }
        }

        for (ColumnRef src : matchedSources)
        {
            List useList = (List)usesBySource.get(src);
            // A source with no uses still needs some projection of its own columns.
            boolean needsTableColumns = (useList.size() == 0) ? true : false;

            boolean hasWildCard = false;
            boolean hasServerFunction = false;

            for( Iterator aIter = useList.iterator(); aIter.hasNext(); )
            {
                ColumnExpr ause = (ColumnExpr)aIter.next();
                // A wildcard is any use bound to "*"; a function or bound use counts as a server
                // function.
                hasWildCard = hasWildCard || StringUtil.matches(ause.getBoundName(), "*");
                hasServerFunction = hasServerFunction || ause.isFunction() || ause.isBound();
            }

            // Case-insensitive sources list their uses explicitly
            if (getContext().getOptions().isCaseInsensitive() && useList.size() > 0)
               hasWildCard = false;

            // Table columns are projected for a source with no uses or with a wildcard.
            if(needsTableColumns || hasWildCard)
            {
               SqlWriter writer = SqlWriter.getInstance();
               ExprList<ExprClause> select = new ExprList<ExprClause>();

               // An AllColumns item is added when the source has uses, or when no source has any;
               // a source with no uses next to used sources projects nothing here.
               if( useList.size() > 0 || isFirstRow )
               {
                  select.add(new AllColumns(usesBySource.size() > 0 ? src : null));
               }

               // Nothing of the source is used: project the expanded columns if they can be determined
               if( isFirstRow && useList.size() == 0 && ! canMerge(source) )
               {
                  // When the asterisk can be expanded, its columns replace the AllColumns item; a
                  // null result keeps the AllColumns item.
                  ExprList<ExprClause> contents = expandAsterisk(schema, src);

                  if( contents != null )
                  {
                      select.clear();
                      select.addAll(contents);
                  }
               }

               // The comma is written only between non-empty parts, so a source that contributes
               // nothing leaves no stray separator.
               if (select.size() > 0)
               {
                  if( needComma )
                  {
                     sb.append(", ");
                  }

                  sb.append(writer.formatList(select));
                  needComma = true;
               }

               // Cleared after the first such source, so when no source is used only the first one
               // gets a projection. Example: two unused sources give columns for the first and
               // none for the second.
               isFirstRow = false;
            }

            // Explicit uses are written when there is no wildcard, or when a wildcard sits next to
            // functions or bound uses.
            if( ! hasWildCard || hasServerFunction)
            {
               for( int j = 0; j < useList.size(); j++ )
               {
                  ColumnExpr use = (ColumnExpr)useList.get(j);

                  // With a wildcard, plain columns are already covered by it, so only function and
                  // bound uses are written.
                  if( hasWildCard && !use.isFunction() && !use.isBound())
                  {
                      continue;
                  }

                  if( needComma )
                  {
                      sb.append(", ");
                  }

                  sb = use.appendTo(sb);
                  needComma = true;
               }
            }

            // A pivot source adds a marker function call whose arguments are the aggregate, for
            // UNPIVOT the pivot column, and each value clause rebound to this source.
            if(src.getPivot() != null)
            {
               PivotSpec pivot = src.getPivot();

               ExprList tmpList = new ExprList();
               ExprClause pvtcol = pivot.getAggregate();
               tmpList.add(pvtcol);

               if (pivot.getType() == PivotType.UNPIVOT)
               {
                  tmpList.add(pivot.getPivotColumn());
               }

               for(ExprValue entry : pivot.getValues())
               {
                  if(entry instanceof ExprClause)
                  {
                     ExprValue item = rebindColumn((ExprClause)entry, src);
                     tmpList.add(item);
                  }
               }

               // The marker name tells PIVOT from UNPIVOT, and the source alias is passed as well
               // when it is not empty.
               String name = pivot.getType() == PivotType.PIVOT ? "_@@@PIVOT@@@_" : "_@@@UNPIVOT@@@_";
               String outAlias = src.getAlias();
               FunctionCall func = StringUtil.isEmpty(outAlias) ? new FunctionCall(name, tmpList) : new FunctionCall(name, outAlias, tmpList);

               ExprList<ExprClause> nested = new ExprList<ExprClause>();
               nested.add(func);

               // The pivot call is always written with a leading comma, after whatever this source
               // already projected.
               sb.append(", ").append(SqlWriter.getInstance().formatList(nested));
            }
        }

        // The FROM clause is left out for a dummy table; joins, table functions and plain tables
        // are each written by their own formatter.
        if( ! Strings.isDummyTable(source.getTable()) )
        {
            sb.append(" FROM ");
            if (source.isJoin())
            {
                sb.append(SqlWriter.getInstance().formatJoin(source.getNested()));
            }
            else if (source.isTableFunction())
            {
                sb.append(SqlWriter.getInstance().formatTableFunction(source.getTableFunction()));
            }
            else
            {
                sb = appendTableRef(sb, source);
            }
        }

        return sb;
    }

    /**
     * Expands an asterisk for the given source into select items. Returns null when the source has no columns.
     */
    public static ExprList<ExprClause> expandAsterisk(SchemaProvider sp, ColumnRef source)
    throws Exception
    {
        ColumnMeta[] columns;

        // Three cases: a kept asterisk, an asterisk expanded by parsing SELECT *, or a choice of
        // columns from the metadata.
        boolean isDummy = Strings.isDummyTable(source.getTable());
        boolean preserveAsterisk = sp.getOption(SchemaOption.PreserveAsteriskProjection, false);
        boolean isSpecialTable = NameUtil.isSpecialTable(source.getCatalog(), source.getSchema(), source.getTable());

        if(!isDummy && preserveAsterisk && !isSpecialTable)
        {
            // With the expand option a SELECT * statement is parsed and expanded in the schema's
            // dialect, and its select items are returned.
            if(sp.getOption(SchemaOption.ExpandAsteriskColumn, false))
            {
                // Expand asterisk column using select statement. 
                SqlStatement select = SqlStatement.parse("SELECT * FROM " + source.getQualifiedName());
                return Expander.expand(select, sp.getDialect()).getBody().getSelectItems();
            }
            else
            {
                // Without the expand option the asterisk is kept as a single AllColumns item for
                // the source.
                ExprList<ExprClause> fakeCols = new ExprList<ExprClause>();
                fakeCols.add(new AllColumns(source));
                return fakeCols;
            }
        }
        else
        {
            // Obtain the column meta data from the source
            columns = isDummy ? DefaultSchema.getInstance().getDummyColumns() : sp.getColumns(source.getCatalog(), source.getSchema(), source.getTable());
    
            // A source with no columns yields null, which makes buildSelectSql keep its AllColumns
            // item.
            if( columns.length == 0 )
            {
               return null;
            }
    
            // Loop once to extract the preferred columns
            ExprList<ExprClause> matched = null;

            // Every preferred column is returned when there is at least one.
            for(ColumnMeta col : columns)
            {
               if(col.isPreferred())
               {
                  if(matched == null)
                  {
                     matched = new ExprList<ExprClause>();
                  }

                  ColumnClause expr = new ColumnClause(source, col.getLabel());
                  ExprClause implict = toImplicitColumn(expr, col);
                  matched.add(implict);
               }
            }

            if(matched != null)
               return matched;

            // loop again to take the first column that is not excluded
            for(ColumnMeta col : columns)
            {
               // Without preferred columns, the first non-excluded column is taken. Example: a
               // (excluded), b, c with none preferred gives [b].
               if(!StringUtil.isExcluded(col))
               {
                  matched = new ExprList<ExprClause>();
                  ColumnClause expr = new ColumnClause(source, col.getLabel());
                  ExprClause implict = toImplicitColumn(expr, col);
                  matched.add(implict);
                  break;
               }
            }

            if(matched != null)
               return matched;

            // When every column is excluded, the first column is used anyway, so a source with
            // columns never yields an empty list.
            matched = new ExprList<ExprClause>();
            ColumnClause expr = new ColumnClause(source, columns[0].getLabel());
            ExprClause implict = toImplicitColumn(expr, columns[0]);
            matched.add(implict);

            return matched;
        }
    }

    private static ExprClause toImplicitColumn(ColumnClause expr, ColumnMeta col)
    {
        // The column meta is replaced by a copy tagged with IMPLICIT_ITEM_KEY = "yes", and the
        // same expression object is returned.
        Hashtable custom = new Hashtable();
        custom.put(IMPLICIT_ITEM_KEY, "yes");

        ColumnMeta swap = ColumnMeta.withTags(col, custom);
        expr.setColumnMeta(swap);

        return expr;
    }

    /*
     * Lets the join planner prepare the given source.
     */
    @Override
    public void prepareSource(ColumnRef source) throws Exception
    {
        // The source is handed to the join planner as a one-element source list, with the shared
        // root list and output list and a false flag.
        List srcs = new ArrayList();

        srcs.add(source);
        joinPlanner.prepare(buildNodeTree(), orderByNodes, srcs, source, outputNodes, false);
    }

    /**
     * Builds the sorted list of root nodes once, together with the HAVING, ORDER BY and grouped nodes.
     */
    @Override
    public List<ExprNode> buildNodeTree() throws Exception
    {
        // Only the first call builds the list; the column resolution and the operator binding
        // below run once.
        if (rootNodes != null)
            return rootNodes;

        ExprNode havingRoot = null;
        ExprNode orderByRoot = null;
        HashSet<ExprNode> ownedBySource = null;
        HashSet<ExprNode> ownedBySelectList = new HashSet<ExprNode>();

        // Every member of every column group is walked up to its top node.
        for(ColumnGroup colGrp : groups.values())
        {
            for(Object item : colGrp.asList())
            {
                ExprNode current = (ResolvedExpr)item;

                // Walk up to the top-most node
                while(current.getParent() != null)
                {
                    // A grouped node whose parent is not grouped is the outermost grouped node of
                    // its chain and is recorded.
                    if( current.isGrouped() && !current.getParent().isGrouped() )
                    {
                        // outermost grouped node
                        if( ownedBySource == null )
                           ownedBySource = new HashSet<ExprNode>();

                        ownedBySource.add(current);
                    }

                    current = current.getParent();
                }

                // A HAVING top node is kept apart and does not become a root; with several, the
                // last one seen wins.
                if(current.isHavingClause())
                {
                   havingRoot = current;

                   continue;
                }
                else if(preserveOrder && current.isOrderByList() && ! current.isWhereClause())
                {
                   // An ORDER BY top node is kept apart only when preserveOrder is set and it is
                   // not also a WHERE node; otherwise it becomes a root like any other.
                   orderByRoot = current;

                   continue;
                }
                else if(current.isGrouped())
                {
                   // A grouped top node is recorded as grouped and still becomes a root below.
                   if( ownedBySource == null )
                       ownedBySource = new HashSet<ExprNode>();

                   ownedBySource.add(current);
                }

                // Members sharing a top node add that node only once.
                if(ownedBySelectList.contains(current))
                    continue;

                ownedBySelectList.add(current);
            }
        }

        // Flatten the members of the HAVING clause
        if(havingRoot != null)
        {
            // The HAVING list is the flattened leaves with the root inserted at index 0, which the
            // first-element-only loops elsewhere rely on.
            havingNodes = flattenNodes(havingRoot.getChildren());
            havingNodes.add(0, havingRoot);
        }

        if(orderByRoot != null)
        {
            orderByNodes = flattenNodes(orderByRoot.getChildren());
            orderByNodes.add(0, orderByRoot);
        }

        // Group the leaf nodes of each grouped node
        if(ownedBySource != null)
        {
            // The grouped nodes come from a HashSet, so they are sorted by position to give
            // groupings in statement order.
            List<ExprNode> ordered = new ArrayList<ExprNode>();

            for(ExprNode node : ownedBySource)
            {
                ordered.add(node);
            }

            // Retain the original order for grouping
            Collections.sort(ordered, new PositionComparator());

            for(ExprNode node : ordered)
            {
                List leaves = flattenNodes(node.getChildren());

                // Every grouped node must be a SortList; each one turns its leaves into one
                // grouping list.
                List grouping = ((SortList)node).groupMembers(leaves);
                groupedNodes.add(grouping);
            }
        }

        List<ExprNode> rootList = new ArrayList<ExprNode>();

        for(ExprNode node : ownedBySelectList)
        {
            rootList.add(node);
        }

        // Roots are ordered by position, the same order as the grouped nodes.
        Collections.sort(rootList, new PositionComparator());
        pendingCount = 0;

        // Only roots that are not WHERE, ORDER BY or skipped count as pending. Example: two select
        // items and one WHERE root give 2.
        for(ExprNode node : rootList)
        {
            if( ! (node.isWhereClause() || node.isOrderByList() || node.isSkipped()) )
               pendingCount++;
        }

        // rootNodes must be set before the column resolution that follows, because resolveColumns
        // iterates this field.
        rootNodes = rootList;
        outputNodes = new ArrayList<ExprNode>();

        // having done grouping, resolve column uses
        resolveColumns(context.getOptions().isValidationEnabled() && ! frozen);
        // The finished root list goes to the statement's operator binding, if there is one.
        applyToBinding(rootList);

        return rootList;
    }

    @Override
    public List<ExprNode> getOutputNodes()
    {
        return outputNodes;
    }

    @Override
    public int getPendingCount()
    {
        return pendingCount;
    }

    @Override
    public int getRowLimit()
    {
       return rowLimit;
    }

    @Override
    public void setRowLimit(int limit)
    {
       rowLimit = limit;
    }

    @Override
    public int getRowOffset()
    {
        return rowOffset;
    }

    @Override
    public void setRowOffset(int offset)
    {
        rowOffset = offset;
    }

    @Override
    public List<ExprNode> getHavingNodes()
    {
        return havingNodes;
    }

    @Override
    public List<ExprNode> getOrderByNodes()
    {
        return orderByNodes;
    }

    @Override
    public List<List<ExprNode>> getGroupedNodes()
    {
        return groupedNodes;
    }

    @Override
    public List<ColumnRef> getSources(int contextNumber)
    {
        // An index that was never stored yields null.
        return sourcesByIndex.get(contextNumber);
    }

    @Override
    public void putSources(int idx, List<ColumnRef> sources)
    {
        // The map is created at declaration, so this branch matters only if the field were
        // cleared.
        if(sourcesByIndex == null)
            sourcesByIndex = new HashMap<Integer, List<ColumnRef>>();

        sourcesByIndex.put(idx, sources);
    }

    /**
     * Creates the join planner once and checks for join inversions.
     */
    @Override
    public void initPlanner( int queryNum, int contextNum )
    throws Exception
    {
        // Only the first call creates and sets up the planner; later calls do nothing and their
        // query and context numbers are not used.
        if(joinPlanner == null)
        {
            joinPlanner = new JoinPlanner(queryNum, contextNum, context);

            List extras;
            // When extra sources are set, they are registered after the root nodes in one combined
            // list.
            if(extraSources != null)
            {
               extras = new ArrayList();
               for(ExprNode node : buildNodeTree())
               {
                  extras.add(node);
               }
               for(ExprNode node : extraSources)
               {
                  extras.add(node);
               }
            }
            else
            {
               extras = buildNodeTree();
            }

            // Registration and analysis both use the sources stored under index 0, so putSources
            // for index 0 must come first.
            joinPlanner.register(extras, sourcesByIndex.get(Integer.valueOf(0)), null);
            joinPlanner.analyze(getSources(0), buildNodeTree());

            // Check for any join inversions
            checkJoinInversion();
        }
    }

    /**
     * Whether the specified source can be merged by the join planner.
     */
    @Override
    public boolean canMerge( ColumnRef source )
    {
        // joinPlanner is created by initPlanner, so this and the other planner calls below require
        // initPlanner to have run.
        return joinPlanner.isMergeable(source);
    }

    /**
     * Sets the alias of the specified source in the join planner.
     */
    @Override
    public void setSourceAlias( ColumnRef source, String alias )
    {
        joinPlanner.setAlias(source, alias);
    }

    /**
     * Whether this source can be sliced.
     */
    @Override
    public boolean canSlice( ColumnRef source )
    {
        return joinPlanner.isSliceable(source);
    }

    /**
     * Gets the source view for the specified source index.
     */
    @Override
    public SourceView getSourceView ( ColumnRef source, int index )
    throws Exception
    {
        return joinPlanner.getSourceView(source, index, null);
    }

    /**
     * Plans the select query for the given source. A table-valued function source carrying a native
     * query yields that query unparsed.
     */
    @Override
    public PlanOutput planSelect( boolean distinct, boolean multisourcing, ColumnRef source )
    throws Exception
    {
       // A table-valued function carrying a native query, when the options allow it, bypasses SQL
       // generation.
       if(Strings.isNativeQuery(source) && getContext().getOptions().allowsNativeQuery())
       {
           ExprList vals = source.getTableFunction().getArguments();
           // The function must have exactly one argument, and it must be a string literal.
           if( vals != null && vals.size() == 1 )
           {
               StringBuilder sb = new StringBuilder();
               TypedValue value = ((ExprValue) vals.get(0)).getLiteralValue();

               if( value != null && value.getType() == DataType.STRING )
               {
                   sb.append(value.asString("Unknown native query"));
               }
               else
               {
                   // Single value argument, but not of string type
                   throw ErrorFactory.create(new ErrorInfo(393217, "Cannot extract the native query"));
               }

               String simpleQuery = sb.toString();
               StringSource src = new StringSource(simpleQuery);
               StatementSource statementSource = new StatementSource(src, null);
               // The query text is wrapped as a single unparsed statement, with no usage, an
               // initial value of -1 and no partitioning.
               SqlStatement[] stmts = new SqlStatement[]{new SqlStatement(simpleQuery, statementSource, ParseState.UNPARSED)};
               return new PlanResult(stmts, false, -1, false);
           }

           // Any other argument count for a native query raises this error.
           throw ErrorFactory.create(new ErrorInfo(393217, "The native query cannot be spotted from the SELECT statement with table-valued function"));
       }

       ArrayList sources = new ArrayList();
       // Uses are split per source first; the source list filled here fixes the order of the
       // projection.
       Hashtable targetedUses = collectSourceUses(source, sources);

       SchemaProvider schema = getContext().getSchemaProvider();
       StringBuilder sb = buildSelectSql(source, sources, targetedUses, distinct, schema);
       // The join planner's alias for the source becomes the output alias, and multisourcing goes
       // on to planJoins.
       return buildStatements(sb, sources, source, joinPlanner.getAlias(source), multisourcing, schema);
    }

    /* Rebinds a column expression to the given source. */
    private ExprValue rebindColumn(ExprClause expr, ColumnRef src)
    {
       // AllColumns is recreated for the new source; any other ColumnClause is rebuilt keeping its
       // name, alias, qualifier and flags, and other clauses are returned unchanged.
       if(expr instanceof ColumnClause)
       {
          if(expr instanceof AllColumns)
          {
             expr = new AllColumns(src);
          }
          else
          {
             expr = new ColumnClause(src, expr.getName(), expr.getAlias(), expr.getQualifier(), expr.getFlags());
          }
       }

       return expr;
    }

    /**
     * Returns the distinct uses of the given correlation name, or of all sources when it is null.
     */
    @Override
    public List<ColumnExpr> getUniqueUses(String correlationName)
    throws Exception
    {
       // Make sure resolved columns is set up
       buildNodeTree();

       // Keys of uses already taken, so each key yields only its first use.
       HashSet<String> dupes = new HashSet<String>();
       List<ColumnExpr> uniqueList = new ArrayList<ColumnExpr>();

       // For each usage on the current query
       for(ColumnExpr use : resolvedColumns)
       {
          Checks.check(use.getColumnRef() != null);

          // A null correlation name selects every use except PseudoUse instances; otherwise the
          // reference alias must match.
          if( (correlationName == null && !(use instanceof PseudoUse))
              || StringUtil.matches(use.getColumnRef().getAlias(), correlationName))
          {
             if( use.isFunction())
             {
               // Skipped function uses are dropped unless they belong to a HAVING clause.
               if( use.isSkipped() && !use.isHavingClause() ) {
                  continue;
               }
               // Function uses that are server-only, pseudo-columns or in ORDER BY, WHERE or
               // HAVING raise an error instead of being projected.
               if( use.isServerOnly() || use.isPseudoColumn() || use.isOrderByList() || use.isWhereClause() || use.isHavingClause() )
               {
                  // This server function call shall not make it to wire.
                  throw ErrorFactory.create(new ErrorInfo("Query cannot be executed since there are no results for server function or pseudo-column value: " + use.getName()));
               }
             }

             // Build a key to drop duplicate uses
             String tag = use.getColumnName();

             // The key is the column name, plus "->" and the alias when all sources are gathered,
             // upper-cased: column "id" of alias "t" gives "ID->T".
             if(tag != null)
             {
               String parent = use.getColumnRef().getAlias();
               if(correlationName == null && parent != null)
                  tag = tag + "->" + parent;

               tag = tag.toUpperCase();
             }

             // A bound name is appended upper-cased, so the same example bound to "x" gives
             // "ID->T->X"; with no name and no bound name the key is null, and only one such use
             // is kept.
             if(use.isBound())
             {
                String vcName = use.getBoundName();

                if (vcName != null)
                {
                   vcName = vcName.toUpperCase();
                   // append the bound name at the end of the key
                   tag = tag != null ? ( tag + "->" + vcName ) : vcName ;
                }
             }

             if(!dupes.contains(tag))
             {
                dupes.add(tag);
                uniqueList.add(use);
             }
          }
       }

       return uniqueList;
    }

    /**
     * Applies the pivot specification to the given query block.
     *
     * @param body the query to which the pivot clause will be applied.
     *
     * @param ref this should contain the pivot specification to process.
     *
     * @param others this should contain the names of all the other
     * columns projected in the input query.
     *
     * @return the modified body in a nested query construct, or null when
     * there is no pivot specification, no body, or the body is not a select block.
     */
    @Override
    public QueryExpression applyPivot(QueryExpression body, ColumnRef ref, String[] others)
    throws Exception
    {
        // No pivot specification or no body yields null, and so does a body that is not a select
        // block.
        if (ref.getPivot() == null ||
            body == null)
            return null;

        if (!(body instanceof SelectBlock))
            return null;

        PivotSpec spec = ref.getPivot();

        // An empty alias is normalized to "", which is used for the generated column references
        // and nested sources.
        String pivotAlias = StringUtil.isEmpty(ref.getAlias()) ? "" : ref.getAlias();

        ExprList<ExprClause> otherColumns = null;

        // PIVOT requires the aggregate to be a function call with an aggregate function name.
        if (spec.getType() == PivotType.PIVOT)
        {
            if ((!(spec.getAggregate() instanceof FunctionCall)) ||
                (!SelectResolver.isAggregateFunction(spec.getAggregate().getName())))
                throw ErrorFactory.create(new ErrorInfo(393217,
                                                        "Wrong pivot column specified."));
        }

        otherColumns = new ExprList<ExprClause>();

        // Each given name that is not the PIVOT pivot column and not among the pivoted columns
        // becomes an extra column on the pivot alias, with the same name and alias.
        if (others != null)
        {
            // For UNPIVOT the pivoted columns are the value clauses; for PIVOT they are the column
            // arguments found inside the aggregate.
            ExprList<ExprClause> pivoted =
                (spec.getType() == PivotType.UNPIVOT) ?
                toColumns(spec.getValues()) :
                collectAggregates(spec.getAggregate(), null);

            for(String other : others)
            {
                if (spec.getType() != PivotType.PIVOT ||
                    !StringUtil.matches(other, spec.getPivotColumn().getName()))
                {
                    boolean specified = false;
                    for(ExprClause clause : pivoted)
                    {
                        if (StringUtil.matches(other, clause.getName()))
                        {
                            specified = true;

                            break;
                        }
                    }

                    if (!specified)
                    {
                        ColumnRef o = ColumnRef.forAlias(pivotAlias).build();

                        otherColumns.add(new ColumnClause(o, other, other));
                    }
                }
            }
        }

        // For PIVOT the value clauses are excluded from the block columns; for UNPIVOT the pivot
        // column and the aggregate are excluded instead.
        ExprList<ExprClause> excludedColumns = (spec.getType() == PivotType.PIVOT) ? toColumns(spec.getValues()) : null;
        ExprList<ExprClause> blockColumns = new ExprList<ExprClause>();

        for(ExprClause column : body.getSelectItems())
        {
            // Asterisk items are never copied into the block columns.
            if (column instanceof AllColumns ||
                StringUtil.matches(column.getName(), "*"))
                continue;

            if (excludedColumns != null)
            {
               boolean handled = false;
               for(ExprClause exclude : excludedColumns)
               {
                   if (sameName(column, exclude))
                   {
                       handled = true;

                       break;
                   }
               }

               // PIVOT also drops items that repeat one of the extra columns, since those are put
               // in front below.
               if (!handled)
               {
                  for(ExprClause other : otherColumns)
                  {
                      if (sameName(column, other))
                      {
                          handled = true;

                          break;
                      }
                  }
               }

               if (!handled)
                   blockColumns.add(column);
            }
            else
            {
               if (!sameName(column, spec.getPivotColumn()) &&
                   !sameName(column, spec.getAggregate()))
               {
                   blockColumns.add(column);
               }
            }
        }

        // Put the other columns in front
        for(int i = otherColumns.size() - 1; i >= 0; i --)
        {
            // Inserting at index 0 from the end keeps their order: extra columns [a, b] before
            // block columns [x] give [a, b, x].
            blockColumns.add(0, otherColumns.get(i));
        }

        // The body now selects the rebuilt column list.
        body.setColumns(blockColumns);

        // A copy of the reference with the pivot removed, so the body reads the plain source.
        ColumnRef nestedSource =
            ColumnRef.forTable(ref.getCatalog(), ref.getSchema(), ref.getTable()).
            alias(pivotAlias).sourceInfo(ref.getSourceInfo()).
            nested(ref.getNested()).properties(ref.getProperties()).tableFunction(ref.getTableFunction()).
            annotation(ref.getAnnotation()).subquery(ref.getSubquery()).pivot(null).build();

        if (spec.getType() == PivotType.PIVOT)
        {
            // Nest the original query grouped by the block columns and the pivot column, then aggregate on top.
            ExprList<ExprClause> nestedBlockColumns = new ExprList<ExprClause>();
            ExprList<ExprClause> groupBy = new ExprList<ExprClause>();

            // All block columns but the last are copied in order into the inner projection; the
            // group-by list gets them in reverse. Example: block [a, b, c] gives inner columns [a,
            // b] and group-by [b, a], then the pivot column.
            for(int i = blockColumns.size() - 2; i >= 0; i --)
            {
                ExprClause clause = blockColumns.get(i);

                nestedBlockColumns.add(0, clause);
                groupBy.add(clause);
            }

            groupBy.add(spec.getPivotColumn());

            // The inner block ends with the pivot column and the aggregate, grouped by the other
            // columns and the pivot column.
            nestedBlockColumns.add(spec.getPivotColumn());
            nestedBlockColumns.add(spec.getAggregate());

            SelectBlock nestedBlock = new SelectBlock(body.getStatement());

            nestedBlock.setColumns(nestedBlockColumns);
            nestedBlock.setFromAlias(nestedSource);
            nestedBlock.setGroupBy(groupBy, false);

            // The inner block becomes a query source named by the pivot alias.
            nestedSource =
                ColumnRef.forQuery(nestedBlock).name(pivotAlias).build();

            ExprList<ExprClause> outsideBlockColumns = new ExprList<ExprClause>();
            ExprList<ExprClause> unprocessed = new ExprList<ExprClause>();

            /* Copy all but the last column. */
            for(int i = 0; i < blockColumns.size() - 1; i ++)
            {
                // The outer block gets clones of the same leading columns and groups by them.
                ExprClause clause = blockColumns.get(i);

                clause = (ExprClause)clause.clone();

                outsideBlockColumns.add(clause);
                unprocessed.add(clause);
            }

            // COUNT aggregates get their own marker
            String pivotAggregationName = "_@@@PIVOT_AGGREGATION@@@_";
            // COUNT aggregates get a separate marker string; every other aggregate gets the
            // general one.
            String pivotAggregationInfo = StringUtil.matches(spec.getAggregate().getName(), Keywords.COUNT) ?
                "_@@@PIVOT_COUNT_AGGREGATION@@@_" :
                "_@@@PIVOT_AGGREGATION@@@_";
            ExprList<ExprClause> anyOfPivotValues = new ExprList<ExprClause>();

            // The aggregate's alias names the inner column that the value check reads together
            // with the pivot column.
            String column = spec.getAggregate().getAlias();

            anyOfPivotValues.add(spec.getPivotColumn());
            anyOfPivotValues.add(new ColumnClause(column));

            FunctionCall field =
                new FunctionCall(PivotFunctions.VALUE_CHECK, anyOfPivotValues);

            ExprList<ExprClause> fields = new ExprList<ExprClause>();

            fields.add(field);

            // The outer block adds one aggregation call that carries the marker string and the
            // value check.
            outsideBlockColumns.add(new FunctionCall(pivotAggregationName, pivotAggregationInfo, fields));

            nestedBlock = new SelectBlock(body.getStatement());
            nestedBlock.setColumns(outsideBlockColumns);
            nestedBlock.setFromAlias(nestedSource);
            nestedBlock.setGroupBy(unprocessed, false);

            // The outer block is wrapped as an immediate nested select under the pivot alias, and
            // the body then reads from it.
            nestedSource =
                ColumnRef.forQuery(new NestedSelect(nestedBlock, false, NestedSelect.Mode.Immediate)).name(pivotAlias).build();

            ((FunctionCall)blockColumns.get(blockColumns.size() - 1)).getArguments().set(0, new ColumnClause(pivotAggregationInfo));
        }

        // For UNPIVOT this is the copied reference without pivot; for PIVOT it is the two-level
        // nested query.
        body.setFromAlias(nestedSource);

        // Wrap the body in a nested select
        return new NestedSelect((SelectBlock)body, false, NestedSelect.Mode.Immediate);
    }

    private ExprList<ExprClause> toColumns(ExprValue[] exprs)
    {
        // Values that are not ExprClause instances are left out.
        ExprList<ExprClause> set = new ExprList<ExprClause>();

        for(ExprValue expr : exprs)
        {
            if (expr instanceof ExprClause)
                set.add((ExprClause)expr);
        }

        return set;
    }

    private ExprList<ExprClause> collectAggregates(ExprClause expr, ExprList<ExprClause> aggregates)
    throws Exception
    {
        // Only the top-level call is checked; nested calls come in with a non-null list and are
        // not required to be aggregates.
        String name = expr.getName();

        if (aggregates == null && ((!(expr instanceof FunctionCall)) ||
            (!SelectResolver.isAggregateFunction(name))))
            throw ErrorFactory.create(new ErrorInfo(393217,
                                                "Incorrect column " + name + ". Aggregate function expected."));

        if (aggregates == null)
            aggregates = new ExprList<ExprClause>();

        // Column arguments are collected depth-first: SUM(price) gives [price], and
        // SUM(ROUND(price)) also gives [price].
        for(ExprValue value : ((FunctionCall)expr).getArguments())
        {
            if (value instanceof ColumnClause)
            {
                aggregates.add((ColumnClause)value);
            } else if (value instanceof FunctionCall)
            {
                aggregates = collectAggregates((FunctionCall)value, aggregates);
            }
        }

        return aggregates;
    }

    private boolean sameName(ExprClause left, ExprClause right)
    {
        // Names are compared with StringUtil.matches, the same comparison used throughout the
        // class.
        return StringUtil.matches(left.getName(), right.getName());
    }

    @Override
    public void setImplicitColumns(ExprList<ExprClause> implicitColumns)
    {
        this.implicitColumns = implicitColumns;
    }

    @Override
    public void setExtraSources(List<ExtraSource> extras)
    {
        this.extraSources = extras;
    }

    @Override
    public void bindOperator(QueryExpression body, OperatorBinding binding)
    {
        // One binding per query body; resolveGroup resolves the inputs of every stored binding.
        operatorBindings.put(body, binding);
    }

    @Override
    public OperatorBinding getOperatorBinding(QueryExpression body)
    {
        return operatorBindings.get(body);
    }

    @Override
    public int resolveIndex(IndexRef ref)
    {
        return joinPlanner.resolveIndex(ref);
    }

    /**
     * Creates the join plan for the given source: a merge join, a slicing plan or the default plan.
     */
    @Override
    public JoinPlan createJoinPlan(ColumnRef source, JoinOptions options) throws Exception
    {
        // Stays null until a merge or slicing plan is chosen; the fallback at the end fills it
        // otherwise.
        DefaultJoinPlan result = null;

        // The outer select's query is used only when both the outer reference and its select
        // exist.
        QueryExpression expr = context.getResolvedSelect().getOuter() != null && context.getResolvedSelect().getOuter().getSelect() != null
            ? context.getResolvedSelect().getOuter().getSelect().getQuery() : null;

        if (expr != null)
        {
            // A merge plan is chosen when the outer query is a nested select that references this
            // source, unless merge optimization is disabled; then the fallback applies.
            if (expr instanceof NestedSelect
                && ((NestedSelect) expr).references(source))
            {
                if (!context.getSchemaProvider().getBoolean(DISABLE_MERGE_OPTIMIZATION_KEY, false))
                {
                    result = new MergeJoinPlan(options);
                }
            }
            else if (!context.getOptions().isSlicingDisabled()
                && !context.getSchemaProvider().getBoolean(DISABLE_MERGE_OPTIMIZATION_KEY, false))
            {
                ResolvedSelect select = context.getResolvedSelect();

                List resolvedAll = select.getSources();

                // Slicing is considered only for sources whose table name starts with NESTED_QUERY
                // and when the resolved select lists its sources.
                if (resolvedAll != null && source.getTable().startsWith("NESTED_QUERY"))
                {
                    // Look two positions past the source for a reference with native order
                    ColumnRef foundLeft = null;
                    int positionInLeft = -1;
                    List resolvedUpToLeft = new ArrayList();

                    for (int ii = 0; ii < resolvedAll.size(); ii++)
                    {
                        ColumnRef processed = (ColumnRef)resolvedAll.get(ii);
                        resolvedUpToLeft.add(processed);

                        // The source is found by identity, and the reference two positions after
                        // it is the candidate. Example: source at 1 in a list of 4 checks index 3.
                        if (source == processed)
                        {
                            if (ii + 2 < resolvedAll.size())
                            {
                                ColumnRef candidateLeft = (ColumnRef)resolvedAll.get(ii + 2);

                                if (candidateLeft.getOrdering() != null && candidateLeft.getOrdering().nativeOrder == true)
                                {
                                    foundLeft = candidateLeft;
                                    positionInLeft = ii;
                                }
                            }

                            // The search stops at the source whether or not a candidate with
                            // native order was found.
                            break;
                        }
                    }

                    if (foundLeft != null)
                    {
                        // Find an earlier reference to the same table
                        for (int ii = 0; ii < positionInLeft; ii ++)
                        {
                            // The first earlier reference with the same table as the candidate
                            // ends this search, whether or not a slicing plan results.
                            ColumnRef processed = (ColumnRef)resolvedAll.get(ii);

                            if (StringUtil.matches(foundLeft.getTable(), processed.getTable()))
                            {
                                // Retrieve and match usages between merged sources
                                List usages = joinPlanner.collectUsages(resolvedUpToLeft);
                                List slices = select.getSlicingColumns(foundLeft.getTable());

                                if(usages != null && slices != null)
                                {
                                    List matching = new ArrayList();

                                    // Every slicing column needs at least one use with the same
                                    // table and with a column name equal to its alias; one slice
                                    // without a match clears the list and no slicing plan is made.
                                    for(ExprClause slice : (List<ExprClause>)slices)
                                    {
                                        boolean sliceFound = false;
                                        for(ColumnExpr use : (List<ColumnExpr>)usages)
                                        {
                                            if(StringUtil.matches(slice.getTableName(), use.getColumnRef().getTable())
                                                && StringUtil.matches(slice.getAlias(), use.getColumnName()))
                                            {
                                                sliceFound = true;
                                                matching.add(use);
                                            }
                                        }

                                        if(!sliceFound)
                                        {
                                            matching.clear();
                                            break;
                                        }
                                    }
                                    if(matching.size() > 0)
                                    {
                                        result = new SlicingPlan(matching, options);
                                        // The qualified name of the table with native order is
                                        // recorded in the resolved select's properties under this
                                        // key.
                                        context.getResolvedSelect().getProperties().put(NATIVE_ORDER_SLICING_KEYS_KEY, foundLeft.getQualifiedName());
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }

        if (result == null)
        {
            // With a non-empty test property a merge plan is used; otherwise the default plan.
            String emTestFlag = context.getSchemaProvider().getProperty(TEST_MERGE_JOINING_KEY);

            result = (emTestFlag != null && emTestFlag.length() > 0) ?
                new MergeJoinPlan(options) : new DefaultJoinPlan(options);
        }

        return result;
    }
    
    /**
     * Orders nodes by ascending position, computed as a difference of the two positions.
     */
    public static class PositionComparator implements Comparator
    {
       public int compareNodes(ExprNode e1, ExprNode e2)
       {
          return e1.getPosition() - e2.getPosition();
       }

       @Override
       public int compare(Object o1, Object o2)
       {
          return compareNodes((ExprNode)o1, (ExprNode)o2);
       }
    }

    /* The following keys are used to pass in/out information for various purposes. */
    public static final String TEST_MERGE_JOINING_KEY = "emTestMergeJoining";
    /**
     * Checked with getBoolean on the schema provider; true turns off the merge and slicing choices
     * in createJoinPlan.
     */
    public static final String DISABLE_MERGE_OPTIMIZATION_KEY = "DisableMergeOptimization";
    /**
     * Written by createJoinPlan into the resolved select's properties when a slicing plan is made.
     */
    public static final String NATIVE_ORDER_SLICING_KEYS_KEY = "TableWithNativeOrderForSlicingKeys";
    /**
     * Tag name set to "yes" by toImplicitColumn on columns chosen by asterisk expansion.
     */
    public static final String IMPLICIT_ITEM_KEY = "implicit_item";

    /**
     * Holds the planned statements with their usage, initial and partition flags; the native query
     * path uses -1 as initial.
     */
    static class PlanResult implements PlanOutput
    {
        private final SqlStatement[] statements;
        private final boolean usage;
        private final int initial;
        private final boolean partition;

        public PlanResult(SqlStatement[] stmts, boolean usage, int initial, boolean partition)
        {
            this.statements = stmts;
            this.usage = usage;
            this.initial = initial;
            this.partition = partition;
        }

        @Override
        public SqlStatement[] getStatements()
        {
            return statements;
        }

        @Override
        public boolean hasUsage()
        {
            return usage;
        }

        @Override
        public int getInitial()
        {
            return initial;
        }

        @Override
        public boolean isPartitioned()
        {
            return partition;
        }
    }

    private boolean sealed = false;
    /**
     * Set by setGroups and read only by the first buildNodeTree call.
     */
    private TreeMap<String, ColumnGroup> groups;

    // Created once by buildNodeTree
    private List<ExprNode> rootNodes;
    /**
     * Created empty by buildNodeTree and passed to the join planner, prepareSource and
     * resolveGroup.
     */
    private List<ExprNode> outputNodes;
    /**
     * Reset and counted by buildNodeTree, then adjusted by resolveGroup when asterisk uses are
     * expanded.
     */
    private int pendingCount = 0;

    /**
     * Filled by buildNodeTree with the root at index 0 followed by its flattened leaves; it stays
     * empty without such a clause.
     */
    private List<ExprNode> havingNodes = new ArrayList<ExprNode>();
    private List<ExprNode> orderByNodes = new ArrayList<ExprNode>();

    /**
     * One grouping list per grouped node, in position order.
     */
    private List<List<ExprNode>> groupedNodes = new ArrayList<List<ExprNode>>();

    // When set, ORDER BY nodes are kept apart from the root nodes.
    private boolean preserveOrder = false;

    /**
     * The statement being planned.
     */
    private SelectStatement context;

    /**
     * Source lists keyed by context number; index 0 is the one initPlanner and checkJoinInversion
     * use.
     */
    private HashMap<Integer, List<ColumnRef>> sourcesByIndex = new HashMap<Integer, List<ColumnRef>>();
    // Join planner, created by initPlanner
    private JoinPlanner joinPlanner;

    // Uses collected from the root, HAVING and ORDER BY nodes.
    private List<ColumnExpr> resolvedColumns;

    // Column names changed by alias resolution
    private Hashtable<ColumnExpr, String> aliasOverrides = new Hashtable<ColumnExpr, String>();

    // Implicit columns skipped by asterisk expansion
    private ExprList<ExprClause> implicitColumns;
    /**
     * Operator bindings keyed by query body, stored by bindOperator.
     */
    private Hashtable<QueryExpression, OperatorBinding> operatorBindings = new Hashtable<QueryExpression, OperatorBinding>();

    /**
     * Stored and returned as given; no method here reads the limit or offset while planning.
     */
    private int rowLimit = 0;
    private int rowOffset = 0;
    /**
     * When set, these nodes are registered with the join planner after the root nodes.
     */
    private List<ExtraSource> extraSources;
    /**
     * Copied from the options by readUsageForced; false until that call.
     */
    private boolean usageForced;
    /**
     * Set by freeze; when true the first buildNodeTree call skips alias validation.
     */
    private boolean frozen = false;
}
