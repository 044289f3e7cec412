package entry

import com.mibelor.dualaid.AppInfo2

import griditem.AdapterItem

/** A cloud app's cell of the main list (type 1): an app the list offers to add. */
class CloudListItem(val cloudInfo: AppInfo2) : AdapterItem(1)
