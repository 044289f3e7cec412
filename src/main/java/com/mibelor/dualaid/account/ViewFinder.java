package com.mibelor.dualaid.account;

import android.content.Context;
import android.view.View;

/** Finds a view in a screen's root view and tags it with the index the screen's click handler reads. */
public class ViewFinder {

    private static final ViewFinder INSTANCE = new ViewFinder();

    /**
     * All three factories return one shared instance and ignore the context.
     */
    public static ViewFinder getInstance(Context context) {
        return INSTANCE;
    }

    public static ViewFinder from(Context context) {
        return INSTANCE;
    }

    public static ViewFinder create(Context context) {
        return INSTANCE;
    }

    /**
     * Returns null for a null root or an id that is not found; only a found view is tagged. The
     * tag is stored as a boxed Integer.
     */
    public View findView(View root, int id, int tag) {
        if (root == null) {
            return null;
        }
        View v = root.findViewById(id);
        if (v != null) {
            v.setTag(tag);
        }
        return v;
    }

    /**
     * Same as findView(root, id, tag), as are find, findTaggedView and bindView.
     */
    public View findViewAndSetTag(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public View find(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public View findTaggedView(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    public View bindView(View root, int id, int tag) {
        return findView(root, id, tag);
    }

    /**
     * Lookup only: unlike the three-argument form, it sets no tag.
     */
    public View findView(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }
}
