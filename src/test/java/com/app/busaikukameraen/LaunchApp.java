/*
 * Walks the app's start-up chain under Robolectric and prints what each screen shows. launch
 * resolves the launch intent and builds each activity from its intent's class name. It prints the
 * activity's visible texts, waits for the next started activity and repeats until a MainActivity
 * is built. It then reports which camera opened and whether its preview runs. texts walks the view
 * tree depth first.
 */
package com.app.busaikukameraen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.busaikukameraen.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user would (README: mvn -q test -Dtest=LaunchApp): the launcher activity from
 * the manifest, then each activity it starts until the camera screen is up, printing every screen.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity;
        do {
            // setup drives the activity through create, start, resume and visible, so work begun
            // there can start the next activity while waitUntil runs the main looper.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println(activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
            final Activity current = activity;
            final Intent[] next = new Intent[1];
            // MainActivity ends the chain and is not waited on; waitUntil would fail after 10
            // seconds if it started nothing.
            if (!(activity instanceof MainActivity)) {
                waitUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
                intent = next[0];
            }
        } while (!(activity instanceof MainActivity));
        // Reads the Camera object from mCamera's mCameraInstance field by reflection, so the
        // shadow can report whether it is previewing.
        Camera camera = ReflectionHelpers.getField(((MainActivity) activity).mCamera, "mCameraInstance");
        System.out.println("camera " + ShadowCamera.getLastOpenedCameraId() + " open, previewing: "
                + shadowOf(camera).isPreviewing());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, so only what is on screen is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped so that blank labels do not pad the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
