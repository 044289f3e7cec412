package taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mibelor.dualaid.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.LocalServer;

/** Ordering a cloud phone: the sheet lists the server's offers, and paying ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaldeLiaManagerTest {

    @Before
    public void setUp() throws Exception {
        // The sheet's offers come from LocalServer, so it is started before each test.
        LocalServer.start();
    }

    @Test
    public void sheetListsServerOffersAndPayEndsUnpaid() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before the sheet is inflated; Material's bottom sheet needs an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AtomicReference<String> failed = new AtomicReference<>();
        JSONObject data = new JSONObject().put("uid", 0).put("taldeLiaTilte", "订购");
        new TaldeLiaManager(activity).startPay(data, new TaldeLiaManager.PayResultCallback() {
            @Override
            public void onPaySuccess() {
            }

            @Override
            public void onPayFailed(String message) {
                failed.set(message);
            }
        });
        BottomSheetDialog sheet = null;
        // The offers arrive off the main thread. This polls up to 100 × 50 ms = 5 s, idling the
        // main looper each time so its callbacks run.
        for (int i = 0; i < 100 && sheet == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull(sheet);
        RecyclerView list = sheet.findViewById(R.id.rv_subscription_options);
        assertEquals(3, list.getAdapter().getItemCount());
        String price = ((TextView) sheet.findViewById(R.id.tv_price)).getText().toString();
        // The price text is the failure message, so a mismatch shows what was displayed.
        assertTrue(price, price.contains("19.9"));
        assertTrue(((TextView) sheet.findViewById(R.id.tv_old_price)).getText().toString().endsWith("29.9"));

        Button pay = sheet.findViewById(R.id.btn_pay);
        pay.performClick();
        // PayTask answers "6001" unless setNextResult names another status, so the payment ends in
        // onPayFailed; this waits up to 40 × 50 ms = 2 s.
        for (int i = 0; i < 40 && failed.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("支付未完成", failed.get());
        // The sheet is dismissed once the payment has failed.
        assertFalse(sheet.isShowing());
    }
}
