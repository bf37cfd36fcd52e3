/*
 * Shows a scheduled reminder notification while the service runs. Each start loads the saved push
 * settings from SPUtil. It starts a timer that fetches new settings from the server right away and
 * every 12 hours, then saves them. It also registers a receiver for the system's once-a-minute
 * time tick. On each tick, isNeedPush decides from the repeat mode and the days since the push
 * date whether today is a push day, and sendNotice fires when the current HH:mm matches the saved
 * time. The fields daily, content and dateTime are written by the timer's network callback and
 * read by the receiver.
 */
package com.app.busaikukameraen.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.activity.Welcome;
import com.app.busaikukameraen.constant.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TimeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		// The application context outlives the service's callbacks and is used from the timer
		// thread as well as for the notification.
		context = getApplicationContext();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The saved values let reminders work before the first server response arrives.
		content = SPUtil.getString(context, "push", "content");
		daily = SPUtil.getString(context, "push", "daily");
		dateTime = SPUtil.getString(context, "push", "time");
		getPushData();
		// A repeated start replaces the receiver of the previous one.
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
		}
		mBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Recomputed on every tick, so settings fetched from the server take effect at the
				// next minute.
				isNeedPush();
				if (intent.getAction().equals(Intent.ACTION_TIME_TICK)
						&& isNeedSend) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					String nowTime = sdf.format(Calendar.getInstance().getTime());
					// contains also matches a longer time part, for example a saved "08:30:00"
					// matches the tick at "08:30".
					if (pushTime.contains(nowTime)) {
						sendNotice();
					}
				}
			}
		};
		// ACTION_TIME_TICK is delivered only to receivers registered in code, not to ones declared
		// in the manifest.
		registerReceiver(mBroadcast, new IntentFilter(Intent.ACTION_TIME_TICK));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	NotificationManager mNotificationManager;
	Notification notification;
	@SuppressWarnings("deprecation")
	private void sendNotice() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = content;
		long when = 0;
        notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notice when tapped; only the default sound is used.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = content;
        Intent notificationIntent = new Intent(context, Welcome.class);
        // Tapping opens Welcome; request code 0 with FLAG_UPDATE_CURRENT reuses the same pending
        // intent each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, contentTitle, contentText,
                contentIntent);
        // The fixed id 1 makes each new notice replace the previous one.
        mNotificationManager.notify(1, notification);
	}
	/**
	 * Both are parsed again from dateTime on every tick.
	 */
	private String pushDate, pushTime;
	private boolean isNeedSend = false;
	@SuppressLint("SimpleDateFormat")
	private void isNeedPush() {
		// Reset first, so an empty setting or a parse failure leaves no push for this tick.
		isNeedSend = false;
		if (!TextUtils.isEmpty(dateTime)) {
			// The date is the first space-separated part and the time is the last, so "yyyy-MM-dd
			// HH:mm" gives pushDate "yyyy-MM-dd" and pushTime "HH:mm".
			String[] temp = dateTime.split(" ");
			pushDate = temp[0];
			pushTime = temp[temp.length - 1];
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = sdf.format(Calendar.getInstance().getTime());
			try {
				// Whole days elapsed, for example 15 days apart gives day = 15; a push date in the
				// future gives a negative day count. Rounded, as a daylight-saving change makes a
				// day an hour shorter or longer.
				long day = Math.round((sdf.parse(nowDate).getTime() - sdf.parse(pushDate)
						.getTime()) / (3600 * 24 * 1000.0));
				// The "daily" mode pushes every day, with no check against the push date.
				if (daily.equals("daily")) {
					isNeedSend = true;
				} else if (daily.equals("weekly")) {
					// A weekly reminder repeats on days 0, 7, 14 and so on, never before the push
					// date.
					if (day >= 0 && day % 7 == 0) {
						isNeedSend = true;
					}
				} else if (daily.equals("monthly")) {
					// Months are counted as fixed 30-day steps, for example day 30 and day 60, not
					// calendar months.
					if (day >= 0 && day % 30 == 0) {
						isNeedSend = true;
					}
				} else {
					// Any other repeat value pushes only on the push date itself.
					if (day == 0) {
						isNeedSend = true;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private Timer timer;
	private BroadcastReceiver mBroadcast;

	// Refreshes the push settings from the server every 12 hours; a repeated start replaces the
	// previous timer.
	private void getPushData() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Delay 0 runs the first fetch at once; the period is 12 * 60 * 60 * 1000 = 43,200,000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// When offline the fetch is skipped until the next 12-hour run.
				if (DeviceTool.getInstance().checkNetWorkStatus(context)) {
					HttpTool.getInstance().getData(
							getString(R.string.push_url), "UTF-8",
							new HttpTool.CallBackListener() {

								@Override
								public void onError(HttpTool.ErrorInfo error) {
								}

								@Override
								public void onComplete(
										HashMap<String, Object> values) {
									// The response holds a JSON array; only its first object is
									// read, with the keys fire, content and repeat.
									String data = values.get(Constant.DATA_KEY)
											.toString();
									try {
										JSONObject o = (JSONObject) new JSONArray(
												data).get(0);
										dateTime = o.getString("fire");
										content = o.getString("content");
										daily = o.getString("repeat");
										// Saved so the next start of the service begins with these
										// values.
										SPUtil.setString(context, "push",
												"daily", daily);
										SPUtil.setString(context, "push",
												"content", content);
										SPUtil.setString(context, "push",
												"time", dateTime);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onCancel() {
								}
							});
				}
			}
		}, 0, 12 * 60 * 60 * 1000);
	}

	/**
	 * Shared between the timer's callback thread and the receiver on the main thread.
	 */
	private String daily, content, dateTime;
}
