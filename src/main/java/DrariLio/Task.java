package DrariLio;

/**
 * A piece of work of a TaskQueue.
 */
interface Task {

    String getId();

    void execute(TaskRunner runner) throws Exception;
}
