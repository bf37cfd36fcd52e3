/*
 * Provides a dialog with a title, content text, up to two buttons and an optional extra view, set
 * up from a string-keyed map that Builder fills. initView reads the map once: each key with
 * non-empty text sets and shows its view, and a button with no listener dismisses the dialog. With
 * a content view, the dialog sits near the top and the view's container starts at zero height. The
 * container then either grows one pixel per timer message through MyHandler or takes its full
 * height after 500 ms. The container, its height, the timer and the last alert built from a map
 * are static, so every instance shares them.
 */
package com.app.busaikukameraen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.busaikukameraen.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MyAlert extends Dialog {
	private TextView title, content, ok, cancel, divider;
	private Context context;
	private Window dialogWindow;
	private WindowManager.LayoutParams lp;
	private HashMap<String, Object> map;
	private MyOnclick defaultOnclick;
	private static MyAlert alert;

	public MyAlert(Context context, HashMap<String, Object> map) {
		super(context, R.style.alert_dialog);
		this.context = context;
		this.map = map;
		initView();
		// Only this constructor records the instance that MyOnclick's base onClick dismisses.
		alert = this;
	}

	public MyAlert(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// With an empty map no text is set and both buttons get the default dismiss listener.
		this.map = new HashMap<String, Object>();
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private static Timer timer;
	private static LinearLayout viewContainer;
	private static int height;
	private static LinearLayout.LayoutParams adParams;

	private void initView() {
		setContentView(R.layout.myalert);
		dialogWindow = this.getWindow();
		lp = dialogWindow.getAttributes();
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		viewContainer = (LinearLayout) findViewById(R.id.view_ct);
		ok = (TextView) findViewById(R.id.ok);
		cancel = (TextView) findViewById(R.id.cancel);
		divider = (TextView) findViewById(R.id.divider);
		this.setCancelable(false);
		// Closes this particular dialog, unlike MyOnclick's base onClick, which closes the shared
		// static alert.
		defaultOnclick = new MyOnclick() {
			@Override
			public void onClick(View v) {
				MyAlert.this.dismiss();
			}
		};
		if (map.get("title") != null
				&& !TextUtils.isEmpty(map.get("title").toString())) {
			title.setText(map.get("title").toString());
			title.setVisibility(View.VISIBLE);
		}
		if (map.get("content") != null
				&& !TextUtils.isEmpty(map.get("content").toString())) {
			content.setText(map.get("content").toString());
			content.setVisibility(View.VISIBLE);
		}
		if (map.get("onename") != null
				&& !TextUtils.isEmpty(map.get("onename").toString())) {
			ok.setText(map.get("onename").toString());
			ok.setVisibility(View.VISIBLE);
		}
		if (map.get("twoname") != null
				&& !TextUtils.isEmpty(map.get("twoname").toString())) {
			cancel.setText(map.get("twoname").toString());
			cancel.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		if (map.get("oneclick") != null) {
			// The value stored under "oneclick" must be a MyOnclick for this cast.
			ok.setOnClickListener((MyOnclick) map.get("oneclick"));
		} else {
			ok.setOnClickListener(defaultOnclick);
		}
		if (map.get("twoclick") != null) {
			cancel.setOnClickListener((MyOnclick) map.get("twoclick"));
		} else {
			cancel.setOnClickListener(defaultOnclick);
		}

		if (map.get("contentview") != null) {
			// The vertical margin is a fraction of the screen height, so 0.2f places the
			// top-gravity dialog a fifth of the way down.
			lp.verticalMargin = 0.2f;
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			dialogWindow.setAttributes(lp);
			handler = new MyHandler(context);
			View ad = (View) map.get("contentview");
			viewContainer.addView(ad);
			// measure(0, 0) passes UNSPECIFIED specs, giving the view's natural height.
			ad.measure(0, 0);
			height = ad.getMeasuredHeight();
			adParams = (LinearLayout.LayoutParams) viewContainer.getLayoutParams();
			// The container starts collapsed, so the content view appears only through the reveal
			// below.
			adParams.height = 0;
			// "delay" must hold a Boolean, and no Builder setter writes it.
			if (map.containsKey("delay") && (Boolean) map.get("delay")) {
				timer = new Timer();
				// The first message comes after 300 ms and then one every 3 ms. A measured height
				// of 120 therefore takes 120 messages, at least 360 ms beyond the start delay.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 300, 3);
			} else {
				// Without "delay", the container jumps to its full height in a single step after
				// 500 ms.
				handler.postDelayed(new Runnable() {
					public void run() {
						adParams.height = height;
						viewContainer.setLayoutParams(adParams);
					}
				}, 500);
			}
		}
	}

	static Object waiter = new Object();

	// Grows the content container by one pixel per message until it reaches the measured height
	public static class MyHandler extends Handler {
		/**
		 * A soft reference lets the context be reclaimed under memory pressure, after which
		 * messages are ignored.
		 */
		SoftReference<Context> sr;

		public MyHandler(Context context) {
			sr = new SoftReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (sr.get() != null) {
				// Equality ends the growth, because each message adds exactly one pixel starting
				// from 0.
				if (adParams.height == height) {
					timer.cancel();
				} else {
					synchronized (waiter) {
						adParams.height++;
						viewContainer.setLayoutParams(adParams);
					}
					super.handleMessage(msg);
				}
			}
		}
	}

	private MyHandler handler;

	/**
	 * Collects the dialog settings under the keys that initView reads. build passes this builder's
	 * own map.
	 */
	public static class Builder {
		Context context;
		private HashMap<String, Object> map;

		public Builder(Context context) {
			this.context = context;
			map = new HashMap<String, Object>();
		}

		public Builder setOneName(String s) {
			map.put("onename", s);
			return this;
		}

		public Builder setOneName(int rsId) {
			map.put("onename", context.getString(rsId));
			return this;
		}

		public Builder setOneClick(MyOnclick onclick) {
			map.put("oneclick", onclick);
			return this;
		}

		public Builder setTitle(String s) {
			map.put("title", s);
			return this;
		}

		public Builder setTitle(int rsId) {
			map.put("title", context.getString(rsId));
			return this;
		}

		public Builder setContent(int rsId) {
			map.put("content", context.getString(rsId));
			return this;
		}

		public Builder setContent(String content) {
			map.put("content", content);
			return this;
		}

		public Builder setTwoName(String s) {
			map.put("twoname", s);
			return this;
		}

		public Builder setTwoName(int rsId) {
			map.put("twoname", context.getString(rsId));
			return this;
		}

		public Builder setTwoClick(MyOnclick onclick) {
			map.put("twoclick", onclick);
			return this;
		}

		public Builder setContentView(View view) {
			map.put("contentview", view);
			return this;
		}

		public MyAlert build() {
			return new MyAlert(context, map);
		}

		/**
		 * Each call builds and shows a new dialog.
		 */
		public void show() {
			build().show();
		}
	}

	/**
	 * The base onClick dismisses the alert last built from a map, if it is showing, which need not
	 * be the dialog that was clicked. Subclasses override onClick to run their own action.
	 */
	public static class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (alert != null) {
				if (alert.isShowing())
					alert.dismiss();
			}
		}

	}
}
