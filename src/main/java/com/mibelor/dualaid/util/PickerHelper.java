package com.mibelor.dualaid.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.view.WheelView;
import com.mibelor.dualaid.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The wheel pickers of the profile screen: one list, or two linked lists (a province and its
 * cities), in a dialog with a cancel and a confirm button; and the lists they offer.
 */
public class PickerHelper {

    /** Told which button closed the picker; confirm also gets the picked items. */
    public interface Listener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog, WheelView.Item... selectedData);
    }

    /** The lists that the pickers offer ({"address":[...], "job":[...]}), "" when the app has none. */
    public static String loadPickerJson(Context context) {
        // Looked up by name at runtime, so a build without the raw file still works. An id of 0
        // means it is absent.
        int id = context.getResources().getIdentifier("picker_data", "raw", context.getPackageName());
        if (id == 0) {
            return "";
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are in, so a UTF-8 character split across two buffers
            // stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.log("PickerHelper", "loadPickerJson: " + e);
            return "";
        }
    }

    /** A province wheel (the keys, by id) and a wheel of the picked province's cities. */
    public static Dialog showLinkagePicker(Context context, final Map<WheelView.Item, List<WheelView.Item>> data,
                                           final Listener listener) {
        List<WheelView.Item> provinces = new ArrayList<>(data.keySet());
        // Sorted by the id's text, so id 10 comes before id 9.
        Collections.sort(provinces, (a, b) -> String.valueOf(a.id).compareTo(String.valueOf(b.id)));
        final WheelView provinceWheel = new WheelView(context);
        final WheelView cityWheel = new WheelView(context);
        provinceWheel.setItems(provinces);
        // Needs at least one province. The first sorted province's cities show first.
        cityWheel.setItems(data.get(provinces.get(0)));
        // Each province change replaces the whole city list with that province's entry from data.
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) ->
                cityWheel.setItems(data.get(provinceWheel.getSelectedItem())));
        return show(context, listener, provinceWheel, cityWheel);
    }

    /** One wheel of the items. */
    public static Dialog showListPicker(Context context, List<WheelView.Item> data, Listener listener) {
        WheelView wheel = new WheelView(context);
        wheel.setItems(data);
        return show(context, listener, wheel);
    }

    private static Dialog show(Context context, final Listener listener, final WheelView... wheels) {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = button(context, android.R.string.cancel);
        TextView confirm = button(context, android.R.string.ok);
        // These ids let code find the two buttons in the dialog's views.
        cancel.setId(R.id.tv_cancel);
        confirm.setId(R.id.tv_sure);
        // Width 0 with weight 1 splits the row evenly: two buttons get half each, and so do two
        // wheels.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        LinearLayout wheelRow = new LinearLayout(context);
        for (WheelView wheel : wheels) {
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        // listener must not be null. Neither button closes the dialog; that is left to the
        // listener.
        cancel.setOnClickListener(v -> listener.onLeftClick(dialog));
        confirm.setOnClickListener(v -> {
            List<WheelView.Item> picked = new ArrayList<>();
            // Items come in wheel order, province then city. A wheel with no selection is left
            // out, so the array can be shorter than the wheel count.
            for (WheelView wheel : wheels) {
                if (wheel.getSelectedItem() != null) {
                    picked.add(wheel.getSelectedItem());
                }
            }
            listener.onRightClick(dialog, picked.toArray(new WheelView.Item[0]));
        });
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private static TextView button(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Padding is in pixels, not dp.
        view.setPadding(0, 24, 0, 24);
        view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return view;
    }
}
