/*
 * Gives the app a persistent per-install token stored in the default SharedPreferences and creates
 * a random UUID on first use. A preference flag can force a constant token instead.
 */
package app.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceTokenProvider 
{
    /**
     * Throws IllegalArgumentException for a null context. The class-level lock makes concurrent
     * first calls in one process agree on a single token instead of each writing its own UUID.
     */
    public static String getOrCreateToken(Context context) 
    {
        if (context == null) 
        {
            throw new IllegalArgumentException("Invalid context: " + context);
        }
        synchronized (DeviceTokenProvider.class) 
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean useFixed = preferences.getBoolean("pref_fixed_token", false);
            String token;
            // The fixed token is never empty, so when the flag is set it is returned at once and
            // nothing is stored.
            if (useFixed) 
            {
                token = "123456789";
            } 
            else 
            {
                token = preferences.getString("pref_token", "");
            }
            if (!TextUtils.isEmpty(token)) 
            {
                return token;
            }
            token = UUID.randomUUID().toString();
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the token, so later calls return it.
            preferences.edit().putString("pref_token", token).apply();
            return token;
        }
    }
}
