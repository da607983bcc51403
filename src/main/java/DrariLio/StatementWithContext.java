package DrariLio;

/**
 * Simple struct holding a statement together with its parse context.
 */
public class StatementWithContext {
	public final Tokenizer context;
	public final JoinNode statement;

	public StatementWithContext(JoinNode statement, Tokenizer context) {
		this.statement = statement;
		this.context = context;
	}
}
