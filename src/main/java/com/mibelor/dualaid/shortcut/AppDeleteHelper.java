/*
 * Asks the user to confirm deleting an app entry and, on confirmation, updates stored state and
 * the shared list. init must run first, because confirmDelete reads the stored context, list,
 * adapter and ad. The left ("delete") button dismisses the dialog and appends the package to the
 * colon-separated "delepak" value in the "deleRomm" preferences. It also evicts the cached icon
 * and removes the entry from the list and from the native ad. Finally it renumbers the later
 * entries and refreshes an AppListAdapter.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;

import androidx.collection.LruCache;

import com.android.app.content.avds.NativeListAvd;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.List;

public class AppDeleteHelper {

    private BaseAdapter adapter;
    private List<AppInfo> apps;
    private Context context;
    private NativeListAvd nativeAd;

    public AppDeleteHelper() {
    }

    /**
     * checkedApps is not kept. The apps list is stored by reference, so removals in confirmDelete
     * change the caller's list itself.
     */
    public void init(Context context, BaseAdapter adapter, List<? extends AppInfo> checkedApps,
                     List<? extends AppInfo> apps, NativeListAvd nativeAd) {
        this.context = context;
        this.adapter = adapter;
        this.apps = (List<AppInfo>) apps;
        this.nativeAd = nativeAd;
    }

    public void confirmDelete(final AppInfo appInfo) {
        String message = context.getResources().getString(R.string.are_you_sure_del_app,
                appInfo.getAppName());
        String cancel = ResourceUtil2.getString(context, R.string.folder_dialog_cancel);
        String delete = ResourceUtil2.getString(context, R.string.dele);
        final SharedPreferences sp = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        Dialog dialog = DialogHelper.createConfirmDialog(context, message, false,
                delete, cancel, new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Entries of appType -2 get extra handling only for paid, VIP or trial
                        // users: the ad flag is set and every "adSwitcher" preference is cleared.
                        if (appInfo.appType == -2) {
                            if (PU.isPaid(context) || VipManager.checkVipState(context)
                                    || VipManager.checkVipTrial(context)) {
                                context.getSharedPreferences("alipay", Context.MODE_PRIVATE)
                                        .edit().putBoolean("delete_baidu_ad", true).commit();
                                context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                                        .edit().clear().commit();

                            }
                        }
                        // Appending works like this: a stored "a.b" plus package "c.d" becomes
                        // "a.b:c.d". An empty stored value gets no leading colon. A package
                        // confirmed twice is appended twice.
                        String deletename = sp.getString("delepak", "");
                        if (deletename.length() != 0) {
                            deletename += ":";
                        }
                        deletename += appInfo.getAppPackageName();
                        sp.edit().putString("delepak", deletename).commit();
                        LruCache cache = GameUtil.getIconCache();
                        if(cache!=null){
                            // Icon cache keys combine the package name and uid, for example
                            // "pkg_10" for uid 10.
                            cache.remove(appInfo.getAppPackageName()+"_"+appInfo.getUid());
                        }
                        if (null != apps && apps.contains(appInfo)) {
                            // The index must be read before the removal, because it picks the ad
                            // slot to drop and is the first position to renumber.
                            int index = apps.indexOf(appInfo);

                            if (null != nativeAd) {
                                nativeAd.remove(index);
                            }

                            apps.remove(appInfo);

                            // Removing an entry shifts later entries down by one, so their
                            // advIconIndex is reset to their new position. For example, removing
                            // index 2 from five entries renumbers the old entries 3 and 4 as 2 and
                            // 3.
                            for (int i = index; i < apps.size(); i++) {
                                apps.get(i).advIconIndex = i;
                            }
                            if (null != adapter && adapter instanceof AppListAdapter) {
                                ((AppListAdapter) adapter).notifyData();
                            }
                        }
                    }
                });

        // If the dialog came back already showing, it is dismissed and dropped, so the show step
        // below is skipped.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // The dialog is shown only when the context is an Activity that is not finishing. Any
        // other context gets no dialog at all.
        if (null != dialog && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
