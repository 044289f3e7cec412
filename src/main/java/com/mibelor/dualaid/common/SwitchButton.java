package com.mibelor.dualaid.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch that tells its listener when the user flips it; setting it from code
 * (setToggleIndrect) tells no one.
 */
public class SwitchButton extends Switch {

    public interface OnSwitchClickListener {
        void onSwitchClick(SwitchButton switchButton, boolean checked);
    }

    private OnSwitchClickListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the state without telling the listener. */
    public void setToggleIndrect(boolean checked) {
        // setChecked does not go through performClick, so the listener hears nothing.
        setChecked(checked);
    }

    public void setOnSwitchButtonClickListener(OnSwitchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The switch toggles inside super.performClick, so isChecked below is already the new
        // state.
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onSwitchClick(this, isChecked());
        }
        return handled;
    }
}
