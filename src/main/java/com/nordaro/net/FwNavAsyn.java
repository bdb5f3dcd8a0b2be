/*
 * Runs the two forgotten-password requests on a background thread. First the phone number is
 * posted to URLs.getbasicinfo with getmode "3" to look up the user's uid. Only if that answer has
 * code "1" are the uid and number posted to URLs.VAL_NUM_QRY with operation type "2". Every
 * outcome, including any exception, ends as a PwNav that onPostExecute posts on the default
 * EventBus.
 */
package com.nordaro.net;

import android.content.Context;
import android.os.AsyncTask;

import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.URLs;

import java.util.HashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 忘记密码：根据手机号取得 uid，再发送找回密码的短信验证码，结果以 "pwnav" 发出；
 * uid 为 "0" 表示失败，message 为原因
 */
public class FwNavAsyn extends AsyncTask<String, String, PwNav> {
    private String mobile;
    private SoftKeyboardApplication appContext;
    private Context context;

    public FwNavAsyn(String mobile, String nav, SoftKeyboardApplication appContext, Context context) {
        this.mobile = mobile;
        this.appContext = appContext;
        this.context = context;
    }

    @Override
    protected PwNav doInBackground(String... params) {
        try {
            // 1.根据手机号取 uid
            HashMap<String, Object> _params = new HashMap<String, Object>();
            _params.put("username", mobile);
            _params.put("getmode", "3");
            _params = Parser.makeParamMap(appContext, _params);
            // The "data" field holds a JSON string that is parsed a second time to reach "code". A
            // missing field or a body that is not JSON throws JSONException, which the catch below
            // handles.
            JSONObject data = new JSONObject(new JSONObject(StringUtil.inputStream2String(
                    NetEngine._post(appContext, URLs.getbasicinfo, _params, null))).getString("data"));
            if (!"1".equals(data.getString("code"))) {
                return new PwNav(context.getString(R.string.phone_not_registered), "0");
            }
            // The uid sits one level deeper, at data.data.uid, and is only read once the code is
            // "1".
            String uid = data.getJSONObject("data").getString("uid");
            // 2.发送找回密码验证码
            HashMap<String, Object> params1 = new HashMap<String, Object>();
            params1.put("uid", uid);
            params1.put("userinfo", mobile);
            params1.put("operationtype", "2");
            params1 = Parser.makeParamMap(appContext, params1);
            // The second answer has the same double-encoded shape; only its code is read.
            String code = new JSONObject(new JSONObject(StringUtil.inputStream2String(
                    NetEngine._post(appContext, URLs.VAL_NUM_QRY, params1, null))).getString("data")).getString("code");
            if ("1".equals(code)) {
                return new PwNav(context.getString(R.string.code_sent), uid);
            }
            // Any code other than "1" gives uid "0". Code "-18" selects R.string.sjhbky, and every
            // other code selects the generic failure text.
            return new PwNav(context.getString("-18".equals(code) ? R.string.sjhbky : R.string.huoquyanzhengmashibai), "0");
        } catch (Exception e) {
            e.printStackTrace();
            return new PwNav(context.getString(R.string.huoquyanzhengmashibai), "0");
        }
    }

    @Override
    protected void onPostExecute(PwNav result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread once doInBackground has returned, and the "pwnav"
        // tag selects which subscribers receive the result.
        EventBus.getDefault().post(result, "pwnav");
    }
}
