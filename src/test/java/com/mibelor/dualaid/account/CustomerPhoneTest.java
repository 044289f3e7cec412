package com.mibelor.dualaid.account;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.customer.GetCustomerPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: the customer phone page opens the bank card guide, and on the way back asks whether
 * the problem was solved; "no" goes on to the customer service page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerPhoneTest {

    @Test
    public void theGuideOpensAndTheReturnAsksIfTheProblemWasSolved() {
        ActivityController<GetCustomerPhoneActivity> controller =
                Robolectric.buildActivity(GetCustomerPhoneActivity.class).setup();
        GetCustomerPhoneActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_channel);
        // The list creates its rows only after a measure and layout pass, so without this
        // getChildAt(0) returns null. The 1080x1920 bounds just give the first row room.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_channel_title);
        assertTrue(title.getText().toString().startsWith(activity.getString(R.string.customer_bank_card)));

        list.getChildAt(0).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(LazySignActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(CommonData.DEDUCTION_GUIDE_URL + "?tab=bank", guide.getStringExtra("click_url"));

        // Pausing and resuming stands for leaving to the guide and coming back, which is what
        // raises the "was it solved" dialog.
        controller.pause().resume();
        // Run the queued main-thread work so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // The right button is the "no" answer, which must lead on to the consult page.
        asked.findViewById(R.id.tv_right_btn).performClick();
        Intent consult = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerServiceHelper.CONSULT_ACTIVITY, consult.getComponent().getClassName());
    }
}
