/*
 * Resolves the column references of a SELECT block against its join sources and then checks the
 * query's grouping rules. resolveJoinColumns fixes the order of work: nested join conditions, the
 * select list, WHERE together with frame-range bounds, GROUP BY and ORDER BY planning, HAVING,
 * copying tables into the context, correlated subqueries, and pivot partitions. buildValue,
 * buildExpression and buildCondition call each other to turn parsed clauses into a ResolvedExpr
 * tree. collectUses gathers the ColumnExpr leaves, and resolveColumn binds each one and records it
 * in groupState. planCurrent later merges star uses with the parent resolver's state, validates
 * grouping through checkGroupBy, and hands the groups and hasOrderBy to the context.
 */
package DrariLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * Each instance owns its own groupState, so the child resolver created in buildSubqueryColumns
 * records the subquery's column uses apart from the enclosing query's.
 */
public class SelectResolver extends AbstractPlanner<SelectStatement> {
  /**
   * Every bound column use is recorded here under a "source.useName" key. clearGroups resets it,
   * planCurrent reads it, and a child resolver's planCurrent merges into the parent's copy through
   * getParent.
   */
  private UseMap groupState = new UseMap();
  private TableSource tableSource;
  /**
   * True when ORDER BY must run as a sort step of its own rather than being folded into the
   * grouping. It is overwritten by planGroupAndOrder and by applyWindowOrder, and the last value
   * reaches context.setGroups.
   */
  private boolean hasOrderBy = false;
  /**
   * Entries are stored upper-cased so the static lookups below can match names in any case. The
   * set also holds the pivot-aggregation marker name, which buildExpression tests with startsWith.
   */
  private static HashSet<String> aggregateFunctions = new HashSet<String>();
  /**
   * Holds the aggregates except GROUP_CONCAT and the pivot marker, plus ranking and offset
   * functions. A name in this set but not in aggregateFunctions must come with OVER.
   */
  private static HashSet<String> overClauseFunctions = new HashSet<String>();

  SelectResolver(SelectStatement statement, TableSource source, JoinNode top,
      AbstractPlanner<SelectStatement> parent) {
    super(statement, top, parent);
    init();
    this.tableSource = source;
  }

  static {
    aggregateFunctions.add(Keywords.AVG.toUpperCase());
    aggregateFunctions.add(Keywords.SUM.toUpperCase());
    aggregateFunctions.add(Keywords.VARP.toUpperCase());
    aggregateFunctions.add(Keywords.CHECKSUM_AGG.toUpperCase());
    aggregateFunctions.add(Keywords.VAR.toUpperCase());
    aggregateFunctions.add(Keywords.STDEVP.toUpperCase());
    aggregateFunctions.add(Keywords.STDEV.toUpperCase());
    aggregateFunctions.add(Keywords.MAX.toUpperCase());
    aggregateFunctions.add(Keywords.COUNT.toUpperCase());
    aggregateFunctions.add(Keywords.COUNT_BIG.toUpperCase());
    aggregateFunctions.add(Keywords.MIN.toUpperCase());
    aggregateFunctions.add(Keywords.GROUP_CONCAT.toUpperCase());
    aggregateFunctions.add("_@@@PIVOT_AGGREGATION@@@_".toUpperCase());

    overClauseFunctions.add(Keywords.STDEV.toUpperCase());
    overClauseFunctions.add(Keywords.VAR.toUpperCase());
    overClauseFunctions.add(Keywords.STDEVP.toUpperCase());
    overClauseFunctions.add(Keywords.AVG.toUpperCase());
    overClauseFunctions.add(Keywords.SUM.toUpperCase());
    overClauseFunctions.add(Keywords.MAX.toUpperCase());
    overClauseFunctions.add(Keywords.MIN.toUpperCase());
    overClauseFunctions.add(Keywords.COUNT.toUpperCase());
    overClauseFunctions.add(Keywords.COUNT_BIG.toUpperCase());
    overClauseFunctions.add(Keywords.VARP.toUpperCase());
    overClauseFunctions.add(Keywords.CHECKSUM_AGG.toUpperCase());
    overClauseFunctions.add(Keywords.ROW_NUMBER.toUpperCase());
    overClauseFunctions.add(Keywords.RANK.toUpperCase());
    overClauseFunctions.add(Keywords.DENSE_RANK.toUpperCase());
    overClauseFunctions.add(Keywords.NTILE.toUpperCase());
    overClauseFunctions.add(Keywords.LAG.toUpperCase());
    overClauseFunctions.add(Keywords.LEAD.toUpperCase());
  }

  /**
   * A null name gives false. Any other name is upper-cased before the lookup, so "avg" and "AVG"
   * match the same entry.
   */
  public static boolean isAggregateFunction(String name) {
    return name != null && aggregateFunctions.contains(name.toUpperCase());
  }

  public static boolean allowsOverClause(String name) {
    return name != null && overClauseFunctions.contains(name.toUpperCase());
  }

  /**
   * Matches only these two names, ignoring case. It is separate from the OVER-clause functions,
   * and buildExpression routes a match through WindowWrapper instead of ExprFactory.
   */
  public static boolean isWindowFunction(FunctionCall call) {
    String name = call.getName();
    return StringUtil.equalsIgnoreCase(name, "TumblingWindow") ||
        StringUtil.equalsIgnoreCase(name, "HoppingWindow");
  }

  /**
   * The message prefix falls back from the column's name to its group key, and then to an empty
   * string when the column is null or both are empty.
   */
  public static void throwAmbiguousColumn(String name, ColumnRef column) throws Exception {
    String prefix = column != null && !StringUtil.isEmpty(column.getName()) ? column.getName()
        : column != null && !StringUtil.isEmpty(column.getGroupKey()) ? column.getGroupKey() : "";
    throw ErrorFactory.create(new ErrorInfo(
        393217, "Ambiguous column name '" + name + "' for '" + prefix + "'"));
  }

  /**
   * Keeps the original exception as the cause, so the lookup failure stays visible behind the
   * unknown-table message.
   */
  static void throwUnknownTable(String name, Exception e) throws Exception {
    throw ErrorFactory.createWithCause(e, new ErrorInfo("Unknown table '" + name + "'"));
  }

  /**
   * Climbs to the root of the expression tree so the message describes the whole clause that
   * contains the star, not just the star's immediate parent.
   */
  private static void throwStarInClause(ColumnExpr node) throws Exception {
    ExprNode expr = node == null ? null : node.getParent();
    if (expr != null) {
      while (expr.getParent() != null) {
        expr = expr.getParent();
      }
    }
    throw ErrorFactory.create(new ErrorInfo(
        393217, "* cannot be put into clause " + expr.describe()));
  }

  /**
   * A null node is reported under the name "..". A node with a parent is described through its
   * root expression, and a detached node gets the short message.
   */
  private static void throwUnknownColumn(ColumnExpr node, Exception e) throws Exception {
    String name = node == null ? ".." : node.getName();
    ExprNode expr = node == null ? null : node.getParent();
    if (expr != null) {
      while (expr.getParent() != null) {
        expr = expr.getParent();
      }
      throw ErrorFactory.createWithCause(e, new ErrorInfo(
          393217, "Unknown column name '" + name + "'" + "in " + expr.describe()));
    } else {
      throw ErrorFactory.createWithCause(e,
          new ErrorInfo(393217, "Unknown column name '" + name + "'"));
    }
  }

  /**
   * An empty target means the offending column is itself the checked item. Otherwise the message
   * names the enclosing expression as well, e.g. target "a+b" with source "b".
   */
  private static void throwNotInGroupBy(String source, String target, String clause)
      throws Exception {
    StringBuilder b = new StringBuilder();
    if (target.length() == 0) {
      b.append("Column or expression '").append(source);
      b.append("' is invalid in the ").append(clause).append(" clause because it");
    } else {
      b.append("Expression '").append(target);
      b.append("' is invalid in the ").append(clause).append(" clause because ");
      b.append("column or expression '").append(source);
    }
    b.append(
        " is not contained in either an aggregate function or the GROUP BY clause.");
    throw ErrorFactory.create(new ErrorInfo(393217, b.toString()));
  }

  /**
   * Merges this resolver's uses (inner) into the parent's (outer). Each outer "*" use is replaced
   * by the first visible use of every inner column group, numbered on from the star's ordinal. A
   * qualified outer use is linked to the visible inner uses with the same key. Hidden inner uses
   * are copied into outer afterwards so they stay available.
   */
  private void expandStarColumns(UseMap outer, UseMap inner, int level) throws Exception {
    // The top-level resolver has no parent map, so there is nothing to merge into.
    if (outer == null) {
      return;
    }
    // Copies the uses into a list first, because the loop below removes from and puts into outer,
    // which would disturb an iteration over outer's live TreeMap views.
    ArrayList<ColumnExpr> list = new ArrayList<ColumnExpr>();
    for (ColumnNodes nodes : outer.values()) {
      for (ColumnExpr node : nodes.getUses()) {
        list.add(node);
      }
    }
    for (ColumnExpr node : list) {
      String name = node.getName();
      String table = node.getColumnRef().getTable();
      if (name.equals("*")) {
        // Replacement ordinals count up from the star's own position. For example, a star at
        // ordinal 3 over inner groups a, b, c yields 3, 4, 5, unless computeOrdinal overrides
        // them.
        int ordinal = node.getOrdinal();
        for (ColumnNodes nodes : inner.values()) {
          // A single ambiguous inner group makes the whole star fail, even if the other groups are
          // fine.
          if (nodes.isAmbiguous()) {
            throwAmbiguousColumn(node.getName(), node.getColumnRef());
          }
          // The star use is removed before its replacements are inserted, so outer never holds
          // both the star and its expansion.
          outer.removeUse(node);
          for (ColumnExpr child : nodes.getUses()) {
            if (child.isHidden()) {
              continue;
            }
            // Only the first visible use of a group stands in for it; the break skips the rest of
            // that group.
            outer.putUse(child.getSourceOrdinal(), ordinal++, child);
            break;
          }
        }
      } else {
        // Builds the key in the same "table.column" form that UseMap.joinName produces, so the
        // inner lookup can hit.
        String qn = table + "." + name;
        if (inner.containsKey(qn)) {
          ColumnNodes nodes = inner.get(qn);
          if (nodes.isAmbiguous()) {
            throwAmbiguousColumn(node.getName(), node.getColumnRef());
          }
          for (ColumnExpr child : nodes.getUses()) {
            if (child.isHidden()) {
              continue;
            }
            node.linkTo(child);
          }
        }
      }
    }
    // Hidden uses get ordinal -1, and computeOrdinal then places them at Integer.MAX_VALUE, after
    // all visible columns.
    for (ColumnNodes nodes : inner.values()) {
      for (ColumnExpr node : nodes.getUses()) {
        if (node.isHidden()) {
          outer.putUse(node.getSourceOrdinal(), -1, node);
        }
      }
    }
  }

  /**
   * A column must already be bound to a ColumnRef before it is recorded. The resolver's level
   * serves as the source ordinal, and -1 lets the map pick the position.
   */
  private void registerColumn(ColumnExpr node) throws Exception {
    Checks.check(node.getColumnRef() != null);
    groupState.putUse(getLevel(), -1, node);
  }

  /**
   * Only base tables that are neither views nor remote are narrowed. The code collects every
   * expanded source whose table or correlation name equals the column's table, and rebinds the
   * column only when exactly one matches. Zero or several matches leave the binding as it was.
   */
  private ColumnExpr resolveUniqueColumn(ColumnExpr node, List<ColumnRef> columns)
      throws Exception {
    Checks.check(node != null);
    Checks.check(node.getColumnRef() != null);
    ColumnRef cr = node.getColumnRef();
    if (!cr.isBaseTable() || cr.isView() || cr.isRemote()) {
      return node;
    }
    List<ColumnRef> refs = new ArrayList<ColumnRef>();
    for (ColumnRef c : columns) {
      for (ColumnRef cc : expandColumns(c)) {
        if (StringUtil.equalsIgnoreCase(cr.getTable(), cc.getTable()) ||
            StringUtil.equalsIgnoreCase(cr.getTable(), cc.getName())) {
          refs.add(cc);
        }
      }
    }
    if (refs.size() == 1) {
      node.setColumnRef(refs.get(0));
    }
    return node;
  }

  /**
   * Binds an unbound column and then registers it. With no sources the column is unknown. With one
   * source, or an explicit column, the first source is used. With several sources, "*" becomes one
   * copy per expanded source, and a named column falls back to the statement's group reference or
   * fails as ambiguous.
   */
  protected void resolveColumn(ColumnExpr resolvedNode, List<ColumnRef> columns) throws Exception {
    Checks.check(resolvedNode != null);
    Checks.check(
        resolvedNode.isConstant() || !StringUtil.isEmpty(resolvedNode.getName()));
    if (resolvedNode.getColumnRef() == null) {
      String name = resolvedNode.getName();
      if (columns.size() == 0) {
        throwUnknownColumn(resolvedNode, null);
      }
      if (columns.size() > 1 && !resolvedNode.isExplicit()) {
        if (name.equalsIgnoreCase("*")) {
          for (ColumnRef c : columns) {
            for (ColumnRef cc : expandColumns(c)) {
              // Each copy is bound to one expanded source and attached to the original's parent.
              // The original star is not registered, because of the return below.
              ColumnExpr newExpr = resolvedNode.copy();
              newExpr.setColumnRef(cc);
              registerColumn(newExpr);
              if (resolvedNode.getParent() != null) resolvedNode.getParent().bindUse(resolvedNode, newExpr);
            }
          }
          return;
        } else {
          // The statement-level group reference is the only fallback here; when it is null the
          // name cannot be pinned to one source.
          ColumnRef groupBy = getStatement().getGroupRef();
          if (groupBy == null) {
            throwAmbiguousColumn(name, null);
          }
          resolvedNode.setColumnRef(groupBy);
        }
      } else {
        resolvedNode.setColumnRef(columns.get(0));
      }
    }
    registerColumn(resolvedNode);
  }

  /**
   * Walks a join chain through JoinRef.getNext and descends into nested references. Each leaf with
   * a non-empty name is stored under its lower-cased name, so a later leaf with the same name
   * replaces an earlier one.
   */
  private static void collectNames(ColumnRef cr, Hashtable<String, ColumnRef> names) {
    while (cr != null) {
      ColumnRef top = cr.getNested();
      if (top != null) {
        collectNames(top, names);
      } else {
        String name = cr.getName();
        if (!StringUtil.isEmpty(name)) {
          name = name.toLowerCase();
          names.put(name, cr);
        }
      }
      JoinRef link = cr.getJoinRef();
      cr = link == null ? null : link.getNext();
    }
  }

  /**
   * Replaces each nested reference in the list with its leaves in chain order and keeps plain
   * references as they are, returning a new list.
   */
  private static List<ColumnRef> flattenColumns(List<ColumnRef> refs) {
    List<ColumnRef> list = new ArrayList<ColumnRef>();
    for (int i = 0; i < refs.size(); i++) {
      ColumnRef cr = refs.get(i);
      ColumnRef top = cr.getNested();
      if (top != null) {
        collectLeaves(top, list);
      } else {
        list.add(cr);
      }
    }
    return list;
  }

  /**
   * Collects the leaves of the chain that starts at cr, recursing into nested references at each
   * step.
   */
  private static void collectLeaves(ColumnRef cr, List<ColumnRef> list) {
    while (cr != null) {
      ColumnRef top = cr.getNested();
      if (top != null) {
        collectLeaves(top, list);
      } else {
        list.add(cr);
      }
      JoinRef link = cr.getJoinRef();
      cr = link == null ? null : link.getNext();
    }
  }

  /**
   * Prepends leaves, handling a nested join's next reference before the reference itself. For a
   * chain A then B, B is added first and A is then inserted at index 0, giving [A, B] in chain
   * order.
   */
  private static void addLeafFirst(List<ColumnRef> list, ColumnRef cr) {
    if (cr.isNestedJoin()) {
      addLeafFirst(list, cr.getJoinRef().getNext());
    }
    ColumnRef top = cr.getNested();
    if (top == null) {
      list.add(0, cr);
    } else {
      addLeafFirst(list, top);
    }
  }

  /**
   * A nested reference expands to its leaves, and any other reference to itself. The ColumnRef of
   * each link is then appended after those.
   */
  public static List<ColumnRef> expandColumns(ColumnRef cr) {
    List<ColumnRef> list = new ArrayList<ColumnRef>();
    ColumnRef first = cr.getNested();
    if (first != null) {
      addLeafFirst(list, first);
    } else {
      list.add(cr);
    }
    for (JoinLink link = cr.getLinks(); link != null; link = link.getNext()) {
      list.add(link.getColumnRef());
    }
    return list;
  }

  /**
   * Handles the non-function clauses first: literals, EXISTS clauses rewritten as a comparison,
   * clauses carrying a value, and plain or nested-query columns. Function calls then go through
   * the aggregate/OVER path, the special-name path or a schema lookup. After that the call's
   * arguments are attached as children and any window ordering is planned.
   */
  private ResolvedExpr buildExpression(ExprClause clause, ExprNode parent, boolean onClause,
      List<ColumnRef> columns) throws Exception {
    if (clause instanceof LiteralRef) {
      return new LiteralExpr((LiteralRef) clause, parent, clause.getAlias());
    } else if (clause instanceof ExistsClause) {
      return buildSubqueryExpression(clause, parent, columns);
    } else if (!(clause instanceof FunctionCall)) {
      ExprValue node = clause.getValue();
      if (node != null) {
        return buildValue(node, clause.getAlias(), parent, null, onClause, columns);
      } else if (clause instanceof ColumnClause) {
        ColumnRef cr = clause.getColumnRef();
        // A nested-query clause whose name has this fixed prefix becomes a NestedQueryColumn at
        // slot 0 instead of a NamedColumn.
        if (clause instanceof NestedQueryClause && cr != null && cr.getName() != null &&
            cr.getName().startsWith("NESTED_QUERY_mq1234567890")) {
          return new NestedQueryColumn(0, clause.getName(), cr);
        }
        NamedColumn column = new NamedColumn(clause, parent, cr);
        // Nested-query columns, unbound columns and qualified columns are returned unchanged. Only
        // unqualified, bound columns are narrowed through resolveUniqueColumn.
        if (clause instanceof NestedQueryClause || cr == null || cr.isQualified()) {
          return column;
        }
        return resolveUniqueColumn(column, columns);
      } else {
        throw ErrorFactory.create(new ErrorInfo(
            393220, "Not supported clause: " + clause.getName()));
      }
    }

    ResolvedExpr expr;
    FunctionCall call = (FunctionCall) clause;
    String name = call.getName();
    // Upper-casing here lets the set lookups and the prefix test on the marker name work on one
    // form. A null name fails both set tests and goes to the else branch.
    if (name != null) {
      name = name.toUpperCase();
    }
    SchemaProvider provider;
    if (isAggregateFunction(name) || allowsOverClause(name)) {
      // Rejects an aggregate-capable call whose parent already reports an aggregate, which covers
      // nesting one aggregate inside another.
      if (parent != null && parent.hasAggregate()) {
        throw ErrorFactory.create(new ErrorInfo(393217,
            "Cannot perform an aggregate function on an expression containing an aggregate"));
      }
      WindowSpec spec = call.getWindow();
      if (spec != null) {
        if (!allowsOverClause(name)) {
          throw ErrorFactory.create(new ErrorInfo(
              393220, "Window function '" + name + "' is not supported."));
        }
        // A function with OVER is accepted only at the top of an expression (null parent) or under
        // an ORDER BY parent that is not also in GROUP BY or HAVING and holds no aggregate.
        if (parent != null && (!parent.isInOrderBy() || parent.isInGroupBy() ||
            parent.hasAggregate() || parent.isInHaving())) {
          throw ErrorFactory.create(new ErrorInfo(393217,
              "Function with the OVER window is valid only in the SELECT list or in the ORDER BY clause."));
        }
        expr = new WindowFunctionExpr(call, spec.getFrame(), parent);
      } else {
        // A ranking or offset function without OVER is an error. An aggregate without OVER may be
        // answered directly by a single source column when window support is enabled for the
        // statement.
        if (allowsOverClause(name)) {
          if (!isAggregateFunction(name)) {
            throw ErrorFactory.create(new ErrorInfo(
                393217, "Window function '" + name + "' requires OVER clause."));
          }
          if (WindowSupport.isEnabled(getStatement())) {
            ColumnRef aggregation = findMatchingColumn(call, onClause, columns);
            if (aggregation != null && !aggregation.isSubquery()) {
              // Returning here skips the argument loop below, so the AggregateRef stands for the
              // whole call.
              return new AggregateRef(true, call, parent, aggregation);
            }
          }
        }
        if (name.startsWith("_@@@PIVOT_AGGREGATION@@@_")) {
          expr = new PivotAggregateExpr(call, parent);
        } else {
          expr = new FunctionExpr(call, parent);
        }
      }
    } else {
      if (StringUtil.equalsIgnoreCase(name, "_@@@UNPIVOT@@@_")) {
        expr = new UnpivotExpr(call, parent);
      } else if (StringUtil.equalsIgnoreCase(name, "_@@@PIVOT@@@_")) {
        expr = new PivotExpr(call, parent);
      } else if (StringUtil.equalsIgnoreCase(name, "DISTINCT")) {
        expr = new DistinctExpr(call, parent);
      } else if (StringUtil.equalsIgnoreCase(name, ServerFunction.NAME)) {
        expr = new ServerFunction(name, parent, getStatement());
      } else if (StringUtil.equalsIgnoreCase(name, CrossApplyFunctionQuery.CROSS_APPLY_TABLE_VALUE)) {
        expr = new CrossApplyFunctionQuery(name, parent, getStatement());
      } else {
        // Any other name is looked up in the schema. A server-side function is kept only if a
        // source column matches it as an aggregate, or if a fallback lookup by name accepts the
        // call's argument count. For example, two arguments against a fallback allowing one to one
        // is rejected.
        provider = getStatement().getSchemaProvider();
        SchemaSession session = provider.openSession(getContext());
        FunctionInfo info = session.lookupFunction(call, false);
        Checks.check(info != null);
        if (info != null && info.isServerSide()) {
          ColumnRef aggregation = findMatchingColumn(call, onClause, columns);
          if (aggregation != null && session.matchesAggregate(aggregation, call, false)) {
            return new AggregateRef(false, call, parent, aggregation);
          } else {
            FunctionInfo fallback = null;
            try {
              // A lookup failure leaves fallback null, which the arity check below turns into the
              // unsupported-function error.
              fallback = session.lookupFunctionByName(name, 1, null);
            } catch (Exception ex) {
              // a failed lookup is reported as unsupported below
            }
            int n = call.getArguments().size();
            if (fallback == null || fallback.getMaxArgs() < n || fallback.getMinArgs() > n) {
              throw ErrorFactory.create(new ErrorInfo(
                  393220, "Statement clause with server-side function is not supported: " +
                      SqlWriter.getInstance().format(call)));
            }
          }
        } else if (isWindowFunction(call)) {
          WindowWrapper temp = (WindowWrapper) WindowWrapper.wrap(call, parent);
          call = temp.getCall();
        }
        // TumblingWindow and HoppingWindow are wrapped, and call is taken from the wrapper so the
        // arguments attached below are the wrapper's.
        if (isWindowFunction(call)) {
          expr = WindowWrapper.wrap(call, parent);
          call = ((WindowWrapper) expr).getCall();
        } else {
          expr = ExprFactory.create(getContext(), call, provider, parent);
        }
      }
    }

    // level is never changed, so every argument is built with expr as its parent and appended in
    // call order. replaceChild with a null old child is the append form used throughout this
    // class.
    int level = 0;
    for (ExprValue value : call.getArguments()) {
      ExprNode context = level == 0 ? expr : null;
      expr.replaceChild(null,
          buildValue(value, null, context, null, onClause, columns));
    }
    // Window ordering is planned after the arguments are attached, and only when the built
    // expression is a WindowExpr.
    if (call.getWindow() != null && expr instanceof WindowExpr) {
      applyWindowOrder(call.getWindow(), (WindowExpr) expr, columns);
    }

    return expr;
  }

  /**
   * Builds the EXISTS clause through the factory, then adds a child comparison between the
   * clause's expression and its list. The comparison uses NOT_DISTINCT_FROM when the clause is
   * negated and DISTINCT_FROM otherwise.
   */
  private ResolvedExpr buildSubqueryExpression(ExprClause clause, ExprNode parent,
      List<ColumnRef> columns) throws Exception {
    ExistsClause exists = (ExistsClause) clause;
    SchemaProvider provider = getStatement().getSchemaProvider();
    ResolvedExpr original = ExprFactory.create(getContext(), clause, provider, parent);
    ComparisonOperator anyAll =
        exists.isNot() ? ComparisonOperator.NOT_DISTINCT_FROM : ComparisonOperator.DISTINCT_FROM;
    ComparisonCondition rewriteCondition =
        new ComparisonCondition(exists.getExpr(), anyAll, exists.getList());
    CompareExpr compare =
        (CompareExpr) buildCondition(rewriteCondition, null, original, null, false, columns);
    original.replaceChild(null, compare);
    return original;
  }

  /**
   * When the window is not already ordered and ORDER BY repeats PARTITION BY item for item
   * (ascending, same name and qualifier), the ordering is dropped. Otherwise the partition items
   * are prepended ascending. For example, PARTITION BY a ORDER BY a gives no order, while
   * PARTITION BY a ORDER BY b becomes a ASC, b. The planning result is stored in hasOrderBy.
   */
  private void applyWindowOrder(WindowSpec spec, WindowExpr win, List<ColumnRef> columns)
      throws Exception {
    ExprList partition = spec.getPartitionBy();
    ExprList order = spec.getOrderBy().clone();
    if (!win.isOrdered() && order != null && order.size() > 0 && partition != null &&
        partition.size() == order.size()) {
      boolean same = true;
      for (int i = 0; i < order.size(); i++) {
        OrderItem o = (OrderItem) order.get(i);
        if (o.getDirection() == SortDirection.Asc && o.getExpr() instanceof ExprClause &&
            partition.get(i) instanceof ExprClause) {
          ExprClause o1 = (ExprClause) partition.get(i);
          ExprClause o2 = (ExprClause) o.getExpr();
          if (StringUtil.equalsIgnoreCase(o1.getName(), o2.getName()) &&
              StringUtil.equalsIgnoreCase(o1.getQualifier(), o2.getQualifier())) {
            continue;
          }
        }
        same = false;
        break;
      }
      if (same) {
        order = null;
      }
    }
    if (order != null && order.size() > 0 && partition != null) {
      // Inserting at index 0 while walking backwards keeps the partition order. For example, p1,
      // p2 followed by order b gives p1, p2, b.
      for (int i = partition.size() - 1; i >= 0; i--) {
        order.add(0,
            new OrderItem((ExprValue) partition.get(i), SortDirection.Asc, true, true));
      }
    }
    hasOrderBy = planOrderAndSelect(partition, order, columns, null, win, true);
  }

  /**
   * Builds each argument detached (null parent) and collects the distinct column names, leaving
   * out the star name. Exactly one name returns its source. No names with a single FROM source
   * returns that source. Anything else gives null; for example SUM(a+a) returns a's source and
   * SUM(a+b) returns null.
   */
  private ColumnRef findMatchingColumn(FunctionCall call, boolean onClause, List<ColumnRef> columns)
      throws Exception {
    HashMap<String, ColumnRef> aggregation = new HashMap<String, ColumnRef>();
    for (ExprValue value : call.getArguments()) {
      collectSourceNames(buildValue(value, call.getAlias(), null, null, onClause, columns), aggregation);
    }
    // The map has one entry here, so the loop returns that single value on its first pass.
    if (aggregation.size() == 1) {
      for (ColumnRef col : aggregation.values()) {
        return col;
      }
    }
    if (aggregation.size() == 0 && columns.size() == 1) {
      return columns.get(0);
    }
    return null;
  }

  /**
   * Visits children before the node itself. Keys are upper-cased, so names that differ only in
   * case collapse into one entry and the later use wins.
   */
  private void collectSourceNames(ExprNode expr, HashMap<String, ColumnRef> names)
      throws Exception {
    if (expr.getChildren() != null) {
      for (ExprNode child : expr.getChildren()) {
        collectSourceNames(child, names);
      }
    }
    if (expr instanceof ColumnExpr) {
      ColumnRef cr = ((ColumnExpr) expr).getColumnRef();
      if (cr != null) {
        String col = cr.getName();
        if (col != null && !col.equalsIgnoreCase(ColumnHint.STAR)) {
          col = col.toUpperCase();
          names.put(col, cr);
        }
      }
    }
  }

  /**
   * Turns a parsed condition into an AND/OR, comparison, NOT or EXISTS-subquery expression.
   * Anything else is unsupported. Only the NOT branch passes joinRef on to its operand; AND/OR and
   * comparison operands are built with a null join reference.
   */
  private ResolvedExpr buildCondition(Condition criteria, String alias, ExprNode parent,
      JoinRef joinRef, boolean onClause, List<ColumnRef> columns)
      throws Exception {
    if (criteria instanceof AndOrCondition) {
      AndOrExpr andOr = new AndOrExpr((AndOrCondition) criteria, parent, joinRef, onClause);
      andOr.setLeft(buildValue(((AndOrCondition) criteria).getLeft(), null,
          andOr, null, onClause, columns));
      andOr.setRight(buildValue(((AndOrCondition) criteria).getRight(), null,
          andOr, null, onClause, columns));
      return andOr;
    } else if (criteria instanceof ComparisonCondition) {
      CompareExpr compare = new CompareExpr((ComparisonCondition) criteria, parent, joinRef, onClause);
      ExprValue left = ((ComparisonCondition) criteria).getLeft();
      ExprValue right = ((ComparisonCondition) criteria).getRight();
      // A comparison missing one side gets a boolean true literal there, so the CompareExpr always
      // has two operands.
      if (left == null && right != null) {
        left = new ValueLiteral(DataType.BOOLEAN, "true");
      }
      if (right == null && left != null) {
        right = new ValueLiteral(DataType.BOOLEAN, "true");
      }
      ResolvedExpr leftExpr =
          buildValue(left, null, compare, null, onClause, columns);
      ResolvedExpr rightExpr =
          buildValue(right, null, compare, null, onClause, columns);
      compare.setLeft(leftExpr);
      compare.setRight(rightExpr);
      return compare;
    } else if (criteria instanceof NotCondition) {
      NotExpr notExpr = new NotExpr((NotCondition) criteria, parent, joinRef, onClause);
      notExpr.replaceChild(null,
          buildValue(((NotCondition) criteria).getOperand(), null, notExpr, joinRef, onClause, columns));
      return notExpr;
    } else if (criteria instanceof ExistsCondition) {
      QueryExpression query = ((ExistsCondition) criteria).getSubquery();
      List<AliasedColumn> aliasedColumns = buildSubqueryColumns(query, columns);
      SubqueryRef ref = new SubqueryRef(query);
      return new ExistsSubquery(aliasedColumns, ref, alias, parent, onClause, tableSource, getStatement());
    } else {
      throw ErrorFactory.create(new ErrorInfo(393220,
          "Expression is not supported by condition clause: " + criteria.toString()));
    }
  }

  /**
   * Resolves the subquery in a fresh child resolver into a frozen planner. For each outer leaf
   * source it then gathers the subquery's uses of that source's name as AliasedColumns. A source
   * is skipped when the subquery's own FROM has a same-named source on the same table, because
   * that name refers to the inner source.
   */
  private List<AliasedColumn> buildSubqueryColumns(QueryExpression query, List<ColumnRef> columns)
      throws Exception {
    SelectResolver sr = new SelectResolver(getStatement(), tableSource, query, null);
    SelectPlanner sp = new SelectPlanner(getStatement());
    sp.freeze();
    sr.resolveInto(sp);
    List<AliasedColumn> aliasedList = new ArrayList<AliasedColumn>();

    Hashtable<String, ColumnRef> names = new Hashtable<String, ColumnRef>();
    collectNames(query.getFromAlias(), names);

    // Nested outer sources are flattened so that each leaf's correlation name is checked on its
    // own.
    for (ColumnRef c : flattenColumns(columns)) {
      String name = c.getName();
      if (!StringUtil.isEmpty(name)) {
        name = name.toLowerCase();
      }
      if (name == null) {
        continue; // a source without a name is no correlation name the subquery can use
      }
      if (names.containsKey(name)) {
        ColumnRef given = names.get(name);
        if (StringUtil.equalsIgnoreCase(c.getTable(), given.getTable())) {
          continue;
        }
      }
      List<ColumnExpr> matching = sp.getUniqueUses(c.getName());
      for (ColumnExpr column : matching) {
        aliasedList.add(new AliasedColumn(column, c));
      }
    }
    return aliasedList;
  }

  /**
   * A SELECT block with no FROM gets a placeholder "#dummy" table so it has a source to resolve
   * against. Set operations recurse into both sides, and other query types are left untouched.
   */
  private void prepareSubquery(QueryExpression query) {
    if (query instanceof SelectBlock) {
      if (query.getFromAlias() == null) {
        query.setFromAlias(ColumnRef.forTable(null, null, "#dummy").build());
      }
      return;
    } else if (query instanceof SetOperation) {
      SetOperation op = (SetOperation) query;
      prepareSubquery(op.getLeft());
      prepareSubquery(op.getRight());
    }
  }

  /**
   * A null value becomes a typed null literal, so callers can pass missing operands. Subqueries
   * directly under a nested comparison become scalar (one select item) or multi-column subqueries.
   * Other SELECT or set-operation subqueries become a correlated list when they use outer columns,
   * or a plain subquery expression otherwise.
   */
  private ResolvedExpr buildValue(ExprValue value, String alias, ExprNode parent,
      JoinRef joinRef, boolean onClause, List<ColumnRef> columns)
      throws Exception {
    if (value == null) {
      value = new ValueLiteral(TypedValue.nullValue());
    }
    if (value instanceof ExprClause) {
      return buildExpression((ExprClause) value, parent, onClause, columns);
    } else if (value instanceof Condition) {
      return buildCondition((Condition) value, alias, parent, joinRef, onClause, columns);
    } else if (value instanceof StringValue) {
      ValueLiteral literal = new ValueLiteral(DataType.STRING, ((StringValue) value).getText());
      return new ValueExpr(literal, parent, alias);
    } else if (value instanceof ValueLiteral) {
      return new ValueExpr((ValueLiteral) value, parent, alias);
    } else if (value instanceof ExprSpec) {
      return buildExprFunction((ExprSpec) value, alias, parent, onClause, columns);
    } else if (value instanceof SubqueryRef) {
      QueryExpression subquery = ((SubqueryRef) value).getQuery();
      if (subquery instanceof SelectBlock || subquery instanceof SetOperation) {
        prepareSubquery(subquery);
        boolean embedded = false;
        CompareExpr leftmost = null;
        if (parent != null) {
          if (parent instanceof CompareExpr) {
            leftmost = (CompareExpr) parent;
            if (leftmost.isNested()) {
              embedded = true;
            }
          }
        }
        if (embedded) {
          StatementContext mainContext = getStatement().getContext();
          ScalarSubquery.SubqueryContext context =
              new ScalarSubquery.SubqueryContext(mainContext, columns);
          int colCount = subquery.getSelectItems().size();
          return colCount == 1
              ? new ScalarSubquery((SubqueryRef) value, alias, leftmost,
                  onClause, tableSource, getStatement(), context)
              : new MultiSubquery((SubqueryRef) value, alias, leftmost, onClause,
                  tableSource, getStatement(), context, colCount);
        }

        List<AliasedColumn> list = buildSubqueryColumns(subquery, columns);
        if (list == null || list.size() == 0) {
          return new SubqueryExpr((SubqueryRef) value, alias, parent, onClause,
              tableSource, getStatement());
        } else {
          // dual ends up true exactly when the subquery has a parent expression.
          boolean dual = parent == null;
          dual = !dual;
          return new SubqueryList(dual, list, (SubqueryRef) value,
              alias, parent, onClause, tableSource, getStatement());
        }
      }
    }
    // Subqueries of other query kinds also fall through to here and reach the
    // unsupported-expression error.
    if (value instanceof ArrayExpr) {
      return buildArrayExpression((ArrayExpr) value, alias, parent, joinRef, onClause, columns);
    }
    throw ErrorFactory.create(new ErrorInfo(393220,
        "Expression is not supported: " + value.toString()));
  }

  /**
   * Builds each element with the ArrayResult as its parent and appends it, so children keep the
   * source order of the array.
   */
  private ResolvedExpr buildArrayExpression(ArrayExpr array, String alias, ExprNode parent,
      JoinRef joinRef, boolean onClause, List<ColumnRef> columns)
      throws Exception {
    ExprValue[] values = array.getValues();
    ArrayResult result = new ArrayResult(parent);
    for (ExprValue child : values) {
      ResolvedExpr childExpr =
          buildValue(child, alias, result, joinRef, onClause, columns);
      result.replaceChild(null, childExpr);
    }
    return result;
  }

  /**
   * Rewrites the spec as a call EXPR(name, first, second), with the name as a string literal, so
   * it is resolved through the ordinary function path.
   */
  private ResolvedExpr buildExprFunction(ExprSpec source, String alias, ExprNode parent,
      boolean onClause, List<ColumnRef> columns)
      throws Exception {
    ExprList<ExprValue> params = new ExprList<ExprValue>();
    params.add(new ValueLiteral(DataType.STRING, source.getName()));
    params.add(source.getFirst());
    params.add(source.getSecond());
    FunctionCall fn = new FunctionCall("EXPR", alias, params);
    return buildExpression(fn, parent, onClause, columns);
  }

  /**
   * Collects the ColumnExpr leaves after their children, leaving out EXISTS subqueries. When
   * selectList is given, ORDER BY, GROUP BY and HAVING uses that name a select item, or a numeric
   * ORDER BY position, are replaced in the tree by the built select item, and that item's uses are
   * collected instead.
   */
  @SuppressWarnings("rawtypes")
  protected ArrayList<ColumnExpr> collectUses(ExprNode expr, ExprList<ExprClause> selectList,
      JoinRef joinRef, boolean onClause, List<ColumnRef> columns) throws Exception {
    ArrayList<ColumnExpr> uses = new ArrayList<ColumnExpr>();
    if (expr == null) {
      return uses;
    } else {
      List children = expr.getChildren();
      if (children != null) {
        // The children are copied into an array because the recursion may call replaceChild on
        // this node and change its child list.
        ResolvedExpr[] childArray = (ResolvedExpr[]) children.toArray(new ResolvedExpr[children.size()]);
        for (ResolvedExpr child : childArray) {
          uses.addAll(collectUses(child, selectList, joinRef, onClause, columns));
        }
      }
      if (expr instanceof ColumnExpr && !(expr instanceof ExistsSubquery)) {
        ColumnExpr column = (ColumnExpr) expr;
        int position = -1;
        if (selectList != null) {
          // a numeric ORDER BY item refers to a select list position
          if (column.isInOrderBy() && column.isConstant()) {
            ExprNode parent = column.getParent();
            // Only a constant placed directly in the top-level sort list counts as a position; a
            // number inside an expression stays a literal.
            if (parent != null && parent.getParent() == null) {
              ExprValue value = column.getValue();
              if (value != null && value.isLiteral()) {
                TypedValue literal = value.getLiteralValue();
                if (literal != null && literal.getType() == DataType.NUMBER) {
                  int position1 = literal.intOr(-1);
                  if (position1 >= 0) {
                    position = position1;
                  }
                }
              }
            }
          }
        }
        if (position >= 0) {
          // Positions are 1-based. With three select items, ORDER BY 2 maps to index 1, while 0 or
          // 4 is out of range.
          if (position == 0 || position > selectList.size()) {
            throw ErrorFactory.create(new ErrorInfo(393217,
                "The ORDER BY position number " + position
                    + " is out of range of the number of items in the select list."));
          } else {
            position--;
          }
        }
        if (position < 0) {
          // Alias lookup applies only to uses in clauses that may refer to select-list aliases.
          if (column.isInOrderBy() || column.isInGroupBy() || column.isInHaving()) {
            position = findSelectPosition(column, selectList);
          }
        }
        if (position >= 0) {
          ExprClause item = selectList.get(position);
          ExprNode parent = expr.getParent();
          ResolvedExpr resolved =
              buildValue(item, item.getAlias(), parent, joinRef, onClause, columns);
          if (parent != null) {
            parent.replaceChild(column, resolved);
          }
          // Recursing with a null selectList keeps the uses inside the substituted item from being
          // looked up as aliases again.
          return collectUses(resolved, null, joinRef, onClause, columns);
        }
        uses.add(column);
      }
      return uses;
    }
  }

  /**
   * Stands for a column of a nested query as an UNKNOWN-typed literal holding the column's name,
   * with slot and level both set to the ordinal. It reports itself as constant except while
   * evaluateNested runs, and the finally block clears that flag even when evaluation throws.
   */
  class NestedQueryColumn extends ValueExpr {
    // while evaluating, the column is not treated as a constant
    private boolean evaluating = false;

    public NestedQueryColumn(int ordinal, String name, ColumnRef cr) {
      super(new ValueLiteral(new TypedValue(DataType.UNKNOWN, name)), null, name, name);
      this.setSlot(ordinal);
      this.setLevel(ordinal);
      this.setColumnRef(cr);
    }

    /**
     * Nothing is planned for this column.
     */
    @Override
    public void skipPlan(SelectStatement statement) throws Exception {
    }

    @Override
    public TypedValue evaluateNested(EvalContext context) throws Exception {
      try {
        this.evaluating = true;
        return super.evaluateNested(context);

      } finally {
        this.evaluating = false;
      }
    }

    @Override
    public boolean isConstant() {
      return !this.evaluating;
    }

    /**
     * A copy keeps the slot, name and column reference. It starts with the flag cleared, so it
     * reports constant until it is evaluated itself.
     */
    @Override
    protected ColumnHint createCopy() throws Exception {
      return new NestedQueryColumn(this.getSlot(), this.getName(), this.getColumnRef());
    }
  }

  /**
   * The result of resolveTopColumn goes through here, so a multi-table FROM is turned into a join
   * chain.
   */
  private ColumnRef qualify(JoinNode top, ColumnRef column) {
    return qualifyJoinColumn(top, column);
  }

  /**
   * The current hasOrderBy is passed as the sorted flag, so an earlier true value makes
   * planOrderAndSelect keep ORDER BY separate. The returned value replaces hasOrderBy.
   */
  private void planGroupAndOrder(JoinNode top, ArrayList<ColumnRef> columns) throws Exception {
    hasOrderBy = planOrderAndSelect(fetchGroupByItems(top), fetchSortItems(top), columns,
        fetchSelectItems(top), null, hasOrderBy);
  }

  private ExprList<ExprValue> fetchGroupByItems(JoinNode top) throws Exception {
    return getGroupByItems(top);
  }

  private ExprList<OrderItem> fetchSortItems(JoinNode top) throws Exception {
    return getSortItems(top);
  }

  private ExprList<ExprClause> fetchSelectItems(JoinNode top) throws Exception {
    return getSelectItems(top);
  }

  private void resolveHavingItems(JoinNode top, ArrayList<ColumnRef> columns) throws Exception {
    resolveHaving(top, columns);
  }

  private void copyFrom(JoinNode top, ResolverContext context) throws Exception {
    copyFromJoin(top, context);
  }

  /**
   * resolveNested requires exactly one starting source, so it is called only when a source exists.
   */
  private void resolveNestedIfAny(ArrayList<ColumnRef> columns) throws Exception {
    if (columns.size() > 0) {
      resolveNested(columns);
    }
  }

  private void resolveCorrelated(ResolverContext context, ArrayList<ColumnRef> columns)
      throws Exception {
    bindCorrelatedSubqueries(context, columns);
  }

  private void setResolvedColumns(ResolverContext context, ArrayList<ColumnRef> columns)
      throws Exception {
    // Starts with no preceding partitions, so the context receives null when no source is a pivot.
    context.setPartitions(resolvePartitions(columns, null));
  }

  private void resolveSelectList(JoinNode top, ArrayList<ColumnRef> columns) throws Exception {
    resolveEach(top.getSelectItems(), columns);
  }

  /**
   * Matches the use name against select aliases, ignoring case. If both the use and an item carry
   * a correlation name, equal names return at once and different names skip that item. A second
   * unqualified match is ambiguous; for example ORDER BY x over "a AS x, b AS x" throws.
   */
  private int findSelectPosition(ColumnExpr column, ExprList<ExprClause> selectList)
      throws Exception {
    if (selectList == null) {
      return -1;
    }
    String name = column.getUseName();
    ColumnRef cr = column.getColumnRef();
    String table = cr == null ? null : cr.getName();
    int index = -1;
    int found = -1;
    for (ExprClause item : selectList) {
      index++;
      if (StringUtil.equalsIgnoreCase(name, item.getAlias())) {
        if (table != null) {
          ColumnRef itemRef = item.getColumnRef();
          if (itemRef != null) {
            String itemTable = itemRef.getName();
            if (!StringUtil.isEmpty(itemTable)) {
              if (StringUtil.equalsIgnoreCase(itemTable, table)) {
                return index;
              }
              continue;
            }
          }
        }
        if (found >= 0) {
          throwAmbiguousColumn(name, cr);
        }
        found = index;
      }
    }
    return found;
  }

  /**
   * Returns whether ORDER BY must stay separate. ORDER items are built under a SortList and
   * resolved against the select list. Aggregated or derived ORDER uses force a separate sort.
   * GROUP items receive the ORDER items only when the sort is not separate. Each remaining ORDER
   * item must depend on a GROUP item to be folded. For example, GROUP BY a ORDER BY a returns
   * false, but ORDER BY b returns true.
   */
  private boolean planOrderAndSelect(ExprList<ExprValue> groupItems,
      ExprList<OrderItem> orderItems, List<ColumnRef> columns, ExprList<ExprClause> selectList,
      WindowExpr win, boolean sorted) throws Exception {
    boolean noGroup = groupItems == null || groupItems.size() == 0;
    boolean noOrder = orderItems == null || orderItems.size() == 0;
    // With neither list, nothing is built or attached and no separate sort is needed.
    if (noGroup && noOrder) {
      return false;
    }
    // A sort requested by the caller, or the absence of grouping, makes the ORDER BY separate from
    // the start.
    boolean separateOrder = sorted || noGroup;
    ArrayList<ColumnExpr> orderUses = null;
    SortList orderList = null;
    if (orderItems != null && orderItems.size() > 0) {
      // Maps each built expression back to its parsed OrderItem so the SortList can recover
      // direction and other item settings.
      Hashtable<ResolvedExpr, OrderItem> itemMap = new Hashtable<ResolvedExpr, OrderItem>();
      orderList = new SortList(null, orderItems, win);
      orderList.setItemMap(itemMap);
      for (OrderItem item : orderItems) {
        ResolvedExpr resolved = buildValue(item.getExpr(), null, orderList, null, false, columns);
        orderList.replaceChild(null, resolved);
        itemMap.put(resolved, item);
      }
      // The first pass substitutes aliases and positions and binds the uses. The second pass
      // collects the resulting uses without substitution for the aggregate test.
      for (ColumnExpr column : collectUses(orderList, selectList, null, false, columns)) {
        resolveColumn(column, columns);
      }
      orderUses = collectUses(orderList, null, null, false, columns);
      for (ColumnExpr column : orderUses) {
        if (column.hasAggregate() || column.isDerived()) {
          separateOrder = true;
          break;
        }
      }
    }
    ArrayList<ColumnExpr> groupUses = null;
    SortList groupList = null;
    if (groupItems != null && groupItems.size() > 0) {
      groupList = new SortList(groupItems, separateOrder ? null : orderItems, win);
      for (ExprValue item : groupItems) {
        groupList.replaceChild(null, buildValue(item, null, groupList, null, false, columns));
      }
      for (ColumnExpr column : collectUses(groupList, selectList, null, false, columns)) {
        resolveColumn(column, columns);
      }
      groupUses = collectUses(groupList, null, null, false, columns);
    }
    // ORDER BY items already covered by the grouping are folded into it
    if (win == null && !separateOrder && orderUses != null && groupUses != null) {
      List<ExprNode> orderExprs = orderList.getChildren();
      List<ExprNode> groupExprs = groupList.getChildren();
      // Walking from the end keeps the unvisited indexes valid when removeItem drops an order
      // expression. The first item that depends on no group expression stops folding and forces a
      // separate sort.
      for (int i = orderExprs.size() - 1; i >= 0; i--) {
        ResolvedExpr orderExpr = (ResolvedExpr) orderExprs.get(i);
        boolean matched = false;
        int j = 0;
        while (j < groupExprs.size()) {
          ResolvedExpr groupExpr = (ResolvedExpr) groupExprs.get(j);
          if (!orderExpr.dependsOn(groupExpr, getStatement())) {
            j++;
            continue;
          }
          groupList.markSorted(groupExpr);
          for (ColumnExpr column : collectUses(orderExpr, null, null, false, columns)) {
            // A folded ORDER item's uses are dropped from groupState, so checkGroupBy does not
            // validate them a second time.
            groupState.removeUse(column);
          }
          orderList.removeItem(orderExpr);
          matched = true;
          break;
        }
        if (!matched) {
          separateOrder = true;
          break;
        }
      }
    }
    // For a window, the lists become children of the window expression instead of being kept for
    // the query.
    if (win != null) {
      if (groupList != null) {
        win.replaceChild(null, groupList);
      }
      if (orderList != null) {
        win.replaceChild(null, orderList);
      }
    }
    return separateOrder;
  }

  /**
   * Accepts only a string of ASCII digits: "12" gives 12, while "1a" and null give -1. A digit
   * string beyond int range makes Integer.parseInt throw.
   */
  private int parseOrdinal(String text) throws Exception {
    return text != null && text.matches("[0-9]+") ? Integer.parseInt(text) : -1;
  }

  /**
   * A null condition is a no-op. Otherwise the condition is built detached, its uses are collected
   * (with alias substitution when selectList is given, as for HAVING), and each use is bound.
   */
  private void resolveCondition(Condition criteria, ArrayList<ColumnRef> columns,
      JoinRef joinRef, boolean onClause, ExprList<ExprClause> selectList)
      throws Exception {
    if (criteria == null) {
      return;
    }
    ResolvedExpr expr = buildValue(criteria, null, null, joinRef, onClause, columns);
    ArrayList<ColumnExpr> uses = collectUses(expr, selectList, joinRef, onClause, columns);
    for (ColumnExpr column : uses) {
      resolveColumn(column, columns);
    }
  }

  /**
   * Sorts every registered use into GROUP BY, ORDER BY, visible SELECT or hidden HAVING uses, and
   * enforces the star rules along the way. SELECT and ORDER BY are checked only when an aggregate
   * or a GROUP BY exists, but HAVING is always checked. For example, SELECT a, SUM(b) with no
   * GROUP BY reports a.
   */
  private static void checkGroupBy(TreeMap<String, ColumnGroup> groupMap, SelectStatement statement)
      throws Exception {
    boolean aggregated = false;
    HashSet<ResolvedExpr> selectUses = new HashSet<ResolvedExpr>();
    HashSet<ResolvedExpr> sortUses = new HashSet<ResolvedExpr>();
    HashSet<ResolvedExpr> havingUses = new HashSet<ResolvedExpr>();
    HashSet<ResolvedExpr> groupByUses = new HashSet<ResolvedExpr>();
    for (ColumnGroup nodes : groupMap.values()) {
      for (ColumnExpr node : nodes.asList()) {
        if (node.hasAggregate()) {
          aggregated = true;
        }
        // A star is rejected when it is hidden or in GROUP BY. Inside an aggregate it is allowed
        // only if the root expression permits a star.
        if (StringUtil.equalsIgnoreCase(node.getName(), "*")) {
          if (node.isHidden() || node.isInGroupBy()) {
            throwStarInClause(node);
          } else if (node.hasAggregate()) {
            ExprNode n = node;
            while (n.getParent() != null) {
              n = n.getParent();
            }
            if (n.hasAggregate() && !((StarRef) n).allowsStar()) {
              throwStarInClause(node);
            }
          }
        }
        if (node.isInGroupBy()) {
          if (node.hasAggregate()) {
            throw ErrorFactory.create(new ErrorInfo(393217,
                "Cannot use an aggregate in GROUP BY clause"));
          }
          if (!node.isDerived()) {
            addGroupUse(node, groupByUses, false);
          }
        } else if (node.isInOrderBy()) {
          if (!node.isDerived()) {
            addGroupUse(node, sortUses, false);
          }
        } else if (!node.hasAggregate() && !node.isConstant() && !isWindowUse(node)) {
          if (!node.isHidden()) {
            addGroupUse(node, selectUses, true);
          } else if (node.isInHaving()) {
            addGroupUse(node, havingUses, false);
          }
        }
      }
    }
    if (aggregated || groupByUses.size() > 0) {
      // Stars are expanded first so that each underlying column is checked against GROUP BY on its
      // own.
      selectUses = expandGroupStars(selectUses, statement);
      checkNonGroupedColumns(selectUses, groupByUses, "SELECT list", statement);
      checkNonGroupedColumns(sortUses, groupByUses, "ORDER BY", statement);
    }
    checkNonGroupedColumns(havingUses, groupByUses, "HAVING", statement);
  }

  private static boolean isWindowUse(ColumnExpr node) {
    return node instanceof AggregateRef ? ((AggregateRef) node).isWindow() : false;
  }

  /**
   * Replaces star uses whose source is a SELECT subquery, or a local base table that is neither a
   * view nor remote, with one NamedColumn per column. A copy of the set is made only on the first
   * replacement, so the input is returned untouched when nothing expands.
   */
  private static HashSet<ResolvedExpr> expandGroupStars(HashSet<ResolvedExpr> expressions,
      SelectStatement statement)
      throws Exception {
    HashSet<ResolvedExpr> copy = null;
    for (ResolvedExpr expr : expressions) {
      if (!(expr instanceof ColumnExpr)) {
        continue;
      }
      ColumnExpr column = (ColumnExpr) expr;
      if (!StringUtil.equalsIgnoreCase(column.getName(), "*")) {
        continue;
      }
      ColumnRef source = column.getColumnRef();
      if (source == null) {
        continue;
      }
      ArrayList<ColumnHint> hints = null;
      if (source.isSubquery()) {
        QueryExpression subquery = source.getSubquery();
        if (subquery instanceof SelectBlock) {
          hints = expandTableColumns((SelectBlock) subquery, source, statement);
        }
      } else if (source.isBaseTable() && !source.isView() && !source.isRemote()) {
        ColumnMeta[] columns = statement.getSchemaProvider().getColumns(source.getCatalog(),
            source.getSchema(), source.getTable());
        if (columns != null && columns.length > 0) {
          hints = new ArrayList<ColumnHint>();
          for (ColumnMeta info : columns) {
            hints.add(new NamedColumn(info.getName(), source));
          }
        }
      }
      if (hints == null) {
        continue;
      }
      if (copy == null) {
        copy = new HashSet<ResolvedExpr>();
        for (ResolvedExpr expr2 : expressions) {
          copy.add(expr2);
        }
      }
      copy.remove(expr);
      for (ColumnHint hint : hints) {
        copy.add((ResolvedExpr) hint);
      }
    }
    return copy != null ? copy : expressions;
  }

  /**
   * Lists a SELECT block's output names as NamedColumns bound to source. Nested-query items expand
   * through their own source, and a failure there makes the whole result null. Other items use
   * their alias, or else their name, and items with neither are skipped. Duplicate names throw,
   * and an empty result gives null.
   */
  @SuppressWarnings("unchecked")
  private static ArrayList<ColumnHint> expandTableColumns(SelectBlock query, ColumnRef source,
      SelectStatement statement) throws Exception {
    ExprList select = query.getSelectItems();
    if (select == null) {
      return null;
    }
    ArrayList<ColumnHint> list = new ArrayList<ColumnHint>();
    for (ExprClause item : (ExprList<ExprClause>) select) {
      if (item instanceof NestedQueryClause) {
        ColumnRef cr = item.getColumnRef();
        if (cr == null) {
          return null;
        }
        ArrayList<ColumnHint> matching = expandMappedColumns(cr, source, statement);
        if (matching == null) {
          return null;
        }
        for (ColumnHint hint : matching) {
          list.add(hint);
        }
      } else {
        String name = item.getAlias();
        if (StringUtil.isEmpty(name)) {
          name = item.getName();
        }
        if (!StringUtil.isEmpty(name)) {
          list.add(new NamedColumn(name, source));
          continue;
        }
      }
    }
    checkDuplicateNames(list);
    return list.size() == 0 ? null : list;
  }

  /**
   * Resolves a nested-query item's source to its column list: SELECT subqueries recurse, and local
   * base tables are read from the schema. Any other source gives null.
   */
  private static ArrayList<ColumnHint> expandMappedColumns(ColumnRef cr, ColumnRef source,
      SelectStatement statement) throws Exception {
    if (cr.isSubquery()) {
      QueryExpression subquery = cr.getSubquery();
      if (subquery instanceof SelectBlock) {
        return expandTableColumns((SelectBlock) subquery, source, statement);
      }
    } else if (cr.isBaseTable() && !cr.isView() && !cr.isRemote()) {
      ColumnMeta[] columns = statement.getSchemaProvider().getColumns(cr.getCatalog(),
          cr.getSchema(), cr.getTable());
      if (columns != null && columns.length > 0) {
        ArrayList<ColumnHint> list = new ArrayList<ColumnHint>();
        for (ColumnMeta info : columns) {
          list.add(new NamedColumn(info.getName(), source));
        }
        return list;
      }
    }
    return null;
  }

  /**
   * Compares every name with all earlier ones, ignoring case, and skips empty names. For example,
   * "a" followed by "A" is reported as ambiguous.
   */
  private static void checkDuplicateNames(ArrayList<ColumnHint> columns) throws Exception {
    if (columns == null) {
      return;
    }
    ArrayList<String> names = new ArrayList<String>();
    for (ColumnHint column : columns) {
      String name = column.getName();
      if (StringUtil.isEmpty(name)) {
        continue;
      }
      for (String dup : names) {
        if (StringUtil.equalsIgnoreCase(dup, name)) {
          throwAmbiguousColumn(name, column.getColumnRef());
        }
      }
      names.add(name);
    }
  }

  /**
   * Walks up to the root; alt ends as the root's child on the path, or the column itself when it
   * has no parent. Select-mode uses under an AliasedColumn are not recorded. Select mode records
   * the whole root expression, e.g. a+1, while other clauses record the item under the list.
   */
  private static void addGroupUse(ColumnExpr column, HashSet<ResolvedExpr> uses,
      boolean inSelect) {
    ExprNode alt = column;
    ExprNode node = column;
    while (node instanceof ResolvedExpr) {
      if (node.getParent() != null) {
        alt = (ResolvedExpr) node;
        node = node.getParent();
        if (inSelect && node instanceof AliasedColumn) {
          return;
        }
      } else {
        break;
      }
    }
    uses.add((inSelect && node instanceof ResolvedExpr)
        ? (ResolvedExpr) node
        : (ResolvedExpr) alt);
  }

  /**
   * Skips aggregated or derived expressions. The first ungrouped leaf raises the error, with an
   * empty target when the checked expression is that leaf itself.
   */
  private static void checkNonGroupedColumns(HashSet<ResolvedExpr> fields,
      HashSet<ResolvedExpr> groupBy, String clause, SelectStatement statement)
      throws Exception {
    for (ResolvedExpr expr : fields) {
      if (expr.hasAggregate() || expr.isDerived()) {
        continue;
      }
      ExprNode node = findUngroupedColumn(expr, groupBy, statement);
      if (node == null) {
        continue;
      }
      String source = node.describe();
      String target = expr == node ? "" : expr.describe();
      throwNotInGroupBy(source, target, clause);
    }
  }

  /**
   * An expression is covered when it depends on any GROUP BY use, or when it sits directly under a
   * GroupBoundary. Otherwise the search recurses into its non-constant, non-aggregate children and
   * returns the first uncovered leaf. For example, SELECT a+b GROUP BY a returns b. If every child
   * is covered or skipped, the result is null.
   */
  static ExprNode findUngroupedColumn(ExprNode expression, HashSet<ResolvedExpr> groupByUses,
      SelectStatement statement) throws Exception {
    for (ExprNode use : groupByUses) {
      if (expression.dependsOn(use, statement)) {
        return null;
      }
    }
    if (expression.getParent() != null && expression.getParent() instanceof GroupBoundary) {
      return null;
    }
    List<ExprNode> children = expression.getChildren();
    if (children != null) {
      for (ExprNode child : children) {
        if (child.isConstant() || child.hasAggregate()) {
          continue;
        }
        ExprNode result = findUngroupedColumn(child, groupByUses, statement);
        if (result != null) {
          return result;
        }
      }
      return null;
    } else {
      return expression;
    }
  }

  /**
   * Returns the cached grouping from UseMap.getSourceMap.
   */
  private TreeMap<String, ColumnGroup> getGroupMap() throws Exception {
    return groupState.getSourceMap();
  }

  /**
   * Adds column >= start for the ascending side, or column <= end otherwise, and ANDs it onto the
   * existing criteria. A missing bound leaves the criteria unchanged. The literal is also stored
   * on the range as its bound.
   */
  private Condition addRangeCondition(Condition criteria, FrameRange range, boolean ascending) {
    String columnName;
    ComparisonOperator op;
    ParsedTime time = ascending ? range.getStartValue() : range.getEndValue();
    if (time == null) {
      return criteria;
    } else if (ascending) {
      columnName = range.getStartColumn();
      op = ComparisonOperator.BIGGER_EQUAL;
    } else {
      columnName = range.getEndColumn();
      op = ComparisonOperator.SMALLER_EQUAL;
    }
    ColumnRef cr = range.getColumnRef();
    int kind = time.getKind();
    // JDBC type codes: 93 timestamp, 91 date, 92 time
    int type = kind == 0 ? Types.TIMESTAMP : kind == 1 ? Types.DATE : Types.TIME;
    TypedValue value = new TypedValue(type, time, null);
    ValueLiteral n = new ValueLiteral(value);
    ColumnClause left = new ColumnClause(cr, columnName);
    LiteralRef right = new LiteralRef(n);
    ComparisonCondition cond = new ComparisonCondition(left, op, right);
    range.setBound(n);
    return criteria == null ? cond : new AndOrCondition(criteria, LogicalOperator.And, cond);
  }

  /**
   * For each range the start bound is added first and the end bound second. For example, criteria
   * W with a start and an end becomes (W AND col >= start) AND col <= end.
   */
  private Condition addFrameConditions(Condition criteria, SelectStatement statement) {
    List<FrameRange> ranges = statement.getFrame().getRanges();
    if (ranges != null) {
      for (FrameRange range : ranges) {
        criteria = addRangeCondition(criteria, range, true);
        criteria = addRangeCondition(criteria, range, false);
      }
    }
    return criteria;
  }

  /**
   * The order matters. Join conditions extend joinColumns before anything else is resolved, the
   * select list is built before GROUP BY and ORDER BY look up its aliases, and HAVING follows
   * grouping.
   */
  @Override
  protected ArrayList<ColumnRef> resolveJoinColumns(ResolverContext mainContext, JoinNode top)
      throws Exception {
    ArrayList<ColumnRef> joinColumns = super.resolveJoinColumns(mainContext, top);
    resolveNestedIfAny(joinColumns);
    resolveSelectList(top, joinColumns);
    // Frame-range bounds are folded into the WHERE condition, so they are resolved like any other
    // filter.
    resolveCondition(addFrameConditions(top.getCondition(), mainContext.getStatement()),
        joinColumns, null, false, null);
    planGroupAndOrder(top, joinColumns);
    resolveHavingItems(top, joinColumns);
    copyFrom(top, mainContext);
    resolveCorrelated(mainContext, joinColumns);
    setResolvedColumns(mainContext, joinColumns);
    return joinColumns;
  }

  @Override
  protected void clearGroups(List<Entry<SelectStatement>> entries) {
    // groupState is reset together with the base groups, so uses from a previous plan do not carry
    // over.
    super.clearGroups(entries);
    groupState.clear();
  }

  @Override
  protected void planCurrent(int level, ResolverContext context) throws Exception {
    // Star uses in the parent are merged first, before the grouping check. Without a parent the
    // merge does nothing.
    expandStarColumns(getParent() == null ? null : ((SelectResolver) getParent()).groupState,
        groupState, level);
    checkGroupBy(getGroupMap(), getStatement());
    context.setGroups(getGroupMap(), hasOrderBy);
  }

  @Override
  protected ColumnRef resolveTopColumn(JoinNode top) {
    return qualify(top, super.resolveTopColumn(top));
  }

  /**
   * Builds each select item detached, under its own alias, and binds its uses with no alias
   * substitution.
   */
  protected void resolveEach(ExprList<ExprClause> selectList, ArrayList<ColumnRef> columns)
      throws Exception {
    for (ExprClause clause : selectList) {
      ResolvedExpr resolved =
          buildValue(clause, clause.getAlias(), null, null, false, columns);
      ArrayList<ColumnExpr> uses = collectUses(resolved, null, null, false, columns);
      for (ColumnExpr column : uses) {
        resolveColumn(column, columns);
      }
    }
  }

  /**
   * The JoinNode is expected to be a SelectBlock; any other kind fails the cast.
   */
  protected ExprList<ExprValue> getGroupByItems(JoinNode top) throws Exception {
    return ((SelectBlock) top).getGroupBy();
  }

  protected ExprList<OrderItem> getSortItems(JoinNode top) throws Exception {
    return ((SelectBlock) top).getOrderList();
  }

  protected ExprList<ExprClause> getSelectItems(JoinNode top) throws Exception {
    return top.getSelectItems();
  }

  /**
   * HAVING is resolved with onClause set and with the select items, so it can refer to select
   * aliases.
   */
  protected void resolveHaving(JoinNode top, ArrayList<ColumnRef> currentList) throws Exception {
    resolveCondition(((SelectBlock) top).getHaving(), currentList, null, true,
        top.getSelectItems());
  }

  protected void copyFromJoin(JoinNode top, ResolverContext context) throws Exception {
    SelectBlock select = (SelectBlock) top;
    context.setTables(select.getTables());
    context.setNamedItems(select.getNamedItems());
  }

  /**
   * Needs exactly one starting source. Each joined source is appended before its ON condition is
   * resolved, so the condition sees every source up to its own. For example, A JOIN B ON c1 JOIN C
   * ON c2 resolves c1 against [A, B] and c2 against [A, B, C]. The caller's list is extended in
   * place.
   */
  protected void resolveNested(ArrayList<ColumnRef> columns) throws Exception {
    Checks.check(columns.size() == 1);
    ColumnRef cr = columns.get(0);
    JoinRef link = cr.getJoinRef();
    while (link != null) {
      cr = link.getNext();
      columns.add(cr);
      resolveCondition(link.getCondition(), columns, link, false, null);
      link = cr.getJoinRef();
    }
  }

  /**
   * Starts at index 1, so the first source is never treated as correlated. Each correlated
   * source's subquery columns have their override cleared, are bound in this resolver, and are
   * registered with the context as a BindingList.
   */
  protected void bindCorrelatedSubqueries(ResolverContext mainContext,
      ArrayList<ColumnRef> columns) throws Exception {
    for (int i = 1; i < columns.size(); i++) {
      ColumnRef cr = columns.get(i);
      if (CorrelationChecks.isCorrelated(cr)) {
        List<AliasedColumn> extra =
            buildSubqueryColumns(cr.getSubquery(), columns);
        for (AliasedColumn column : extra) {
          ColumnExpr expr = column.getExpression();
          column.setOverride(null);
          resolveColumn(expr, columns);
        }
        mainContext.bindSubquery(cr.getSubquery(), new BindingList(extra));
      }
    }
  }

  /**
   * For each pivot source, the nested base and the next reference in its join form a pair. The
   * pair is resolved first, so inner partitions come before outer ones. The join condition is then
   * built against the pair, and a PartitionExpr result is appended. The list is created lazily and
   * stays null when no pivot exists.
   */
  protected List<PartitionExpr> resolvePartitions(ArrayList<ColumnRef> columns,
      List<PartitionExpr> preceding) throws Exception {
    List<PartitionExpr> result = preceding;
    for (ColumnRef cr : columns) {
      if (!cr.isPivot()) {
        continue;
      }
      ArrayList<ColumnRef> pair = new ArrayList<ColumnRef>();
      ColumnRef baseRef = cr.getNested();
      JoinRef join = baseRef.getJoinRef();
      pair.add(baseRef);
      pair.add(join.getNext());
      result = resolvePartitions(pair, result);
      ResolvedExpr expr = buildValue(join.getCondition(), null, null, join,
          false, pair);
      if (expr instanceof PartitionExpr) {
        if (result == null) {
          result = new ArrayList<PartitionExpr>();
        }
        result.add((PartitionExpr) expr);
      }
    }
    return result;
  }

  /**
   * With no join and several FROM sources, the code builds a right-nested chain of INNER joins.
   * For tables t1, t2, t3 it starts from t3, then wraps t2 with the WHERE condition and t1 with
   * none, giving t1 then t2 then t3. A column with a join, or a single source, is returned
   * unchanged.
   */
  static ColumnRef qualifyColumn(ColumnRef column, SelectBlock select) {
    Condition criteria = select.getCondition();
    ExprList tables = select.getSourceRefs();
    ColumnRef qualified = column;
    if (qualified.getJoinRef() == null && tables.size() > 1) {
      qualified = (ColumnRef) tables.get(tables.size() - 1);
      for (int i = tables.size() - 2; i >= 0; i--) {
        JoinRef nest = new JoinRef(JoinKind.INNER, qualified, criteria);
        ColumnRef ref = (ColumnRef) tables.get(i);
        // The rebuilt reference keeps catalog, schema, table, name, subquery, links and
        // properties, and clears the nested reference and annotation.
        qualified = ColumnRef.forTable(ref.getCatalog(), ref.getSchema(), ref.getTable())
            .name(ref.getName()).joinRef(nest).nested(null).subquery(ref.getSubquery())
            .annotation(null).links(ref.getLinks()).properties(ref.getProperties()).build();
        criteria = null;
      }
      column = qualified;
    }
    return column;
  }

  protected ColumnRef qualifyJoinColumn(JoinNode top, ColumnRef column) {
    SelectBlock select = (SelectBlock) top;
    return qualifyColumn(column, select);
  }

  /**
   * A ColumnGroup backed by the list itself. asList returns this list, not a copy, and the slot
   * stays -1 until it is set.
   */
  public class UseList extends ArrayList<ColumnExpr> implements ColumnGroup {
    private int slot = -1;

    @Override
    public int getSlot() {
      return slot;
    }

    @Override
    public void setSlot(int slot) {
      this.slot = slot;
    }

    @Override
    public List<ColumnExpr> asList() {
      return this;
    }

    @Override
    public void addUse(ColumnExpr use) {
      add(use);
    }
  }

  /**
   * Maps "source.useName" keys, ordered by TextOrder, to their ColumnNodes. sourceMap caches a
   * regrouping of the same uses by ColumnRef group key, and removeUse clears that cache.
   */
  public class UseMap extends TreeMap<String, ColumnNodes> {
    private TreeMap<String, ColumnGroup> sourceMap = null;
    private int ordinalCounter = -1;

    public UseMap() {
      super(new TextOrder());
    }

    /**
     * Hidden, GROUP BY and ORDER BY uses go last at Integer.MAX_VALUE. A non-negative ordinal is
     * kept. Otherwise the counter advances by 10000 from -1, giving 9999, then 19999, and so on.
     */
    private int computeOrdinal(int ordinal, ResolvedExpr node) {
      if (node != null && (node.isHidden() || node.isInGroupBy() || node.isInOrderBy())) {
        ordinal = Integer.MAX_VALUE;
      } else if (ordinal >= 0) {
        ;
      } else {
        ordinal = (ordinalCounter += 10000);
      }
      return ordinal;
    }

    /**
     * For table "t" and column "a" the key is "t.a"; a null table becomes "null.a" through string
     * concatenation.
     */
    private String joinName(String column, String table) {
      return table + "." + column;
    }

    /**
     * Creates the group the first time a key is seen, then adds the use with its computed ordinal.
     */
    public void putUse(int sourceOrdinal, int ordinal, ColumnExpr node)
        throws Exception {
      String qn = joinName(node.getUseName(), node.getSourceName());
      ColumnNodes nodes;
      if (containsKey(qn)) {
        nodes = get(qn);
      } else {
        nodes = new ColumnNodes();
        put(qn, nodes);
      }
      ordinal = computeOrdinal(ordinal, node);
      nodes.add(sourceOrdinal, ordinal, node);
    }

    /**
     * Removes the use from its own group, and drops the key once the group is empty. The check
     * fails for a use that was never placed in a group.
     */
    public void removeUse(ColumnExpr node) {
      ColumnNodes nodes = node.getGroup();
      String qn = joinName(node.getUseName(), node.getSourceName());
      Checks.check(nodes != null, "Associated node is not assigned");
      nodes.getUses().remove(node);
      if (nodes.getUses().size() == 0) {
        remove(qn);
      }
      sourceMap = null;
    }

    /**
     * The result is cached until removeUse clears it. Uses are grouped by their ColumnRef's group
     * key, in this map's key order, so every use must already be bound.
     */
    public TreeMap<String, ColumnGroup> getSourceMap() throws Exception {
      if (sourceMap != null) {
        return sourceMap;
      }
      TreeMap<String, ColumnGroup> sourceMap = new TreeMap<String, ColumnGroup>(new TextOrder());
      for (ColumnNodes nodes : values()) {
        for (ColumnExpr use : nodes.getUses()) {
          String key = use.getColumnRef().getGroupKey();
          ColumnGroup list;
          if (sourceMap.containsKey(key)) {
            list = sourceMap.get(key);
          } else {
            list = new UseList();
            sourceMap.put(key, list);
          }
          list.addUse(use);
        }
      }
      this.sourceMap = sourceMap;
      return sourceMap;
    }

    /**
     * Returns a new list of all uses in key order; changing it does not change the map.
     */
    public List<ColumnExpr> listUses() {
      List<ColumnExpr> list = new ArrayList<ColumnExpr>();
      for (ColumnNodes nodes : values()) {
        for (ColumnExpr node : nodes.getUses()) {
          list.add(node);
        }
      }
      return list;
    }
  }
}
