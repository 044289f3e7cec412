package com.android.app.cloud.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloudPhone.base.R;
import com.android.app.cloudPhone.base.databinding.ActivitySubFolderBinding;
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

import java.util.function.BooleanSupplier;

import stub.server.CloudEndpoints;
import stub.server.LocalServer;

/** The cloud space's folders list what the server holds; a folder opens; delete takes files off the server. */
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
