/*
 * Reads and writes app settings in the default SharedPreferences: language choice, first-run guide
 * flags, login state, user name, password, photo path and auto-login type. Each getter passes its
 * key and a default to the cached preferences. Each setter goes through setData, which picks the
 * typed put from the value's runtime type and commits. setNowLanguage applies the stored language
 * to an Activity's resources.
 */
package com.nordaro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SharedPreferenceUtil {

	/**
	 * Cached from the first Context passed in; later calls reuse it whatever context they pass.
	 */
	private static SharedPreferences sp = null;

	/**
	 * Values stored under the Language key; LANGUAGE_AUTO is also the default when nothing is
	 * stored.
	 */
	public static final int LANGUAGE_CHINESE = 0;
	public static final int LANGUAGE_ENGLISH = 1;
	public static final int LANGUAGE_AUTO = 2;
	private final static String isFirstLaunch = "isFirstLaunch";
	private final static String isLogining = "isLogining";
	private final static String isLanded = "isLanded";
	private final static String Language = "Language";
	private final static String usedlanguage = "usedlanguage";
	private final static String password = "password";
	private final static String username = "username";
	private final static String photo = "photo";
	private final static String AutoLandType = "AutoLandType";
	private final static String isFirstGuideOut = "isFirstGuideOut";
	private final static String isFirstGuideIn = "isFirstGuideIn";

	private static SharedPreferences getSp(Context context) {
		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return sp;
	}

	/**
	 * 获取要使用的语言 *
	 */
	public static String getLanguageCode(Context context) {
		// Any value other than LANGUAGE_ENGLISH, including auto and unknown values, yields "zh".
		if (getLanguage(context) == LANGUAGE_CHINESE) {
			return "zh";
		} else if (getLanguage(context) == LANGUAGE_ENGLISH) {
			return "en";
		} else {
			return "zh";
		}
	}

	/**
	 * 获取用户设置的语言
	 */
	public static int getLanguage(Context context) {
		return getSp(context).getInt(Language, LANGUAGE_AUTO);
	}

	/**
	 * 设置语言
	 * 
	 * @param Language
	 */
	public static void setLanguage(int Language, Context context) {
		// The parameter shadows the key constant of the same name, so the key must be qualified
		// with the class name.
		setData(Language, context, SharedPreferenceUtil.Language);
	}

	/**
	 * 第一次进入首页引导页动画
	 */
	public static Boolean getIsFirstGuideOut(Context context) {
		// Defaults to true until false is stored, so a fresh install reports first use.
		return getSp(context).getBoolean(isFirstGuideOut, true);
	}

	public static void setIsFirstGuideOut(Boolean isFirstGuideOut, Context context) {
		setData(isFirstGuideOut, context, SharedPreferenceUtil.isFirstGuideOut);
	}

	/**
	 * 第一次进入提示界面动画
	 */
	public static Boolean getIsFirstGuideIn(Context context) {
		return getSp(context).getBoolean(isFirstGuideIn, true);
	}

	public static void setIsFirstGuideIn(Boolean isFirstGuideIn, Context context) {
		setData(isFirstGuideIn, context, SharedPreferenceUtil.isFirstGuideIn);
	}

	/**
	 * 第一次加载动画
	 */
	public static Boolean getIsFirstLaunch(Context context) {
		return getSp(context).getBoolean(isFirstLaunch, true);
	}

	public static void setIsFirstLaunch(Boolean isFirstLaunch, Context context) {
		setData(isFirstLaunch, context, SharedPreferenceUtil.isFirstLaunch);
	}

	public static Boolean getIsLogining(Context context) {
		// The login-state flags default to false when never stored.
		return getSp(context).getBoolean(isLogining, false);
	}

	public static void setIsLogining(Boolean isLogining, Context context) {
		setData(isLogining, context, SharedPreferenceUtil.isLogining);
	}

	public static Boolean getIsLanded(Context context) {
		return getSp(context).getBoolean(isLanded, false);
	}

	public static void setIsLanded(Boolean isLanded, Context context) {
		setData(isLanded, context, SharedPreferenceUtil.isLanded);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setNowLanguage(Activity activity) {
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Auto or any other stored value keeps the locale already in the configuration.
		if (SharedPreferenceUtil.getLanguage(activity) == SharedPreferenceUtil.LANGUAGE_CHINESE) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (SharedPreferenceUtil.getLanguage(activity) == SharedPreferenceUtil.LANGUAGE_ENGLISH) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = config.locale;
		}
		// Changes what these Resources return from now on; text already on screen is not reloaded
		// by this call.
		resources.updateConfiguration(config, dm);
	}

	public static String getUsedLanguageString(Context context) {
		// Empty string when never set.
		return getSp(context).getString(usedlanguage, "");
	}

	public static void setUsedLanguageString(String usedLanguageString, Context context) {
		setData(usedLanguageString, context, SharedPreferenceUtil.usedlanguage);
	}

	public static String getPhoto(Context context) {
		return getSp(context).getString(photo, "");
	}

	public static void setPhoto(String photoPath, Context context) {
		setData(photoPath, context, SharedPreferenceUtil.photo);
	}

	/**
	 * 
	 * 自动登录类型，默认为0
	 * 
	 */
	public static int getAutoLandType(Context context) {
		return getSp(context).getInt(AutoLandType, 0);
	}

	public static void setAutoLandType(int type, Context context) {
		setData(type, context, SharedPreferenceUtil.AutoLandType);
	}

	public static String getUsername(Context context) {
		return getSp(context).getString(username, "");
	}

	public static void setUsername(String user, Context context) {
		setData(user, context, SharedPreferenceUtil.username);
	}

	public static String getPassword(Context context) {
		return getSp(context).getString(password, "");
	}

	public static void setPassword(String pass, Context context) {
		setData(pass, context, SharedPreferenceUtil.password);
	}

	/**
	 * Values of any other type, including null and Double, match no branch, so nothing is written
	 * though commit still runs.
	 */
	public static void setData(Object data, Context context, String key) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (data instanceof String) {
			editor.putString(key, (String) data);
		} else if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		}
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		editor.commit();
	}
}
