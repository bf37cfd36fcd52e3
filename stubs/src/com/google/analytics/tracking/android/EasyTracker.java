// Stand-in for Google Analytics v2's EasyTracker: analytics services are not rebuilt, so activity
// start and stop are not reported anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(final Activity activity) {
    }

    public void activityStop(final Activity activity) {
    }
}
