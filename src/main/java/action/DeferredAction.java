package action;

/**
 * A view model's action that its screen runs later, when the view that the binding gave it to is
 * clicked (TextBindingAdapter.bindClick).
 */
public class DeferredAction<T> {

    private final Runnable action;

    public DeferredAction(Runnable action) {
        this.action = action;
    }

    /**
     * Runs the action on the calling thread, each time this is called.
     */
    public void execute() {
        action.run();
    }
}
