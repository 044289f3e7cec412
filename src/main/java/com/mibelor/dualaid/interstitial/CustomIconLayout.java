package com.mibelor.dualaid.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.ToastUtil;

/**
 * The icon part of the rename / custom-icon dialogs of the long-press menu: it shows the app's
 * current icon and keeps the icon that was chosen for it (a drawable name or a picture file), which
 * the dialog saves with the name. A tap on the icon picks a picture (cropped to a square) through
 * AvatarUtils; it is kept as the icon file of the app and space. No choice: getIconPath is null
 * and the icon stays.
 */
public class CustomIconLayout extends RelativeLayout {
    private final ImageView iconView;
    private Dialog dialog;
    private AppInfo appInfo;
    private String iconPath;

    public CustomIconLayout(Context context) {
        this(context, null);
    }

    public CustomIconLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIconLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconView = new ImageView(context);
        // A 56 dp square centred in the layout, e.g. 168 px at density 3.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(iconView, lp);
        iconView.setOnClickListener(v -> pickIcon());
    }

    /** Opens the picture picker; the picture becomes the icon file .icon/<package>_<uid>. */
    private void pickIcon() {
        final Context context = getContext();
        AvatarUtils.getInstance().pickImage(context, new AvatarUtils.PickCallback() {
            @Override
            public void onPicked(Bitmap bitmap) {
                String dir = AvatarUtils.getSaveDir(context, ".icon");
                // Package and uid together, e.g. com.x_10, give each app and space its own icon
                // file. appInfo must be set before the tap.
                String name = appInfo.getAppPackageName() + "_" + appInfo.getUid();
                // Saved at 72×72 whatever the picked size.
                AvatarUtils.getInstance().saveBitmap(bitmap, 72, 72, dir, name);
                iconPath = dir + name;
                // The view shows the picked bitmap itself, not the 72 px copy.
                iconView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.show(context, R.string.custom_more_error);
            }
        });
    }

    /** The dialog that holds this layout. */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The app whose icon is shown and changed. */
    public void setGaltenorInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        // A new app drops any choice made for the previous one.
        iconPath = null;
        if (appInfo == null) {
            iconView.setImageDrawable(null);
            return;
        }
        // An icon already on the AppInfo comes first. The installed package's icon is the
        // fallback, and the view stays empty when neither exists.
        if (appInfo.getAppIcon() != null) {
            iconView.setImageBitmap(appInfo.getAppIcon());
            return;
        }
        try {
            PackageManager pm = getContext().getPackageManager();
            Drawable icon = pm.getApplicationIcon(appInfo.getAppPackageName());
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            iconView.setImageDrawable(null);
        }
    }

    /** Chooses path (a drawable name or a picture file) as the new icon. */
    public void setIconPath(String path) {
        iconPath = path;
    }

    /** The chosen icon, or null when none was chosen. */
    public String getIconPath() {
        return iconPath;
    }
}
