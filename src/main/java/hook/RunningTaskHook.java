package hook;

/**
 * Hook on the recent-tasks list; CP registers a {@link RecentCallback} through it.
 */
public final class RunningTaskHook {
    private RunningTaskHook() {
    }

    /**
     * It has no methods; it only gives the type that is registered with the hook.
     */
    public interface RecentCallback {
    }
}
