/*
 * Builds a feedback email with device details and, on every fifth counted launch, prompts the user
 * to rate the app in the Play Store. showFiveComment first raises a launch counter kept in shared
 * preferences, then shows the prompt only while the stored commented flag is false. Choosing to
 * rate opens the store page and sets that flag.
 */
package com.app.busaikukameraen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.activity.MainActivity;
import com.app.busaikukameraen.widget.MyAlert;

/**
 * CommentTool 
 * 发送反馈邮件（包含：
 * 手机系统版本、
 * 手机名称、
 * 应用版本），
 * 以及引导用户到谷歌平台评论
 *
 */
public class CommentTool {
	private static CommentTool tools = null;
	private static String[] feedBackEmail = {"feedback@mail.example"};
	private CommentTool(){
	}
	public static CommentTool get(){
		if(tools == null){
			tools = new CommentTool();
		}
		return tools;
	}
	
	/**
	 * 发送反馈意见.
	 * @param context
	 */
	public void feedback(Context context){
		String email_content = "";
		//android版本
		email_content += context.getString(R.string.android_version) + DeviceInfo.getInstance().getSysVersion() + "\n";
		//手机名称
		email_content += context.getString(R.string.device_name) + DeviceInfo.getInstance().getModel() + "\n";
		//应用版本
		email_content += context.getString(R.string.version) + DeviceInfo.getInstance().getAppVersionName(context) + "\n";
		// The body is three labelled lines (Android release, model and app version), followed by a
		// closing text and a blank line.
		email_content += context.getString(R.string.feedback_end) + "\n\n";
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");// 设置邮件格式
        intent.putExtra(Intent.EXTRA_EMAIL, feedBackEmail); // 接收人
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback));// 主题
        intent.putExtra(Intent.EXTRA_TEXT, email_content); // 正文
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.app_name)));// 选择邮件发送软件
	}
	/**
	 * 每使用5次APP后显示评论提示
	 */
	public void showFiveComment(final Context context){
		//更新数值
		setTime(context);
		// The counter is read after setTime has raised it, so a stored 4 becomes 5 and prompts,
		// while 5 becomes 6 and does not.
		if(!isComment(context)&&isTime(context)){
			new MyAlert.Builder(context)
			.setContent(R.string.iscomment)
			.setOneName(R.string.notcomment)
			.setTwoName(R.string.gocomment)
			.setTwoClick(new MyAlert.MyOnclick(){
				public void onClick(View v) {
					super.onClick(v);
					gotoComment(context);
				}
			}).show();
		}
	}
	/**
	 * 跳转到google平台评论
	 * @param context
	 */
	private boolean gotoComment(final Context context){
		boolean bflag = false;
		// Without the store app, only an information alert is shown and false is returned.
		if(!DeviceTool.getInstance().apkInstalled(context,"com.android.vending")){
			new MyAlert.Builder(context).setContent(R.string.not_installed)
			.setOneName(R.string.ok).show();
		}else{
			String packageName = DeviceInfo.getInstance().getPackageName(context);
			String url = "https://play.google.com/store/apps/details?id=" + packageName;
			// The intent is pinned to the store app's package, and the context is cast to
			// MainActivity, so this works only when called from that activity.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.android.vending");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			((MainActivity)context).startActivityForResult(Intent.createChooser(intent,
					context.getText(R.string.app_name)), 0);
			// 保存已评论
			SPUtil.setBool(context, "iscomment", "comment", true);
			// True means the store was launched; the commented flag saved just before stops later
			// prompts even if no review is written.
			bflag = true;
		}
		return bflag;
		
	}
	/**
	 * 是否评论
	 * @param context
	 * @return
	 */
	private boolean isComment(final Context context){
		return SPUtil.getBool(context, "iscomment", "comment");
	}
	/**
	 * 判断是否为5的倍数
	 * @return
	 */
	private boolean isTime(final Context context){
		if((SPUtil.getInt(context, "iscomment", "count")%5) == 0){
			return true;
		}
		return false;
	}
	/**
	 * 更新APP启动次数
	 */
	public void setTime(Context context){
		int n = SPUtil.getInt(context, "iscomment", "count") + 1;
		SPUtil.setInt(context, "iscomment", "count",n);
	}
}
