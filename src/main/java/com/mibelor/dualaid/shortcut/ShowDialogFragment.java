/*
 * Shows a full-screen, undimmed dialog with a message, a go button and a vanish button, configured
 * from the arguments bundle read in onAttach, so arguments must be set before the fragment
 * attaches. Go either plays numbered GIFs (0.gif, 1.gif and so on) from assets or a folder, each
 * repeated as often as config.prop says and ending on a yes/no panel, or, when the config could
 * not be loaded, starts the jump intent built from the arguments. Yes starts that intent or
 * closes; no replays from the first GIF. A static resume callback, shared by all instances, runs
 * at most once: on vanish, or on a resume after a pause once the app list reads as accessible.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.interstitial.PhoneModelUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.ResourceUtil3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class ShowDialogFragment extends DialogFragment {
    private final static String TAG = "ShowDialogFragment";
    private Context context;
    private Intent jumpIntent;
    private String message;
    private String propKey;
    /**
     * Per-GIF play counts keyed by file name, such as 0.gif, loaded from config.prop in onAttach;
     * a name missing from it plays once.
     */
    private Properties config;
    private AnimatedGifView gifView;
    private String gifFileName;
    /**
     * File names found in the GIF folder; playGif checks membership here and highestGifIndex
     * derives gifCount from it.
     */
    private final ArrayList<String> gifNames = new ArrayList<>();
    private ViewGroup secondLayout;
    private boolean interceptBackKey;
    private int layoutName;
    /**
     * Set by onPause and cleared at the end of onResume, so onResume can tell that it follows a
     * pause.
     */
    private boolean pausedForPermission = false;
    /**
     * Guards the ViewStub, which can be inflated only once.
     */
    boolean inflated = false;
    /**
     * After onAttach this is the highest numbered GIF plus one, not the number of files: 0.gif,
     * 2.gif and notes.txt give 3.
     */
    private int gifCount = 0;
    private int gifIndex = 0;
    private boolean gifFromAssets = true;
    /**
     * True only once config.prop has loaded; showGif starts jumpIntent instead when it is false.
     */
    private boolean gifUsable;
    private int playCount = 0;
    private String gifDir;
    private String currentGif = "";
    /**
     * Reset to false in onCreate; each dismiss path in this class checks it first.
     */
    private boolean keepOpen = false;

    public ShowDialogFragment() {
        config = new Properties();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        keepOpen = false;
        // The style must be set here, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.theme_dialog_no_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setAttributes(params);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
        context = getActivity();
        jumpIntent = new Intent();
        //get params
        if (activity instanceof VanishListener) {
            vanishListener = (VanishListener) activity;
        }
        // getArguments() is null when no bundle was supplied, so every read here requires the
        // caller to have set one.
        message = getArguments().getString("tx_message");
        propKey = getArguments().getString("keyOfProp");
        String gifParentPath = getArguments().getString("girParentPath");
        gifDir = gifParentPath + "/gif";
        interceptBackKey = getArguments().getBoolean("interceptBackKey", true);
        Log.d(TAG, "mInterceptBackKey = " + interceptBackKey);
        gifFromAssets = getArguments().getBoolean("is_asset", false);
        gifUsable = false;
        if (gifFromAssets) {
            try {
                String[] list = activity.getAssets().list(gifDir);
                gifCount = list == null ? 0 : list.length;
                gifNames.clear();
                if (gifCount > 0) {
                    gifNames.addAll(Arrays.asList(list).subList(0, gifCount));
                }
                // config.prop is loaded only after the listing succeeds, and gifUsable turns true
                // only when both steps succeed.
                try {
                    config.load(context.getAssets().open(gifParentPath + "/config.prop"));
                    gifUsable = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e: " + e.getLocalizedMessage());
            }
        } else {
            File gifFolder = new File(gifDir);
            try {
                String[] fileNames = gifFolder.list();
                gifCount = fileNames == null ? 0 : fileNames.length;
                gifNames.clear();
                gifNames.addAll(Arrays.asList(fileNames).subList(0, gifCount));
                try {
                    config.load(new FileInputStream(gifParentPath + "/config.prop"));
                    gifUsable = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e: " + e.getLocalizedMessage());
            }
        }
        // Replaces the raw file count with the highest numbered GIF plus one; with no numbered
        // .gif files this is 0, and playGif then dismisses at once.
        gifCount = highestGifIndex() + 1;
        String packageName = getArguments().getString("packageName");
        String activityName = getArguments().getString("activityName");
        // The explicit component is set only when both package and activity names are present; an
        // action, if given, is added independently.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            jumpIntent.setComponent(new ComponentName(packageName, activityName));
        }
        String jumpAction = getArguments().getString("jumpAction");
        if (!TextUtils.isEmpty(jumpAction)) {
            jumpIntent.setAction(jumpAction);
        }
        // setFlags replaces any earlier flags with NEW_TASK alone.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView " + interceptBackKey);
        layoutName = getArguments().getInt("layoutName", 0);
        // Inflates the layout by name; the result can be null, so layout params are set only when
        // a view came back.
        View view = NotchUtil.inflateLayout(context, "notification_main");
        Window window = getDialog().getWindow();
        if (window != null) {
            // FILL gravity and a transparent background let the content view cover the whole
            // window.
            window.setGravity(Gravity.FILL);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        super.onViewCreated(view, savedInstanceState);
        final ViewStub vsDynamic = (ViewStub) getView().findViewById(R.id.vs_dynamic_effect);
        TextView goBt = (TextView)getView().findViewById(R.id.bt_go);
        int rightDrawable = ResourceUtil3.getDrawableId(context, "dialog_bt_right_selector");
        ViewUtil.setBackgroundDrawable(rightDrawable, goBt, context);
        final ViewGroup dialogLayout = (ViewGroup) getView().findViewById(R.id.ll_folder_dialog);
        ViewGroup flRoot = (ViewGroup) getView().findViewById(R.id.fl_root);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        ViewGroup vpRoot = (ViewGroup)dialogLayout.getParent();
        ViewGroup.LayoutParams lp = vpRoot.getLayoutParams();
        // Sizes the parent of the dialog layout to the full display metrics so it covers the
        // screen.
        lp.width = outMetrics.widthPixels;
        lp.height = outMetrics.heightPixels;
        vpRoot.setLayoutParams(lp);
        TextView tvMessage = (TextView) getView().findViewById(R.id.tx_message);
        tvMessage.setText(message);
        final TextView vanishBt = (TextView) getView().findViewById(R.id.bt_vanish);
        goBt.setOnClickListener((View v) -> onGoClick(vsDynamic, dialogLayout, v));
        // Without back-key interception the GIFs start at once, with no Go tap, over the
        // user_center_bg color, and the yes button later acts as a close button.
        if (!interceptBackKey) {
            Resources resources = context.getResources();
            int transColor = resources.getColor(R.color.user_center_bg);
            flRoot.setBackgroundColor(transColor);
            showGif(vsDynamic, dialogLayout);
        }
        vanishBt.setOnClickListener(this::onVanishClick);
        LinearLayout llCbStrip = (LinearLayout) getView().findViewById(R.id.ll_checkbox);
        if (llCbStrip != null) {
            // The checkbox row appears only when a preference key was passed.
            if (!TextUtils.isEmpty(propKey)) {
                llCbStrip.setVisibility(View.VISIBLE);
                CheckBox cbStrip = (CheckBox) llCbStrip.findViewById(R.id.cb_noToast);
                cbStrip.setButtonDrawable(R.drawable.pl2);
                cbStrip.setOnCheckedChangeListener(this::onNoToastChanged);
                // Tapping anywhere on the row toggles the box through performClick, which in turn
                // fires onNoToastChanged.
                llCbStrip.setOnClickListener((View v) -> onCheckBoxRowClick(cbStrip, v));
            } else {
                llCbStrip.setVisibility(View.GONE);
                Log.v(TAG, "onViewCreated: " + propKey);
            }
        }
    }

    private void onGoClick(ViewStub vsDynamic, ViewGroup dialogLayout, View v) {
        showGif(vsDynamic, dialogLayout);
    }

    /**
     * Notifies the host activity, then runs the static resume callback once and clears it, so
     * neither onResume nor a second tap runs it again.
     */
    private void onVanishClick(View v) {
        Log.d(TAG, "bt_vanish onClick: " + keepOpen + ", " + vanishListener);
        if (vanishListener != null) {
            vanishListener.onVanish();
        }
        if (resumeCallback != null) {
            resumeCallback.onResumeAction();
            resumeCallback = null;
        }
        if (!keepOpen) {
            dismiss();
        }
    }

    private void onNoToastChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged: " + propKey + ", " + isChecked);
        // Persists the checked state under propKey in the sp_permisson store.
        AddActionTracker.putSpBoolean(this.context, "sp_permisson", propKey, isChecked);
    }

    private static void onCheckBoxRowClick(CheckBox cbStrip, View v) {
        cbStrip.performClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: " + keepOpen);
    }

    /**
     * When GIFs are usable, the first call inflates the stub, wires the GIF views and hides the
     * message layout, and later calls do nothing. Otherwise it starts jumpIntent and only logs a
     * launch failure.
     */
    private void showGif(ViewStub vsDynamic, ViewGroup dialogLayout) {
        Log.d(TAG, "nowGo: " + inflated + ", gifCanUse = " + gifUsable);
        try {
            if (gifUsable) {
                if (!inflated) {
                    inflated = true;
                    vsDynamic.inflate();
                    initGifView();
                    dialogLayout.setVisibility(View.GONE);
                }
            } else {
                if (jumpIntent != null) {
                    try {
                        context.startActivity(jumpIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "e:" + e.getLocalizedMessage());
        }
    }

    /**
     * Must run after the stub is inflated, since every view it looks up lives in the inflated
     * layout.
     */
    private void initGifView() {
        secondLayout = (ViewGroup) getView().findViewById(R.id.ll_dialog2);
        gifView = (AnimatedGifView) getView().findViewById(R.id.gif);
        gifView.looping = false;

        gifView.setOnEndListener(this::onGifEnd);
        gifView.setOnClickListener(new GifClickListener());
        resetGif();
        getView().findViewById(R.id.bt_no).setOnClickListener(this::onNoClick);
        View yesBt = getView().findViewById(R.id.bt_yes);
        TextView tvGoTo = (TextView) getView().findViewById(R.id.tv_goto);
        // With back-key interception off, yes only closes the dialog; otherwise it starts the jump
        // intent.
        if (!interceptBackKey) {
            tvGoTo.setText(R.string.now_to_close);
            yesBt.setOnClickListener(this::onCloseClick);
        } else {
            yesBt.setOnClickListener(this::onYesClick);
        }
    }

    private void onGifEnd() {
        // Worked example: a config.prop entry 0.gif=3 gives 3 - 1 = 2, so the first two ends
        // replay (playCount 1, then 2) and the third end moves on, for 3 plays in all. A missing
        // entry means one play; a non-numeric value throws NumberFormatException.
        boolean shouldPlay = Integer.parseInt(config.getProperty(currentGif, "1")) - 1 > playCount;
        if (shouldPlay) {
            playCount++;
            gifView.setMovie(gifView.getMovie());
            gifView.setPaused(false);
        } else {
            // After the last index the yes/no panel shows instead of another GIF.
            if (gifIndex >= gifCount - 1) {
                secondLayout.setVisibility(View.VISIBLE);
                playCount = 0;
            } else {
                gifIndex++;
                playGif();
            }
        }
    }

    private void onNoClick(View v) {
        resetGif();
    }

    private void onCloseClick(View v) {
        if (!keepOpen) {
            dismiss();
        }
    }

    /**
     * Dismisses in every case through finally. On a launch failure it shows an error toast, and on
     * a huawei device whose app list cannot be read it first calls markAppListDefault.
     */
    private void onYesClick(View v) {
        try {
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, PhoneModelUtil.getModelName(context) + " is error!");
            if ("huawei".equals(AddActionTracker.getManufacturer(context))) {
                boolean canRead = AddActionTracker.canReadAppList(context, false, null);
                if (!canRead) {
                    AddActionTracker.markAppListDefault(context);
                }
            }
            ToastUtil.showToast(context, R.string.jump_set_error);
        } finally {
            dismiss();
        }
    }

    /**
     * Restarts the sequence from index 0 and hides the yes/no panel; secondLayout must already be
     * looked up, which initGifView does before calling this.
     */
    private void resetGif() {
        gifIndex = 0;
        playGif();
        secondLayout.setVisibility(View.GONE);
    }

    public interface VanishListener {
        void onVanish();
    }

    /**
     * Set in onAttach when the host activity implements VanishListener; being public, it can also
     * be assigned directly.
     */
    public VanishListener vanishListener;

    @Override
    public void onResume() {
        // Forces the dialog window to fill the screen on each resume, before the superclass resume
        // runs.
        ViewGroup.LayoutParams params = this.getDialog().getWindow().getAttributes();
        params.width = (ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = (ViewGroup.LayoutParams.MATCH_PARENT);
        this.getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
        if (gifView != null) {
            playCount = 0;
            gifView.setPaused(false);
            gifView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "onResume: " + pausedForPermission + ", " + resumeCallback);
        if (pausedForPermission && resumeCallback != null) {
            // Below API level M canRead stays false, so on those versions the callback never runs
            // from here and waits for a vanish tap.
            boolean canRead = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AddActionTracker.canReadAppList(context, false, null)
                    : false;
            if (canRead) {
                resumeCallback.onResumeAction();
                resumeCallback = null;
                if (!keepOpen) {
                    dismiss();
                }
            }
        }
        // Cleared every time, so only the resume right after a pause checks the callback.
        pausedForPermission = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedForPermission = true;
    }

    public interface ResumeListener {
        void onResumeAction();
    }

    /**
     * Static, so it is shared by every instance and outlives dismissal; whichever path runs it
     * first also clears it.
     */
    private static ResumeListener resumeCallback;

    public static void setResumeListener(ResumeListener resumeCallback) {
        ShowDialogFragment.resumeCallback = resumeCallback;
    }

    private class GifClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the GIF skips to the next one; past the last index playGif dismisses the
            // dialog.
            playCount = 0;
            gifIndex++;
            playGif();
        }
    }

    /**
     * Parses the part before .gif as an int and keeps the largest, skipping non-numeric names:
     * 0.gif, 1.gif, 10.gif and intro.gif give 10, and no numbered file gives -1.
     */
    private int highestGifIndex() {
        int highest = -1;
        for (String name : gifNames) {
            if (name.endsWith(".gif")) {
                try {
                    highest = Math.max(highest, Integer.parseInt(name.substring(0, name.length() - 4)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return highest;
    }

    /**
     * Starting at gifIndex, loads the first numbered GIF that is listed and opens without error,
     * skipping gaps: with 0.gif and 2.gif present and gifIndex 1, 1.gif is skipped and 2.gif
     * loads. If none remain before gifCount, the dialog is dismissed.
     */
    private void playGif() {
        playCount = 0;
        gifView.setClickable(false);
        while (gifIndex < gifCount) {
            gifFileName = gifIndex + ".gif";
            Log.v(TAG, "gifFile:" + gifFileName + " gifCount:" + gifCount);
            if (gifNames.contains(gifFileName)) {
                String gifFilePath = gifDir + "/" + gifFileName;
                try {
                    if (gifFromAssets) {
                        gifView.setMovieResource(context.getAssets().open(gifFilePath));
                    } else {
                        gifView.setMovieResource(gifFilePath);
                    }
                    // Kept as the config.prop key that onGifEnd reads for the repeat count.
                    currentGif = gifFileName;
                    break;
                } catch (Exception e) {
                    Log.e(TAG, gifFilePath + "is not exist. e:" + e.getLocalizedMessage());
                }
            }
            gifIndex++;
        }
        Log.v(TAG, "gifIndex:" + gifIndex + " gifCount:" + gifCount);
        if (gifIndex >= gifCount) {
            dismiss();
            Log.e(TAG, "gif file no exist");
        }
    }
}
