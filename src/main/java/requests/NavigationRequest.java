package requests;

import android.content.Intent;

/** A screen that a view model asks its screen to open. */
public class NavigationRequest {

    private final Intent intent;

    /**
     * Holds the intent exactly as given; nothing is checked.
     */
    public NavigationRequest(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
