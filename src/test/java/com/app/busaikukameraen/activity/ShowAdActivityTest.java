/*
 * Checks the result screen: it shows a half-size thumbnail of the photo, hosts two WebView ads and
 * opens the share screen with the same path. Several instances are stacked to check that back and
 * to-top finish the later screens through AppTool's activity list. Further tests open it with a
 * missing photo, and count the ad timer threads it starts and ends.
 */
package com.app.busaikukameraen.activity;

import static com.app.busaikukameraen.activity.ShareImageActivityTest.open;
import static com.app.busaikukameraen.activity.ShareImageActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.AppTool;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ShowAdActivityTest extends AppTestBase {

    @Test
    public void resultScreenShowsThumbnailAndAdsAndOpensShare() throws Exception {
        String path = photo();
        ShowAdActivity show = open(ShowAdActivity.class, path);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.image)).getDrawable()).getBitmap();
        // A 600x300 photo yields a 300x150 thumbnail, half in each dimension.
        assertEquals(300, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        for (int id : new int[] {R.id.icon_ad, R.id.conor_ad}) {
            assertTrue(((ViewGroup) show.findViewById(id)).getChildAt(0) instanceof WebView);
        }
        show.findViewById(R.id.share).performClick();
        Intent next = nextStarted(show);
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("path"));
    }

    @Test
    public void backAndToTopCloseTheLaterActivities() throws Exception {
        String path = photo();
        open(ShowAdActivity.class, path);
        ShowAdActivity second = open(ShowAdActivity.class, path);
        ShowAdActivity third = open(ShowAdActivity.class, path);
        // Back on the third screen is consumed and finishes both the second and the third.
        assertTrue(third.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(second.isFinishing() && third.isFinishing());
        ShowAdActivity fourth = open(ShowAdActivity.class, path);
        // To-top also finishes the screen it is pressed on.
        fourth.findViewById(R.id.to_top).performClick();
        assertTrue(fourth.isFinishing());
    }

    @Test
    public void aMissingPhotoLeavesTheScreenClosable() {
        // Create through destroy must complete without throwing even though the photo file does
        // not exist.
        Robolectric.buildActivity(ShowAdActivity.class, new Intent().putExtra("path", "/missing.jpg")).setup().destroy();
    }

    @Test
    public void aClosedScreenLeavesTheActivityListAndEndsItsAdTimers() throws Exception {
        // Without a network the ads keep their timer threads running, so they can be counted.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Threads alive before the start are excluded from the timer count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ShowAdActivity> show = Robolectric.buildActivity(ShowAdActivity.class, new Intent().putExtra("path", photo())).setup();
        // One screen starts two timer threads, which matches its two ad containers.
        assertEquals(2, timers(before));
        show.get().finish();
        show.destroy();
        // After destroy the screen must no longer be in AppTool's static acList.
        assertFalse(ReflectionHelpers.<List<?>>getStaticField(AppTool.class, "acList").contains(show.get()));
        waitUntil(() -> timers(before) == 0);
    }
}
