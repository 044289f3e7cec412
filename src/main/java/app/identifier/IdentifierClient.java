package app.identifier;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's advertising identifiers, as far as the device tells them: one client for the
 * application. An identifier that changes is read again on the next request.
 */
public class IdentifierClient {

    private static IdentifierClient instance;

    private final Context context;
    /**
     * Guarded by this object's lock; every read and write goes through a synchronized method.
     */
    private final Map<String, String> identifiers = new HashMap<>();

    private IdentifierClient(Context context) {
        this.context = context;
    }

    public static synchronized IdentifierClient getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so no activity is held for the life of the process.
            instance = new IdentifierClient(context.getApplicationContext());
        }
        return instance;
    }

    /** The advertising identifier, or null when the device has none. */
    public synchronized String getIdentifier() {
        // Only the "OAID" entry is read.
        return identifiers.get("OAID");
    }

    /** Tracking counts as limited while the device gives no identifier. */
    public boolean isTrackingLimited() {
        return getIdentifier() == null;
    }

    /** Told by an IdentifierObserver that the identifier under key changed. */
    public synchronized void onIdentifierChanged(int identifierId, String identifierKey) {
        Log.d("VMS_IDLG_SDK_Client", "onIdentifierChanged: " + identifierId + ", " + identifierKey);
        // Drops the stored value, so getIdentifier returns null until it is stored again;
        // identifierId is only logged.
        identifiers.remove(identifierKey);
    }
}
