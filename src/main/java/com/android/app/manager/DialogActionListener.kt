/*
 * Turns the choice dialog's three outcomes into one click report each and one ResultCallback
 * result. Confirm reports and returns the entry the user confirmed. Close and back report and
 * return item, the entry checked when the dialog was built, so unconfirmed taps are dropped. All
 * three reports share activity, uid and a fixed package name, and differ in the da_view suffix.
 */
package com.android.app.manager

import android.util.Log
import com.android.app.dialog.ChoiceDialog
import com.android.app.manager.AITD.ChoiceItem
import com.android.app.manager.AITD.ResultCallback
import com.example.bytedancebi.BiReport

class DialogActionListener(
    private val activity: String,
    private val uid: Int,
    private val callback: ResultCallback,
    private val item: ChoiceItem
) : ChoiceDialog.OnChoiceListener {
    override fun onConfirm(itemBean: ChoiceItem) {
        Log.d("InstallTypeChoseDialog", "onItemClicked:  " + itemBean.tag + ", " + itemBean.text)
        BiReport.create()
            .putKey("da_activity", activity)
            .putKey("da_dialog", activity + "-" + AITD.a())
            .putKey("da_view", activity + "-" + AITD.a() + "-" + itemBean.text + "-确定")
            .putKey("da_uid", uid)
            .putKey("da_pkg", "com.tencent.mm")
            .putKey("da_app_type", itemBean.tag)
            .putKey("da_dialog_item", itemBean.biName)
            .apply("da_click")
        callback.onResult(itemBean.tag)
    }

    override fun onClose() {
        Log.d("InstallTypeChoseDialog", "onCloseClicked: ")
        BiReport.create()
            .putKey("da_activity", activity)
            .putKey("da_dialog", activity + "-" + AITD.a())
            .putKey("da_view", activity + "-" + AITD.a() + "-关闭")
            .putKey("da_uid", uid)
            .putKey("da_pkg", "com.tencent.mm")
            .putKey("da_app_type", item.tag)
            .putKey("da_dialog_item", item.biName)
            .apply("da_click")
        // This uses the constructor's item, not the last tapped row: with the tag 0 row checked at
        // start and the tag 1 row tapped, closing still yields 0.
        callback.onResult(item.tag)
    }

    override fun onBackPressed() {
        Log.d("InstallTypeChoseDialog", "onKeyBack: ")

        BiReport.create()
            .putKey("da_activity", activity)
            .putKey("da_dialog", activity + "-" + AITD.a())
            .putKey("da_view", activity + "-" + AITD.a() + "-Back")
            .putKey("da_uid", uid)
            .putKey("da_pkg", "com.tencent.mm")
            .putKey("da_app_type", item.tag)
            .putKey("da_dialog_item", item.biName)
            .apply("da_click")

        callback.onResult(item.tag)
    }
}
