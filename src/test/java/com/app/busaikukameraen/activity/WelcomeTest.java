/*
 * Checks the start screen's version check against the stub server: with no newer release,
 * including an equal "1.0", it opens the camera screen and finishes. A newer release offers an
 * update that opens the store's market URI, or shows not_installed when no store app is present; a
 * server outage shows a failure alert whose ok button retries.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

public class WelcomeTest extends AppTestBase {

    @Test
    public void withoutUpgradeTheCameraScreenOpens() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void sameVersionIsNoUpgrade() {
        // The release "1.0" matches the app version, so it is not an upgrade.
        StubServer.release("1.0");
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersTheStoreOrSaysItIsMissing() {
        StubServer.release("2.0");
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Dialog offer = alert();
        assertEquals("New version available", text(offer, R.id.title));
        assertEquals(welcome.getString(R.string.update), text(offer, R.id.ok));
        assertEquals(welcome.getString(R.string.cancel), text(offer, R.id.cancel));

        // Without the store app, update shows not_installed and the offer stays usable.
        offer.findViewById(R.id.ok).performClick();
        assertEquals(welcome.getString(R.string.not_installed), text(alert(), R.id.content));

        install("com.android.vending");
        // With the store installed the same button starts a chooser wrapping a store view intent.
        offer.findViewById(R.id.ok).performClick();
        Intent view = nextStarted(welcome).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.app.busaikukameraen", view.getDataString());
        assertEquals("com.android.vending", view.getPackage());
    }

    @Test
    public void serverDownOffersRetry() {
        StubServer.down(true);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Dialog error = alert();
        assertEquals(welcome.getString(R.string.get_update_info_fail), text(error, R.id.content));
        assertEquals(welcome.getString(R.string.cancel), text(error, R.id.cancel));

        StubServer.down(false);
        // The server is back up before ok is pressed, so the retry succeeds and the camera screen
        // opens.
        error.findViewById(R.id.ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }
}
