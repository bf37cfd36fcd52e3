package com.app.busaikukameraen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.app.busaikukameraen.widget.MyAlert;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

/** The device the app runs on: the servers in stubs/, mounted storage and a back camera. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpDevice() {
        StubServer.start();
        // Runs before every test, so stub server state from an earlier test does not carry over.
        StubServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 faces back and is mounted at 90. CameraHelper therefore gives 90 for a
        // display at rotation 0.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Runs the main looper, 50 ms of clock at a time, until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is real time, while the looper clock moves 50 ms per pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets background threads, such as HTTP requests, make
                // progress between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many timer threads started after the snapshot of threads are still running. */
    public static long timers(Set<Thread> before) {
        // java.util.Timer names its threads "Timer-N". Threads in the snapshot are excluded, so
        // only timers started since then count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    /** Installs apps on the device. */
    public static void install(String... apps) {
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand the intent out.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a MyAlert to be showing and returns it. */
    public static Dialog alert() {
        // Both checks are needed, since an older, dismissed MyAlert would otherwise pass.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyAlert && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view in a dialog (MyAlert: title, content, ok, cancel). */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A request of another device to the invitation server. */
    public static JSONObject post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/promotion-code/?webandnoneedencrypt=1").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed request fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Another device registers: {uuid, code}. */
    public static String[] device() throws Exception {
        // Two steps: an auth token first, then a login with it. The login reply carries the new
        // device's uuid and its own code.
        String auth = post("{\"act\":\"auth\"}").getJSONObject("retData").getString("auth");
        JSONObject login = post("{\"act\":\"user/login\",\"params\":{\"auth\":\"" + auth + "\"}}");
        return new String[] {login.getString("uuid"), login.getJSONObject("retData").getString("RecmdId")};
    }

    /** The device with that uuid enters a friend's code. */
    public static void enter(String uuid, String code) throws Exception {
        // The reply is not checked.
        post("{\"act\":\"user/recmd\",\"deviceInfo\":{\"uuid\":\"" + uuid + "\"},\"params\":{\"recmdId\":\"" + code + "\"}}");
    }
}
