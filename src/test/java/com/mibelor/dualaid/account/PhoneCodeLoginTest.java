package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountEndpoints;

/** Job 7: the code sent to a phone number, and the login that the account server answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneCodeLoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountTestSupport.startServer();
    }

    private JSONObject post(String url, String json) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        HttpClient.getInstance().postRequest(url, AES.encrypt(json), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                answer.set(response);
            }

            @Override
            public void onFailed(String error) {
                // A failure is stored with a "failed " prefix so await still returns, and the test
                // fails on the answer rather than hanging.
                answer.set("failed " + error);
            }
        });
        return new JSONObject(AES.decrypt(AccountTestSupport.await(answer), CommonData.AESKey));
    }

    @Test
    public void aCodeSentToThePhoneComesBackEncryptedAndLogsTheUserIn() throws Exception {
        AccountEndpoints.addAccount("13800000001", "abc12345");
        AtomicReference<String> answer = new AtomicReference<>();
        // 2 is the code type used for this send. The answer must carry the code the stub server
        // kept for the number.
        IdentifyCodeSender.getInstance().sendCode("13800000001", 2, new IdentifyCodeSender.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                answer.set(response);
            }
        }, app);

        JSONObject sent = new JSONObject(AES.decrypt(AccountTestSupport.await(answer), CommonData.AESKey));
        assertEquals("1", sent.optString("status"));
        assertEquals(AccountEndpoints.CODES.get("13800000001"), sent.optString("code"));

        // Type 3 is the code login, with "******" in the password place, so the server decides by
        // the code it sent.
        String byCode = AccountParamBuilder.getInstance().buildLoginParams(app, "13800000001", "******", 3);
        assertEquals(1, post(CommonData.loginUrl, byCode).optInt("flag"));
    }

    @Test
    public void theServerTellsAnUnknownNumberFromAWrongPassword() throws Exception {
        AccountEndpoints.addAccount("13800000002", "abc12345");
        AccountParamBuilder params = AccountParamBuilder.getInstance();

        // With type 1 (password login), the server answers flag 2 for an unknown number, flag 3
        // for a wrong password and flag 1 for a sign-in.
        assertEquals(2, post(CommonData.loginUrl, params.buildLoginParams(app, "13800000009", "abc12345", 1)).optInt("flag"));
        assertEquals(3, post(CommonData.loginUrl, params.buildLoginParams(app, "13800000002", "wrong123", 1)).optInt("flag"));
        JSONObject ok = post(CommonData.loginUrl, params.buildLoginParams(app, "13800000002", "abc12345", 1));
        assertEquals(1, ok.optInt("flag"));
        // A code login needs a code sent to the number first.
        assertEquals(3, post(CommonData.loginUrl, params.buildLoginParams(app, "13800000002", "******", 3)).optInt("flag"));
    }

    @Test
    public void numbersAndPasswordsAreCheckedBeforeAnythingIsSent() {
        IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
        // Refused: a ten-digit number starting with 2, and a number containing a letter.
        assertTrue(sender.isValidPhone("13800000001"));
        assertFalse(sender.isValidPhone("2380000000"));
        assertFalse(sender.isValidPhone("1380000000a"));
        // Refused: a password of letters only, and one of seven digits only.
        assertTrue(IdentifyCodeSender.isValidPassword("abc12345"));
        assertFalse(IdentifyCodeSender.isValidPassword("abcdefgh"));
        assertFalse(IdentifyCodeSender.isValidPassword("1234567"));
        assertTrue(IdentifyCodeSender.isValidOldPassword("123456"));
    }
}
