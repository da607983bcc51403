package DrariLio;

/**
 * Simple struct holding a statement together with its parse context.
 */
public class StatementWithContext {
	public final ParseContext context;
	public final JoinNode statement;

	public StatementWithContext(JoinNode statement, ParseContext context) {
		this.statement = statement;
		this.context = context;
	}
}
