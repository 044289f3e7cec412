/*
 * Lets the user pick one image and hands it on, either cropped or as is. On devices with API 33 or
 * higher, startPicking opens the system content picker. On older devices, or when that launch
 * throws, it checks the storage permission and scans image folders with PhotoLoader into a grid
 * with a folder popup. Every path resets the shared PhotoManager singleton first. The chosen image
 * goes to crop when the needCrop extra is set. Otherwise it is stored in PhotoManager slot 0 and
 * passed to AvatarUtils, and the activity finishes. Crop and temp-file results come back through
 * onActivityResult.
 */
package com.mibelor.dualaid.ad.banner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.account.BaseFragmentActivity;
import com.mibelor.dualaid.account.CropHelper;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.account.FileUtil;
import com.mibelor.dualaid.shortcut.PermissionHelper;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.account.ViewFinder;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.AppDetailsIntents;
import com.mibelor.dualaid.interstitial.ImageFolder;
import com.mibelor.dualaid.interstitial.ImageItem;
import com.mibelor.dualaid.interstitial.PhotoGridAdapter;
import com.mibelor.dualaid.interstitial.PhotoLoader;
import com.mibelor.dualaid.interstitial.ShortcutGridAdapter;
import com.galtenor.kxqp.util.ResourceHelper;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Grid taps reach onPhotoItemClick because onFoldersLoaded registers this activity as the
 * adapter's item listener. PhotoLoader reports back through the FolderCallback side.
 */
public class ImageShowActivity extends BaseFragmentActivity implements View.OnClickListener, PhotoLoader.FolderCallback, PhotoGridAdapter.OnImagesLoadedListener {
    /**
     * Static, so it keeps its value across instances. onFoldersLoaded indexes the folder list with
     * it, so it must stay below the folder count.
     */
    public static int currentFolderIndex = 0;
    /**
     * Set only when a crop result comes back, to the absolute path of the cropped file.
     */
    public String currentPhotoPath;
    public GridView gridView;
    /**
     * Comes from the "needCrop" intent extra in startPicking. Every selection branch tests it
     * before needOrigin, so cropping wins when both extras are set.
     */
    public boolean needCrop = false;
    /**
     * Comes from the "origin" intent extra. When set without needCrop, the selection ends with
     * AvatarUtils.finishOrigin instead of finishSelection.
     */
    public boolean needOrigin = false;

    /**
     * Always this activity, assigned in onCreate. That is why it can be cast to Activity for the
     * adapters.
     */
    public Context context;
    public View rootView;
    public ImageView backButton;
    public RelativeLayout rootLayout;
    public RelativeLayout bottomBar;
    public TextView folderNameView;
    /**
     * Built anew on each showFolderPopup. Only dismissFolderPopup removes it, after its slide-out
     * animation.
     */
    public PopupWindow folderPopup;
    /**
     * A backdrop behind the folder popup. It is shown when the popup opens, hidden once the popup
     * is dismissed, and tapping it dismisses the popup.
     */
    public FrameLayout popupBackground;

    public PhotoManager photoManager;
    /**
     * Folders from the latest scan. It stays null until onFoldersLoaded runs. Folder taps index it
     * by list position.
     */
    public List<ImageFolder> images;
    /**
     * Created in init before the scan starts, so onFoldersLoaded always has an adapter to fill.
     * Folder taps swap its image list.
     */
    public PhotoGridAdapter imageFolderAdapter;

    /**
     * True while the 500 ms slide-out runs, so repeated taps or back presses cannot start a second
     * dismissal.
     */
    public boolean dismissing = false;

    /**
     * The explanatory tip view shown during the system permission request.
     * onRequestPermissionsResult removes it when a storage result arrives.
     */
    public View permissionDialog;
    /**
     * Registered during onCreate because the Activity Result API rejects registration once the
     * activity has started.
     */
    public ActivityResultLauncher<String> photoPickerLauncher;
    /**
     * Receives CAMERA grant outcomes from onRequestPermissionsResult. It stays null unless
     * setPermissionCallback is called.
     */
    public PermissionCallback permissionCallback;
    /**
     * This follows both the app's targetSdkVersion and the device SDK. READ_MEDIA_IMAGES only exists
     * from API 33, so older targets and older devices fall back to READ_EXTERNAL_STORAGE.
     */
    public String storagePermission = BaseGlobalConfig.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES: Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launcher is registered first, then the layout is inflated, and picking starts last,
        // so the launcher exists before startPicking can use it.
        super.onCreate(savedInstanceState);
        this.context = this;
        // Logs an analytics event keyed by this page's name each time the activity is created.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        registerPhotoPicker();

        rootView = ResourceHelper.inflate(context, R.layout.activity_image_show);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // This runs even when inflation returned null. In that case the views stay null, and the
        // scanner path would later fail in onFoldersLoaded.
        startPicking();
    }

    /**
     * GetContent takes the MIME type at launch time and returns the chosen Uri, or null when the
     * user backs out.
     */
    public final void registerPhotoPicker() {
        photoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::onPhotoPicked
        );
    }

    /**
     * A null Uri means the picker was dismissed without a choice. Nothing is left to show in that
     * case, so the activity closes.
     */
    private void onPhotoPicked(Uri uri) {
        LogUtil.info("ImageShowActivity", "PhotoPicker result: uri=" + uri);
        if (uri != null) {
            handlePhotoPickerResult(uri);
        } else {
            LogUtil.info("ImageShowActivity", "PhotoPicker cancelled");
            finish();
        }
    }
    /**
     * Mirrors init's reset of the PhotoManager singleton so earlier picks do not leak into this
     * one. It then builds an ImageItem from the Uri and routes it the same way a grid tap does.
     */
    public final void handlePhotoPickerResult(Uri selectedUri) {
        LogUtil.info("ImageShowActivity", "handlePhotoPickerResult: uri=" + selectedUri);

        photoManager = PhotoManager.getInstance();
        photoManager.reset();
        photoManager.attach(this);

        // Copies the content into app-private storage so later steps can work with a file path
        // rather than only a content Uri.
        String localPath = AvatarUtils.getPrivatePath(this, selectedUri);
        LogUtil.info("ImageShowActivity", "handlePhotoPickerResult: privatePath=" + localPath);
        ImageItem selected = new ImageItem();
        selected.uri = selectedUri;
        // If the private copy fails, the Uri string stands in as the path, so path is never null
        // here.
        selected.path = localPath != null ? localPath : selectedUri.toString();
        if (needCrop) {
            // The item's uri is already set, so beginCrop crops from the picker Uri and not from
            // the private copy.
            beginCrop(selected, this);
        } else if (needOrigin) {
            photoManager.selectImage(0, selected, true);
            AvatarUtils.getInstance().finishOrigin();
            finish();
        } else {
            photoManager.selectImage(0, selected, true);
            AvatarUtils.getInstance().finishSelection(true);
            finish();
        }
    }
    public final void launchPhotoPicker() {
        try {
            LogUtil.info("ImageShowActivity", "launchPhotoPicker: 启动图片选择器");
            photoPickerLauncher.launch("image/*");
        } catch (Exception e) {
            LogUtil.warning("ImageShowActivity", "launchPhotoPicker failed: " + e.getMessage());
            if (hasStoragePermission()) {
                init();
            } else {
                showPermissionExplanation();
            }
        }
    }
    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, storagePermission)
                == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Formats the permission_for_main_sd2 text with the app name. One of the two callbacks exits
     * the picker and the other starts the system permission request.
     */
    public final void showPermissionExplanation() {
        String appName = ResourceHelper.getString(context, R.string.app_name);
        String message = String.format(
                ResourceHelper.getString(context, R.string.permission_for_main_sd2), appName);
        PermissionHelper.showPermissionDialog(context, message,
                () -> exitOnDenied(),
                () -> requestImagePermission()
        );
    }
    private void exitOnDenied() {
        exitPicker();
    }
    private void requestImagePermission() {
        // The tip bar that says why is shown once requestPermissions returns, while the system
        // dialog is up, and removed in onRequestPermissionsResult.
        permissionDialog = PermissionHelper.createTipView(context,
                R.array.write_external_storage);
        String[] storageNeedPermissions = getPermissions();
        LogUtil.info("ImageShowActivity", "requestImagePermission: permissions=" + Arrays.toString(storageNeedPermissions));
        // Request code 100 is passed, but onRequestPermissionsResult dispatches by permission
        // name, not by this code.
        ActivityCompat.requestPermissions(this, storageNeedPermissions, 100);
        PermissionHelper.showTipView(context, permissionDialog);
    }
    public final void exitPicker() {
        finish();
    }

    /**
     * Always a single-element array holding whichever storage permission the field chose for this
     * device and target.
     */
    public final String[] getPermissions() {
        return new String[]{ storagePermission };
    }

    /**
     * Both names are accepted, so the result is recognised no matter which one storagePermission
     * picked.
     */
    public final boolean isStoragePermission(String permission) {
        return TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                || TextUtils.equals(permission, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info("ImageShowActivity", "onRequestPermissionsResult: requestCode=" + requestCode);

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (isStoragePermission(permission)) {
                PermissionHelper.removeTipView(permissionDialog);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    handlePermissionDenied(permission);
                } else {
                    init();
                }
            } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                LogUtil.info("ImageShowActivity", "onRequestPermissionsResult: CAMERA grantResult=" + grantResult);
                if (permissionCallback != null) {
                    permissionCallback.onResult(grantResult == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * After a plain denial, shouldShowRequestPermissionRationale returns true and the picker
     * simply closes. A false value follows a "don't ask again" denial; then a non-cancelable
     * dialog offers the app's settings page.
     */
    public final void handlePermissionDenied(String permission) {
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this, permission);
        LogUtil.info("ImageShowActivity", "handleImagePermissionDenied: shouldShowRationale=" + shouldShowRationale);

        if (shouldShowRationale) {
            exitPicker();
            return;
        }

        // A one-element array so the anonymous listener can set a flag that the dismiss listener
        // later reads.
        final boolean[] permissionRequested = {false};
        // Style C labels the negative button "cancel"; other styles use "refuse".
        int negativeTextId = !MJBManager.isStyleC()? R.string.refuse: R.string.dialog_cancel;
        getAppName();
        Dialog permissionDialog = new DialogUtil.DialogBuilder()
                .setTitle(ResourceHelper.getString(context, R.string.permission_sd_02))
                .setCancelable(false)
                .setCancelText(context.getResources().getString(negativeTextId))
                .setPositiveText(ResourceHelper.getString(context, R.string.permission_go_02))
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        exitPicker();
                    }

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        permissionRequested[0] = true;
                        Intent intent = AppDetailsIntents.forPackage(
                                context.getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        }
                    }
                }).create(context);
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
            // Any dismissal other than the settings route, including the negative button, ends the
            // activity through finishIfNotGranted.
            permissionDialog.setOnDismissListener(
                    dialog -> finishIfNotGranted(permissionRequested, dialog));
        }
    }

    public final void initViews() {
        ViewFinder finder = ViewFinder.from(context);
        // The numbers 0 to 4 passed to find here are the same values onClick switches on to route
        // taps.
        backButton = (ImageView) finder.find(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);

        // Styles A, D and E get a dark back icon and a dark title color.
        if(MJBManager.isStyleA() || MJBManager.isStyleD() || MJBManager.isStyleE()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }

        // Looked up with findViewById rather than the finder, so the title takes no part in
        // onClick routing.
        TextView title = (TextView) findViewById(R.id.title);
        if (MJBManager.isStyleA() || MJBManager.isStyleD() || MJBManager.isStyleE()) {
            title.setTextColor(ResourceHelper.getColor(context, R.color.color_333333));
        }

        // The grid is not routed through onClick. Its taps reach onPhotoItemClick through the
        // adapter listener set in onFoldersLoaded.
        gridView = findViewById(R.id.gv_image_show);
        folderNameView = (TextView) finder.find(rootView, R.id.tv_folder_select, 1);
        folderNameView.setOnClickListener(this);
        rootLayout = (RelativeLayout) finder.find(rootView, R.id.activity_image_show, 2);
        rootLayout.setOnClickListener(this);
        bottomBar = (RelativeLayout) finder.find(rootView, R.id.rl_bottom_selector, 3);
        SkinUtil.setBgColor(bottomBar,
                ResourceUtil2.getSkinColor(context, "add_title_bg"), "rl_bottom_selector");
        bottomBar.setOnClickListener(this);
        popupBackground = (FrameLayout) finder.find(rootView, R.id.fl_bg, 4);
        popupBackground.setOnClickListener(this);

        if(MJBManager.isStyleD()) {
            // Runs after the skin color is applied, so in style D this fixed green replaces the
            // skin background.
            bottomBar.setBackgroundColor(Color.parseColor("#37B73F"));
        }
    }

    public final void startPicking() {
        // The extras are read before either path starts, because every later selection branch
        // depends on them.
        needCrop = getIntent().getBooleanExtra("needCrop", false);
        needOrigin = getIntent().getBooleanExtra("origin", false);
        // The branch uses the device SDK, unlike storagePermission, which also uses the target SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LogUtil.info("ImageShowActivity", "使用 PhotoPicker 方案（零权限）");
            launchPhotoPicker();
        } else {
            LogUtil.info("ImageShowActivity", "使用最小权限方案");
            if (hasStoragePermission()) {
                init();
            } else {
                showPermissionExplanation();
            }
        }
    }

    /**
     * Resets the shared PhotoManager before scanning, so selections from an earlier session do not
     * carry over. The scanner reports back through onFoldersLoaded.
     */
    public final void init() {
        // The same reset as in handlePhotoPickerResult. attach ties the singleton to this activity
        // for the session.
        photoManager = PhotoManager.getInstance();
        photoManager.reset();
        photoManager.attach(this);

        imageFolderAdapter = new PhotoGridAdapter((Activity) context, null);
        // The loader instance is not kept. Results arrive in onFoldersLoaded through the callback
        // passed as the third argument.
        new PhotoLoader(this, null, this);
    }

    /**
     * Back first closes an open folder popup, and only a second back leaves the picker.
     */
    public final void handleBack() {
        if (folderPopup != null && folderPopup.isShowing()) {
            dismissFolderPopup();
        } else {
            exitPicker();
        }
    }

    public final String getAppName() {
        return ResourceHelper.getString(context, R.string.app_name);
    }

    @Override
    @NonNull
    public String getPageName() {
        // Also used as the activity key in the analytics event sent from onCreate.
        return "图片选择";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info("ImageShowActivity", "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
        // A cancelled request 1001 returns without finishing, so the user stays on the grid.
        if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED) {
            LogUtil.info("ImageShowActivity", "有可能没有给权限，或者back");
            return;
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            File imageFile = photoManager.getTempFile();

            // Registers the temp file with the media scanner before reading it as the chosen
            // image.
            PhotoManager.scanFile(context, imageFile);
            ImageItem imageInfo = new ImageItem();

            if (imageFile != null) {
                imageInfo.path = imageFile.getAbsolutePath();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so outWidth and outHeight are filled without allocating
            // pixels. If decoding fails, both stay at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageInfo.path, options);
            imageInfo.width = options.outWidth;
            imageInfo.height = options.outHeight;

            if (needCrop) {
                beginCrop(imageInfo, this);
            } else if (needOrigin) {
                photoManager.selectImage(0, imageInfo, true);
                AvatarUtils.getInstance().finishOrigin();
                finish();
            } else {
                photoManager.selectImage(0, imageInfo, true);
                AvatarUtils.getInstance().finishSelection(true);
                finish();
            }
        } else if (requestCode == 6709) {
            if (resultCode == RESULT_OK) {
                Uri resultUri = CropHelper.getOutput(data);
                LogUtil.info("ImageShowActivity", "onActivityResult: " + resultUri);
                File originalFile = FileUtil.uriToFile(this, getContentResolver(), resultUri);
                LogUtil.info("ImageShowActivity", "onActivityResult: " + originalFile.exists());
                ImageItem croppedImage = new ImageItem();
                currentPhotoPath = originalFile.getAbsolutePath();
                croppedImage.path = currentPhotoPath;
                croppedImage.uri = resultUri;
                photoManager.selectImage(0, croppedImage, true);
                AvatarUtils.getInstance().finishCapture();
            }
            // Finishes on every result code, so cancelling the crop also closes the picker.
            finish();
        }
    }

    /**
     * Prefers the item's Uri and falls back to a file Uri built from its path. With neither, it
     * logs and returns, and the activity stays open.
     */
    public final void beginCrop(ImageItem imageInfo, Activity activity) {
        Uri sourceUri = imageInfo.uri;
        if (sourceUri == null) {
            if (TextUtils.isEmpty(imageInfo.path)) {
                LogUtil.info("ImageShowActivity", "beginCrop: image path is null");
                return;
            }
            sourceUri = Uri.fromFile(new File(imageInfo.path));
        }

        // The output file is named after the current time in milliseconds, so crops started at
        // different milliseconds write to different files.
        Uri destinationUri = Uri.fromFile(new File(
                AvatarUtils.getCropDir(activity) + "/" + System.currentTimeMillis() + ".jpg"));

        // start(this) sends the crop result back to this activity's onActivityResult.
        CropHelper.of(sourceUri, destinationUri)
                .build()
                .start(this);
    }

    @Override
    public void onPhotoItemClick(View view, ImageItem imageInfo, int position) {
        LogUtil.info("ImageShowActivity", "onPhotoItemClick: " + needCrop + ", " + imageInfo + ", " + position + " mNeedOrigin = " + needOrigin);
        if (needCrop) {
            beginCrop(imageInfo, this);
        } else if (needOrigin) {
            photoManager.selectImage(0, imageInfo, true);
            AvatarUtils.getInstance().finishOrigin();
            finish();
        } else {
            photoManager.selectImage(0, imageInfo, true);
            AvatarUtils.getInstance().finishSelection(true);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are assigned in initViews: 0 back, 1 folder selector, 2-4 dismiss the folder popup
        switch (Integer.parseInt(v.getTag().toString())) {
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

    @Override
    public void onBackPressed() {
        // Routes the system back action through handleBack, so an open popup closes before the
        // activity does.
        handleBack();
    }

    /**
     * granted[0] is true only after the settings button was pressed. Any other dismissal finishes
     * the activity.
     */
    private void finishIfNotGranted(boolean[] granted, DialogInterface dialog) {
        if (!granted[0]) {
            finish();
        }
    }

    @Override
    public void onFoldersLoaded(List<ImageFolder> folders) {
        // Stores the same list in both images and PhotoManager, which keeps folder positions
        // aligned for the popup's tap handler.
        this.images = folders;
        photoManager.setImages(folders);
        int imageCount = 0;
        // An empty scan clears the grid and shows a count of 0.
        if (folders.size() == 0) {
            imageFolderAdapter.setImages(null);
        } else {
            // Otherwise the grid shows the folder at currentFolderIndex. If that folder holds 12
            // images, the label is user_all_images formatted with 12.
            imageFolderAdapter.setImages(folders.get(currentFolderIndex).images);
            imageCount = images.get(currentFolderIndex).images.size();
        }
        folderNameView.setText(String.format(ResourceHelper.getString(context, R.string.user_all_images), imageCount));
        imageFolderAdapter.setOnItemClickListener(this);
        gridView.setAdapter(imageFolderAdapter);
    }

    public final void showFolderPopup() {
        // Returns early when the popup is already up, so repeated taps on the selector do not
        // stack popups.
        if (folderPopup != null && folderPopup.isShowing()) {
            return;
        }

        if (rootLayout != null) {
            // Makes the root clickable while the popup is open, so a tap on it reaches onClick tag
            // 2 and closes the popup.
            rootLayout.setClickable(true);
        }

        // A completed scan with no folders shows a toast instead of an empty popup. A null list,
        // before any scan, does not take this branch.
        if (images != null && images.isEmpty()) {
            String noImageText = ResourceHelper.getString(context, R.string.no_image_photos);
            if (!TextUtils.isEmpty(noImageText)) {
                ToastUtil.showToastText(context, noImageText);
            }
            return;
        }

        if (popupBackground != null) {
            popupBackground.setVisibility(View.VISIBLE);
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.window_image_folder_ly, null, false);
        ListView folderListView = popupView.findViewById(R.id.lv_image_folder);
        folderListView.setAdapter(new ShortcutGridAdapter((Activity) context, images));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The height is divided before multiplying, so it rounds down first. A 2400 px screen
        // gives 800 * 2 = 1600, and 1000 px gives 333 * 2 = 666.
        int popupHeight = metrics.heightPixels / 3 * 2;
        folderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        // Because the popup is neither focusable nor outside-touchable, back presses and outside
        // taps reach the activity, where handleBack and the tag 2 to 4 listeners close it.
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);

        // Anchored to the bottom bar, so the list opens just below it.
        folderPopup.showAsDropDown(bottomBar);

        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name comes from photoManager's folders, while the image list comes from
                // images. Both were set from the same list in onFoldersLoaded, so the positions
                // line up.
                folderNameView.setText(
                        photoManager.getFolders().get(position).name + " ("
                        + photoManager.getFolders().get(position).images.size() + ")");
                // Only the grid contents change; currentFolderIndex is not updated here.
                imageFolderAdapter.setImages(images.get(position).images);
                if (folderPopup != null && folderPopup.isShowing()) {
                    dismissFolderPopup();
                }
            }
        });

        int dialogHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        int currentViewHeight = measureHeight(bottomBar);
        // The slide offset is the display height minus the bottom bar's own measured height. With
        // a 2400 px display and a 150 px bar, the list starts 2250 px down and slides up to its
        // place.
        int tempHeight = dialogHeight - currentViewHeight;

        LogUtil.info("ImageShowActivity", "tempHeight = " + tempHeight);

        Animation inAnimation = createSlideInAnimation(context, tempHeight);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.info("ImageShowActivity", "inAnimation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.info("ImageShowActivity", "inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Attaches the animation to the popup's content and starts it right after the popup is
        // shown.
        folderPopup.getContentView().setAnimation(inAnimation);
        inAnimation.start();
    }

    public final void dismissFolderPopup() {
        if (dismissing) {
            return;
        }
        dismissing = true;

        // Computed the same way as in showFolderPopup, so the list slides back out by the same
        // distance it came in.
        int dialogHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        int currentViewHeight = measureHeight(bottomBar);
        int tempHeight = dialogHeight - currentViewHeight;

        LogUtil.info("ImageShowActivity", "dismissPopupWindow tempHeight = " + tempHeight);

        if (folderPopup != null && folderPopup.isShowing()) {
            Animation outAnimation = createSlideOutAnimation(context, tempHeight);
            LogUtil.info("ImageShowActivity", "outAnimation Start");
            folderPopup.getContentView().startAnimation(outAnimation);
            // The 500 ms delay matches the slide-out duration, so the popup is removed only once
            // the animation has played. The dismissing flag is cleared last.
            folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("ImageShowActivity", "onAnimationEnd");
                    if (popupBackground != null) {
                        popupBackground.setVisibility(View.GONE);
                    }
                    if (folderPopup != null && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    if (rootLayout != null) {
                        rootLayout.setClickable(false);
                    }
                    dismissing = false;
                }
            }, 500);
        } else {
            LogUtil.info("ImageShowActivity", "mPopupWindow is null nor mPopupWindow is not showing");
            // With no visible popup nothing animates, so the flag is cleared at once to keep later
            // dismissals possible.
            dismissing = false;
        }
    }

    /**
     * Measures with UNSPECIFIED in both directions, which yields the height the view asks for
     * rather than its laid-out height.
     */
    public final int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Moves the view vertically from offset pixels below its place back to its place over 500 ms.
     * fillAfter keeps the final position once the animation ends.
     */
    public final Animation createSlideInAnimation(Context context, int offset) {
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        Animation translateAnimation = new TranslateAnimation(0.0F, 0.0F, offset, 0.0F);
        translateAnimation.setDuration(500L);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    /**
     * The reverse slide, from the view's place down by offset pixels over 500 ms. fillAfter keeps
     * it off-screen until the delayed dismiss runs.
     */
    public final Animation createSlideOutAnimation(Context context, int offset) {
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        Animation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, offset);
        translateAnimation.setDuration(500L);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    /**
     * Receives true or false for each CAMERA entry in onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Replaces any earlier callback. Passing null stops CAMERA results from being forwarded.
     */
    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }
}
