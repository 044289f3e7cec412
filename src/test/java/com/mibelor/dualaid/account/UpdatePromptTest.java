package com.mibelor.dualaid.account;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 23: the version check hands the new version to the update page, which offers it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdatePromptTest {

    /**
     * Build the intent the version check sends: "hello" set to "update", and the version data as a
     * Bundle under "fromCkService".
     */
    private static Intent fromVersionCheck() {
        Bundle info = new Bundle();
        info.putString("verName", "2.0.1");
        info.putString("content", "Faster start");
        // The download address must reach the view intent unchanged.
        info.putString("url", "http://127.0.0.1:18080/static/app.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
        intent.putExtra("hello", "update");
        intent.putExtra("fromCkService", info);
        return intent;
    }

    /**
     * Collect the text of every TextView under v, depth first, so the dialog can be searched
     * without knowing its ids.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Collect every Button under v in layout order, and return the same list.
     */
    private static List<Button> buttons(View v, List<Button> out) {
        if (v instanceof Button) {
            out.add((Button) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buttons(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void theNewVersionIsOfferedAndUpdateOpensItsDownload() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, fromVersionCheck()).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> shown = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), shown);
        // The version name may sit inside a longer line, so only containment is checked. The
        // content line must match whole.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains("2.0.1")));
        assertTrue(shown.contains("Faster start"));

        List<Button> b = buttons(dialog.getWindow().getDecorView(), new ArrayList<>());
        // The last button in layout order is the update button.
        b.get(b.size() - 1).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/static/app.apk", view.getDataString());
        // The page must close once the download is opened.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutVersionInfoThePageClosesAtOnce() {
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
        // With no "fromCkService" bundle there is nothing to offer, so the page finishes during
        // setup.
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, bare).setup().get();
        assertTrue(activity.isFinishing());
    }
}
