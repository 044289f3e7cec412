package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.VipChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AccountEndpoints;

/** Job 7: the login page signs a registered number in with its password, and keeps a wrong one out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordLoginTest {

    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTestSupport.startServer();
        AccountEndpoints.addAccount("13800000005", "abc12345");
        user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    private LoginFragment open() {
        LoginHost host = Robolectric.buildActivity(LoginHost.class).setup().get();
        LoginFragment page = host.getAccountFragment();
        page.protocolCheckBox.setChecked(true);
        page.accountInput.setText("13800000005");
        return page;
    }

    @Test
    public void theRightPasswordSignsTheNumberIn() throws Exception {
        LoginFragment page = open();
        page.passwordInput.setText("abc12345");
        page.loginButton.performClick();

        AccountTestSupport.awaitTrue(() -> user.getBoolean(CommonData.USER_STATUS, false));
        assertTrue(user.getBoolean(CommonData.USER_STATUS, false));
        assertEquals("13800000005", user.getString("USER_NAME", ""));
    }

    /**
     * After the log-in the main service is asked to pull the membership (UserInfoSync); run as the
     * system runs it, it makes the member whose VIP the server holds a VIP.
     */
    @Test
    public void theLogInHasTheMainServicePullTheMembershipFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountEndpoints.ACCOUNTS.get("13800000005").vipEndSeconds = System.currentTimeMillis() / 1000 + 86400;
        RetrofitUtil.INSTANCE.init(null);
        LoginFragment page = open();
        page.passwordInput.setText("abc12345");
        page.loginButton.performClick();
        AccountTestSupport.awaitTrue(() -> user.getBoolean(CommonData.USER_STATUS, false));
        assertFalse(VipChecker.isVipUser(app));

        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".action.pull.info.about.vip.freepay.login", sync.getAction());
        Robolectric.buildService(SmtServService.class, sync).create().startCommand(0, 1);
        AccountTestSupport.awaitTrue(() -> VipChecker.isVipUser(app));

        assertTrue(VipChecker.isVipUser(app));
        assertEquals(AccountEndpoints.ACCOUNTS.get("13800000005").rid, user.getInt("USER_ID", 0));
    }

    @Test
    public void aWrongPasswordLeavesTheUserSignedOut() throws Exception {
        LoginFragment page = open();
        page.passwordInput.setText("wrong1234");
        page.loginButton.performClick();

        String wrong = RuntimeEnvironment.getApplication().getString(R.string.check_account_pwd);
        AccountTestSupport.awaitTrue(() -> wrong.equals(AccountTestSupport.latestToast()));
        assertEquals(wrong, AccountTestSupport.latestToast());
        assertFalse(user.getBoolean(CommonData.USER_STATUS, false));
    }

    /** The agreement note's service link opens the same agreement as the About page's. */
    @Test
    public void theServiceAgreementLinkOpensTheCurrentAgreement() {
        LoginHost host = Robolectric.buildActivity(LoginHost.class).setup().get();
        TextView note = host.getAccountFragment().getView().findViewById(R.id.tv_protocol);
        Spanned text = (Spanned) note.getText();
        String phrase = host.getString(R.string.service_protocol);
        int at = text.toString().indexOf(phrase);
        text.getSpans(at, at + phrase.length(), ClickableSpan.class)[0].onClick(note);

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonData.APP_SERVICE_PROTOCOL_16_URL, opened.getStringExtra(WebViewActivity.EXTRA_URL));
    }
}
