package DrariLio;

/**
 * The row an expression or function is evaluated on (the SQL engine's; EvaluationContext, DbTransaction
 * and FunctionContext of the function files are this class).
 */
class EvalContext {
}
