package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.android.app.permission.PermissionActivity;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.permissions.util.StorageDialogCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The all-files access guide: agreeing in the pre-request dialog opens the system's all-files
 * access page, and coming back without the access tells the user so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageAccessGuideTest {

    @Test
    public void agreeingOpensTheSystemPageAndARefusalIsToldToTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        // Environment.isExternalStorageManager() asks about the first external storage.
        ShadowEnvironment.addExternalDir("storage");
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED means all-files access is not held, so agreeing must go on to ask for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // onClickRight is the agree choice of the pre-request dialog.
        new StorageDialogCallback("HelloActivity", "com.example.game", app, null, null, 0, null)
                .onClickRight(null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

        // Start the permission page with the intent the callback sent, as the system would.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());

        // Coming back canceled without the access must show the refusal toast and close the page.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(R.string.not_agree_permission), AccountTestSupport.latestToast());
        assertTrue(activity.isFinishing());
    }
}
