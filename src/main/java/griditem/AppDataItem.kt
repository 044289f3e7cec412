package griditem

import com.mibelor.dualaid.shortcut.AppInfo

/** A cloned app's cell (type 0). */
class AppDataItem(private val appInfo: AppInfo) : AdapterItem(0) {

    /**
     * The cloned app this cell stands for, fixed when the cell is made.
     */
    fun getAppInfo(): AppInfo = appInfo
}
