package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.dualaid.ad.banner.ImagePickerTest;
import com.mibelor.dualaid.ad.banner.ImageShowActivity;
import com.mibelor.dualaid.interstitial.CustomIconLayout;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/** Job 21: the long-press menu's custom icon is a picture picked and cropped through the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomIconTest {
    private static final String MAPS = "com.example.maps";

    @Test
    public void aPickedAndCroppedPictureBecomesTheAppsIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // installChat only puts Chat on the device. The next lines clone it into space 0 and list
        // it, the same steps addClone takes.
        CoreTestApps.installChat(app);
        PlatSdk.getInstance().installPackage(app, null, CoreTestApps.CHAT, 0);
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(app);
        vm.addLocalPkg2(CoreTestApps.CHAT, 0);
        // another clone of the same space, which keeps the app's own icon
        CoreTestApps.install(app, MAPS, "Maps");
        CoreTestApps.addClone(app, MAPS, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        GridView grid = activity.findViewById(R.id.gv);
        // The clock moves a second on before the long press, as openMenu in LongPressMenuTest
        // does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(0).performLongClick();
        PopupWindow popup = null;
        // The popup can come after background work. This polls the main looper for up to 5 s, and
        // the assert below fails if no popup came.
        long end = System.currentTimeMillis() + 5000;
        while (popup == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(app).getLatestPopupWindow();
            Thread.sleep(20);
        }
        assertNotNull(popup);
        // The row is found by its shown text, so the title must match R.string.pop_custom_icon.
        menuRow((RecyclerView) popup.getContentView(), app.getString(R.string.pop_custom_icon)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CustomIconLayout icon = dialog.findViewById(R.id.custom_relaLayout);
        icon.getChildAt(0).performClick();

        ImageShowActivity picker = ImagePickerTest.openPicker(activity);
        ImagePickerTest.answerSystemPicker(picker, ImagePickerTest.insertImage(activity, Color.GREEN));
        // the crop screen writes the square it cut to the output it was given, and answers with it
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen does not run here. The test writes a 30x30 green PNG to the given output
        // itself, in its place.
        Bitmap square = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop request is answered with the same output Uri it carried.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());

        String iconPath = icon.getIconPath();
        // The icon file is named package_uid under a ".icon" folder, here com.example.chat_0.
        assertTrue(iconPath, iconPath.endsWith(".icon/" + CoreTestApps.CHAT + "_0"));
        Bitmap saved = BitmapFactory.decodeFile(iconPath);
        // The saved icon is 72 pixels wide although the crop was 30, so it is scaled on save. (36,
        // 36) is its centre, which stays green only if the picked picture came through.
        assertEquals(72, saved.getWidth());
        assertEquals(Color.GREEN, saved.getPixel(36, 36));

        dialog.findViewById(R.id.pop_sure_but).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The icon path reaches the space-0 list as a ppath attribute only after the confirm
        // button.
        String list = vm.readFileContent(vm.getAppListFilePath(0, false));
        assertTrue(list, list.contains("ppath=\"" + iconPath + "\""));
        assertTrue(new File(iconPath).exists());
        // the grid keeps both clones; the menu's refresh reads them from the list, where each has
        // an icon path to draw (the other one the default one)
        assertEquals(2, grid.getAdapter().getCount());
        for (com.mibelor.dualaid.shortcut.AppInfo clone : InitialData.getInstance(app).getDownloadedAppsForUid(-1, 0)) {
            assertNotNull(clone.getAppPackageName(), clone.getAppIconPath());
        }
    }

    private static View menuRow(RecyclerView menu, String title) {
        for (int pos = 0; pos < menu.getAdapter().getItemCount(); pos++) {
            menu.scrollToPosition(pos);
            menu.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 400, 2000);
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.item_pop_text);
                if (text.getText().toString().equals(title)) {
                    return menu.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no menu row " + title);
    }
}
