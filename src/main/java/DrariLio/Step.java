/*
 * Plan node that ranks itself against a joined step and links to a successor.
 */
package DrariLio;

public interface Step extends PlanNode {
	public abstract int rank(Step joinedStep, SelectStatement select);

	public abstract Step successor();
	
	public void link(Step next);
}
