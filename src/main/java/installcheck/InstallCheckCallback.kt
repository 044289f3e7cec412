package installcheck

import com.android.app.ui.AppNewRecyclerAdapter
import com.mibelor.dualaid.shortcut.AppInfo
import com.mibelor.dualaid.shortcut.AppLaunchGuard

/**
 * Hears the launch check of a clone that was tapped on the main list: when the clone is gone from
 * its space, its cell is dropped from the list.
 */
class InstallCheckCallback(
    private val adapter: AppNewRecyclerAdapter,
    private val appInfo: AppInfo
) : AppLaunchGuard.Callback {

    override fun onResult(isReHandle: Boolean) {
        if (isReHandle) {
            // The list alone doesn't change the cells shown; rebuilding the items does.
            adapter.getList().remove(appInfo)
            adapter.rebuildItems()
        }
    }
}
