package DrariLio;

/**
 * What the workers of a TaskQueue do: prepare their state once (executeQuery), then for each task set its
 * parameters, run it and hand over its results or its error.
 */
abstract class RequestTask {

    private final boolean sequential;

    /**
     * @param sequential whether the tasks run one at a time rather than side by side
     */
    protected RequestTask(boolean sequential) {
        this.sequential = sequential;
    }

    boolean isSequential() {
        return sequential;
    }

    public abstract void executeQuery(TaskRunner runner);

    public abstract void addQueryParams(TaskRunner runner, Task task);

    public abstract void handleResults(TaskRunner runner, Task task);

    public abstract void handleError(TaskRunner runner, Task task, Exception e);

    public abstract void logMessage(String message);
}
