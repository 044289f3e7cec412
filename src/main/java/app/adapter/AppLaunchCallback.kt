package app.adapter

import com.mibelor.dualaid.account.AppInfo
import com.mibelor.dualaid.shortcut.AppLaunchGuard

/**
 * The launch check's answer for one cell: a clone that is gone from its space leaves the list
 * (as the grid drops it).
 */
class AppLaunchCallback(
    private val adapter: AppRecyclerAdapter,
    private val appInfo: AppInfo
) : AppLaunchGuard.Callback {

    override fun onResult(isReHandle: Boolean) {
        if (isReHandle) {
            // Removes the item from the adapter's own list, then rebuilds the cells so the grid
            // shows the change.
            adapter.getAppInfoList().remove(appInfo)
            adapter.rebuildItems()
        }
    }
}
