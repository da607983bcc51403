/*
 * Join rule that matches only QueryExpression nodes with at least one expression and resolves
 * formula aliases on them through FormulaAliasResolver, passing the shared error list.
 */
package DrariLio;

import java.util.List;

final class FormulaAliasRule
  extends JoinHandler
{
  public FormulaAliasRule(JoinContext context, List<Exception> errors)
  {
    super(JoinType.FormulaAlias, context, errors);
  }

  @Override
  public void apply(JoinNode jn, JoinVisitor jv)
  {
    new FormulaAliasResolver(null, errors).resolve(jn, context, jv);
  }

  @Override
  protected boolean matches(JoinNode jn)
  {
    if (!(jn instanceof QueryExpression)) {
      return false;
    }
    if (jn.getExpressions().size() == 0) {
      return false;
    }
    return true;
  }
}
