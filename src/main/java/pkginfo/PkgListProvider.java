package pkginfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONArray;

import java.util.List;

/** The packages of the apps that the user installed, for the ad events that carry them. */
public class PkgListProvider {

    public static JSONArray getPkgArray(Context context) {
        if (context == null) {
            // A null context gives null, not an empty array.
            return null;
        }
        JSONArray array = new JSONArray();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Drops system apps; updated system apps keep FLAG_SYSTEM and are dropped too.
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                array.put(info.packageName);
            }
        }
        return array;
    }
}
