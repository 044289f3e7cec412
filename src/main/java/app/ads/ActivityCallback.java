/*
 * Listener for activity lifecycle events and fragment resumes. Each call passes the activity
 * concerned, and the creation call also passes the saved state bundle.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface ActivityCallback 
{
    void onActivityCreated(Activity activity, Bundle savedInstanceState);
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityStopped(Activity activity);
    void onActivityDestroyed(Activity activity);
    void onActivityStarted(Activity activity);
    void onFragmentResumed(Activity activity, Fragment fragment);
}
