/*
 * Vertical strip that shows an ad app's details from an IPrivacyInfo. The first line holds the app
 * name and developer, and the second holds the version, privacy link, permission link and function
 * link, with dividers between them. updateData fills each part, hides the empty ones and records
 * whether each line has content. setAppInfoListener then uses those two flags to show or hide the
 * whole strip, so it should run after updateData. Privacy and permission taps go to the listener,
 * while the function link opens the web page directly through showContentInWeb.
 */
package com.android.app.content.avds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.IPrivacyInfo;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.AvdLogUtil;

@SuppressLint("SetTextI18n")
public class AppInfoView extends LinearLayout {

    private static final String TAG = "AppInfoView";

    private TextView mTvDeveloper;
    private TextView mTvVersion;
    private View mSeparatorOne;

    private TextView mTvPermission;
    private TextView mTvPrivacy;
    private View mSeparatorTwo;
    private View mSeparatorThree;
    private TextView mTvFunction;
    private View mSeparatorFour;

    private OnAppInfoClickListener mAppInfoListener;

    //是否显示应用名
    public static boolean isShowAppName = true;

    /**
     * Set by updateData and read by setAppInfoListener to decide the strip's visibility.
     */
    private boolean mShowDeveloperView;
    private boolean mShowSecondView;

    public interface OnAppInfoClickListener {
        //隐私点击事件
        void onPrivacyClick(String url);

        //权限点击事件
        void onPermissionClick(String url);
    }

    public AppInfoView(Context context) {
        super(context);
        initView(context);
    }

    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Layout and child ids are looked up by name through ObtainData. Any child not found stays
     * null, and each show method skips its view in that case.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout("ly_app_info_layout", context), this);
        mTvDeveloper = findViewById(ObtainData.idOfId("tv_developer", context));
        mTvVersion = findViewById(ObtainData.idOfId("tv_version", context));
        mTvPermission = findViewById(ObtainData.idOfId("tv_permission", context));
        mTvPrivacy = findViewById(ObtainData.idOfId("tv_privacy", context));
        mSeparatorOne = findViewById(ObtainData.idOfId("app_info_sep_one", context));
        mSeparatorTwo = findViewById(ObtainData.idOfId("app_info_sep_two", context));
        mSeparatorThree = findViewById(ObtainData.idOfId("app_info_sep_three", context));
        mTvFunction = findViewById(ObtainData.idOfId("tv_function", context));
        mSeparatorFour = findViewById(ObtainData.idOfId("app_info_sep_four", context));
    }

    /**
     * 在网页中展示链接内容
     */
    public static void showContentInWeb(final Context context, final String url) {
        // Skips empty URLs and the literal text "null". The intent action is the host package name
        // plus a fixed suffix, and the intent is limited to that package, so it reaches only an
        // activity of this app. A failed start is printed and ignored.
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            try {
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                intent.putExtra("click_url", url);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开发者&&应用名称
     */
    private boolean showDeveloper(IPrivacyInfo privacyInfo) {
        String developer = privacyInfo.getDeveloper();
        String appName = privacyInfo.getAppName();
        boolean isDeveloperAvailable = !TextUtils.isEmpty(developer);
        boolean isAppNameAvailable = !TextUtils.isEmpty(appName);

        if (mTvDeveloper != null) {
            // Visibility follows only the developer, so an app name without a developer stays
            // hidden.
            mTvDeveloper.setVisibility(isDeveloperAvailable ? VISIBLE : GONE);

            String textDeveloper = getContext().getString(ObtainData.idOfString("develop", getContext()));
            String textAppName = getContext().getString(ObtainData.idOfString("ad_app", getContext()));
            // The name part ends with two tabs to space it from the developer part, so with both
            // present the text is label plus name, two tabs, then label plus developer.
            String appNameResult = isAppNameAvailable ? (textAppName + appName + "\t\t") : "";
            String developerResult = isDeveloperAvailable ? (textDeveloper + developer) : "";
            if (isShowAppName) {
                mTvDeveloper.setText(appNameResult + developerResult);
            } else {
                mTvDeveloper.setText(developerResult);
            }
        }
        // Returns only whether the developer is present, and updateData stores this as
        // mShowDeveloperView.
        return isDeveloperAvailable;
    }

    /**
     * 功能View
     */
    private boolean showFunction(final String function, boolean hasClickListener) {
        boolean isAvailable = !TextUtils.isEmpty(function);

        if (mTvFunction != null) {
            mTvFunction.setVisibility(isAvailable ? VISIBLE : GONE);
            mTvFunction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

            // Without click support, any listener the view already has is kept. With click
            // support, an empty value clears the listener.
            if (hasClickListener) {
                mTvFunction.setOnClickListener(isAvailable ? view -> {
                    AvdLogUtil.loge(TAG, "permission:" + function);

                    //直接打开web
                    AppInfoView.showContentInWeb(getContext(), function);

                } : null);
            }
        }
        return isAvailable;
    }

    /**
     * 权限View
     */
    private boolean showPermission(final String permissionUrl, boolean hasClickListener) {
        boolean isAvailable = !TextUtils.isEmpty(permissionUrl);

        if (mTvPermission != null) {
            mTvPermission.setVisibility(isAvailable ? VISIBLE : GONE);
            mTvPermission.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

            if (hasClickListener) {
                mTvPermission.setOnClickListener(isAvailable ? view -> {
                    AvdLogUtil.loge(TAG, "permission:" + permissionUrl);
                    // The listener field is read at tap time, so a listener set later by
                    // setAppInfoListener still gets the event.
                    if (mAppInfoListener != null) {
                        mAppInfoListener.onPermissionClick(permissionUrl);
                    }
                } : null);
            }
        }

        return isAvailable;
    }

    /**
     * 隐私View
     */
    private boolean showPrivacy(final String privacyUrl, boolean hasClickListener) {
        boolean isAvailable = !TextUtils.isEmpty(privacyUrl);

        if (mTvPrivacy != null) {
            mTvPrivacy.setVisibility(isAvailable ? VISIBLE : GONE);
            mTvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            if (hasClickListener) {
                mTvPrivacy.setOnClickListener(isAvailable ? view -> {
                    AvdLogUtil.loge(TAG, "privacy:" + privacyUrl);
                    if (mAppInfoListener != null) {
                        mAppInfoListener.onPrivacyClick(privacyUrl);
                    }
                } : null);
            }
        }

        return isAvailable;
    }

    private boolean showSecondLine(String version, String privacyUrl, String permissionUrl, String function, boolean hasClickListener) {
        boolean isVersionOK = showVersion(version);
        boolean isPrivacyOK = showPrivacy(privacyUrl, hasClickListener);
        boolean isPermissionOK = showPermission(permissionUrl, hasClickListener);
        boolean isFunctionOK = showFunction(function, hasClickListener);

        if (mSeparatorTwo != null) {
            // Divider between version and links. For example, with only version and permission
            // present, separator two shows but separator three does not, since three needs both
            // privacy and permission.
            mSeparatorTwo.setVisibility((isVersionOK && (isPrivacyOK || isPermissionOK) ) ? VISIBLE : GONE);
        }
        if (mSeparatorThree != null) {
            mSeparatorThree.setVisibility((isPrivacyOK && isPermissionOK) ? VISIBLE : GONE);
        }
        if (mSeparatorFour != null) {
            mSeparatorFour.setVisibility(isFunctionOK ? VISIBLE : GONE);
        }

        // True if any of the four parts has content, and updateData stores this as
        // mShowSecondView.
        return (isPermissionOK || isVersionOK || isPrivacyOK || isFunctionOK);
    }

    /**
     * 版本号
     */
    private boolean showVersion(final String version) {
        boolean isAvailable = !TextUtils.isEmpty(version);

        if (mTvVersion != null) {
            mTvVersion.setVisibility(isAvailable ? VISIBLE : GONE);

            // The text is the label string resource followed by the raw version text.
            String textVersion = isAvailable ? getContext().getString(ObtainData.idOfString("ad_version", getContext())) + version : "";
            mTvVersion.setText(textVersion);
        }
        return isAvailable;
    }

    //==============================================================================================
    //  Public
    //==============================================================================================

    public void setAppInfoListener(OnAppInfoClickListener listener) {
        mAppInfoListener = listener;

        // The variable is true when both lines are empty. The strip then becomes INVISIBLE,
        // keeping its space; otherwise it becomes VISIBLE with a translucent black background.
        boolean isVisible = (!mShowDeveloperView && !mShowSecondView);
        setVisibility(isVisible ? INVISIBLE : VISIBLE);
        if (getVisibility() == VISIBLE) {
            setBackgroundColor(Color.parseColor("#33000000"));
        }
    }

    public void updateData(IPrivacyInfo privacyInfo) {
        updateData(privacyInfo, true);
    }

    /**
     * 配置展示信息
     *
     * @param privacyInfo   数据包
     * @param hasClickListener 是否支持点击
     */
    public void updateData(IPrivacyInfo privacyInfo, boolean hasClickListener) {
        AvdLogUtil.logd(TAG, "updateData: " + privacyInfo + ", supportClick = " + hasClickListener + ", " + this);
        mShowDeveloperView = showDeveloper(privacyInfo);
        String function = null;
        // Only the PrivacyInfo implementation carries a function link. Other IPrivacyInfo types
        // pass null, which hides the function view and its divider.
        if (privacyInfo instanceof PrivacyInfo) {
            function = ((PrivacyInfo) privacyInfo).getFunction();
        }
        mShowSecondView = showSecondLine(privacyInfo.getVersion(), privacyInfo.getPrivacy(), privacyInfo.getPermission(), function, hasClickListener);
        AvdLogUtil.logd(TAG, "updateData: " + mShowSecondView + ", " + mShowDeveloperView);
        if (mSeparatorOne != null) {
            // The divider between the two lines appears only when both lines have content.
            mSeparatorOne.setVisibility(mShowDeveloperView && mShowSecondView ? VISIBLE : GONE);
        }
    }
}
