package task.queue;

/** One queued piece of work of a TaskStack. */
public interface Task {
    /**
     * This runs one piece of work; when it runs is up to the TaskStack.
     */
    void execute();
}
