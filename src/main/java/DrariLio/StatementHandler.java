/*
 * Base for handlers of one kind of statement: run stores the statement, then calls execute.
 */
package DrariLio;

/**
 * Runs one kind of statement.
 */
abstract class StatementHandler {

    protected SqlStatement statement;

    protected abstract Request execute() throws Exception;

    Request run(SqlStatement statement) throws Exception {
        this.statement = statement;
        return execute();
    }
}
