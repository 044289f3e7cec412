package requests;

/**
 * A request of runtime permissions that a view model queues on its RequestViewModel: the screen
 * asks for them, the answer comes back through dispatchResult, and deliver hands it to callback.
 */
public class PermissionRequest {

    /** Told whether every permission asked for was granted. */
    public interface Callback {
        void onResult(boolean granted);
    }

    private final String[] permissions;
    private final Callback callback;
    private int[] grantResults;

    public PermissionRequest(String[] permissions, Callback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void dispatchResult(String[] permissions, int[] grantResults) {
        // Only stores the results; the callback runs only when deliver is called.
        this.grantResults = grantResults;
    }

    public void deliver() {
        if (callback == null) {
            return;
        }
        // Needs one result per asked permission, each PERMISSION_GRANTED. No result yet, or an
        // empty array from a cancelled request, gives false. Asking for zero permissions gives
        // true once results arrive.
        boolean granted = grantResults != null && grantResults.length == permissions.length;
        if (granted) {
            for (int result : grantResults) {
                if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        callback.onResult(granted);
    }
}
