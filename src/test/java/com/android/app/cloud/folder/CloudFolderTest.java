package com.android.app.cloud.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.CloudFile;
import com.android.app.cloud.folder.adapter.FolderItemAdapter;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.ui.CloudFragment;
import com.android.app.cloudPhone.base.R;
import com.android.app.cloudPhone.base.databinding.ActivitySubFolderBinding;
import com.android.photo_picker.album.PhotoPickerTest;
import com.android.photo_picker.album.PickerActivity;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.AppmodsEndpoints;
import stub.server.CloudEndpoints;
import stub.server.LocalServer;

/**
 * The cloud space's folders (reached from the cloud tab's tile of a paid space) list what the
 * server holds; a folder opens; delete takes files off the server; an upload lands in the space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudFolderTest {

    private static final int DIR_ID = 556;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        BaseGlobalConfig.a(RuntimeEnvironment.getApplication()); // as the app's start does
        RetrofitUtil.INSTANCE.init(null); // as MainProcess does
        // the account's spaces as the cloud tab saves them (uid 1 is space 2)
        CloudUserInfoManager.getInstance().saveUserInfo("{\"c_rid\":1001,\"serverTime\":0,\"list\":"
                + "[{\"spaceId\":2,\"dirId\":" + DIR_ID + ",\"vipFlag\":1,\"endTime\":0}]}");
        CloudEndpoints.addCloudFile(DIR_ID, "/Photos/a.jpg", 2048);
        CloudEndpoints.addCloudFile(DIR_ID, "/Photos/b.mp4", 4096);
        CloudEndpoints.addCloudFile(DIR_ID, "/notes.txt", 10);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String name(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.item_name_tv)).getText().toString();
    }

    @Test
    public void theTopFolderListsTheServersEntriesAndOpensAFolder() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FileFolderActivity.class).putExtra("uid", 1);
        FileFolderActivity top = Robolectric.buildActivity(FileFolderActivity.class, open).setup().get();
        RecyclerView topList = top.findViewById(R.id.main_recycler);
        await(() -> topList.getAdapter() != null && topList.getAdapter().getItemCount() == 2);
        int photos = "Photos".equals(name(topList, 0)) ? 0 : 1;
        assertEquals("Photos", name(topList, photos));

        // a tap on the folder opens it
        RecyclerView.ViewHolder holder = topList.getAdapter().createViewHolder(topList, 0);
        topList.getAdapter().bindViewHolder(holder, photos);
        holder.itemView.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(SubFolderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/Photos", next.getStringExtra("dir"));
    }

    /** A region address stored for the account (ip and port) is where the folder list is asked for. */
    @Test
    public void theStoredRegionAddressListsTheTopFolder() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE).edit()
                .putInt("KEY_REGION_ID", 1).putString("KEY_REGION_IP", "127.0.0.1")
                .putString("KEY_REGION_PORT", String.valueOf(LocalServer.port())).commit();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FileFolderActivity.class).putExtra("uid", 1);
        FileFolderActivity top = Robolectric.buildActivity(FileFolderActivity.class, open).setup().get();
        RecyclerView topList = top.findViewById(R.id.main_recycler);
        await(() -> topList.getAdapter() != null && topList.getAdapter().getItemCount() == 2);
    }

    /** A row that was showing a file's picture and is reused for a folder keeps the folder icon. */
    @Test
    public void aRowReusedForAFolderKeepsTheFolderIcon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CloudFile file = new CloudFile();
        file.name = "thumb.png";
        file.type = "file";
        file.url = picture.getPath();
        CloudFile folder = new CloudFile();
        folder.name = "Photos";
        folder.type = "dir";
        FolderItemAdapter adapter = new FolderItemAdapter(activity, new ArrayList<>(Arrays.asList(file, folder)));
        FolderItemAdapter.ItemHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);

        adapter.bindViewHolder(row, 0); // the file's picture starts loading
        adapter.bindViewHolder(row, 1); // and the row shows the folder before it arrives
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(R.drawable.ic_folder, shadowOf(row.itemIv.getDrawable()).getCreatedFromResId());
    }

    /** The cloud tab's tile of a paid space opens its folder; a picture uploaded there lands in that space. */
    @Test
    public void thePaidSpacesTileOpensItsFolderAndAnUploadLandsInIt() throws Exception {
        // space 3 (uid 2) with a folder of its own
        AppmodsEndpoints.addCloudSpace(3, 557, 30);
        CloudEndpoints.addCloudFolder(557, "/Photos");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudFragment tab = new CloudFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        await(() -> folderTile(tab) >= 0);
        RecyclerView tiles = tab.getView().findViewById(com.android.app.cloudPhone.client.R.id.recycler_view);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 4000);
        tiles.findViewHolderForAdapterPosition(folderTile(tab)).itemView
                .findViewById(com.android.app.cloudPhone.client.R.id.item_app_layout).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FileFolderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("uid", -1));

        FileFolderActivity top = Robolectric.buildActivity(FileFolderActivity.class, open).setup().get();
        RecyclerView topList = top.findViewById(R.id.main_recycler);
        await(() -> topList.getAdapter() != null && topList.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder photos = topList.getAdapter().createViewHolder(topList, 0);
        topList.getAdapter().bindViewHolder(photos, 0);
        photos.itemView.performClick();
        SubFolderActivity sub = Robolectric.buildActivity(SubFolderActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();

        // a picture of the phone is picked for upload
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        PhotoPickerTest.FakeMediaStore.imagePath = picture.getPath();
        Robolectric.setupContentProvider(PhotoPickerTest.FakeMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((ActivitySubFolderBinding) ((ViewGroup) sub.findViewById(android.R.id.content)).getChildAt(0).getTag())
                .uploadRl.performClick();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class,
                shadowOf(sub).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(com.mibelor.dualaid.R.id.picker_grid);
        await(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1600);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(com.mibelor.dualaid.R.id.picker_confirm).performClick();

        await(() -> CloudEndpoints.hasCloudEntry(557, "/Photos/c.jpg"));
        assertFalse(CloudEndpoints.hasCloudEntry(100, "/Photos/c.jpg"));
    }

    private static int folderTile(CloudFragment tab) {
        List<AppInfoBean> tiles = tab.getAppInfoList();
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).getUid() == 2 && "com.phopne.folder".equals(tiles.get(i).getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void deleteTakesTheSelectedFileOffTheServerAndTheList() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SubFolderActivity.class)
                .putExtra("dir", "/Photos").putExtra("uid", 1);
        SubFolderActivity sub = Robolectric.buildActivity(SubFolderActivity.class, open).setup().get();
        RecyclerView list = sub.findViewById(R.id.main_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("/Photos", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        // the binding is the tag of the layout's root
        ActivitySubFolderBinding binding = (ActivitySubFolderBinding)
                ((ViewGroup) sub.findViewById(android.R.id.content)).getChildAt(0).getTag();

        // the first tap on delete enters the delete selection: its text turns to the checked colour
        binding.deleteRl.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ContextCompat.getColor(sub, R.color.tab_color_checked), binding.tvDelete.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(sub, R.color.tab_color_unchecked), binding.tvDownload.getCurrentTextColor());

        int a = name(list, 0).equals("a.jpg") ? 0 : 1;
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, a);
        holder.itemView.performClick(); // selects a.jpg
        binding.deleteRl.performClick(); // the second tap deletes the selection
        await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(CloudEndpoints.hasCloudEntry(DIR_ID, "/Photos/a.jpg"));
        assertTrue(CloudEndpoints.hasCloudEntry(DIR_ID, "/Photos/b.mp4"));
        assertEquals("b.mp4", name(list, 0));
    }
}
