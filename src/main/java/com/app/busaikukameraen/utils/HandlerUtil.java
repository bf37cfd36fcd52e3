/*
 * Forwards each message to the HandlerResult callback only while the soft reference to the
 * Activity has not been cleared.
 */
package com.app.busaikukameraen.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * 
 * @Description: ハンドラーユーティルのクラス
 * 
 */

public class HandlerUtil extends Handler {

	private SoftReference<Activity> context;
	private HandlerResult handlerResult;

	public HandlerUtil(Activity context, HandlerResult handlerResult) {
		this.context = new SoftReference<Activity>(context);
		this.handlerResult = handlerResult;
	}

	@Override
	public void handleMessage(Message msg) {
		// A cleared reference drops the message silently; the base handleMessage still runs either
		// way.
		if (context.get() != null) {
			handlerResult.onResult(msg);
		}
		super.handleMessage(msg);
	}

	public interface HandlerResult {
		public void onResult(Message msg);
	}

}
