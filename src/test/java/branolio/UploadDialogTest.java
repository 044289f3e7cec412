package branolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "upload APK" entry (the mirror producer's upload button, a long press in the add list):
 * the dialog opens for the package, checks its APK and says so when there is none to upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadDialogTest {

    @Test
    public void aPackageWithoutApkEndsInTheNoApkError() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // This package is not installed in the test's package manager, so there is no APK to find.
        BranoLioHelper.showUploadDialog(activity, "com.example.absent", "Absent");

        // The dialog is added under the tag "user_apk_upload".
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("user_apk_upload");
        assertNotNull(fragment);
        Dialog dialog = fragment.getDialog();
        TextView name = dialog.findViewById(R.id.apk_upload_app_name);
        TextView status = dialog.findViewById(R.id.apk_upload_status);
        TextView message = dialog.findViewById(R.id.apk_upload_message);
        assertEquals("Absent", name.getText().toString());

        String error = activity.getString(R.string.apk_upload_error_title);
        // Polls up to 100 × 50 ms = 5 s, idling the main looper so the background check can post
        // its result.
        for (int i = 0; i < 100 && !error.contentEquals(status.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(error, status.getText().toString());
        // The message must name the missing APK, not some other error.
        assertEquals(activity.getString(R.string.apk_upload_no_apk), message.getText().toString());
    }
}
