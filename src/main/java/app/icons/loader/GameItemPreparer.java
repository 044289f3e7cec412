package app.icons.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PinyinHelper;

import java.util.Locale;

/**
 * Fills in what a row of the add list and the icon loader read from an entry: its name (the
 * installed app's label when it has none), its key, and its index letter (the first pinyin letter
 * of the name, "#" for anything outside A to Z).
 */
final class GameItemPreparer {

    private GameItemPreparer() {
    }

    static void prepare(Context context, AppInfo2 entry) {
        // Without a package there is nothing to fall back on, so the entry is left as it is.
        if (entry == null || entry.packageName == null) {
            return;
        }
        if (TextUtils.isEmpty(entry.title)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(entry.packageName, 0);
                entry.title = GameUtil.getAppLabel(info, pm);
            } catch (PackageManager.NameNotFoundException e) {
                // For an app that is not installed, the package name serves as the title.
                entry.title = entry.packageName;
            }
        }
        if (TextUtils.isEmpty(entry.gameKey)) {
            entry.gameKey = entry.packageName;
        }
        // "#" is worked out again too, so a title filled in later can still get its letter.
        if (TextUtils.isEmpty(entry.sortLetters) || "#".equals(entry.sortLetters)) {
            String pinyin = PinyinHelper.getInstance().toPinyin(entry.title);
            // A pinyin of "weixin" gives "W"; Locale.ROOT keeps the upper-casing the same in every
            // locale.
            String letter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
            // Digits, symbols and letters outside A to Z all go under "#".
            entry.setIndexLetter(letter.matches("[A-Z]") ? letter : "#");
        }
    }
}
