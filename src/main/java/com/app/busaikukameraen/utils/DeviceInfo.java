/*
 * Collects device and app facts through a lazily created single instance, caching several of them
 * in fields for the life of the process. App name, version name, package name, MAC address and the
 * screen metrics are fetched once and reused, while IMEI and Android ID are read again on every
 * call. Failed lookups mostly come back as an empty string rather than an exception.
 */
package com.app.busaikukameraen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.app.busaikukameraen.R;

import java.util.Locale;

/**
 * 工具：用于获取当前系统内部的基本信息
 *
 */

public class DeviceInfo {
	private static DeviceInfo dInfo;
	
	/**
	 * 应用名称
	 */
	private String APP_NAME = null;
	/**
	 * 应用版本
	 */
	private String APP_VERSION_NAME = null;
	/**
	 * 包名
	 */
	private String PACKAGE_NAME = null;	
	/**
	 * MAC地址
	 */
	private String MAC_ADDRESS = null;
	/**
	 * android id
	 */
	private String ANDROID_ID = null;
	/**
	 * IMEI设备的唯一标识
	 */
	private String IMEI = null;
	
	/**
	 * 获取当前屏幕的宽度
	 */
	private int SCREEN_WIDTH = 0;
	
	/**
	 * 获取当前屏幕的高度
	 */
	private int SCREEN_HEIGHT = 0;
	
	/**
	 * 获取当前屏幕的密度
	 */
	private float SCREEN_DENSITY = 0.0F;
	
	private DeviceInfo() {
	}
	
	/**
	 * 单例模式，获取实例化该工具
	 * @return dInfo
	 */
	public static DeviceInfo getInstance() {
		if (dInfo == null) {
			dInfo = new DeviceInfo();
		}
		return dInfo;
	}
	
	/**
	 * 获取应用名称
	 * @param context context
	 * @return APP_NAME
	 */
	public String getAppName(Context context) {
		// Reads the app_sign string resource, not app_name, and keeps the first result.
		return APP_NAME == null ? (APP_NAME = context.getString(R.string.app_sign)): APP_NAME;
	}
    
	/**
	 * 获取版本名
	 * @param context context
	 * @return APP_VERSION_NAME 获取失败返回空值
	 */
	public String getAppVersionName(Context context){
		if(APP_VERSION_NAME == null){
			try {
				// On NameNotFoundException the cache stays null, so this call returns an empty
				// string and the next call retries the lookup.
				APP_VERSION_NAME = context.getPackageManager().getPackageInfo(getPackageName(context), PackageManager.GET_ACTIVITIES).versionName;
				return APP_VERSION_NAME;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			return APP_VERSION_NAME;
		}
		return "";
	}
    
	/**
	 * 获取包名
	 * @param context context
	 * @return PACKAGE_NAME
	 */
	public String getPackageName(Context context) {
		if (PACKAGE_NAME == null) {
			PACKAGE_NAME = context.getApplicationContext().getPackageName();
		}
		// Guards against a null package name, so callers always get a string.
		return (PACKAGE_NAME == null) ? "" : PACKAGE_NAME;
	}
	
	/**
	 * 获取mac地址
	 * @param context context
	 * @return MAC_ADDRESS
	 */
	public String getMac(Context context) {
		if(MAC_ADDRESS == null){
			try{
				WifiManager wifiMgr = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = (null == wifiMgr ? null : wifiMgr
						.getConnectionInfo());
				if (null != info) {
					MAC_ADDRESS = info.getMacAddress();
					// Colons become hyphens; with no connection info the method returns null, and
					// any exception during the lookup gives an empty string without caching.
					MAC_ADDRESS = MAC_ADDRESS.replaceAll(":", "-");
				}
				return MAC_ADDRESS;
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			return MAC_ADDRESS;
		}
		return "";
	}

    /**
     * 获取产品名称
	 * @return Build.PRODUCT
     */
    public String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取系统版本
     * @return Build.VERSION.RELEASE
     */
	public String getSysVersion(){
		return Build.VERSION.RELEASE;
	}
	
    /**
	 * 获取当前语言环境
	 * @return String
	 */
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

    /**
     * 获取当前地区环境
     * @return String()
     */
	public String getLocale() {
		return Locale.getDefault().getCountry();
	}

    /**
     * 获取手机型号
     * @return Build.MODEL
     */
	public String getModel() {
		return Build.MODEL;
	}
	
	/**
	 * @return IMEI
	 */
	public String getIMEI(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// The field is overwritten on each call rather than used as a cache; a null or
				// empty ID and any exception all yield an empty string.
				IMEI = telephonyManager.getDeviceId();
			}
			return (IMEI == null || IMEI.length() == 0) ? "" : IMEI;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 获取android_id
	 * @return ANDROID_ID
	 */
	public String getAndroidId(Context context) {
		ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (ANDROID_ID == null || ANDROID_ID.length() == 0) ? "" : ANDROID_ID;
	}
	
	/**
	 * 获取当前屏幕的宽度
	 * @param context 上下文
	 */
	public int getScreenWidth(final Context context) {
		// Zero marks the metrics as not yet read. The first of the three screen getters to run
		// fills width, height and density together from one DisplayMetrics, so later calls keep
		// those first values even after rotation. The context is cast to Activity.
		if (SCREEN_WIDTH == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			SCREEN_WIDTH = dm.widthPixels;
			SCREEN_HEIGHT = dm.heightPixels;
			SCREEN_DENSITY = dm.density;
		}
		return SCREEN_WIDTH;
	}
	
	/**
	 * 获取当前屏幕的高度
	 * @param activity 上下文
	 */
	public int getScreenHeight(Activity activity) {
		if (SCREEN_HEIGHT == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			SCREEN_WIDTH = dm.widthPixels;
			SCREEN_HEIGHT = dm.heightPixels;
			SCREEN_DENSITY = dm.density;
		}
		return SCREEN_HEIGHT;
	}
	
	/**
	 * 获取当前屏幕的密度
	 * @param activity 上下文
	 */
	public float getScreenDensity(Activity activity) {
		// Whether density is read depends on the width field, so the value comes from whichever
		// getter filled the cache first.
		if (SCREEN_WIDTH == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			SCREEN_WIDTH = dm.widthPixels;
			SCREEN_HEIGHT = dm.heightPixels;
			SCREEN_DENSITY = dm.density;
		}
		return SCREEN_DENSITY;
	}
	
	/**
     * 判断系统是否为3.0以上
	 * @return bool
     */
	public boolean hasHoneycomb() {
		// HONEYCOMB is API level 11, the first Android 3.0 release.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;  /*版本号*/ 
	}
}
