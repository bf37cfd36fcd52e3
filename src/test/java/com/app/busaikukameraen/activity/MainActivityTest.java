/*
 * Exercises the camera screen under Robolectric: the GPUImage preview with flash toggling and
 * front/back switching, the distortion picker round trip, the feedback mail, the count-driven
 * rating, invite and share prompts, the back key and the web ad. Helpers reach inside the activity
 * by reflection for the wrapped Camera, the GPUImage filter group and the share popup. Counters in
 * SPUtil preferences are planted before start so each prompt's trigger count can be hit or missed.
 * A custom shadow makes every camera open fail, to check the screen survives without a camera.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.utils.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    /**
     * The application context, used to preset and read SPUtil counters and shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Camera camera(MainActivity main) {
        // The activity's camera wrapper keeps the opened Camera in mCameraInstance; it stays null
        // when opening failed.
        return ReflectionHelpers.getField(main.mCamera, "mCameraInstance");
    }

    private static int icon(MainActivity main) {
        // Reports which drawable resource the flash icon was created from, so icon changes can be
        // compared by id.
        return shadowOf(main.<ImageView>findViewById(R.id.flash_image).getDrawable()).getCreatedFromResId();
    }

    private static GPUImageFilter distortion(Object gpuImage) {
        // mFilter is a filter group, and the distortion sits first in its list.
        List<GPUImageFilter> filters = ReflectionHelpers.getField(ReflectionHelpers.getField(gpuImage, "mFilter"), "mFilters");
        return filters.get(0);
    }

    @Test
    public void cameraPreviewsThroughGpuImageWithFlashAndSwitch() {
        // Registers a front camera as id 1 so the switch button has a second camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Camera back = Camera.open(0);
        // Camera 0 is given flash modes on and off before the activity opens it; it is released so
        // the activity can open it itself.
        shadowOf(back.getParameters()).setSupportedFlashModes("on", "off");
        back.release();

        MainActivity main = start();
        Object gpuImage = ReflectionHelpers.getField(main, "mGPUImage");
        assertTrue(shadowOf(camera(main)).isPreviewing());
        assertTrue(distortion(gpuImage) instanceof GPUImageBulgeDistortionFilter);

        View flash = main.findViewById(R.id.flash_switch);
        // Each click flips the icon and the camera's flash mode: first on, then off.
        flash.performClick();
        assertEquals(R.drawable.flash_on, icon(main));
        assertEquals("on", camera(main).getParameters().getFlashMode());
        flash.performClick();
        assertEquals(R.drawable.flash_off, icon(main));
        assertEquals("off", camera(main).getParameters().getFlashMode());

        View swap = main.findViewById(R.id.swith_camera);
        // Switching opens camera 1 and restarts the preview there; the flash control is hidden for
        // it.
        swap.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(main)).isPreviewing());
        assertEquals(View.GONE, flash.getVisibility());
        // The switch button is disabled while a switch runs, so the test waits until it is enabled
        // before switching back.
        waitUntil(swap::isEnabled);
        swap.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aBusyCameraLeavesTheScreenUp() {
        // The screen must start without a camera, and the flash and switch clicks that follow must
        // not throw.
        MainActivity main = start();
        assertNull(camera(main));
        main.findViewById(R.id.flash_switch).performClick();
        main.findViewById(R.id.swith_camera).performClick();
    }

    @Test
    public void pickedDistortionBecomesTheFilter() {
        // The controller is kept so the main screen can be paused and resumed around the picker
        // like a real round trip.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.show_effect).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TwistActivity.class.getName(), next.getComponent().getClassName());
        controller.pause();

        // The picker is started with the intent the main screen sent and previews both choices:
        // bulge in gpuImage, swirl in gpuImage2.
        TwistActivity twist = Robolectric.buildActivity(TwistActivity.class, next).setup().get();
        assertNotNull(twist.camera);
        assertTrue(distortion(twist.gpuImage) instanceof GPUImageBulgeDistortionFilter);
        assertTrue(distortion(twist.gpuImage2) instanceof GPUImageSwirlFilter);
        // Picking the second image returns result code 3, releases the picker's camera and
        // finishes it.
        twist.findViewById(R.id.image2).performClick();
        assertEquals(3, shadowOf(twist).getResultCode());
        assertTrue(twist.isFinishing());
        assertNull(twist.camera);

        // Delivering result 3 and then resuming makes swirl the main screen's filter.
        shadowOf(main).receiveResult(next, 3, null);
        controller.resume();
        assertTrue(distortion(ReflectionHelpers.getField(main, "mGPUImage")) instanceof GPUImageSwirlFilter);
    }

    @Test
    public void backFromDistortionsKeepsTheFilter() {
        MainActivity main = start();
        main.findViewById(R.id.show_effect).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        TwistActivity twist = Robolectric.buildActivity(TwistActivity.class, next).setup().get();
        // Back in the picker returns -1, which equals Activity.RESULT_OK, and the main screen
        // keeps its bulge filter.
        twist.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-1, shadowOf(twist).getResultCode());
        shadowOf(main).receiveResult(next, -1, null);
        assertTrue(distortion(ReflectionHelpers.getField(main, "mGPUImage")) instanceof GPUImageBulgeDistortionFilter);
    }

    @Test
    public void feedbackMailCarriesDeviceAppAndInviteCode() {
        MainActivity main = start();
        main.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_container).getVisibility());
        // Choosing the email item starts a chooser wrapping the mail intent.
        main.findViewById(R.id.menu_email).performClick();
        Intent chooser = nextStarted(main);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String code = app.getSharedPreferences("invitation_config", 0).getString("recmdId_key", null);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertNotNull(code);
        // Android release, device name, app version "1.0" and the invite code must each appear
        // wrapped in angle brackets.
        for (String part : new String[] {Build.VERSION.RELEASE, Build.DEVICE, "1.0", code}) {
            assertTrue(text, text.contains("<" + part + ">"));
        }
        // Picking a menu item also closes the menu.
        assertEquals(View.GONE, main.findViewById(R.id.menu_container).getVisibility());
    }

    @Test
    public void ratingPromptOnEveryFifthLaunchAndRatingOpensTheStore() {
        // The launch counter starts at 4; the launch raises it to 5, which shows the rating
        // prompt.
        SPUtil.setInt(app, "iscomment", "count", 4);
        MainActivity main = start();
        Dialog prompt = alert();
        assertEquals(main.getString(R.string.iscomment), text(prompt, R.id.content));
        assertEquals(5, SPUtil.getInt(app, "iscomment", "count"));
        // The store is installed only after the prompt is up, so the store check happens on click.
        install("com.android.vending");
        // The cancel button here starts the rating: a chooser for the store page, and the comment
        // flag is stored as true.
        prompt.findViewById(R.id.cancel).performClick();
        Intent store = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.app.busaikukameraen", store.getDataString());
        assertTrue(SPUtil.getBool(app, "iscomment", "comment"));
    }

    @Test
    public void inviteDialogOnEveryThirtiethPicture() {
        // A take count of 30 shows the invite dialog, whose cancel button opens the invite screen.
        SPUtil.setInt(app, "take_count", "take_count", 30);
        MainActivity main = start();
        Dialog invite = alert();
        assertEquals(main.getString(R.string.invite_content), text(invite, R.id.content));
        invite.findViewById(R.id.cancel).performClick();
        assertEquals(InviteActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void sharePopupOnEleventhPictureAndShareUnlocksAFrame() throws Exception {
        // A take count of 11 with an installed share app opens the share popup once the window
        // gains focus.
        SPUtil.setInt(app, "take_count", "take_count", 11);
        install("com.twitter.android");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        controller.windowFocusChanged(true);
        PopupWindow popup = ReflectionHelpers.getField(main, "pWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.twitter).performClick();
        // The share is started for a result so its return can be handled.
        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", share.getPackage());

        // The share's return shows the frame_unlock alert and writes a marker file containing "has
        // shared".
        shadowOf(main).receiveResult(share, 0, null);
        assertEquals(main.getString(R.string.frame_unlock), text(alert(), R.id.content));
        File marker = new File(Environment.getExternalStorageDirectory(), "FunnyFaceCamera/.hashared");
        assertEquals("has shared", new String(Files.readAllBytes(marker.toPath())));

        // With the marker present a take count of 22 opens no popup.
        SPUtil.setInt(app, "take_count", "take_count", 22);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        again.windowFocusChanged(true);
        assertNull(ReflectionHelpers.getField(again.get(), "pWindow"));
    }

    @Test
    public void promptsNotShownOffTheirCount() {
        // Counts of 5 and 29 miss both prompts; the launch counter becomes 6.
        SPUtil.setInt(app, "iscomment", "count", 5);
        SPUtil.setInt(app, "take_count", "take_count", 29);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ReflectionHelpers.getField(controller.get(), "pWindow"));

        // The static AppTool.firstLucher flag is set back to true before the second start.
        AppTool.firstLucher = true;
        // Counter 9 reaches 10 on this launch, but with comment already true no prompt is shown;
        // take count 10 misses the share popup.
        SPUtil.setInt(app, "iscomment", "count", 9);
        SPUtil.setBool(app, "iscomment", "comment", true);
        SPUtil.setInt(app, "take_count", "take_count", 10);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ReflectionHelpers.getField(controller.get(), "pWindow"));
        assertEquals(10, SPUtil.getInt(app, "iscomment", "count"));
    }

    @Test
    public void backClosesTheMenuElseAsksToExitWithTheCornerAd() {
        MainActivity main = start();
        main.findViewById(R.id.menu).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the menu open, back is consumed and only closes the menu, showing no dialog.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, main.findViewById(R.id.menu_container).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // A second back shows the exit dialog, which holds a WebView ad in view_ct; its cancel
        // button closes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog exit = alert();
        assertEquals(main.getString(R.string.exit_app), text(exit, R.id.title));
        assertEquals("OK", text(exit, R.id.ok));
        assertTrue(((ViewGroup) exit.findViewById(R.id.view_ct)).getChildAt(0) instanceof WebView);
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void webAdShowsOnceTheNetworkIsUp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start();
        WebView ad = (WebView) ((ViewGroup) main.findViewById(R.id.main_ad_container)).getChildAt(0);
        // Half a second passes with no network, and the ad must still be hidden.
        long t = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - t > 500);
        assertEquals(View.GONE, ad.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once a network is active again the ad becomes visible and the HTML it loaded is checked.
        waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(ad).getLastLoadData().data.contains("androidak"));
    }
}
