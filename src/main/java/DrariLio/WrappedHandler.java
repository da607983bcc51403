/*
 * An ExprHandler subclass that passes its constraint type and clause list straight to the parent
 * constructor.
 */
package DrariLio;

public class WrappedHandler extends ExprHandler {
    public WrappedHandler(ConstraintType operType, ExprList<ExprClause> content) {
        super(operType, content);
    }
}
