package com.galtenor.kxqp.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.PackageHelper;
import com.galtenor.kxqp.util.ResUtil;
import com.mibelor.dualaid.util.DialogUtil;
import com.mibelor.dualaid.util.DownloadHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entry activity of the ".b64" package. It redirects to the base package when that is installed,
 * or else offers to download it.
 */
public class Launch64Activity extends Activity {

    private static final String TAG = "Launch64Activity";
    private static Context appContext = null;
    private boolean continueLaunch;
    private boolean requestInFlight = false;
    private boolean packageHidden;
    private Dialog mainNeededDialog;
    private Dialog fallbackDialog = null;
    /**
     * Message 11 finishes the activity. It is posted 200 ms after the "main needed" dialog is
     * dismissed, so the dialog can close before the activity goes away.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (11 == msg.what) {
                removeMessages(11);
                Launch64Activity.this.finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // A launch with type 2 is transient and finishes as soon as it loses focus.
        if (this.getIntent() != null && this.getIntent().getIntExtra("type", -1) == 2) {
            this.finish();
        }

    }

    /**
     * Disabling happens only from DEFAULT or ENABLED. Enabling resets to DEFAULT, which restores
     * the manifest's own setting rather than forcing ENABLED.
     */
    public static void setComponentEnabled(boolean enable, String componentName, Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName comp = new ComponentName(context, componentName);
        int current = pm.getComponentEnabledSetting(comp);
        if (!enable && (current == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || current == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (enable) {
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }

    }

    /**
     * Returns whether the base package is installed. If it is, this launcher is disabled, but only
     * when running outside the base package, so the base app never hides its own component.
     */
    public static boolean hideLaunch(Context context) {
        String basePkgName = getBasePackageName(context);
        boolean packageHidden = PackageHelper.isInstalled(context, basePkgName);
        Log.d(TAG, "hideLaunch: " + packageHidden + basePkgName);
        if (packageHidden) {
            if (!TextUtils.equals(context.getPackageName(), basePkgName)) {
                setComponentEnabled(false, Launch64Activity.class.getName(), context);
            }
        }
        return packageHidden;
    }

    /**
     * Strips a trailing ".b64" suffix; for example "a.b.b64" becomes "a.b". A name without the
     * suffix is returned unchanged.
     */
    public static String getBasePackageName(Context context) {
        String pkg = context.getPackageName();
        Pattern pattern = Pattern.compile("\\.b64$");
        Matcher matcher = pattern.matcher(pkg);
        pkg = matcher.replaceAll("");
        return pkg;
    }

    private void startSmtServService() {
        Log.d(TAG, "startSmtServService");
        Intent startSmt = new Intent();
        startSmt.setComponent(new ComponentName(this.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        startSmt.setPackage(this.getPackageName());
        startService(startSmt);
    }

    /**
     * Builds the name by appending the suffix; for example "a.b" becomes "a.b.b64".
     */
    public static String getLaunchPackageName(Context context) {
        return context.getPackageName() + ".b64";
    }

    /**
     * Returns false when the action contains ".action.plta64", meaning the launch was forwarded
     * for the service and should not show UI or redirect.
     */
    private boolean handleLaunchIntent() {
        Intent intent = this.getIntent();
        boolean lauch = true;
        boolean needLaunch = true;
        if (intent != null) {
            Intent getIntent = this.getIntent();
            // The "lauch" extra defaults to true. Only an explicit false stops the redirect to the
            // base app.
            lauch = getIntent.getBooleanExtra("lauch", true);
            String action = getIntent.getAction();
            if (action != null) {
                if (action.contains(".action.plta64")) {
                    needLaunch = false;
                }
            }
        }
        if (needLaunch) {
            if (mainNeededDialog == null) {
                mainNeededDialog = DialogUtil.createDialog(appContext, ResUtil.getString(appContext, "version_main_needed"), true, null, ResUtil.getString(appContext, "b64_download"),
                        new DialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    DownloadHelper.startDownload(appContext, getBasePackageName(appContext));
                                    dialog.dismiss();
                                }
                            }
                        });
                mainNeededDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishHandler.sendEmptyMessageDelayed(11, 200L);
                    }
                });
            }
            // Dismisses any showing copy before showing again, which triggers the delayed-finish
            // message from the dismiss listener.
            if (mainNeededDialog != null && mainNeededDialog.isShowing()) {
                mainNeededDialog.dismiss();
            }

            if (!packageHidden && mainNeededDialog != null) {
                mainNeededDialog.show();
            } else if (packageHidden) {
                if (lauch) {
                    // packageHidden reflects an installed base package, so a launch intent is
                    // expected here. A null intent would make startActivity throw.
                    Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(getBasePackageName(appContext));
                    startActivity(launchIntent);
                    finish();
                }
            }
        }
        return needLaunch;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Stored statically so the dialog callbacks can reach it. It is overwritten by every new
        // instance.
        appContext = this;
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("ly_mainactivity", "layout", getPackageName()));

        // Only the ".b64" package runs this flow. Any other package closes immediately.
        if (appContext.getPackageName().endsWith(".b64")) {
            packageHidden = hideLaunch(appContext);
            continueLaunch = handleLaunchIntent();
            startSmtServService();
            if (continueLaunch) {
                return;
            }
        } else {
            this.finish();
        }
    }

}
