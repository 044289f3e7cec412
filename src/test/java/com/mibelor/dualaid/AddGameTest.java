package com.mibelor.dualaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.addgame.AddGameAdapter;

import com.android.app.game.SearchGameListUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.mibelor.dualaid.account.AddGameActivity;
import com.mibelor.dualaid.account.AddGameFragment;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platforms.FindActivity;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stub.server.AduiEndpoints;
import stub.server.LocalServer;

/**
 * Job 4: "+" on the main screen opens the add list, which lists the phone's apps; the one picked
 * (in the list or through the search) is cloned and shows on the main list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddGameTest {

    /**
     * Some tests start the static server, so it is stopped once after all of them.
     */
    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Runs the main looper until cond holds, while the screens' background work goes on. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        await(cond, () -> "");
    }

    /** As await, for up to 20 s of the machine's time; what says where the wait stopped goes into the failure. */
    private static void await(BooleanSupplier cond, Supplier<String> state) throws InterruptedException {
        // The deadline uses wall time because the background threads run on real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the final sleep let the background post, before the closing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.get(), cond.getAsBoolean());
    }

    /** Where an add from the add screen stands: its version check, a parked tap, the io pool. */
    private static String addState(AddGameActivity add) {
        // This assumes the add screen's first fragment is the AddGameFragment.
        AddGameFragment fragment = (AddGameFragment) add.getSupportFragmentManager().getFragments().get(0);
        ThreadPoolExecutor io = ThreadPoolHelper.getIoPool();
        return "version check " + fragment.lastPackageListStatus.get() + ", parked tap " + (fragment.pending != null)
                + ", io active " + io.getActiveCount() + " queued " + io.getQueue().size();
    }

    /** The phone holds Chat. */
    private static Application phoneWithChat() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestApps.installChat(app);
        return app;
    }

    /** Waits until the add screen lists the phone's apps (it reads them in the background). */
    private static RecyclerView awaitList(AddGameActivity add) throws InterruptedException {
        RecyclerView list = add.findViewById(R.id.add_game_lv);
        // Visibility alone is not enough: the list must also hold at least one of the phone's
        // apps.
        await(() -> list.getVisibility() == View.VISIBLE
                && !((AddGameAdapter) list.getAdapter()).getLocalItems().isEmpty());
        return list;
    }

    private static Intent openAddScreen(MainActivity main) {
        main.findViewById(R.id.iv_add).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AddGameActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void assertChatOnMainList(Application app, MainActivity main) {
        GridView grid = main.findViewById(R.id.gv);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.item_app_name)).getText().toString());
        assertTrue(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
    }

    @Test
    public void pickingAnInstalledAppAddsItToTheMainList() throws Exception {
        Application app = phoneWithChat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent addIntent = openAddScreen(main);

        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, addIntent).setup().get();
        RecyclerView.ViewHolder row = lastRow(add);
        // The phone's own system apps and this app itself are not offered.
        RecyclerView list = add.findViewById(R.id.add_game_lv);
        List<AppInfo2> offered = ((AddGameAdapter) list.getAdapter()).getLocalItems();
        // Only Chat is offered: system apps and this app itself are left out.
        assertEquals(1, offered.size());
        assertEquals("Chat", ((TextView) row.itemView.findViewById(R.id.add_game_tv)).getText().toString());

        pickAndHandBack(main, addIntent, add, row);

        assertChatOnMainList(app, main);
    }

    /** The add list's last row (the phone's apps come last), laid out. */
    private static RecyclerView.ViewHolder lastRow(AddGameActivity add) throws InterruptedException {
        RecyclerView list = awaitList(add);
        // A RecyclerView only creates view holders after measure and layout; without them the
        // lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The last position is used because the phone's apps come after any other sections.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Taps row; the add screen ends with its result, which the main screen takes. */
    private static void pickAndHandBack(MainActivity main, Intent addIntent, AddGameActivity add,
                                        RecyclerView.ViewHolder row) throws InterruptedException {
        row.itemView.performClick();
        // The tap finishes the add screen only after background work; addState says where it
        // stalled.
        await(add::isFinishing, () -> addState(add));
        ShadowActivity addShadow = shadowOf(add);
        assertEquals(Activity.RESULT_OK, addShadow.getResultCode());
        // The add screen's result is passed to the main screen by hand, as Robolectric does not do
        // this.
        shadowOf(main).receiveResult(addIntent, addShadow.getResultCode(), addShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatIsAddedLikeTheOthers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The WeChat package takes its own path when added, so it is tested on its own.
        CoreTestApps.install(app, "com.tencent.mm", "WeChat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent addIntent = openAddScreen(main);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, addIntent).setup().get();
        RecyclerView.ViewHolder row = lastRow(add);
        assertEquals("WeChat", ((TextView) row.itemView.findViewById(R.id.add_game_tv)).getText().toString());

        pickAndHandBack(main, addIntent, add, row);

        assertTrue(PlatSdk.getInstance().isInstalled(app, "com.tencent.mm", 0));
        GridView grid = main.findViewById(R.id.gv);
        // One entry means WeChat was added exactly once.
        assertEquals(1, grid.getAdapter().getCount());
        // its own step: when it was added is kept
        assertTrue(app.getSharedPreferences("app_info", Context.MODE_PRIVATE).getLong("add_mm_time", 0L) > 0L);
    }

    @Test
    public void theSearchFindsAnAppByNameAndAddsIt() throws Exception {
        Application app = phoneWithChat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent addIntent = openAddScreen(main);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, addIntent).setup().get();
        awaitList(add);
        add.findViewById(R.id.iv_search).performClick();
        Intent findIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), findIntent.getComponent().getClassName());

        FindActivity find = Robolectric.buildActivity(FindActivity.class, findIntent).setup().get();
        ((EditText) find.findViewById(R.id.et_input)).setText("cha");
        GridView results = find.findViewById(R.id.gv_result);
        // Search results come from the background, so this waits for exactly one match for "cha".
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        View hit = results.getAdapter().getView(0, null, results);
        assertEquals("Chat", ((TextView) hit.findViewById(R.id.tv_app_name)).getText().toString());

        hit.performClick();
        await(find::isFinishing);
        ShadowActivity findShadow = shadowOf(find);
        assertEquals(Activity.RESULT_OK, findShadow.getResultCode());
        // The search hands the pick back to the add screen, which hands it on to the main screen.
        shadowOf(add).receiveResult(findIntent, findShadow.getResultCode(), findShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Getting the search's result makes the add screen finish at once.
        assertTrue(add.isFinishing());
        ShadowActivity addShadow = shadowOf(add);
        shadowOf(main).receiveResult(addIntent, addShadow.getResultCode(), addShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertChatOnMainList(app, main);
    }

    @Test
    public void recentlyAddedAppsAreKeptNewestFirstUpToFour() {
        Application app = RuntimeEnvironment.getApplication();
        // Five recent entries are stored: "a,b,c,d,e".
        SpM.putString(app, "app_info", "recent_added_packages", "a,b,c,d,e");

        // Saving "c" moves it to the front, drops its old place and trims to four: "c,a,b,d".
        AddGameFragment.saveRecentApp(app, "c");

        assertEquals("c,a,b,d", SpM.getString(app, "app_info", "recent_added_packages", ""));
    }

    @Test
    public void aSearchWithoutMatchSaysSoAndReportsTheKeyword() throws Exception {
        Application app = phoneWithChat();
        // The server receives the search's fail report.
        LocalServer.start();
        // What the app's start (MainProcess) does, without the header interceptor.
        RetrofitUtil.INSTANCE.init(null);
        // The search reads the scanned app list, so the scan runs first.
        SearchGameListUtil.checkAndReloadApps(app);
        FindActivity find = Robolectric.buildActivity(FindActivity.class, FindActivity.createIntent(app)).setup().get();

        ((EditText) find.findViewById(R.id.et_input)).setText("zzz");

        await(() -> find.findViewById(R.id.fl_null).getVisibility() == View.VISIBLE);
        assertEquals(0, ((GridView) find.findViewById(R.id.gv_result)).getAdapter().getCount());
        // The report is sent in the background; it must carry both the keyword and "fail".
        await(() -> AduiEndpoints.SEARCH_REPORTS.stream()
                .anyMatch(r -> r.contains("\"zzz\"") && r.contains("\"fail\"")));
    }

    @Test
    public void anAppOnTheCrashListIsNotAddedAndTheSearchSaysWhy() throws Exception {
        Application app = phoneWithChat();
        // crash_list is split on ";" and holds Chat as its second entry.
        app.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit()
                .putString("crash_list", "com.example.other;" + CoreTestApps.CHAT)
                .putString("account_list", "com.example.other").commit();
        SearchGameListUtil.checkAndReloadApps(app);
        FindActivity find = Robolectric.buildActivity(FindActivity.class, FindActivity.createIntent(app)).setup().get();
        ((EditText) find.findViewById(R.id.et_input)).setText("chat");
        GridView results = find.findViewById(R.id.gv_result);
        // Chat is still found; it is only refused when picked.
        await(() -> results.getAdapter().getCount() == 1);

        results.getAdapter().getView(0, null, results).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String reason = app.getString(R.string.result_into_crash);
        // The reason shows both in the toast and on the screen, the screen stays open, and nothing
        // is cloned.
        assertEquals(reason, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(reason, ((TextView) find.findViewById(R.id.tv_detail)).getText().toString());
        assertFalse(find.isFinishing());
        assertFalse(PlatSdk.getInstance().isInstalled(app, CoreTestApps.CHAT, 0));
    }
}
