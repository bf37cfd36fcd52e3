package com.app.busaikukameraen.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.app.busaikukameraen.constant.Constant;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class AppTool extends Application{

	static Context context;
	
	/**
	 * 相机状态
	 */
	public static int cameraId;
	/**
	 * 是否第一次启动应用程序
	 */
	public static boolean firstLucher;
	/**
	 * 记录所有Activity对象
	 */
	private static List<Activity> acList = new ArrayList<Activity>();
	/**
	 * 保存已启动的Activity
	 * @param activity
	 */
	public static void addAc(Activity activity){
		// Each activity removes itself again in onDestroy, so the list holds live activities only.
		acList.add(activity);
	}
	/**
	 * 删除已销毁的Activity
	 * @param activity
	 */
	public static void removeAc(Activity activity){
		acList.remove(activity);
	}
	/**
	 * 初始化数据，启动Flurry统计
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		firstLucher = true;
		context = getApplicationContext();
		
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(context, Constant.FLURRY_KEY);
	}
	/**
	 * 退出程序
	 */
	public static void exit(){
		// Ends the session opened in onCreate, then finishes every recorded activity before
		// killing the process.
		FlurryAgent.onEndSession(context);
		for (Activity activity : acList) {
			if (activity != null) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	/**
	 * 关闭除第一个以外的所有Activity
	 */
	public static void closeHiostoryActivity() {
		// Index 0 is the earliest activity not yet destroyed, which is kept; a null entry is skipped.
		for (int i = 1; i < acList.size(); i++) {
			if (acList.get(i) != null) {
				acList.get(i).finish();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
