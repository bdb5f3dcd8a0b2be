/*
 * Fetches a user's basic info by account on a background thread and broadcasts the raw response
 * body. doInBackground signs a map with the account and getmode "3" and posts it to
 * URLs.getbasicinfo. onPostExecute then hands the string, unparsed, to EventBus subscribers of
 * "getpwduserinfo".
 */
package com.nordaro.net;

import android.os.AsyncTask;

import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.URLs;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 忘记密码时，根据帐号获取用户头像、名字
 *
 */
public class PwdGetUserInfoSync extends
        AsyncTask<String, String, String> {

    private String mobile;
    private SoftKeyboardApplication appContext;

    public PwdGetUserInfoSync(String mobile, SoftKeyboardApplication appContext) {
        this.mobile = mobile;
        this.appContext = appContext;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays "" when the post or stream read throws IOException or AppException, so subscribers
        // get an empty string rather than null. Arguments passed to execute are not read; the
        // account comes from the constructor.
        String result = "";
        HashMap<String, Object> _params = new HashMap<String, Object>();
        _params.put("username", mobile);
        _params.put("getmode", "3");
        HashMap _hashmap = Parser.makeParamMap(this.appContext, _params);
        try {
            InputStream input = NetEngine._post(appContext,
                    URLs.getbasicinfo, _hashmap, null);
            result = StringUtil.inputStream2String(input);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground; the tag must match the subscriber's tag
        // exactly.
        EventBus.getDefault().post(result,"getpwduserinfo");
    }
}
