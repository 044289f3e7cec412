/*
 * Receives locale-change broadcasts and rewrites each game type's config text with the app labels
 * in the new language. The rewrite runs on an I/O pool thread, while ConfigStore is refreshed on
 * the receiving thread. For each type, the receiver reads the config content and merges every
 * installed listed app's label under the key "gname". It then writes the text back and, if any
 * label was merged, broadcasts a list update.
 */
package com.mibelor.dualaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mibelor.dualaid.account.ConfigStore;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageChangeReceiver extends BroadcastReceiver {
    /**
     * Becomes true once any label is merged, and nothing in this class resets it.
     */
    public boolean updated = false;
    public Context context;
    public String gameName;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("LanguageChangeReciver", "onReceive: ");
        // A null intent or a null action ends handling early.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        this.context = context;
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            // File reads and writes happen off the receiving thread, so ConfigStore.refresh may
            // finish before the configs are rewritten.
            ThreadPoolHelper.executeIo(() -> updateGameConfigs(context));
            ConfigStore.refresh(context);
        }
    }

    private void updateGameConfigs(Context context) {
        VersionManager cloudSyncManager = VersionManager.getInstance();
        cloudSyncManager.setContext(context);
        int gameType;
        int max_plugin_count = PkgInstaller.F(context);
        String configName;
        // The bound is inclusive, so types 0 through the count returned by PkgInstaller.F are all
        // visited; for example, a count of 2 gives types 0, 1 and 2.
        for (gameType = 0; gameType < max_plugin_count + 1; gameType++) {
            configName = cloudSyncManager.configFileName(gameType);
            configName = cloudSyncManager.getBaseUrl() + "game_res/3rd/config/" + configName;
            String config = cloudSyncManager.readFileContent(configName);
            // Missing content becomes an empty builder, so edits start from blank text.
            if (config == null) {
                config = "";
            }
            StringBuilder stringBuilder = new StringBuilder(config);
            List<DownloadTask> configList = VersionManager.getInstance().listAppsByType(false, gameType);
            PackageManager pm = context.getPackageManager();
            Map<String, String> gameDetailAdditions = new HashMap<>();
            for (DownloadTask item : configList) {
                // Reset for each item so that a failed lookup cannot reuse the previous app's
                // label.
                gameName = null;
                try {
                    // Throws when the package is not installed, which leaves gameName null.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(item.packageName, 0);
                    gameName = GameUtil.getAppLabel(applicationInfo, pm);
                } catch (Exception e) {
                    // app not installed; skipped below
                }
                // Apps with no label or an empty label are skipped, and their entry is not edited.
                if (gameName == null || gameName.length() <= 0) {
                    continue;
                }
                gameDetailAdditions.put("gname", gameName);
                stringBuilder = cloudSyncManager.editAppListDetail2(item.appId, item.packageName, gameDetailAdditions, stringBuilder);
                updated = true;
                // Cleared after each edit so that only the current app's "gname" is passed next
                // time.
                gameDetailAdditions.clear();
            }
            // The config is written back even when no item was edited.
            if (stringBuilder != null) {
                cloudSyncManager.writeFileContent(configName, stringBuilder.toString(), gameType);
            }
        }
        if (updated) {
            // The action is this app's package name plus the suffix, so it reaches only receivers
            // listening for this app's action.
            Intent intent = new Intent(context.getPackageName() + VersionManager.actionListSuffix);
            intent.putExtra("type", VersionManager.STATUS_RUNNING);
            context.sendBroadcast(intent);
        }
    }
}
