package app.task;

/** Runs the app's named tasks; one instance, with the reporter told about their outcome. */
public class TaskDispatcher {

    /**
     * Static and not set here; it stays null until something assigns it.
     */
    public static TaskReporter reporter;

    /**
     * INSTANCE is made on the first use of Holder, not when TaskDispatcher itself is loaded.
     */
    public static class Holder {
        public static final TaskDispatcher INSTANCE = new TaskDispatcher();
    }
}
