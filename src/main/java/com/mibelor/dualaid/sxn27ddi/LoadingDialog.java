package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;

/**
 * The shared "please wait" dialog with its text given by string resource name; it shows the app's
 * {@link com.mibelor.dualaid.account.LoadingDialog}.
 */
public class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private final com.mibelor.dualaid.account.LoadingDialog dialog = new com.mibelor.dualaid.account.LoadingDialog();
    private Context context;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before show, which does nothing until then. The singleton keeps this context until
     * the next init.
     */
    public void init(Context context) {
        this.context = context;
        dialog.attach(context);
    }

    /** Shows the dialog with the string of that name; a name the app lacks shows no text. */
    public void show(String messageName) {
        if (context == null) {
            return;
        }
        int id = context.getResources().getIdentifier(messageName, "string", context.getPackageName());
        // An unknown name leaves the dialog's current message in place; it does not clear it.
        if (id != 0) {
            dialog.setMessage(context.getString(id));
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
