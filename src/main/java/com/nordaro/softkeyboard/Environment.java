/*
 * Stores the app's storage paths in static strings, which stay null until initInstance first
 * builds the single instance and its constructor fills them. Both dictionary folders are derived
 * from the files directory, with a fixed fallback path when that directory cannot be read.
 */
package com.nordaro.softkeyboard;

import android.content.Context;

public class Environment {

	private static Environment gEnvironment = null;
	public static synchronized Environment initInstance(Context context) {
		if (gEnvironment == null) {
			gEnvironment = new Environment(context);
		}

		return gEnvironment;
	}

	/**
	 * Drops the instance only; the static paths keep their values.
	 */
	public static void releaseInstance() {

		gEnvironment = null;
	}

	private Environment(Context context) {

		try{
			FILES_DIR = context.getFilesDir().getAbsolutePath();
		}
		catch (Exception e){
			FILES_DIR = "/data/data/com.nordaro.softkeyboard/files/";
		}

		CELL_BIN_PATH = FILES_DIR + "/.dict/";
		Environment.SYSTEM_USER_DICT_FOLDER = FILES_DIR + "/dict/";

	}

	public static final String DICT_NAME_IN_ASSET = "raw/";
	public static String CELL_BIN_PATH             ;
	public static String FILES_DIR                 ;
	public static String SYSTEM_USER_DICT_FOLDER   ;

}
