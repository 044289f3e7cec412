/*
 * Lets the user pick one image from device storage, optionally crop it, and hand it to
 * ImageManager and AvatarUtil before closing. onCreate builds the views, then either loads images
 * at once or first gets storage access, through the all-files-access flow or a runtime permission
 * request. Once access is granted, initImageData starts a PhotoLoader, whose onFoldersLoaded
 * callback fills the grid and the folder list. Tapping a photo, a camera capture result (request
 * 1001) or a crop result (request 6709) selects image slot 0 and finishes the activity. initViews
 * must run before onFoldersLoaded, because that callback writes to folderNameText and gridView.
 */
package com.mibelor.dualaid.shortcut.interstitial;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.app.permission.PermissionActivity;
import com.android.app.permission.PermissionCompat;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.CropHelper;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.FileResolver;
import com.mibelor.dualaid.shortcut.PermissionViews;
import com.mibelor.dualaid.shortcut.StatusBarActivity;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.ViewFinder;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.galtenor.kxqp.util.AppDetailsIntents;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ResourceUtil3;
import com.galtenor.kxqp.util.ViewBackgroundUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends StatusBarActivity implements View.OnClickListener, PhotoGridAdapter.OnImagesLoadedListener, PhotoLoader.FolderCallback {
    /**
     * Static, so its value is shared by every instance of this screen. onFoldersLoaded reads it to
     * pick the folder shown first, so it must be a valid index whenever the folder list is
     * non-empty.
     */
    public static int currentFolderIndex = 0;

    /**
     * Set to this in onCreate, before any other method reads it.
     */
    private Context context;

    private View rootView;
    private ImageView backButton;
    private TextView folderNameText;
    private RelativeLayout showLayout;  // 整个大布局
    private RelativeLayout bottomBar;
    private ImageManager imageManager;
    private GridView gridView;
    private PopupWindow folderPopup;
    private FrameLayout backgroundLayer;
    /**
     * Holds the absolute path of the file produced by the most recent crop result.
     */
    private String lastImagePath;
    /**
     * Created in requestStoragePermission and removed in onRequestPermissionsResult once the
     * storage result arrives.
     */
    private View permissionView;

    /**
     * Stays null until onFoldersLoaded runs. The same list object is also given to ImageManager,
     * so the folder list click handler can index either one.
     */
    private List<ImageFolder> folders;

    /**
     * Read from the launching intent in initImageData. needCrop takes precedence over needOrigin
     * in both selection paths.
     */
    private boolean needCrop;
    private boolean needOrigin;
    private PhotoGridAdapter photoAdapter;
    /**
     * Set while the exit animation runs so that repeated taps cannot start a second dismissal
     * before the delayed close finishes.
     */
    private boolean dismissing = false;

    /**
     * Reports the outcome of a camera permission request to whichever component registered through
     * setPermissionCallback.
     */
    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    public PermissionCallback permissionCallback;

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("ImageShowActivity", "onRequestPermissionsResult");
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionViews.removeView(permissionView);
                // When storage is denied, this returns early, so any permissions left later in the
                // array are not processed.
                if (showPermissionRationale(permission, result)) {
                    return;
                }
                initImageData();
            } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                Log.d("ImageShowActivity", "onRequestPermissionsResult: " + result);
                if (permissionCallback != null) {
                    permissionCallback.onPermissionResult(result == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * 显示读写权限被拒绝后的对应提示
     */
    private boolean showPermissionRationale(String permission, int result) {
        if (result != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            Log.d("ImageShowActivity", "onRequestPermissionsResult: result = " + shouldShowRequestPermissionRationale + ", " + permission + ", " + result);
            // When the system says a rationale can still be shown, the activity simply closes.
            // Because of this early return, the dialog below is only ever built with the flag
            // false, so it uses permission_sd_02 and permission_go_02.
            if (shouldShowRequestPermissionRationale) {
                exit();
                return true;
            }
            // A one-element array, so the anonymous listener and the dismiss lambda can both see
            // and change the same flag from inside effectively-final captures.
            boolean[] rationaleClicked = new boolean[]{false};
            int left = R.string.dialog_cancel;
            int right = R.string.permission_go_01;
            // The non-default dialog style swaps the button labels. The left label is always used,
            // while right only applies on the rationale branch.
            if (!MJBManager.isDefaultDialogStyle()) {
                left = R.string.refuse;
                right = R.string.permission_go_03;
            }
            Dialog dialog = new DialogHelper.Builder()
                    .setMessage((CharSequence) ResourceUtil2.getString(context, shouldShowRequestPermissionRationale ? R.string.permission_sd_01 : R.string.permission_sd_02))
                    .setCancelable(false)
                    .setLeftButtonText(context.getResources().getString(left))
                    .setRightButtonText(shouldShowRequestPermissionRationale ? ResourceUtil2.getString(context, right) : ResourceUtil2.getString(context, R.string.permission_go_02))
                    .setClickListener(new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            exit();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Marks that the user chose to continue, so the dismiss listener below
                            // does not close the activity as well.
                            rationaleClicked[0] = true;
                            if (shouldShowRequestPermissionRationale) {
                                ActivityCompat.requestPermissions(ImageSelectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                // Opens the app's system details screen so storage can be granted
                                // there. This activity finishes only when such an intent could be
                                // built.
                                Intent intent = AppDetailsIntents.getIntent(context.getPackageName());
                                if (intent != null) {
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }).create(this.context);
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The dismiss listener is attached after show(). Every dismissal, including the
                // one either button triggers, goes through onRationaleDialogDismissed.
                dialog.setOnDismissListener(dialog1 -> onRationaleDialogDismissed(rationaleClicked, dialog1));
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the screen when the dialog went away without the right button being pressed. For
     * example, a left click calls exit and then dismisses, so finish is reached twice on that
     * path.
     */
    private void onRationaleDialogDismissed(boolean[] rationaleClicked, DialogInterface dialog) {
        if (!rationaleClicked[0]) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Records an onCreate UI event, keyed by the page title returned from getPageTitle.
        BiReport.builder().putKey("da_activity", getPageTitle()).
                putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");

        // If inflation returns null, no content is set and initViews is skipped.
        this.rootView = ResourceUtil2.inflate(context, R.layout.ne3);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // All-files access is needed only when the app targets scoped storage and does not already
        // hold external-storage-manager access.
        boolean shouldRequestScopedStorage = PermissionCompat.targetsScopedStorage(context)
                && !PermissionCompat.hasExternalStorageManager(context);
        boolean hasExternalStorage = GlobalConfig.hasExternalStorage(context, false);
        Log.d("ImageShowActivity", "onCreate: hasExternalStorage = " + hasExternalStorage);
        // When access is missing, a rationale is shown with the app name formatted into the text,
        // and onCreate returns without loading images. Loading then continues from
        // onManageStorageResult or onRequestPermissionsResult.
        if (shouldRequestScopedStorage || !hasExternalStorage) {
            String appName = ResourceUtil2.getString(context, R.string.app_name);
            int resId = shouldRequestScopedStorage ? R.string.permission_for_main_sd_11 : R.string.permission_for_main_sd2;
            String content = String.format(ResourceUtil2.getString(context, resId), appName);
            // Declining the rationale closes the screen. Accepting it starts the request path that
            // matches the kind of access needed.
            PermissionViews.showRationale(context, content, () -> closeOnStorageDenied(), () -> requestStoragePermission(shouldRequestScopedStorage));
            return;
        }
        initImageData();
    }

    private void closeOnStorageDenied() {
        exit();
    }

    /**
     * On the scoped path, the outcome comes back through onManageStorageResult. Otherwise a
     * permission view is attached using request code 1, the same code the rationale dialog uses
     * when it asks again, and the result lands in onRequestPermissionsResult.
     */
    private void requestStoragePermission(boolean shouldRequestScopedStorage) {
        if (shouldRequestScopedStorage) {
            PermissionActivity.startForExternalStorage(context, this::onManageStorageResult);
        } else {
            permissionView = PermissionViews.createPermissionView(context, com.mibelor.dualaid.R.array.write_external_storage);
            PermissionViews.showPermissionView(context, 1, null);
            PermissionViews.attachView(context, permissionView);
        }
    }

    /**
     * Loads images when access was granted. Otherwise it shows a toast and closes the screen.
     */
    private void onManageStorageResult(boolean result) {
        Log.d("ImageShowActivity", "startSelfForExternalStorageManager: result = " + result);
        if (result) {
            initImageData();
        } else {
            ToastUtil.show(context, com.mibelor.dualaid.R.string.not_agree_permission);
            exit();
        }
    }

    /**
     * Runs only after storage access is confirmed. The adapter is created empty and is attached to
     * the grid only in onFoldersLoaded, once PhotoLoader reports back through this activity as its
     * FolderCallback.
     */
    private void initImageData() {
        needCrop = getIntent().getBooleanExtra("needCrop", false);
        needOrigin = getIntent().getBooleanExtra("origin", false);
        imageManager = ImageManager.getInstance();
        imageManager.init();
        photoAdapter = new PhotoGridAdapter((Activity) context, null);
        new PhotoLoader(this, null, this);
    }

    /**
     * Each clickable view gets a numeric tag from 0 to 4, and onClick switches on that tag, so the
     * tags and the switch cases must stay in step.
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        backButton = (ImageView) viewFinder.findViewAndSetTag(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        // Any of the three light header styles swaps in a dark back icon and dark title text so
        // they stay readable.
        if (MJBManager.usesLightTitleBar() || MJBManager.usesLightToolbar() || MJBManager.usesLightHeader()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView title = (TextView) findViewById(R.id.title);
        if (MJBManager.usesLightTitleBar() || MJBManager.usesLightToolbar() || MJBManager.usesLightHeader()) {
            title.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }
        gridView = (GridView) findViewById(R.id.gv_image_show);

        // 切换文件夹，viewFinder定位
        folderNameText = (TextView) viewFinder.findViewAndSetTag(rootView, R.id.tv_folder_select, 1);
        folderNameText.setOnClickListener(this);

        showLayout = (RelativeLayout) viewFinder.findViewAndSetTag(rootView, R.id.activity_image_show, 2);
        showLayout.setOnClickListener(this);


        bottomBar = (RelativeLayout) viewFinder.findViewAndSetTag(rootView, R.id.rl_bottom_selector, 3);

        ViewBackgroundUtil.setBgColor(bottomBar, ResourceUtil3.getBgColorName(context, "add_title_bg"),
                "rl_bottom_selector");
        bottomBar.setOnClickListener(this);

        backgroundLayer = (FrameLayout) viewFinder.findViewAndSetTag(rootView, R.id.fl_bg, 4);
        backgroundLayer.setOnClickListener(this);
    }

    // 总的点击事件
    @Override
    public void onClick(View view) {
        // Parses the view tag as an integer, so only views given numeric tags in initViews may use
        // this listener. Tag 0 goes back, tag 1 opens the folder list, and tags 2 to 4 are
        // surrounding areas that close it.
        switch (Integer.parseInt(view.getTag().toString())) {
            case 0:
                handleBack();
                break;
            case 1:
                showFolderPopup();
                break;
            case 2:
            case 3:
            case 4:
                dismissFolderPopup();
                break;

        }
    }
    // 展示文件夹 view 显示
    private void showFolderPopup() {
        if (this.folderPopup != null && this.folderPopup.isShowing()) {
            return;
        }
        if (this.showLayout != null) {
            // Makes the main layout clickable while the popup is up, so a tap on it reaches
            // onClick and closes the popup.
            this.showLayout.setClickable(true);
        }
        // An empty, loaded folder list shows a toast instead of a popup. A null list, before
        // loading, falls through.
        if (this.folders != null && this.folders.size() == 0) {
            String string2 = ResourceUtil2.getString(context, R.string.no_image_photos);
            if (!TextUtils.isEmpty(string2)) {
                ToastUtil.show(context, string2);
            }
            return;
        }
        if (this.backgroundLayer != null) {
            // 0 is View.VISIBLE. This shows the background layer behind the popup, and tapping
            // that layer closes the popup.
            this.backgroundLayer.setVisibility(0);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.ph9, null, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_image_folder);
        listView.setAdapter(new ShortcutGridAdapter((Activity) context, this.folders));

        int height2 = context.getResources().getDisplayMetrics().heightPixels;
        // Integer division happens before the multiplication. For example, 2401 pixels gives 2401
        // / 3 = 800, then 800 * 2 = 1600.
        height2 = height2 / 3 * 2;

        // -1 is MATCH_PARENT, so the popup spans the full width. It is created focusable, then set
        // not focusable on the next lines.
        this.folderPopup = new PopupWindow(view, -1, height2, true);
        this.folderPopup.setBackgroundDrawable(new BitmapDrawable());
        this.folderPopup.setOutsideTouchable(false);
        this.folderPopup.setFocusable(false);
        this.folderPopup.showAsDropDown(this.bottomBar);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Shows the chosen folder as its name followed by its image count, for example
                // "Camera (12)". The grid is then pointed at that folder's images.
                ImageSelectActivity.this.folderNameText.setText(((ImageFolder) imageManager.getFolders().get(position)).name + " ("
                        + ((ImageFolder) imageManager.getFolders().get(position)).images.size() + ")");
                photoAdapter.setImages(folders.get(position).images);
                if (ImageSelectActivity.this.folderPopup != null && ImageSelectActivity.this.folderPopup.isShowing()) {
                    ImageSelectActivity.this.dismissFolderPopup();
                }
            }
        });

        // Screen height minus the bottom bar's natural height, for example 2400 - 150 = 2250. This
        // is the distance the popup slides in from and back out to.
        int tempHeight = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight()
                - this.measureViewHeight(this.bottomBar);
        Log.d("ImageShowActivity", "tempHeight = " + tempHeight);

        Animation inAnimation = this.createEnterAnimation(context, tempHeight);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("ImageShowActivity", "inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("ImageShowActivity", "inAnimation start");
            }
        });
        // The animation is set on the popup's content view and started here, so the list slides up
        // from tempHeight to its resting place.
        this.folderPopup.getContentView().setAnimation(inAnimation);
        inAnimation.start();
    }

    // 隐藏文件夹 view 的消失，hide
    private void dismissFolderPopup() {
        // The delayed close clears this guard after 500 ms. The guard is also cleared right away
        // when no popup is showing.
        if (dismissing) {
            return;
        }
        dismissing = true;
        int tempHeight = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight()
                - this.measureViewHeight(this.bottomBar);
        Log.d("ImageShowActivity", "dismissPopupWindow tempHeight = " + tempHeight);

        if (this.folderPopup != null && this.folderPopup.isShowing()) {
            Animation outAnimation = this.createExitAnimation(context, tempHeight);
            Log.d("ImageShowActivity", "outAnimation Start");
            // The exit animation and the delayed close both last 500 ms, so the popup is dismissed
            // only after it has slid fully out.
            this.folderPopup.getContentView().startAnimation(outAnimation);
            this.folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ImageShowActivity", "onAnimationEnd");
                    if (ImageSelectActivity.this.backgroundLayer != null) {
                        // 8 is View.GONE. This hides the background layer, and the main layout is
                        // made non-clickable again, undoing what showFolderPopup set.
                        ImageSelectActivity.this.backgroundLayer.setVisibility(8);
                    }
                    if (ImageSelectActivity.this.folderPopup != null && ImageSelectActivity.this.folderPopup.isShowing()) {
                        ImageSelectActivity.this.folderPopup.dismiss();
                    }
                    if (ImageSelectActivity.this.showLayout != null) {
                        ImageSelectActivity.this.showLayout.setClickable(false);
                    }
                    dismissing = false;
                }
            }, 500);
            return;
        } else {
            Log.d("ImageShowActivity", "mPopupWindow is null nor mPopupWindow is not showing");
        }
        dismissing = false;
    }

    /**
     * Measures with UNSPECIFIED specs to get the view's natural height without waiting for a
     * layout pass. The measured value replaces any earlier measurement of the view.
     */
    private int measureViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Slides from an absolute Y offset of tempHeight up to 0 over 500 ms. fillAfter keeps the
     * final position once the animation ends.
     */
    private Animation createEnterAnimation(Context context, int tempHeight) {
        AnimationSet inAnimation = new AnimationSet(context, null);
        inAnimation.setFillAfter(true);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                (float) tempHeight,
                Animation.ABSOLUTE,
                0);
        animation.setDuration(500);
        inAnimation.addAnimation(animation);
        return inAnimation;
    }

    /**
     * The reverse of the enter slide, from 0 down to tempHeight. fillAfter keeps the view off
     * screen until the delayed dismiss removes it.
     */
    private Animation createExitAnimation(Context context, int tempHeight) {
        AnimationSet outAnimation = new AnimationSet(context, null);
        outAnimation.setFillAfter(true);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                tempHeight);
        animation.setDuration(500);
        outAnimation.addAnimation(animation);
        return outAnimation;
    }

    private void exit() {
        this.finish();
    }

    @Override
    public void onFoldersLoaded(List<ImageFolder> imageFolders) {
        int n2 = 0;
        this.folders = imageFolders;
        this.imageManager.setFolders(imageFolders);
        if (this.folders.size() == 0) {
            photoAdapter.setImages((ArrayList) null);
        } else {
            photoAdapter.setImages(this.folders.get(currentFolderIndex).images);
            n2 = this.folders.get(currentFolderIndex).images.size();
        }
        folderNameText.setText(String.format(ResourceUtil2.getString(context, R.string.user_all_images), n2));
        // The adapter gets its listener and is attached to the grid only here, so photo taps reach
        // onPhotoItemClick only after loading has finished.
        this.photoAdapter.setOnImagesLoadedListener(this);
        this.gridView.setAdapter(this.photoAdapter);
    }
    @Override
    public void onPhotoItemClick(View view, ImageItem imageItem, int n2) {
        Log.d("ImageShowActivity", "onPhotoItemClick: " + needCrop + ", " + imageItem + ", " + n2 + " mNeedOrigin = " + needOrigin);
        if (needCrop) {
            // 裁剪
            cropImage(imageItem, this);
        } else if (needOrigin) {
            imageManager.selectImage(0, imageItem, true);
            AvatarUtil.getInstance().cancelSelect();
            this.finish();
        } else {
            // 提交
            imageManager.selectImage(0, imageItem, true);
            AvatarUtil.getInstance().confirmSelect(true);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ImageShowActivity", "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
        // 1001 is the camera capture request. A cancelled capture is ignored and the picker stays
        // open.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            Log.d("ImageShowActivity", "有可能没有给权限，或者back");
            return;
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            File cameraFile = imageManager.getCameraFile();
            // Triggers a media scan so the new photo shows up in the gallery. It is then wrapped
            // as an ImageItem by its absolute path.
            ImageManager.notifyMediaScan(context, cameraFile);
            ImageItem imageItem = new ImageItem();
            if (cameraFile != null) {
                imageItem.path = cameraFile.getAbsolutePath();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image dimensions into options, without allocating pixel memory.
            // outWidth and outHeight become the item's width and height.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageItem.path, options);
            imageItem.width = options.outWidth;
            imageItem.height = options.outHeight;
            // Uses the same three-way mode choice as onPhotoItemClick, so a captured photo is
            // handled exactly like a tapped one.
            if (needCrop) {
                cropImage(imageItem, this);
            } else if (needOrigin) {
                imageManager.selectImage(0, imageItem, true);
                AvatarUtil.getInstance().cancelSelect();
                this.finish();
            } else {
                imageManager.selectImage(0, imageItem, true);
                AvatarUtil.getInstance().confirmSelect(true);
                this.finish();
            }
            return;
        }
        // 6709 carries the crop result. The output Uri is turned into a File, its path and Uri are
        // stored in slot 0, and the crop is confirmed before the screen closes.
        if (requestCode == 6709 && resultCode == RESULT_OK) {
            Uri cropResultUri = CropHelper.getOutput(data);
            Log.d("ImageShowActivity", "onActivityResult: " + cropResultUri);
            File cropResultFile = FileResolver.resolve(this, this.getContentResolver(), cropResultUri);
            Log.d("ImageShowActivity", "onActivityResult: " + cropResultFile.exists());
            ImageItem item = new ImageItem();
            item.path = lastImagePath = cropResultFile.getAbsolutePath();
            item.uri = cropResultUri;
            imageManager.selectImage(0, item, true);
            AvatarUtil.getInstance().confirmCrop();
            this.finish();
        }
    }

    // 将图片进行裁剪
    private void cropImage(ImageItem imageItem, Activity activity) {
        Uri originUri;
        String originPath;
        if (imageItem.uri != null) {
            originUri = imageItem.uri;
        } else if (!TextUtils.isEmpty(imageItem.path)) {
            originUri = Uri.fromFile(new File(imageItem.path));
        } else {
            Log.d("ImageShowActivity", "beginCrop: image path is null");
            return;
        }
        originPath = AvatarUtil.getSavePath(activity);
        // Writes the crop to the AvatarUtil save directory as the current millisecond timestamp
        // plus ".jpg", so each crop gets a new file. The result is handled in the 6709 branch of
        // onActivityResult.
        CropHelper.from(originUri, Uri.fromFile(new File(originPath
                        + "/" + System.currentTimeMillis() + ".jpg"))).withDefaultOptions().start(this);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Shared by the back button (tag 0) and the system back key. An open popup is dismissed first,
     * and otherwise the activity finishes.
     */
    private void handleBack() {
        if (this.folderPopup != null && this.folderPopup.isShowing()) {
            dismissFolderPopup();
        }else {
            exit();
        }
    }

    @Override
    public String getPageTitle() {
        return "图片选择";
    }
}
