/*
 * Submits each Task to a fixed pool of daemon threads. Each pool thread makes its own TaskRunner
 * on its first task, has the owner run executeQuery on it once, and reuses it for every later task
 * on that thread. For each task the owner gets addQueryParams, then the task runs, then
 * handleResults, or handleError on any exception from those three steps. A counter rises after
 * every attempt, whatever its outcome.
 */
package DrariLio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the tasks of a RequestTask on a pool of workers, each with its TaskRunner.
 */
class TaskQueue {

    private final RequestTask owner;
    private final ExecutorService workers;
    /**
     * One runner per pool thread, so no two workers share a runner.
     */
    private final ThreadLocal<TaskRunner> runners = new ThreadLocal<TaskRunner>();
    private final AtomicInteger done = new AtomicInteger();

    /**
     * @param size the number of workers
     */
    TaskQueue(RequestTask owner, int size) {
        this.owner = owner;
        // A sequential owner gets a single worker, so its tasks run one at a time in submission
        // order; a size of zero or less still gives one worker.
        this.workers = Executors.newFixedThreadPool(owner.isSequential() ? 1 : Math.max(1, size), r -> {
            Thread t = new Thread(r, "TaskQueue");
            t.setDaemon(true);
            return t;
        });
    }

    void add(Task task) {
        workers.execute(() -> {
            try {
                TaskRunner runner = runners.get();
                if (runner == null) {
                    runner = new TaskRunner();
                    owner.executeQuery(runner);
                    // Kept only once executeQuery returns; if executeQuery throws, the runner is
                    // not kept and the task is neither run nor handed to handleError.
                    runners.set(runner);
                }
                try {
                    owner.addQueryParams(runner, task);
                    task.execute(runner);
                    owner.handleResults(runner, task);
                    owner.logMessage("Task " + task.getId() + " done.");
                } catch (Exception e) {
                    owner.handleError(runner, task, e);
                    owner.logMessage("Task " + task.getId() + " failed: " + e.getMessage());
                }
            } finally {
                // Counted in finally, so a task is counted even when executeQuery fails.
                done.incrementAndGet();
            }
        });
    }

    /**
     * The number of tasks whose results or errors have been handed over.
     */
    int getPendingCount() {
        return done.get();
    }

    void close() {
        // Queued tasks still run, but the pool takes no new ones.
        workers.shutdown();
    }
}
