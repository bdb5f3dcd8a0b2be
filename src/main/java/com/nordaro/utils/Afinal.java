/*
 * getFh builds a new FinalHttp on each call (UTF-8, one retry, timeout 6) and stores it in fh;
 * isTipNoNetWork shows the network-error toast and returns true when AppUtils reports no
 * connection.
 */
package com.nordaro.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordaro.softkeyboard.R;

import net.tsz.afinal.FinalHttp;

public class Afinal {
	
	private static FinalHttp fh;
    public static Bitmap failBitmap;
    
	public static FinalHttp getFh(){
		fh = new FinalHttp();
		fh.configCharset("utf-8");
		fh.configRequestExecutionRetryCount(1);
		fh.configTimeout(6);
		return fh;
	}
	
	public static boolean isTipNoNetWork(Context context){
		if(!AppUtils.isNetworkConnected(context)){
			ToastUtils.showToast(context, context.getResources().getString(R.string.neterror));
			return true;
		}else{
			return false;
		}
	}
	
}
