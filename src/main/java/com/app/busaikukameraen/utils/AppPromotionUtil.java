/*
 * Shows a web banner ad in a caller-supplied WebView and opens its links in a full-screen dialog.
 * showAppm must run first: it stores the context, builds the dialog and its inner WebView through
 * initPromotion, hides and configures the banner, then starts a timer that polls every 3 seconds.
 * When the network is up, the timer posts to MyHandler, which loads the HTML held in data into the
 * banner, shows it and stops the timer. Taps in the banner go to the dialog's WebView, and links
 * followed there leave for an external viewer.
 */
package com.app.busaikukameraen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Appmの広告表示工具
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class AppPromotionUtil {
	AppPromotionUtil appPromotionUtil;
	private Context context;
	private WebView webviewBtn;
	private Dialog dialog;
	private WebView appmWebView;
	/**
	 * HTML snippet loaded into the banner, made of a styled element with attributes and a remote
	 * script tag; the one-argument constructor replaces it.
	 */
	private String data = "<style type=\"text/css\" >span#appptimage{position:relative;left:-8px;top:-8px;draggable:false;border:0;-webkit-tap-highlight-color: rgba(0,0,0,0);}</style><span id=\"appptimage\" iosak=\"\" iostk=\"\" androidak=\"YOUR_ANDROID_AK\" androidtk=\"YOUR_ANDROID_TK\" apppdisp=\"same\"></span><script src=\"https://cdn.applipromotion.com/v1h/trigger.min.js\" charset=\"UTF-8\"></script>";

	Timer timer;
	MyHandler myHandler;

	public AppPromotionUtil() {
		timer = new Timer();
	}

	public AppPromotionUtil(String urlData) {
		timer = new Timer();
		this.data = urlData;
	}

	/**
	 * 显示appm广告
	 * 
	 * @param context
	 * @param webView
	 */
	public void showAppm(final Context context, final WebView webView) {
		appPromotionUtil = this;
		this.context = context;
		// The no-argument Handler binds to the calling thread's Looper, so showAppm must be called
		// on a thread that has one, normally the main thread, for handleMessage to touch the views
		// there.
		myHandler = new MyHandler(context, appPromotionUtil);
		this.webviewBtn = webView;

		initPromotion();

		webView.setVisibility(View.GONE);
		// 根据屏幕大小配比显示大小
		int width = DeviceInfo.getInstance().getScreenWidth(context);
		// Scale is a percentage of a 540-pixel-wide layout, rounded up: width 720 gives 133.33334,
		// which becomes 134.33334 and is cast to 134, while width 1080 gives 200.0, whose
		// fractional digits parse to 0, so it stays 200.
		float a = (float) width / 540 * 100;
		if (String.valueOf(a).contains(".")) {
			if (Integer.parseInt(String.valueOf(a).subSequence(
					String.valueOf(a).indexOf(".") + 1,
					String.valueOf(a).length())
					+ "") == 0) {
			} else {
				a = (float) (a + 1.0);
			}
		} else {
		    a = (float) (a + 1.0);
		}
		webView.setInitialScale((int) a);
		// 设置js对应用功能的调用
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置背景透明
		webView.setBackgroundColor(0);
		// 设置滚轴正常
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 设置屏蔽拖动
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are consumed, so the page cannot be dragged while taps still
				// reach it.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 当浏览器中的URL发生变化时，由这个方法来处理。 当点击webview中内容地址为http://开头时，会进入shouldOverrideUrlLoading()这个函
			 * 数块
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Relies on initPromotion having already created appmWebView and dialog; the
				// banner itself never navigates away.
				appmWebView.loadUrl(url);
				dialog.show();
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error simply retries the same page.
				webView.reload();
			}
		});
		// 每3秒检查网络，可用时通过handler加载广告
		// Once the activity finishes, the timer is cancelled so its thread ends and lets it go.
		timer.schedule(new TimerTask() {
			public void run() {
				if (((Activity) context).isFinishing()) {
					timer.cancel();
				} else if (DeviceTool.getInstance().checkNetWorkStatus(context)) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}, 0, 3000);
	}

	/**
	 * appm点击的内容初始化工作点击后dialog显示
	 */
	@SuppressLint("InlinedApi")
	public void initPromotion() {
		appmWebView = new WebView(context);
		dialog = new Dialog(context, android.R.style.Theme_Holo_NoActionBar);

		// The context is cast to Activity here, so callers must pass an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		appmWebView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		appmWebView.getSettings().setJavaScriptEnabled(true);
		// 当点击webview中内容地址为http://开头时，点击后转向系统默认网页
		appmWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// Returning true keeps the dialog's page where it is and hands the URL to whatever
				// app handles ACTION_VIEW.
				context.startActivity(intent);
				return true;
			}
		});

		// 关闭按钮响应事件处理
		appmWebView.setWebChromeClient(new WebChromeClient() {
			public void onCloseWindow(WebView window) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(appmWebView);
	}

	/**
	 * handle 这里使用handle方式
	 * 
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Context> conReference;
		private AppPromotionUtil appPromotionUtil;
		public MyHandler(final Context context, AppPromotionUtil appPromotionUtil) {
			super();
			conReference = new WeakReference<Context>(context);
			this.appPromotionUtil = appPromotionUtil;
		}

		@Override
		public void handleMessage(Message msg) {
			final Context context = conReference.get();
			if (context != null) {
				appPromotionUtil.webviewBtn.loadData(appPromotionUtil.data, "text/html", "UTF-8");
				appPromotionUtil.webviewBtn.setVisibility(View.VISIBLE);
				appPromotionUtil.timer.cancel();
			}
		}
	}
}
