/*
 * Deep-copies the list: every expression is cloned, then copyFrom brings over the remaining node
 * state.
 */
package DrariLio;

class CloneableList extends ListBase {
	@Override
	public Object clone() {
		CloneableList list = new CloneableList();
		for (QueryExpression e : this.getExpressions())
			list.add((QueryExpression) e.clone());
		list.copyFrom((JoinNode)this);
		return list;
	}
}
