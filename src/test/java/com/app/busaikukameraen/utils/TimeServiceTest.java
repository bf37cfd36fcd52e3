package com.app.busaikukameraen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.activity.Welcome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import server.StubServer;

public class TimeServiceTest extends AppTestBase {
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final SharedPreferences push = app.getSharedPreferences("push", 0);

    @Test
    public void fetchedScheduleIsKeptAndItsMinuteNotifiesWithWelcome() {
        Notification n = remind("daily", 0, true);
        assertNotNull(n);
        assertEquals("Smile!", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Welcome.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Smile!", push.getString("content", null));
        assertEquals("daily", push.getString("daily", null));
    }

    @Test
    public void repeatRulesCountDaysFromTheCachedDate() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Object[][] cases = {{"daily", 5, true}, {"weekly", 0, true}, {"weekly", 14, true}, {"weekly", 3, false},
            {"monthly", 30, true}, {"monthly", 7, false}, {"once", 0, true}, {"once", 1, false}};
        for (Object[] c : cases) {
            assertEquals(c[0] + " " + c[1] + " days ago", c[2], remind((String) c[0], (Integer) c[1], false) != null);
        }
    }

    @Test
    public void restartsKeepOneReceiverAndOneTimerAndDestroyEndsThem() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        waitUntil(() -> timers(before) == 1);
        service.destroy();
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        waitUntil(() -> timers(before) == 0);
    }

    @Test
    public void dueDaysAreCalendarDays() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TimeZone zone = TimeZone.getDefault();
        try {
            // clocks went forward yesterday, so the week since the push date is an hour short
            Calendar y = Calendar.getInstance();
            y.add(Calendar.DATE, -1);
            use(new SimpleTimeZone(0, "DST", y.get(Calendar.MONTH), y.get(Calendar.DATE), 0, 3600000,
                    (y.get(Calendar.MONTH) + 6) % 12, 1, 0, 3600000));
            assertNotNull(remind("weekly", 7, false));
            // the service runs into the next day: UTC+12 shows the same minute as UTC-12, a day later
            use(TimeZone.getTimeZone("Etc/GMT+12"));
            assertNotNull(remind("weekly", 7, false));
            use(TimeZone.getTimeZone("Etc/GMT-12"));
            notifications.cancelAll();
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(notifications).getNotification(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void use(TimeZone zone) {
        TimeZone.setDefault(zone);
        day.setTimeZone(zone);
        minute.setTimeZone(zone);
    }

    /** A fresh service with a schedule at the current minute, daysAgo days back (online: from the server,
     *  offline: cached), then a time tick; redone if the minute turns meanwhile. */
    private Notification remind(String repeat, int daysAgo, boolean online) {
        while (true) {
            for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
                app.unregisterReceiver(w.getBroadcastReceiver());
            }
            notifications.cancelAll();
            Calendar now = Calendar.getInstance();
            String time = minute.format(now.getTime());
            now.add(Calendar.DATE, -daysAgo);
            String fire = day.format(now.getTime()) + " " + time;
            if (online) {
                StubServer.schedule(fire, "Smile!", repeat);
            } else {
                push.edit().putString("time", fire).putString("daily", repeat).putString("content", "Smile!").commit();
            }
            Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
            if (online) {
                waitUntil(() -> fire.equals(push.getString("time", null)));
            }
            // online, the fetched schedule takes effect just after it is stored: tick until it notifies
            waitUntil(() -> {
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                shadowOf(Looper.getMainLooper()).idle();
                return !online || shadowOf(notifications).getNotification(1) != null || !time.equals(now());
            });
            if (time.equals(now())) {
                return shadowOf(notifications).getNotification(1);
            }
        }
    }

    private String now() {
        return minute.format(Calendar.getInstance().getTime());
    }
}
