package zc

import android.content.Context
import android.content.pm.PackageManager

/** Reads a value of the app's manifest meta-data. */
object MetaDataReader {

    /** The value under key as text, or defaultValue when it is absent. */
    @JvmStatic
    fun getString(context: Context, key: String, defaultValue: String?): String? {
        return try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A missing meta-data bundle or key gives the default. Values of other types, such as
            // numbers, come back via toString.
            val value = info.metaData?.get(key) ?: return defaultValue
            value.toString()
        } catch (e: Exception) {
            // Any lookup failure also gives the default, so this method never throws.
            defaultValue
        }
    }
}
