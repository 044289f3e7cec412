/*
 * Acts on the choice made in the dialog shown by AccountLoginHandler. It opens the login page or
 * refreshes as logged in, then closes the account unblock dialog.
 */
package com.android.app.ui

import android.content.Context
import android.util.Log
import com.android.app.cloud.AccountUnblockDialog
import com.android.app.dialog.UnblockDialog
import com.android.app.manager.AITD
import com.mibelor.dualaid.ui.MainActivity

/** 账号解封选项点击监听器 */
internal class AccountUnblockItemListener(
  private val context: Context,
  private val dialog: AccountUnblockDialog
) : UnblockDialog.OnUnblockListener {

  override fun onConfirm(itemBean: AITD.ChoiceItem) {
    Log.d("AppNewRecyclerAdapter", "onItemClicked: " + itemBean.tag + ", " + itemBean.text)

    // Tag 1 is the continue-unblock choice; any other tag, such as 2 for a new account, refreshes
    // instead.
    if (itemBean.tag == 1) {
      (context as MainActivity).mainFragment!!.showLoginPage()
    } else {
      (context as MainActivity).mainFragment!!.refreshAfterLogin(true)
    }

    dialog.dismiss()
  }

  /**
   * Close and back only log, so the account unblock dialog stays open.
   */
  override fun onClose() {
    Log.d("AppNewRecyclerAdapter", "onCloseClicked: ")
  }

  override fun onBackPressed() {
    Log.d("AppNewRecyclerAdapter", "onKeyBack: ")
  }

}
