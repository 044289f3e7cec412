package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel that shows the names of a list of items and tells which one is picked.
 */
public class WheelView extends NumberPicker {

    /** One choice: its kind ("province", "city", "job"), its id and its name. */
    public static class Item {
        public String type;
        public String id;
        public String name;

        public Item() {
        }

        public Item(String type, String id, String name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        public Item(Item other) {
            this(other.type, other.id, other.name);
        }

        /** Both name the same choice: the same kind and name (or both are null). */
        public static boolean isSame(Item a, Item b) {
            // Two nulls are the same, but a null and an item are not. The id is not compared.
            if (a == null || b == null) {
                return a == b;
            }
            return android.text.TextUtils.equals(a.type, b.type) && android.text.TextUtils.equals(a.name, b.name);
        }
    }

    private final List<Item> items = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        // Blocks focus on the inner text field so the value can only be scrolled, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Shows the items, the first one picked. */
    public void setItems(List<Item> list) {
        items.clear();
        items.addAll(list);
        // NumberPicker needs at least one value, so an empty list shows one blank entry.
        String[] names = new String[Math.max(1, items.size())];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).name;
        }
        if (items.isEmpty()) {
            names[0] = "";
        }
        // Cleared before the range changes so the old names never have to cover the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setValue(0);
        // Wrapping is off, so the first and last names stay at the ends.
        setWrapSelectorWheel(false);
    }

    /** The picked item, null when there is none. */
    public Item getSelectedItem() {
        int index = getValue();
        // Returns null for the blank entry shown for an empty list.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
