/*
 * Decides which account type a new clone starts with and hands it to ResultCallback as an Int tag.
 * The public a(context, uid, pkg, listener) runs showDialog. For one fixed package only,
 * showDialog reads the locally stored config from NetRequestUtil and, when the cnt_1 or cnt_2
 * block has switch 1, turns its CntItemConfig entries into ChoiceItem lists. Each list ends in the
 * one-list a, which shows a ChoiceDialog wired to DialogActionListener; without usable config a
 * built-in list is shown or 0 is reported at once. Every path drops action-1 entries while
 * GlobalConfig has that install type off.
 */
package com.android.app.manager

import android.content.Context
import com.android.app.dialog.ChoiceDialog
import com.mibelor.dualaid.R
import com.mibelor.dualaid.swipe.GlobalConfig
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.model.CntItemConfig
import com.galtenor.kxqp.network.NetRequestUtil

object AITD {
    private val dialogTitle = "选择分身的账号类型"
    /** The page the dialog shows on, for the click reports. */
    private const val PAGE_NAME = "首页面"

    /**
     * 回调dialog关闭的结果
     */
    interface ResultCallback {
        fun onResult(installType: Int)
    }

    @JvmStatic
    private fun showDialog(pkg: String, context: Context,
                           uid: Int, listener: ResultCallback) {
       // Any other package gets 0 with no dialog.
       if (pkg == "com.tencent.mm") {
           var appDefendBean = NetRequestUtil.getLocalAppDefendBean(context)
           LogUtil.log("InstallTypeChoseDialog", "showDialogForChose: appDefendBean = $appDefendBean")
           if (appDefendBean != null) {
               if (uid == 0) {
                   val cnt1 = appDefendBean.cnt_1
                   if (cnt1 != null && cnt1.switch == 1) {
                        if (showItemsIfAny(context, uid, listener, cnt1.items_1)) {
                            return
                        }
                   }
               } else {
                   val cnt2 = appDefendBean.cnt_2
                   if (cnt2 != null && cnt2.switch == 1) {
                       val list1 = cnt2.items_1
                       val list2 = cnt2.items_2

                       // Both lists must be non-empty before filtering; with only items_1 present
                       // the one-list path below runs, and items_2 alone is ignored.
                       if (list1 != null && list1.isNotEmpty() &&
                           list2 != null && list2.isNotEmpty()
                       ) {
                           val listData1 = ArrayList<ChoiceItem>()
                           if (list1 != null) {
                               for ((index, data) in list1.withIndex()) {
                                   val itemBean = ChoiceItem(
                                       data.content,
                                       null,
                                       data.action,
                                       index == 0,
                                   )
                                   itemBean.biName = data.bi_name
                                   // Index 0 is marked checked before this filter, so if that
                                   // entry is dropped no remaining entry of the list starts
                                   // checked.
                                   if (data.action != 1 || GlobalConfig.isInstallTypeOneEnabled(context)) {
                                       listData1.add(itemBean)
                                   }
                               }
                           }

                           val listData2 = ArrayList<ChoiceItem>()
                           for ((index, data) in list2.withIndex()) {
                               val itemBean = ChoiceItem(
                                   data.content,
                                   null,
                                   data.action,
                                   index == 0,
                               )
                               itemBean.biName = data.bi_name

                               if (data.action != 1 || GlobalConfig.isInstallTypeOneEnabled(context)) {
                                   listData2.add(itemBean)
                               }
                           }

                           // The titles reach only the log; if filtering emptied both lists, 0 is
                           // reported.
                           a(context, uid, listData1, listData2,
                               cnt2.title_1, cnt2.title_2, listener)
                           return
                       }

                       if (showItemsIfAny(context, uid, listener, list1)) {
                           return
                       }
                   }
               }
           }

           // Reached when the config is missing, switched off or empty for this space: space 0
           // then gets 0, and other spaces get the built-in list.
           if (uid == 0) {
               listener.onResult(0)
           } else {
               a(context, uid, a(context), listener)
           }
       } else {
           listener.onResult(0)
       }
    }

    /**
     * Shows items as one list and returns true, or returns false with nothing done when items is
     * null or empty, so the caller can fall back; a list emptied by the filter still counts as
     * shown and yields 0.
     */
    @JvmStatic
    private fun showItemsIfAny(
        context: Context,
        uid: Int,
        listener: ResultCallback,
        items: List<CntItemConfig>?
    ): Boolean {
        if (items != null && items.isNotEmpty()) {
            val listData = ArrayList<ChoiceItem>()
            for ((index, data) in items.withIndex()) {
                val itemBean = ChoiceItem(
                    data.content,
                    null,
                    data.action,
                    index == 0,
                )
                itemBean.biName = data.bi_name
                if (data.action != 1 || GlobalConfig.isInstallTypeOneEnabled(context)) {
                    listData.add(itemBean)
                }
            }
            a(context, uid, listData, listener)
            return true
        }
        return false
    }

    /** The default choice: this phone's account, and the cloud account while that type is on. */
    private fun a(context: Context): ArrayList<ChoiceItem> {
        val list = ArrayList<ChoiceItem>()
        list.add(ChoiceItem(context.getString(R.string.install_type_local), null, 0, true))
        // The local entry (tag 0) starts checked; the cloud entry (tag 1) is added only when
        // enabled.
        if (GlobalConfig.isInstallTypeOneEnabled(context)) {
            list.add(ChoiceItem(context.getString(R.string.install_type_cloud), null, 1, false))
        }
        return list
    }

    /**
     * Asks which account type the clone of pkg in space uid starts with and hands it to listener
     * (0 at once where there is nothing to choose).
     */
    @JvmStatic
    fun a(context: Context, uid: Int, pkg: String, listener: ResultCallback) {
        showDialog(pkg, context, uid, listener)
    }

    /** Shows one list; close and back report its checked entry. */
    private fun a(context: Context, uid: Int, list: ArrayList<ChoiceItem>, listener: ResultCallback) {
        if (list.isEmpty()) {
            listener.onResult(0)
            return
        }
        // This entry is what close and back report; with none checked the first is used, and later
        // taps in the dialog do not change it.
        val defaultItem = list.firstOrNull { it.checked } ?: list[0]
        LogUtil.log("InstallTypeChoseDialog", "showDialog: uid = $uid, items = ${list.size}")
        ChoiceDialog(context, list)
            .setListener(DialogActionListener(PAGE_NAME, uid, listener, defaultItem))
            .show()
    }

    /**
     * Shows both lists as one choice, the first list's entries above the second's; only the first
     * checked entry stays checked.
     */
    private fun a(
        context: Context,
        uid: Int,
        list1: ArrayList<ChoiceItem>,
        list2: ArrayList<ChoiceItem>,
        title1: String?,
        title2: String?,
        listener: ResultCallback
    ) {
        LogUtil.log("InstallTypeChoseDialog", "showDialog: $title1 / $title2")
        val all = ArrayList<ChoiceItem>()
        all.addAll(list1)
        all.addAll(list2)
        // Example: lists A, B and C, D with A and C checked merge to A, B, C, D with only A
        // checked; C keeps its check only when nothing in the first list was checked.
        var checkedSeen = false
        for (item in all) {
            if (item.checked) {
                item.checked = !checkedSeen
                checkedSeen = true
            }
        }
        a(context, uid, all, listener)
    }

    internal external fun a(context: Context, pkg: String, listener: ResultCallback, runnable: Runnable)

    private external fun b(context: Context, pkg: String, listener: ResultCallback, runnable: Runnable)

    /** The dialog's name in the click reports. */
    fun a(): String = dialogTitle

    /**
     * text is the row label, text2 an optional second line, tag the value handed to
     * ResultCallback, and checked the highlighted row, changed in place by the merge step and the
     * adapter.
     */
    class ChoiceItem(
        val text: String,
        val text2: String?,
        val tag: Int,
        var checked: Boolean,
    ) {
        /**
         * Sent as da_dialog_item in click reports; the built-in default entries leave it null.
         */
        var biName: String? = null
    }

}
