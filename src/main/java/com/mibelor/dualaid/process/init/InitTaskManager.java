/*
 * Builds lists of startup tasks and dispatches each one by its type. Type 0 runs inline on the
 * calling thread, 1 goes to the IO executor, 2 to the background executor, and 3 to the
 * single-thread executor. startPreTasks and start each set a flag before building their batch, so
 * a repeat call returns early. awaitOnCreated then blocks on latches that some queued tasks
 * release, so it only waits for real work after start has created those tasks.
 */
package com.mibelor.dualaid.process.init;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.mibelor.dualaid.process.VL;
import com.mibelor.dualaid.process.init.task.CheckDeleteNativeFilesTask;
import com.mibelor.dualaid.process.init.task.CrackDetectTask;
import com.mibelor.dualaid.process.init.task.DexOptTask;
import com.mibelor.dualaid.process.init.task.InflateTask;
import com.mibelor.dualaid.process.init.task.LoadAdJarTask;
import com.mibelor.dualaid.process.init.task.LoadSourceDirTask;
import com.mibelor.dualaid.process.init.task.LoadVMTask;
import com.mibelor.dualaid.process.init.task.UriRewriteTask;
import com.mibelor.dualaid.ui.MJBManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class InitTaskManager {

    /**
     * Eagerly created, so getInstance never returns null.
     */
    private static InitTaskManager instance = new InitTaskManager();
    /**
     * Set before the tasks are built, so a second call returns early even while the first batch is
     * still running.
     */
    private boolean preStarted = false;
    private boolean mainStarted = false;

    public static InitTaskManager getInstance() {
        return instance;
    }

    public void start(Context context, boolean isLoadSourceDir) {
        if (mainStarted) {
            return;
        }
        mainStarted = true;
        List<InitTask> tasks = buildMainTasks(context, isLoadSourceDir);
        runTasks(tasks);
    }

    public void startPreTasks(Context context) {
        if (preStarted) {
            return;
        }
        preStarted = true;
        List<InitTask> tasks = buildPreTasks(context);
        runTasks(tasks);
    }

    /**
     * Blocks the caller on two things. The first is the CrackDetectTask latch, which is skipped in
     * multi-app mode and has no timeout. The second is the ad-jar latch, which is capped at 8
     * seconds.
     */
    public void awaitOnCreated() {
        Log.d("InitTaskManager", "awaitOnCreated: start");
        if (!DualaidApkInfoUser.isMultiApp()) {
            CrackDetectTask.awaitLatch();
        }
        LoadAdJarTask.awaitAdJars();
        Log.d("InitTaskManager", "awaitOnCreated: end");
    }

    /**
     * List order is dispatch order only, because type 1 and 2 tasks run concurrently with later
     * inline ones. For example, outside multi-app mode, with the VM already loaded and a non-VIP
     * user, the list is DexOpt(1), CheckDeleteNativeFiles(0), optionally LoadAdJar(0),
     * CrackDetect(1), UriRewrite(0).
     */
    private List<InitTask> buildMainTasks(Context context, boolean isLoadSourceDir) {
        List<InitTask> tasks = new ArrayList<>();
        tasks.add(new DexOptTask(context, 1));
        tasks.add(new CheckDeleteNativeFilesTask(context, 0));
        // LoadAdJarTask's constructor already collects the jars and creates the static latch, so
        // the instance is built only when a load is needed.
        if (LoadAdJarTask.needsAdJarLoad(context)) {
            tasks.add(new LoadAdJarTask(context, 0));
        }
        boolean isMultiApp = DualaidApkInfoUser.isMultiApp();
        // Neither the VM load nor the CrackDetect latch is created in multi-app mode, which
        // matches the latch wait that awaitOnCreated skips there.
        if (!isMultiApp) {
            boolean vmLoaded = VL.isVmLoaded();
            if (!vmLoaded) {
                tasks.add(new LoadVMTask(context, 2));
            }
            tasks.add(new CrackDetectTask(context, 1));
        }

        tasks.add(new UriRewriteTask(context, 0));
        if (MJBManager.isVip()) {
            tasks.add(new InflateTask(context, 1));
        }
        return tasks;
    }

    private List<InitTask> buildPreTasks(Context context) {
        List<InitTask> tasks = new ArrayList<>();
        tasks.add(new LoadSourceDirTask(context, 1));
        return tasks;
    }

    /**
     * A type outside 0 to 3 matches no case, so that task is not run at all.
     */
    private void runTasks(List<InitTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (InitTask task : tasks) {
            if (task == null) {
                continue;
            }
            int type = task.getType();
            switch (type) {
                case 0:
                    // runs inline, expected on the main thread
                    assert Looper.getMainLooper() == Looper.myLooper();
                    task.run();
                    break;
                case 2:
                    ThreadUtil.runOnBackgroundThread(task);
                    break;
                case 1:
                    ThreadUtil.runOnIoThread(task);
                    break;
                case 3:
                    ThreadUtil.runOnSingleThread(task);
                    break;
            }
        }
    }
}
