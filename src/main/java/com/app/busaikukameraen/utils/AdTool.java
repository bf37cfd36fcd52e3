/*
 * Hands out one AdTool per context and fills web views with promotion content through
 * AppPromotionUtil. get replaces the cached instance whenever a different context is passed, so
 * the tool follows the most recently passed context. add creates a WebView, attaches it to a
 * container and loads it; getCorner returns a loaded WebView that is not attached.
 */
package com.app.busaikukameraen.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 画面ごとの広告ツール：どの広告もAppPromotionUtilのweb広告
 */
public class AdTool {

	private static AdTool tool;
	private Context context;

	public enum AdType {
		AD_WEB, AD_BIG
	}

	private AdTool(Context context) {
		this.context = context;
	}

	/**
	 * The context must be an Activity, as AppPromotionUtil needs one.
	 */
	public static AdTool get(Context context) {
		if (tool == null || tool.context != context) {
			tool = new AdTool(context);
		}
		return tool;
	}

	public void add(ViewGroup container, AdType type) {
		WebView webView = new WebView(context);
		container.addView(webView);
		new AppPromotionUtil().showAppm(context, webView);
	}

	public void add(int containerId, AdType type) {
		// Casts the stored context to Activity to find the container. A non-Activity context
		// throws ClassCastException, and an id missing from the layout yields null, which fails in
		// addView.
		add((ViewGroup) ((Activity) context).findViewById(containerId), type);
	}

	public View getCorner() {
		WebView webView = new WebView(context);
		new AppPromotionUtil().showAppm(context, webView);
		return webView;
	}
}
