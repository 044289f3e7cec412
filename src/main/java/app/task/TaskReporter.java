/*
 * Reporter contract: an availability check plus a report call that takes a scene and a detail
 * string.
 */
package app.task;

public interface TaskReporter {

    boolean isAvailable();

    void report(String scene, String detail);
}
