package com.android.app.cloud.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The cloud space's file folder, opened from the folder entry of the cloud app list with the
 * space's "uid" in its extras.
 */
public class FileFolderActivity extends Activity {

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, FileFolderActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
