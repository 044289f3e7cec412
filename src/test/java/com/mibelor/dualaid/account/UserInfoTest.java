package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stub.server.AccountEndpoints;

/** Job 9: the personal-info page shows what the account server keeps and exports it to a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTestSupport.startServer();
        AccountEndpoints.addAccount("13800000006", "abc12345").nickname = "Mia";
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "13800000006")
                .putBoolean(CommonData.USER_STATUS, true)
                .commit();
    }

    @Test
    public void theServersAccountIsShownAndExported() throws Exception {
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView phone = page.findViewById(R.id.tv_user_phone_value);
        AccountTestSupport.awaitTrue(() -> phone.getText().length() > 0);

        assertEquals("13800000006", phone.getText().toString());
        assertEquals("Mia", ((TextView) page.findViewById(R.id.tv_user_name_value)).getText().toString());

        page.findViewById(R.id.tv_apply_download).performClick();
        File exported = new File(page.getCacheDir(), "Download/13800000006.txt");
        assertTrue(exported.isFile());
        TextView path = page.findViewById(R.id.tv_download_info);
        assertEquals(View.VISIBLE, path.getVisibility());
        assertEquals(exported.getAbsolutePath(), path.getText().toString());
    }

    @Test
    public void anExportTapForAnAccountTheServerLacksWritesNothing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "13800000099").commit();
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        AccountTestSupport.awaitTrue(() -> !LoadingDialog.getInstance().isShowing());

        page.findViewById(R.id.tv_apply_download).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.tv_download_info).getVisibility());
    }
}
