/*
 * Static shortcuts that get the IdentifierClient for a context and return its identifier or
 * tracking-limited flag.
 */
package app.identifier;

import android.content.Context;

public class IdentifierUtils {

    public static String getIdentifier(Context context) {
        return IdentifierClient.getInstance(context).getIdentifier();
    }

    public static boolean isTrackingLimited(Context context) {
        return IdentifierClient.getInstance(context).isTrackingLimited();
    }

}
