/*
 * Rewrites CASE function calls so they can stand as conditions by comparing them to 1, then hands
 * each node on to the base rewriter.
 */
package DrariLio;

public class CaseConditionRewriter extends ConditionRewriter {

	@Override
	protected ExprValue rewriteExpression(ExprValue node) throws Exception {
		if (currentClause == ClauseKind.Where) {
			// Rewrite implied case syntax...
			if (isCaseExpression(node)) {
				ExprList cases = ((FunctionCall)node).getArguments();
				// Only in WHERE clauses: a CASE with a non-zero even argument count whose last
				// argument is a comparison gets 1 and 0 appended to its own list, so two arguments
				// become four.
				if (cases.size() > 0 && (cases.size() % 2) == 0
						&& cases.get(cases.size() - 1) instanceof ComparisonCondition) {
					cases.add(new ValueLiteral(DataType.NUMBER, "1"));
					cases.add(new ValueLiteral(DataType.NUMBER, "0"));
				}
			}
		}
		return super.rewriteExpression(node);
	}

	@Override
	protected Condition rewrite(Condition node) throws Exception {
		if (node instanceof AndOrCondition) {
			AndOrCondition op = (AndOrCondition) node;
			ExprValue e1 = wrapCaseExpression(op.getLeft());
			ExprValue e2 = wrapCaseExpression(op.getRight());
			// A new node is built only when a side was wrapped, so unchanged conditions keep their
			// identity.
			if (e1 != op.getLeft() || e2 != op.getRight()) {
				node = new AndOrCondition(e1, op.getOperator(), e2);
			}
		} else if (node instanceof ComparisonCondition) {
			ComparisonCondition op = (ComparisonCondition) node;
			if (isCaseExpression(op.getLeft())) {
				// A CASE tested with IS NULL is replaced by CASE = 1; every other operator on a
				// CASE is left as it is.
				if (op.getOperator() == ComparisonOperator.IS && op.getRight().isLiteral() && op.getRight().getLiteralValue().isNull()) {
					node = new ComparisonCondition(op.getLeft(), ComparisonOperator.EQUAL, new ValueLiteral(DataType.NUMBER, "1"));
				}
			}
		}
		return super.rewrite(node);
	}
	
	private ExprValue wrapCaseExpression(ExprValue e1) {
		if (isCaseExpression(e1)) {
			e1 = new ComparisonCondition(e1, ComparisonOperator.EQUAL, new ValueLiteral(DataType.NUMBER, "1"));
		}
		return e1;
	}
	
	private boolean isCaseExpression(ExprValue e) {
		// The name CASE matches in any letter case.
		if (e instanceof FunctionCall && StringUtils.equalsIgnoreCase("CASE", ((FunctionCall)e).getName()))
			return true;
		return false;
	}
	
}
