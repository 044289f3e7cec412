package account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Account switches that the server's config sets: whether buying needs a signed-in user and
 * whether the recommended app is kept off the home grid. Both are off until set.
 */
public class AccountUtil {

    private static final String PREFS = "account_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLoginRequired(Context context) {
        return prefs(context).getBoolean("login_required", false);
    }

    public static boolean isRecommendHidden(Context context) {
        return prefs(context).getBoolean("recommend_hidden", false);
    }
}
