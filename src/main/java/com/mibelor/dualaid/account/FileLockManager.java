package com.mibelor.dualaid.account;

import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one file lock per lock file, keyed by the absolute path of "<filePath>.lock", so lock2 and
 * unlock must be given the same filePath to match.
 */
public class FileLockManager {

    public static volatile FileLockManager instance = null;
    public Map<String, FileLock> locks = new HashMap<>();

    private FileLockManager() {

    }

    public static FileLockManager getInstance() {
        if (instance == null) {
            synchronized (FileLockManager.class) {
                if (instance == null) {
                    instance = new FileLockManager();
                }
            }
        }

        return instance;
    }

    /**
     * Blocks the calling thread until the channel lock is acquired. If creating or locking the
     * file fails, the error is only logged and no lock is recorded, so a later unlock returns
     * without doing anything. While another thread of this process holds the lock, the channel
     * throws instead of waiting, so the attempt is repeated until that thread unlocks.
     */
    public void lock2(String filePath) {
        File lockFile = new File(filePath + ".lock");
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d("FileLockManager", "FileLockManager/lock:" + e.toString());
            }
        }

        RandomAccessFile raf = null;
        try {

            raf = new RandomAccessFile(lockFile, "rw");
            FileLock fl = null;
            while (fl == null) {
                try {
                    fl = raf.getChannel().lock();
                } catch (OverlappingFileLockException e) {
                    // Held by another thread of this process until its unlock.
                    Thread.sleep(100);
                }
            }
            Log.w("FileLockManager",
                    String.format(
                            "FileLockManager/lock:thread(%s) lock file(%s)",
                            Thread.currentThread().getName(),
                            filePath
                    )
            );

            // Locking the same path again replaces the earlier entry in the map.
            locks.put(lockFile.getAbsolutePath(), fl);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("FileLockManager", "FileLockManager/lock:" + e.toString());
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    public void unlock(String filePath) {
        File lockFile = new File(filePath + ".lock");
        if (!lockFile.exists()) {
            return;
        }

        FileLock fileLock = locks.get(lockFile.getAbsolutePath());
        if (fileLock == null) {
            return;
        }

        try {
            // The lock is released before the file is deleted, and the map entry stays in place
            // afterwards.
            fileLock.release();
            fileLock.channel().close();
            boolean deleted = lockFile.delete();
            LogUtil.info(
                    "FileLockManager",
                    String.format(
                            "FileLockManager/release:thread(%s) release file(%s) deleted(%s)",
                            Thread.currentThread().getName(),
                            filePath,
                            deleted
                    )
            );
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("FileLockManager", "FileLockManager/release:" + e.toString());
        }

    }

}
