/*
 * Sends a verification request on a background thread and broadcasts the raw response body.
 * doInBackground signs uid, userinfo and operationtype "2" with Parser.makeParamMap and posts them
 * to URLs.YZM. onPostExecute passes the string, unparsed, to EventBus subscribers of "yzmfindpwd".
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
 * 忘记密码，手机号验证 AsyncTask
 *
 */
public class VerifyMobileSync extends AsyncTask<String, String, String> {
    private String uid, userinfo;
    private SoftKeyboardApplication appContext;

    public VerifyMobileSync(String uid, String userinfo, SoftKeyboardApplication appContext) {
        this.uid = uid;
        this.userinfo = userinfo;
        this.appContext = appContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays "" when the post or stream read throws IOException or AppException, so subscribers
        // get an empty string, not null.
        String result = "";
        HashMap<String, Object> _params = new HashMap<String, Object>();
        _params.put("uid", uid);
        _params.put("userinfo", userinfo);
        // Fixed for this task and covered by the signature like every other entry.
        _params.put("operationtype", "2");
        HashMap _hashmap = Parser.makeParamMap(appContext, _params);
        try {
            InputStream input = NetEngine._post(this.appContext,
                    URLs.YZM, _hashmap, null);
            result = StringUtil.inputStream2String(input);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Delivered on the UI thread; subscribers must parse the body themselves.
        EventBus.getDefault().post(s, "yzmfindpwd");
    }
}
