/*
 * Checks whether a given activity is the one currently in front, through a lazily created single
 * instance: acIsTopRunning asks the activity manager for only the most recent running task and
 * compares that task's top component with the activity's own component.
 */
package com.app.busaikukameraen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 工具：activity管理器包括等
 *
 */
public class ActivityTool {
	private static ActivityTool tool;
	private ActivityTool() {
	}

	public static ActivityTool getInstance() {
		if (tool == null) {
			tool = new ActivityTool();
		}
		return tool;
	}

	/**
	 * 获取正执行的任务栈
	 * 
	 * @param context
	 *            调用方式
	 * @param maxNum
	 *            最大任务数
	 * @return 正执行的任务栈列表
	 */
	private List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context, int maxNum) {
		ActivityManager acManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return acManager.getRunningTasks(maxNum);
	}

	/**
	 * 检查指定Activity是否在栈顶运行
	 * 
	 * @param context
	 *            调用方法
	 * @param activity
	 * @return 如果是返回true;否则返回false
	 */
	public boolean acIsTopRunning(Context context, Activity activity) {
		boolean b = false;
		// Both sides are compared as ComponentName strings, so a match needs the same package and
		// class.
		if (getRunningTasks(context, 1).get(0).topActivity.toString().equals(
				activity.getComponentName().toString())) {
			b = true;
		}
		return b;
	}
}
