// Stand-in for the Flurry analytics SDK's FlurryAgent: analytics services are not rebuilt, so
// every call does nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setReportLocation(final boolean reportLocation) {
    }

    public static void onStartSession(final Context context, final String apiKey) {
    }

    public static void onEndSession(final Context context) {
    }
}
