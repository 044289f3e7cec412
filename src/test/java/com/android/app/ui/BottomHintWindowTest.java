package com.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** While the list is being arranged, a hint bar says how, and its Save ends the arranging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BottomHintWindowTest {

    @Test
    public void saveEndsTheArrangingAndRefreshesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager wm = activity.getSystemService(WindowManager.class);
        // Any value but -1 marks arranging in progress; Save must set it back to -1.
        AnimationFlags.dragUid = 3;

        // The constructor adds the hint bar to the window manager itself; no reference is kept.
        new BottomHintWindow(activity);

        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        List<View> views = windows.getViews();
        // The hint bar is the last view added to the window manager.
        View hint = views.get(views.size() - 1);
        TextView save = hint.findViewById(R.id.go_to_use);
        assertEquals(activity.getString(R.string.sure_save), save.getText().toString());
        save.performClick();

        assertEquals(-1, AnimationFlags.dragUid);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The refresh broadcast's action is the package name plus ".action.refresh.app".
        assertEquals(activity.getPackageName() + ".action.refresh.app", sent.get(sent.size() - 1).getAction());
        // Save also removes the bar from the window manager and shows a toast.
        assertFalse(windows.getViews().contains(hint));
        assertNotNull(ShadowToast.getLatestToast());
    }
}
