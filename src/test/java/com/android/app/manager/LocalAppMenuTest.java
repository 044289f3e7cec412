package com.android.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The main screen's "manage" menu: it opens under its anchor and its rows do their work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalAppMenuTest {

    private Activity activity;
    private TextView anchor;
    /**
     * Counts calls of the redraw callback handed to showMenu.
     */
    private int runs;

    /**
     * Builds a fresh activity with a plain anchor in its content so the popup has a view to open
     * under. The popup is read back as the latest one the application shows.
     */
    private PopupWindow open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new TextView(activity);
        root.addView(anchor);
        activity.setContentView(root);
        new LocalAppMenu(activity).showMenu(anchor, () -> runs++);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Binds row position of the menu and taps it. */
    private void tap(PopupWindow popup, int position) {
        RecyclerView list = popup.getContentView().findViewById(R.id.recycle_view_menu);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Uses the row's own view type so each row is built with its matching holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void arrangeRowAsksTheListToRearrangeAndCloses() {
        PopupWindow popup = open();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recycle_view_menu);
        // tile, list, arrange, and the VIP row for a user without VIP
        assertEquals(4, list.getAdapter().getItemCount());

        // Position 2 is the arrange row. Position 0 is tile and 1 is list, as the count comment
        // above lists them.
        tap(popup, 2);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(activity.getPackageName() + ".action.switch.button", last.getAction());
        // The arrange row's broadcast carries behavior 1. The default 0 makes a missing extra fail
        // the check.
        assertEquals(1, last.getIntExtra("behavior", 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void tileRowSavesTheTileStyleAndRedrawsTheList() {
        PopupWindow popup = open();

        tap(popup, 0);

        // The tile choice is saved as lastShowMinify true in the preferences file named here. The
        // callback runs exactly once to redraw.
        assertTrue(activity.getSharedPreferences("alipay", 0).getBoolean("lastShowMinify", false));
        assertEquals(1, runs);
        assertFalse(popup.isShowing());
    }
}
