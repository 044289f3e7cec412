/*
 * Forwards content changes for one identifier id and key to an IdentifierClient, and logs an error
 * instead when no client is set. No Handler is passed, so onChange is not posted to a looper.
 */
package app.identifier;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {

    public IdentifierClient client;
    public int identifierId;
    public String identifierKey;

    public IdentifierObserver(IdentifierClient client, int identifierId, String identifierKey){
        super(null);
        this.client = client;
        this.identifierId = identifierId;
        this.identifierKey = identifierKey;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (client != null) {
            client.onIdentifierChanged(identifierId, identifierKey);
        } else {
            Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
        }
    }
}
