/*
 * When an ad event of type 2 is shown, this removes one app from the adapter's list, then saves
 * the shorter list and rebuilds the items on the UI thread.
 */
package com.android.app.ui

import android.text.TextUtils
import com.mibelor.dualaid.shortcut.AppInfo
import com.mibelor.dualaid.shortcut.ImportAppUtil
import com.mibelor.dualaid.interstitial.AdEventAdapter
import com.galtenor.kxqp.util.ThreadUtil

/** 应用删除事件监听器 */
class AppRemoveListener(
  private val adapter: AppNewRecyclerAdapter,
  private val appInfo: AppInfo
) : AdEventAdapter() {

  override fun onAdShow(type: Int) {
    if (type == 2) {
      // Removing through the iterator avoids a ConcurrentModificationException while traversing
      // the list.
      val iterator = adapter.getList().iterator()
      while (iterator.hasNext()) {
        val info = iterator.next()
        // An entry goes only if both uid and package name match, so the same package under another
        // uid stays.
        if (info.uid == appInfo.uid && TextUtils.equals(info.appPackageName, appInfo.appPackageName)) {
          iterator.remove()
        }
      }
      ThreadUtil.runOnUi { refreshAfterRemove(adapter) }
    }
  }

  private fun refreshAfterRemove(adapter: AppNewRecyclerAdapter) {
    ImportAppUtil.saveLocalAppToSp(adapter.context, adapter.getList())
    adapter.rebuildItems()
  }
}
