/*
 * Holds one shared instance bound to the application object, which backs package lookup and the
 * stored app ID. The static helpers work from any Context and read the clock, the connectivity
 * service, external storage state or device accounts on each call, keeping no state of their own.
 */
package com.nordaro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.nordaro.softkeyboard.SoftKeyboardApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class AppUtils {
	/**
	 * Created on the first getAppUtils call and kept for the process; later calls return it
	 * unchanged.
	 */
	private static AppUtils appUtils;

	/**
	 * Set only when the instance is first created, so it keeps the Wi-Fi address of that moment
	 * and later calls do not refresh it.
	 */
	public static String ip="";
	private SoftKeyboardApplication appContext;

	/**
	 * The argument is used only on the first call; a different application passed later is
	 * ignored.
	 */
	public static AppUtils getAppUtils(SoftKeyboardApplication appContext) {
		if (appUtils == null) {
			appUtils = new AppUtils();
			appUtils.appContext = appContext;
			ip=Formatter.formatIpAddress(((WifiManager)appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
		}
		return appUtils;
	}

	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// On NameNotFoundException an empty PackageInfo is returned, so callers never get null but
		// must expect default fields.
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	/**
	 * 获取App唯一标识
	 * 
	 * @return
	 */
	public String getAppId() {

		// A random UUID is generated once and stored under APP_UNIQUEID, so later calls read back
		// and return the same ID.
		String uniqueID = appContext.getProperty("APP_UNIQUEID");
		if (StringUtil.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			appContext.setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	public static String getCurrentTime() {
		Date date = new Date();
		// Gives 14 digits from year to second on a 24-hour clock, with no separators.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}

	public static String getCurrentTime2() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/** 格式化日期 */
	public static String getFormatDate(Date date) {
		if (date == null) {
			date = new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	public static String formateTime(int count){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// count is seconds since the epoch; multiplying by 1000L widens to long before it can
		// overflow, e.g. 86400 gives 86400000 ms, printed as the day after the epoch in a UTC
		// zone.
		return sdf.format(Long.valueOf(count*1000L));
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public static int getNetworkType(Context context) {
		// 0 is returned for no active network, for mobile with empty extra info, and for any type
		// other than mobile or Wi-Fi.
		int netType = 0;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!StringUtil.isEmpty(extraInfo)) {
				// The match ignores case, so "CMNET" maps to 3 and any other non-empty extra info
				// maps to 2.
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 判断是否存在SD卡
	 * 
	 * @return 是否存在
	 */
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取当前登录的邮箱账号
	 * 
	 * @param context
	 * @return 当前登录的邮箱账号
	 */
	public static String getEmailName(Context context) {
		String emailName = "";
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
			// Takes the first account whose type contains "email" and whose name contains "@"; the
			// result is an empty string when none matches.
			if (account.type.contains("email") && account.name.contains("@")) {
				emailName = account.name;
				break;
			}
		}
		return emailName;
	}

	@Deprecated
	public static String changeFilename2(String fileName) {
		// Returns its argument unchanged.
		return fileName;
	}

	@Deprecated
	public static String chanFileName(String fileName) {

		return fileName;
	}

}
