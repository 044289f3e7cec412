/*
 * Bridges a click in the custom-icon popup to CustomPopupWindow. The popup's button, icon layout,
 * text field, context, name, app info and two callbacks are captured once in the constructor. Each
 * click passes all of them, plus the clicked view, to the owner's onCustomIconConfirmed, where the
 * confirm logic runs.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.mibelor.dualaid.interstitial.CustomIconLayout;

public final class CustomPopupWindowOnClickListener implements View.OnClickListener {
    /**
     * Receives every click; a null owner makes onClick throw NullPointerException.
     */
    public final CustomPopupWindow owner;
    public final Button button;
    public final CustomIconLayout iconLayout;
    public final EditText editText;
    public final Context context;
    public final String name;
    public final AppInfo appInfo;
    public final AppListCallback listCallback;
    public final AdEventAdapter operateListener;

    /**
     * Keeps each argument by reference with no checks, so the owner later gets the same widget and
     * callback objects, including any changes made to them after construction.
     */
    public CustomPopupWindowOnClickListener(
            CustomPopupWindow owner,
            Button button,
            CustomIconLayout iconLayout,
            EditText editText,
            Context context,
            String name,
            AppInfo appInfo,
            AppListCallback listCallback,
            AdEventAdapter operateListener) {
        this.owner = owner;
        this.button = button;
        this.iconLayout = iconLayout;
        this.editText = editText;
        this.context = context;
        this.name = name;
        this.appInfo = appInfo;
        this.listCallback = listCallback;
        this.operateListener = operateListener;
    }

    /**
     * The click is forwarded, together with the clicked view, to the owner's
     * onCustomIconConfirmed. The argument order must match that method's parameters.
     */
    @Override
    public final void onClick(View view) {
        owner.onCustomIconConfirmed(
                button,
                iconLayout,
                editText,
                context,
                name,
                appInfo,
                listCallback,
                operateListener,
                view);
    }
}
