package com.brivevia.healthapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevia.backend.BackendStandIn;
import com.brivevia.healthapplication.utils.Contans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): the backend stand-in
 * runs, the manifest's launcher opens, and each screen a user passes is printed (its visible texts)
 * and drawn to target/screens/. The user says Yes to the privacy policy, pages to the start page,
 * presses Start and allows the permissions the next screen asks for.
 * Not a test: surefire runs it only when named, with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and server.url() reports the one that was
        // actually bound.
        BackendStandIn server = BackendStandIn.start("127.0.0.1", 0);
        // This must be set before the first activity is built, because screens may send requests
        // as soon as they are created.
        Contans.SERVER_URL = server.url();
        try {
            // Limiting the launcher query to the app's own package means only the app's own
            // launcher activity can match, and the script follows the manifest if that activity
            // changes.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // setup() takes the activity through create, start, resume and visible, so its window
            // and the privacy dialog already exist.
            Activity first = Robolectric.buildActivity(start, launcher).setup().get();
            // If the first screen showed no dialog, this is null and the click below fails with a
            // NullPointerException.
            Dialog privacy = ShadowDialog.getLatestDialog();
            show("1-" + start.getSimpleName(), first, privacy);

            privacy.findViewById(R.id.yesButton).performClick();
            ViewPager pager = first.findViewById(R.id.start_view);
            // Jumps straight to the last page; idle then runs whatever the page change posted to
            // the main looper before the screen is recorded.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            show("2-start-page", first, null);

            first.findViewById(R.id.btn_start).performClick();
            // Robolectric records started activities instead of launching them, so the next screen
            // is built by hand from the recorded intent, keeping its extras.
            Intent next = shadowOf(first).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity second = Robolectric.buildActivity(nextClass, next).setup().get();
            // Advancing the clock by a second lets delayed work on the new screen run, such as a
            // permission request posted after creation.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            ShadowActivity.PermissionsRequest asked = shadowOf(second).getLastRequestedPermission();
            // Null means the screen asked for nothing, and it is recorded as it is.
            if (asked != null) {
                System.out.println("Permissions asked: " + String.join(", ", asked.requestedPermissions) + " -> allowed");
                // Granting in the shadow application makes later permission checks pass. The
                // callback below then tells the screen, as the platform would, with one
                // PERMISSION_GRANTED entry for each permission asked.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                second.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            show("3-" + nextClass.getSimpleName(), second, null);
        } finally {
            Contans.SERVER_URL = null;
            server.stop();
        }
    }

    /**
     * With a dialog, the activity's texts are gathered first and the dialog's after them, so a
     * line reads back to front. The PNG shows the activity drawn full size with the dialog's
     * window drawn centred on top.
     */
    private static void show(String name, Activity activity, Dialog dialog) throws Exception {
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        if (dialog != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        collect(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        View screen = activity.getWindow().getDecorView();
        // A width or height of 0 would make createBitmap throw, and a window that was never laid
        // out reports 0, so each side is raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Shifts the canvas by half the size difference on each axis so the dialog is drawn in
            // the middle. For example, a 720-wide screen and a 600-wide dialog put the dialog at x
            // = 60.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, the first time; it does
        // nothing if the folder already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   drawn to " + out.getPath());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all of
     * its children. A text view adds its text, or, when the text is empty, its hint in brackets,
     * so an empty field hinted "Phone" adds "[Phone]".
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
