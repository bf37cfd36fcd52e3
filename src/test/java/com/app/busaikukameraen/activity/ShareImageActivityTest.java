/*
 * Checks the photo share screen: each app button sends the trimmed user text, a fixed message and
 * link, plus the photo as a file stream to its own app package, and missing apps produce toasts
 * instead. Helpers shared with other tests write a 600x300 JPEG to external storage, open an
 * activity with its path in the "path" extra, and return the last started intent, unwrapped if it
 * is a chooser.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareImageActivityTest extends AppTestBase {

    /**
     * Writes a blank 600x300 JPEG so screens that load the photo have a real file with known
     * dimensions.
     */
    static String photo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    static <T extends Activity> T open(Class<T> type, String path) {
        return Robolectric.buildActivity(type, new Intent().putExtra("path", path)).setup().get();
    }

    /** The started intent, the inner one for a chooser. */
    static Intent shared(Activity activity) {
        Intent next = nextStarted(activity);
        return Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    @Test
    public void sharesCarryTheUsersTextTheMessageAndThePhoto() throws Exception {
        String path = photo();
        // The mail button is expected to target no package, so its entry is null.
        String[] apps = {"jp.naver.line.android", "com.twitter.android", "com.facebook.katana", null};
        install(apps[0], apps[1], apps[2]);
        ShareImageActivity share = open(ShareImageActivity.class, path);
        ((EditText) share.findViewById(R.id.tougao_content)).setText("  Look at me ");
        // The user text loses its surrounding spaces and is followed by the tuisong message and a
        // link, each on a new line.
        String text = "Look at me\n" + share.getString(R.string.tuisong_content) + "\n http://goo.gl/W4eD3m";
        int[] buttons = {R.id.line, R.id.twitter, R.id.facebook, R.id.mail};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent intent = shared(share);
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(apps[i], intent.getPackage());
            assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("file://" + path, String.valueOf(intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
    }

    @Test
    public void theImageShareHelperCarriesTheImage() throws Exception {
        String path = photo();
        ShareImageActivity share = open(ShareImageActivity.class, path);
        // The helper is called directly to check that the stream URI's path is the photo path.
        ShareUtil.postShareImageIntent(share, "Subject", "Look at me", "Share", path, ShareUtil.TYPE_JPEG);
        assertEquals(path, ((Uri) shared(share).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void missingAppsGiveAToastAndNoShare() throws Exception {
        ShareImageActivity share = open(ShareImageActivity.class, photo());
        // No app is installed, so each click must toast instead of starting an activity.
        for (int id : new int[] {R.id.line, R.id.twitter, R.id.facebook}) {
            share.findViewById(id).performClick();
        }
        // Toasts may be posted later, so the test waits for all three.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
