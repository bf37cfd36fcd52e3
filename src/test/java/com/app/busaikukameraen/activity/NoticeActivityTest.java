/*
 * Opens the notice screen and waits until its WebView has been loaded with the notice HTML fetched
 * from the stub server, then compares that HTML exactly.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class NoticeActivityTest extends AppTestBase {

    @Test
    public void noticeHtmlFromTheServerIsShown() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) notice.findViewById(R.id.notice));
        // The HTML arrives asynchronously, so the test waits for the first loadDataWithBaseURL
        // call.
        waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals("<h3>Notice</h3><p>Thank you for using the camera. New frames are coming soon!</p>",
            web.getLastLoadDataWithBaseURL().data);
    }
}
