/*
 * Shows three input dialogs that hand text to `ShellExecutor.executeAsync`: a path to zip into
 * /sdcard/zip_debug/out.zip, a path passed to rm, and a raw command line. Each dialog uses the
 * same flow: the left button pastes the first clipboard item, and the right button dismisses the
 * dialog, hides the keyboard, shows the shared `LoadingDialog` and starts the command. When the
 * command finishes, its result string is posted to the main thread, where the loading dialog is
 * closed and the text is shown in a message dialog. All shows and dismisses go through
 * `showDialogSafely` and `dismissDialogSafely`.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.mibelor.dualaid.R
import com.mibelor.dualaid.shortcut.DialogHelper
import com.mibelor.dualaid.account.LoadingDialog

object ShellDialogs {


    fun showCompressDialog(context: Context) {
        // The cast throws `ClassCastException` if the root of `R.layout.ac` is not an `EditText`;
        // the other two dialogs rely on the same layout.
        val editText = ResourceUtil2.inflate(context, R.layout.ac) as EditText
        editText.hint = "输入要压缩的目录"
        showDialogSafely(
            DialogHelper.Builder()
                .setView(editText)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setLeftText("粘贴")
                .setRightText("压缩")
                .setClickListener(object : DialogHelper.DialogClickListener {
                    override fun onClickLeft(dialog: Dialog) {
                        // 粘贴
                        editText.setText(readClipboardText(context))
                        // Puts the cursor after the pasted text so typing continues at its end.
                        editText.setSelection(editText.text.length)
                    }

                    override fun onClickRight(dialog: Dialog) {
                        // 压缩
                        dismissDialogSafely(dialog)
                        // Uses the input field's window token to close the keyboard opened for it.
                        hideSoftInput(editText)
                        val loadingDialog = LoadingDialog.getInstance()
                        loadingDialog.show(context)
                        loadingDialog.setMessage(R.string.dialog_loading)
                        // The typed text is inserted as is, e.g. "/sdcard/logs" gives "zip
                        // /sdcard/logs /sdcard/zip_debug/out.zip".
                        val command = "zip ${editText.text} /sdcard/zip_debug/out.zip"
                        ShellExecutor.executeAsync(command) { result ->
                            ThreadUtil.runOnMainThread {
                                loadingDialog.dismiss()
                                showMessageDialog(context, result)
                            }
                        }
                    }
                })
                .build(context))

        // Runs after the dialog is shown so the field is focused and ready for typing or pasting.
        editText.requestFocus()
    }

    fun showDeleteDialog(context: Context) {
        val editText = ResourceUtil2.inflate(context, R.layout.ac) as EditText
        editText.hint = "输入删除的目录"
        showDialogSafely(
            DialogHelper.Builder()
                .setView(editText)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setLeftText("粘贴")
                .setRightText("删除")
                .setClickListener(object : DialogHelper.DialogClickListener {
                    override fun onClickLeft(dialog: Dialog) {
                        // 粘贴
                        editText.setText(readClipboardText(context))
                        editText.setSelection(editText.text.length)
                    }

                    override fun onClickRight(dialog: Dialog) {
                        // 删除
                        dismissDialogSafely(dialog)
                        hideSoftInput(editText)
                        val loadingDialog = LoadingDialog.getInstance()
                        loadingDialog.show(context)
                        loadingDialog.setMessage(R.string.dialog_loading)
                        // The typed text becomes the rm argument as is, e.g. "/sdcard/tmp/a.txt"
                        // gives "rm /sdcard/tmp/a.txt".
                        val command = "rm ${editText.text}"
                        ShellExecutor.executeAsync(command) { result ->
                            ThreadUtil.runOnMainThread {
                                loadingDialog.dismiss()
                                showMessageDialog(context, result)
                            }
                        }
                    }
                })
                .build(context))

        editText.requestFocus()
    }


    fun showCommandDialog(context: Context) {
        val editText = ResourceUtil2.inflate(context, R.layout.ac) as EditText
        editText.hint = "输入命令"
        showDialogSafely(
            DialogHelper.Builder()
                .setView(editText)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setLeftText("粘贴")
                .setRightText("执行")
                .setClickListener(object : DialogHelper.DialogClickListener {
                    override fun onClickLeft(dialog: Dialog) {
                        // 粘贴
                        editText.setText(readClipboardText(context))
                        editText.setSelection(editText.text.length)
                    }

                    override fun onClickRight(dialog: Dialog) {
                        // 执行
                        dismissDialogSafely(dialog)
                        hideSoftInput(editText)
                        val loadingDialog = LoadingDialog.getInstance()
                        loadingDialog.show(context)
                        loadingDialog.setMessage(R.string.dialog_loading)
                        // The whole field text is the command line, with nothing added before or
                        // after it.
                        ShellExecutor.executeAsync(editText.text.toString()) { result ->
                            ThreadUtil.runOnMainThread {
                                loadingDialog.dismiss()
                                showMessageDialog(context, result)
                            }
                        }
                    }
                })
                .build(context))

        editText.requestFocus()
    }

    private fun showMessageDialog(context: Context, message: String) {
        val builder = DialogHelper.Builder()
        // Only the right button is labelled, so the empty left handler is there to satisfy the
        // listener interface.
        showDialogSafely(
            builder.setMessage(message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setRightText("OK")
                .setClickListener(object : DialogHelper.DialogClickListener {
                    override fun onClickLeft(dialog: Dialog) {
                    }

                    override fun onClickRight(dialog: Dialog) {
                        dismissDialogSafely(dialog)
                    }
                })
                .build(context)
        )
    }

    private fun hideSoftInput(view: View) {
        val inputMethodManager: InputMethodManager = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 adds no extra conditions, so the keyboard is hidden whether it was opened by the
        // user or by the app.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns "" when there is no clip, the clip has no items, or the first item has no text (e.g.
     * an item holding only a URI).
     */
    private fun readClipboardText(context: Context): String {
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboardManager.hasPrimaryClip()) {
            val clipData = clipboardManager.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                // Reads `primaryClip` a second time and relies on it still being non-null after
                // the check on the previous copy.
                val clipItem = clipboardManager.primaryClip!!.getItemAt(0)
                return clipItem.text?.toString() ?: ""
            }
        }
        return ""
    }

    // Failures while showing or dismissing are ignored.
    private fun showDialogSafely(dialog: Dialog?) {
        runCatching {
            // Null and already-visible dialogs are skipped, so calling this twice shows the dialog
            // only once.
            if (dialog != null && !dialog.isShowing) {
                dialog.show()
            }
        }
    }

    private fun dismissDialogSafely(dialog: Dialog?) {
        runCatching {
            // Dismisses only a showing dialog, so a repeated dismiss does nothing.
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}
