/*
 * Join rule that, for candidate nodes, runs a ContradictionChecker over a CriteriaSet built from
 * the node; any exception thrown is appended to the shared error list rather than propagated.
 */
package DrariLio;

import java.util.List;

public final class ContradictoryCriteriaRule
  extends JoinHandler
{
  public ContradictoryCriteriaRule(JoinContext context, List<Exception> errors)
  {
    super(JoinType.ContradictoryCriteria, context, errors);
  }

  @Override
  protected boolean matches(JoinNode jn)
  {
    return isCandidate(jn);
  }

  @Override
  public void apply(JoinNode jn, JoinVisitor jv)
  {
    try
    {
      new ContradictionChecker().check(new CriteriaSet(jn));
    }
    catch (Exception e)
    {
      errors.add(e);
    }
  }
}
