package com.android.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** A limited account's unblock page: logging in records the click and hands over to the login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountUnblockDialogTest {

    @Test
    public void loginClickIsRecordedAndPassedOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountUnblockDialog dialog = new AccountUnblockDialog();
        AtomicInteger logins = new AtomicInteger();
        dialog.setLoginListener(logins::incrementAndGet);
        dialog.show(activity.getSupportFragmentManager(), "unblock");
        // show() commits asynchronously. Idling the main looper creates the view before getView()
        // is used.
        shadowOf(Looper.getMainLooper()).idle();

        TextView description = dialog.getView().findViewById(R.id.descriptionText);
        assertEquals(activity.getString(R.string.account_unblock_1), description.getText().toString());
        // The default passed below is false, so reading true proves the click wrote the flag.
        dialog.getView().findViewById(R.id.rl_login_cloud).performClick();
        assertEquals(1, logins.get());
        assertTrue(SpM.getBoolean(activity, "cloud_phone", "unblock_account_click", false));

        dialog.getView().findViewById(R.id.ic_back).performClick();
        // Dismissal is posted too, so the looper is idled before checking that the fragment is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("unblock"));
    }
}
