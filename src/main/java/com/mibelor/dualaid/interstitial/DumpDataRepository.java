/*
 * Writes a plain-text snapshot of parts of the app's private data directory to a timestamped file
 * in a DualaidDump folder on external storage, and returns that file's path. The single instance
 * holds a context. dumpAppData first writes an indented tree of the gameplugins directory, built
 * by the recursive appendFileTree. It then writes a listing of the game_res config directory from
 * readFileListing, which inlines the text of entries whose names contain app_list through
 * readFileText. I/O failures are logged and swallowed, so the caller still gets a path back.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DumpDataRepository {
    private static DumpDataRepository instance;
    private Context context;

    /**
     * The application context is preferred so the singleton does not keep the caller's Activity
     * alive. The argument is used as-is only when it has no application context. Only the first
     * call's context counts; later arguments are ignored.
     */
    public static synchronized DumpDataRepository getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
            instance = new DumpDataRepository(context);
        }
        return instance;
    }

    private DumpDataRepository(Context context) {
        this.context = context;
    }

    /**
     * 展示目录文件树结构
     */
    public void appendFileTree(StringBuilder spaceBuilder, File fileItem, int level) {
        if (!fileItem.exists()) {
            return;
        }

        // Level 0 prints the bare name, and levels 1 and 2 print one space per level, a branch
        // mark and the level. Deeper entries are not printed, but their directories are still
        // walked. Example: gameplugins/a/b/c gives "gameplugins", " ├a - 1", "  ├b - 2" and
        // nothing for c.
        if (level == 0) {
            spaceBuilder.append(fileItem.getName() + "\n");
        } else if (level <= 2) {
            StringBuilder tmpBuilder = new StringBuilder();
            for (int i = 0; i < level; i++) {
                tmpBuilder.append(" ");
            }
            spaceBuilder.append(tmpBuilder.toString() + "├" + fileItem.getName() + " - " + level + "\n");
        }

        if (fileItem.isDirectory()) {
            File[] fileList = fileItem.listFiles();
            // listFiles returns null when a directory cannot be listed, which ends the walk at
            // that point.
            if (fileList != null) {
                for (File tmp : fileList) {
                    appendFileTree(spaceBuilder, tmp, level + 1);
                }
            }
        }
    }

    public String dumpAppData() {
        String dataString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String saveDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualaidDump";
        File saveDirFile = new File(saveDirPath);
        if (!saveDirFile.exists()) {
            saveDirFile.mkdirs();
        }

        // The name has one-second resolution, so two dumps in the same second share one file and
        // the later one overwrites it, since FileOutputStream truncates.
        String filePath = saveDirPath + "/dump_" + dataString;
        File dumpFile = new File(filePath);
        if (!dumpFile.exists()) {
            try {
                dumpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
            }
        }

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dumpFile)));

            //get plugin app list
            String pluginAppDirPath = context.getApplicationInfo().dataDir + "/.dygameres.apps/game_res/3rd/config/";
            String superspaceDirPath = context.getApplicationInfo().dataDir + File.separator + "gameplugins" + File.separator;
            File superspaceDir = new File(superspaceDirPath);
            if (superspaceDir.exists()) {
                StringBuilder spaceBuilder = new StringBuilder();
                appendFileTree(spaceBuilder, superspaceDir, 0);
                bufferedWriter.write(spaceBuilder.append("\n").toString());
            }

            File pluginAppDir = new File(pluginAppDirPath);
            if (pluginAppDir.exists()) {
                bufferedWriter.write(readFileListing(pluginAppDir));
            }

            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
        }
        // Returned even when creating or writing the file failed, so the path may name an empty or
        // missing file.
        return filePath;
    }

    private String readFileListing(File fileDir) {
        StringBuilder result = new StringBuilder();
        File[] fileArr = fileDir.listFiles();
        if (fileArr != null) {
            for (File eachFile : fileArr) {
                if (eachFile != null) {
                    result.append(eachFile.getName() + "\n");
                    // Only files whose names contain app_list have their contents copied, and
                    // every entry is followed by a blank line.
                    if (eachFile.getName().contains("app_list")) {
                        result.append(readFileText(eachFile) + "\n");
                    }
                    result.append("\n");
                }
            }
        }
        return result.toString();
    }

    private String readFileText(File file) {
        String result = "";
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String mimeTypeLine = null;

            // Lines are joined with no separator, so the text comes back as one line. On any
            // exception, the part read so far is returned.
            while ((mimeTypeLine = bufferedReader.readLine()) != null) {
                result += mimeTypeLine;
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/getXmlString:" + e.toString());
        }
        return result;
    }
}
