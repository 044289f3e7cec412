package com.mibelor.dualaid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.LocalServer;

/**
 * The app's host here: Robolectric creates the Application from the manifest and this class opens
 * the launcher (or the activity named by -Dactivity=..., with -Dextras=key=value,key=value as string
 * extras), lets the looper run, follows the activities the app starts by itself, then prints the
 * texts on screen and saves a picture of it under target/screens/. Not run by the tests; the README
 * gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // The app's requests go to the local server, so it must run before the app opens.
        LocalServer.start();
        // a device has room on its data partition (Robolectric's reports none)
        ShadowStatFs.registerStats("/data", 1_000_000, 500_000, 500_000);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("activity");
        Intent intent;
        // Without -Dactivity, the package's launcher intent is used.
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name);
        }
        String extras = System.getProperty("extras");
        if (extras != null && !extras.isEmpty()) {
            // Pairs are split on commas, so a value cannot hold one. Only the first '=' splits a
            // pair: "a=b=c" gives key "a" and value "b=c". A pair without '=' throws.
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = open(intent);
        // Follows the screens that the app opens by itself.
        for (int hop = 0; hop < 5 && !hasDialog(); hop++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // A chain ends when no activity was started or the intent names no component.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            // A screen that fails to open ends the chain; the last one that opened is printed.
            try {
                activity = open(next);
            } catch (Throwable e) {
                System.out.println("could not open it: " + e);
                break;
            }
        }
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may have been closed, so it counts only while it is still showing.
        if (hasDialog()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        save(activity, root, hasDialog() ? dialog.getWindow().getDecorView() : null);
        LocalServer.stop();
    }

    /**
     * Builds the activity named by the intent. It then runs 3 s of looper time so posted and
     * delayed work up to 3 s runs before the screen is read.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        Activity activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static boolean hasDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Depth-first in child order. A hidden view and everything under it is skipped, and empty
     * texts are left out. All levels share the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(Activity activity, View root, View dialog) throws Exception {
        // A view not laid out is 0 wide, and createBitmap throws on 0, so each side is at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            // Dims the screen with black at alpha 0x99 (153 of 255, about 60 %) before drawing the
            // dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: a 1080-wide screen and an 800-wide dialog give an x of 140.
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // One file per activity class, so another run on the same screen overwrites it.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
