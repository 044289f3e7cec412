package pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 12 (free trial agreement): the trial dialog's button opens the VIP page and reports it; its
 * close button only reports the close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogHelperTest {

    @Test
    public void theButtonOpensTheVipPageAndCloseOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger closed = new AtomicInteger();
        AtomicInteger confirmed = new AtomicInteger();

        // The first callback counts closes and the second counts confirms.
        DialogHelper.INSTANCE.showFreeOneDialog(activity,
                () -> { closed.incrementAndGet(); return null; },
                () -> { confirmed.incrementAndGet(); return null; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_get_immediately).performClick();
        // Runs the dismissal and the activity start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed.get());
        assertEquals(0, closed.get());
        // getNextStartedActivity also takes the intent off the queue, so the check after the close
        // sees only what the close started.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        DialogHelper.INSTANCE.showFreeOneDialog(activity,
                () -> { closed.incrementAndGet(); return null; },
                () -> { confirmed.incrementAndGet(); return null; });
        // A new dialog, because the first one was dismissed.
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals(1, closed.get());
        assertEquals(1, confirmed.get());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
