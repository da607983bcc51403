package DrariLio;

import java.util.List;

/**
 * An operator a query body's rows are handed to, with the nodes it reads as input.
 */
interface OperatorBinding {

    Iterable<ResolvedExpr> getInputs();

    void apply(List<ExprNode> nodes) throws Exception;
}
