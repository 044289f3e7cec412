package entry

import com.mibelor.dualaid.account.AppInfo

import griditem.AdapterItem

/** A cloned app's cell of the main list (type 0). */
class AppListItem(val appInfo: AppInfo) : AdapterItem(0)
