package com.app.busaikukameraen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.busaikukameraen.R;

import java.io.File;

/**
 * 
 * @Description:シェアユーティルのクラス
 * 
 */

public class ShareUtil {

	/**
	 * Package names passed to hasApp and setPackage to aim an intent at one installed app.
	 */
	public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	public static final String PACKAGE_TWITTER = "com.twitter.android";
	public static final String PACKAGE_GOOGLEPLUS = "com.google.android.apps.plus";
	public static final String PACKAGE_LINE = "jp.naver.line.android";
	public static final String PACKAGE_TUMBLR = "com.tumblr";

	/**
	 * MIME types a caller can pass as mineType to postShareImageIntent.
	 */
	public static final String TYPE_PNG = "image/png";
	public static final String TYPE_JPEG = "image/jpeg";
	public static final String TYPE_GIF = "image/gif";

	/**
	 * 
	 * @param activity アクティビティ
	 * @param Subject 件名
	 * @param EXTRA_TEXT エキストラテキスト
	 * @param Title タイトル
	 */
	public static void postShareTextIntent(Activity activity, String Subject, String EXTRA_TEXT, String Title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, Subject);
		intent.putExtra(Intent.EXTRA_TEXT, EXTRA_TEXT);
		// createChooser makes the system show its app picker, titled with Title, instead of
		// opening a default handler.
		activity.startActivity(Intent.createChooser(intent, Title));
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param Subject 件名
	 * @param EXTRA_TEXT エキストラテキスト
	 * @param Title タイトル
	 * @param imagePath 画像パス
	 * @param mineType タイプ
	 */

	public static void postShareImageIntent(Activity activity, String Subject, String EXTRA_TEXT, String Title,
			String imagePath, String mineType) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mineType);
		intent.putExtra(Intent.EXTRA_SUBJECT, Subject);
		intent.putExtra(Intent.EXTRA_TEXT, EXTRA_TEXT);
		// Uri.fromFile builds the file URI straight from the path, and nothing here checks that
		// the file exists.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		activity.startActivity(Intent.createChooser(intent, Title));
	}

	public static boolean hasApp(Context context, String packageName) {
		// The toast is shown only here, so callers that get false need not report the missing app
		// themselves.
		boolean appInstalled = DeviceTool.getInstance().apkInstalled(context, packageName);
		if (!appInstalled) {
			Toast.makeText(context, "Application not found", Toast.LENGTH_SHORT).show();
		}
		return appInstalled;
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param msg メッセージ
	 * @param path パス
	 * @return true or false
	 */

	public static boolean postToLine(Activity activity, String msg, String path) {
		// The clipboard is set before the file check below, so it holds msg even when the method
		// returns false for a missing file.
		if (hasApp(activity, PACKAGE_LINE)) {
			copyMessage(activity, msg);
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(PACKAGE_LINE);
				// This names one exact activity inside Line. If the installed app has no such
				// activity, startActivity throws ActivityNotFoundException, and the catch returns
				// false.
				intent.setClassName(PACKAGE_LINE, "jp.naver.line.android.activity.selectchat.SelectChatActivity");
				// A null or empty path sends the message alone as text/plain, and any other path
				// must name an existing file.
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (!file.exists()) {
						Toast.makeText(activity, "File Not Found!", Toast.LENGTH_SHORT).show();
						return false;
					}
					intent.setType("image/*");
					String filepath = "file://" + path;
					Uri uri = Uri.parse(filepath);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent.setType("text/plain");
				}
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				activity.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}

		}
		return false;
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param path パス
	 * @return true or false
	 */

	public static boolean postImageToGooglePlus(Activity activity, String path) {
		if (hasApp(activity, PACKAGE_GOOGLEPLUS)) {
			Intent intent;
			try {
				// Unlike the Line and Facebook posters, this one never checks that the file exists
				// before building the URI.
				String filepath = "file://" + path;
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				Uri uri = Uri.parse(filepath);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setPackage(PACKAGE_GOOGLEPLUS);
				activity.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}

		}
		return false;
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param msg メッセージ
	 * @param path パス
	 * @return true or false
	 */
	public static boolean postToFacebook(Activity activity, String msg, String path) {
		if (hasApp(activity, PACKAGE_FACEBOOK)) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(PACKAGE_FACEBOOK);
				// This targets one activity inside Facebook, so if that class is missing the
				// exception is caught and false is returned.
				intent.setClassName(PACKAGE_FACEBOOK,"com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (!file.exists()) {
						Toast.makeText(activity, "File Not Found!", Toast.LENGTH_SHORT).show();
						return false;
					}
					intent.setType("image/*");
					String filepath = "file://" + path;
					Uri uri = Uri.parse(filepath);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent.setType("text/plain");
				}
				// Here the clipboard is set only after the file check has passed, unlike
				// postToLine.
				copyMessage(activity, msg);
				intent.putExtra(Intent.EXTRA_TEXT, msg);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The chooser is titled with the app name, and the result comes back under request
				// code 0.
				activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.app_name)), 0);
				return true;
			} catch (Exception e) {
				return false;
			}

		}
		return false;

	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param msg メッセージ
	 * @param path パス
	 * @return true or false
	 */
	public static boolean postToTwitter(Activity activity, String msg, String path) {
		if (hasApp(activity, PACKAGE_TWITTER)) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.setPackage(PACKAGE_TWITTER);
				if (path != null) {
					File file = new File(path);
					if (!file.exists()) {
						Toast.makeText(activity, "File Not Found!", Toast.LENGTH_SHORT).show();
						return false;
					}
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
				}
				// A null or empty message adds no EXTRA_TEXT at all.
				if (msg != null && !"".equals(msg)) {
					intent.putExtra(Intent.EXTRA_TEXT, msg);
				}
				activity.startActivityForResult(intent, 0);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param mailReceiver メール
	 * @param mailSubject 件名
	 * @param mailBody ボディ
	 * @param path パス
	 */
	public static void postMail(Activity activity, String mailReceiver, String mailSubject, String mailBody, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The second setType replaces the first, so the intent goes out as message/rfc822.
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses, so the single receiver is wrapped in one.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailReceiver });
		intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, mailBody);
		if (!TextUtils.isEmpty(path)) {
			String filepath = "file://" + path;
			Uri uri = Uri.parse(filepath);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param msgId 開くURL
	 */

	public static void startUriAction(Activity activity, String msgId) {
		// msgId is parsed as a URI and opened by whichever app handles it. Any exception from
		// startActivity reaches the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msgId));
		activity.startActivity(intent);
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param path 　　パス
	 */
	public static void postImageToOthers(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

		String filepath = "file://" + path;
		Uri uri = Uri.parse(filepath);
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
	}
	
	/**
	 * インスタグラムのシェア
	 * @param activity アクティビティ
	 * @param path パス
	 */

	public static void postToInsgram(Activity activity, String path) {
		if (hasApp(activity, "com.instagram.android")) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.setPackage("com.instagram.android");// Instagramのパッケージ名を指定する
			share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
			// The intent opens Instagram directly without a chooser, and the file is not checked
			// before it is attached.
			Uri uri = Uri.parse("file://" + path);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			activity.startActivity(share);
		}
	}

	/**
	 * ワッツアップのシェア
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param path
	 *            パス
	 */
	public static void postToWhatsApp(Activity activity, String path) {
		if (hasApp(activity, "com.whatsapp")) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.setPackage("com.whatsapp");// WhatsAppのパッケージ名を指定する
			share.putExtra(Intent.EXTRA_SUBJECT,
					activity.getString(R.string.app_name));
			Uri uri = Uri.parse("file://" + path);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			// Although setPackage limits the match to WhatsApp, the intent still goes through a
			// chooser titled with the app name.
			activity.startActivity(Intent.createChooser(share,
					activity.getString(R.string.app_name)));
		}
	}

	/**
	 * 
	 * @param activity アクティビティ
	 * @param msg メッセージ
	 */
	private static void copyMessage(Activity activity, String msg) {
		// setText replaces whatever the clipboard held before.
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(msg);
	}
}
