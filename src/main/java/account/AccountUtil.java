package account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.shortcut.UserAccountManager;

/**
 * Account switches that the server's config sets: whether buying needs a signed-in user and
 * whether the recommended app is kept off the home grid. Both are off until set. Also the
 * social apps whose accounts users most often clone, and the sign-in state and screen.
 */
public class AccountUtil {

    /** WeChat, Facebook and WhatsApp come first: the guide counts any one of them as enough. */
    public static final String[] socialPackages = {"com.tencent.mm", "com.facebook.katana", "com.whatsapp",
            "com.tencent.mobileqq", "com.facebook.orca", "jp.naver.line.android", "com.viber.voip",
            "org.telegram.messenger", "com.sina.weibo", "com.immomo.momo", "com.instagram.android"};

    /**
     * Both switches are read from this private file, so renaming it sends both back to off.
     */
    private static final String PREFS = "account_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLoginRequired(Context context) {
        // Off when the server's config has never set it.
        return prefs(context).getBoolean("login_required", false);
    }

    public static boolean isRecommendHidden(Context context) {
        return prefs(context).getBoolean("recommend_hidden", false);
    }

    /**
     * Whether a user is signed in; when not and openLogin is set, the sign-in screen opens with
     * the given extras.
     */
    public static boolean isLoggedIn(Activity activity, boolean openLogin, Bundle loginExtras) {
        // The state is read once, before any sign-in screen opens.
        boolean loggedIn = UserAccountManager.getInstance().isLogin(activity);
        if (!loggedIn && openLogin) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // Extras are optional; with null the screen starts with none.
            if (loginExtras != null) {
                intent.putExtras(loginExtras);
            }
            activity.startActivity(intent);
        }
        // Returns the state from before the screen opened, so a caller that just opened sign-in
        // still gets false.
        return loggedIn;
    }

    public static void login(Activity activity) {
        // Opens sign-in only when nobody is signed in; the result is not used.
        isLoggedIn(activity, true, null);
    }
}
