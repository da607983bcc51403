/*
 * Handles the MinimizeCriteria join step. A node with criteria has them sorted; otherwise a node
 * with joins is handed to a NestedJoinHandler. Failures from sorting go into the shared error list
 * instead of being thrown.
 */
package DrariLio;

import java.util.List;

/**
 * Handles the MinimizeCriteria step: sorts the criteria of a node or descends into its joins.
 */
final class MinimizeCriteriaVisitor extends JoinHandler {
  // configuration
  private DriverConnection _conn;

  public MinimizeCriteriaVisitor(JoinContext context, DriverConnection conn, List<Exception> errors) {
    super(JoinType.MinimizeCriteria, context, errors);
    this._conn = conn;
  }

  @Override
  public void apply(JoinNode node, JoinVisitor visitor) {
    if (hasCriteria(node)) {
      try {
        // sorting
        boolean caseSensitive = false;
        if (_conn != null)
          caseSensitive = StringUtils.equalsIgnoreCase("CaseSensitive", _conn.getProperty("QueryEngineMode"));

        CriteriaSorter sorter = new CriteriaSorter(caseSensitive);
        sorter.sort(new NodeAdapter(node));
      }
      catch (Exception ex) {
        errors.add(ex);
      }
    }
    else if (hasJoins(node)) {
      NestedJoinHandler nested = new NestedJoinHandler(null, errors);
      nested.handle(node, context, visitor);
    }
  }

  @Override
  protected boolean matches(JoinNode node) {
    return hasCriteria(node) || hasJoins(node);
  }
}
