package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic jars (plugins fetched after install): the server's list, the fetch of those newer
 * than the kept ones into files/dynamic/, and the check for a newer app version. Call off the main
 * thread.
 */
public class DynamicJarUtil {

    private static final String TAG = "DynamicJarUtil";
    private static final String PREFS = "dynamic_jar";

    /** The jars that the server lists for this entrance (1 start, 2 background ...); empty on failure. */
    public static List<DynamicJarInfo> requestJarList(Context context, int connectTimeout, int readTimeout, int entrance) {
        List<DynamicJarInfo> list = new ArrayList<>();
        // Adds pkg, vc and entrance to the list URL; appendQueryParameter encodes each value.
        String url = Uri.parse(CommonData.DYNAMIC_JAR_LIST_URL).buildUpon()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("vc", String.valueOf(UpdateConfig.getInstance(context).getVersionCode()))
                .appendQueryParameter("entrance", String.valueOf(entrance))
                .build().toString();
        try {
            // Any network, HTTP or JSON failure goes to the catch below and returns the jars
            // gathered so far.
            JSONObject answer = new JSONObject(new String(get(url, connectTimeout, readTimeout), StandardCharsets.UTF_8));
            JSONArray data = answer.optJSONArray("data");
            // A missing code reads as -1, so only an explicit 0 together with a data array counts
            // as success.
            if (answer.optInt("code", -1) != 0 || data == null) {
                return list;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject jar = data.optJSONObject(i);
                // Entries without a name or url are skipped; a missing version reads as 0 and a
                // missing md5 as "".
                if (jar != null && !TextUtils.isEmpty(jar.optString("name")) && !TextUtils.isEmpty(jar.optString("url"))) {
                    list.add(new DynamicJarInfo(jar.optString("name"), jar.optInt("version"),
                            jar.optString("url"), jar.optString("md5")));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "requestJarList: " + e);
        }
        return list;
    }

    /** Fetches each listed jar that is newer than the one kept, and keeps its version. */
    public static void handleJarList(Context context, List<DynamicJarInfo> list) {
        if (list == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        File folder = new File(context.getFilesDir(), "dynamic");
        for (DynamicJarInfo info : list) {
            // Example: kept version 3, listed 4 is fetched; listed 3 or lower is skipped. A name
            // never fetched counts as 0, so a listed version 0 is never fetched.
            if (info.version <= prefs.getInt(info.name + "_version", 0)) {
                continue;
            }
            // Created only when a jar is about to be fetched.
            folder.mkdirs();
            File target = new File(folder, info.name + ".jar");
            try (OutputStream out = new FileOutputStream(target)) {
                // 3-second timeouts for the connect and for each read.
                out.write(get(info.url, 3000, 3000));
                // Stored only after the whole jar is written, so a failed fetch keeps the old
                // number.
                prefs.edit().putInt(info.name + "_version", info.version).apply();
                Log.d(TAG, "handleJarList: fetched " + info);
            } catch (IOException e) {
                // No file is left, and because the version was not stored, the next run tries this
                // jar again.
                target.delete();
                Log.e(TAG, "handleJarList: " + info + ": " + e);
            }
        }
    }

    /**
     * Asks the update server for the newest version and keeps what it says (see
     * {@link CKService#checkForUpdate()}), marking whether it is newer than this app.
     */
    public static void checkNewVersion(Context context) {
        UpdateConfig config = UpdateConfig.getInstance(context);
        try {
            UpdateInfo info = ResponseParser.getInstance().parse(
                    new String(get(config.getUrl(UpdateConfig.CHECK_URL), 5000, 5000), StandardCharsets.UTF_8));
            SharedPreferences hello = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
            int apkVersion = config.getVersionCode();
            if (info == null) {
                // An answer the parser rejects clears the flag for this app version.
                hello.edit().remove("hasNewVersion" + apkVersion).apply();
                return;
            }
            PreferenceStore store = PreferenceStore.getInstance(context);
            store.putString("MD5", info.getMd5());
            store.putString("mVerName", info.getVersionName());
            store.putString("mVerCose", info.getVersionCode());
            // parseInt throws on a non-numeric version code; the catch then leaves the flag as it
            // was, though the three strings above are already stored.
            boolean newer = config.isUpdateAvailable(apkVersion, Integer.parseInt(info.getVersionCode()));
            // The key carries this app's version code, for example "hasNewVersion120", so a flag
            // stored before an upgrade is not read as current.
            hello.edit().putBoolean("hasNewVersion" + apkVersion, newer).apply();
        } catch (Exception e) {
            Log.e(TAG, "checkNewVersion: " + e);
        }
    }

    /**
     * Reads the whole body into memory; throws IOException on a status other than 200 or on any
     * network failure.
     */
    private static byte[] get(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Only 200 counts; any other status, 2xx included, fails.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toByteArray();
            }
        } finally {
            // Runs on every path, after the stream is closed.
            connection.disconnect();
        }
    }
}
