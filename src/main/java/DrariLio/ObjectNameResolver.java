/*
 * Join handler for ResolveObjectNames: it accepts root or child matches and walks each with a new
 * ObjectNameWalker over the shared context.
 */
package DrariLio;

import java.util.List;

final class ObjectNameResolver extends JoinHandler {
	public ObjectNameResolver(JoinContext ctxIn, List<Exception> errIn) {
		super(JoinType.ResolveObjectNames, ctxIn, errIn);
	}

	@Override
	protected boolean matches(JoinNode node) {
		return isRootMatch(node) || isChildMatch(node);
	}

	@Override
	public void apply(JoinNode node, JoinVisitor v) {
		ObjectNameWalker walker
			= new ObjectNameWalker(null, context);

		walker.walk(node, joinType, v);
	}
}
