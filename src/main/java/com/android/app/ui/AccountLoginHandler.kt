/*
 * Handles the login click of the account unblock dialog. If the stored unblock time is recent, it
 * shows a choice dialog whose picks go to AccountUnblockItemListener; otherwise it refreshes the
 * main fragment as logged in and closes the unblock dialog.
 */
package com.android.app.ui

import android.content.Context
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.dialog.UnblockDialog
import com.android.app.manager.AITD
import com.mibelor.dualaid.R
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.ui.MainActivity
import java.util.ArrayList

/** 账号登录处理逻辑 */
internal class AccountLoginHandler(
  private val context: Context,
  private val dialog: AccountUnblockDialog
) : AccountUnblockDialog.OnLoginClickedListener {

  override fun onLoginClicked() {
    // A stored value of 0, also the default when nothing is saved, counts as no earlier unblock.
    val unblockTime = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L)
    // 上次解封在 1740000 毫秒内时提供继续解封选项
    val isRecentUnblock = unblockTime > 0L &&
      Math.abs((System.currentTimeMillis() - unblockTime).toDouble()) < 1.74E6

    if (isRecentUnblock) {
      // Tags 1 and 2 are what AccountUnblockItemListener checks: 1 opens the login page, and any
      // other tag refreshes as logged in.
      val choices = ArrayList<AITD.ChoiceItem>()
      choices.add(AITD.ChoiceItem(context.resources.getString(R.string.continue_unblock), null, 1, true))
      choices.add(AITD.ChoiceItem(context.resources.getString(R.string.new_acount_unblock), null, 2, false))
      val legacyDialog = UnblockDialog(context, choices)
      val builtDialog: UnblockDialog = legacyDialog.setListener(AccountUnblockItemListener(context, dialog))
      builtDialog.show()
    } else {
      (context as MainActivity).mainFragment!!.refreshAfterLogin(true)
      dialog.dismiss()
    }
  }

}
