/*
 * Changes a password in two chained server calls on a background task. First it requests a
 * one-time operation code for the user. If that reply's data.code is "1", it sends the code in the
 * oldpw field along with the new password. The outcome is delivered only as a PwNav event under
 * the "modifyPw" tag, posted from the background thread. doInBackground always returns "" and
 * onPostExecute adds nothing.
 */
package com.nordaro.net;

import android.content.Context;
import android.util.Log;

import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.URLs;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ModifyPswAsyn extends android.os.AsyncTask<String, String, String> {
    private Context context;
    private SoftKeyboardApplication appContext;
    private String uid, pw, username;

    /**
     * uid goes into both requests, and username is sent only as the userinfo field of the first
     * one. context supplies the failure message text.
     */
    public ModifyPswAsyn(String uid, String pw, String username,
                         SoftKeyboardApplication appContext, Context context) {
        this.uid = uid;
        this.pw = pw;
        this.username = username;
        this.appContext = appContext;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // 1.拿验证码
            HashMap<String, Object> _params = new HashMap<String, Object>();
            _params.put("uid", uid);
            _params.put("userinfo", username);
            // operationtype and appsource are fixed values that the endpoint expects for this
            // request.
            _params.put("operationtype", "6");
            _params.put("appsource", "5");
            _params = Parser.makeParamMap(appContext, _params);
            InputStream is = NetEngine._post(appContext, URLs.VAL_NUM_QRY, _params, null);
            String returnJson = StringUtil.inputStream2String(is);
            // 返回内容含有验证码，不写入日志
            Log.v("返回", "手机号验证码请求完成");
            JSONObject json = new JSONObject(returnJson);
            String code = new JSONObject(json.getString("data")).getString("code");
            // Read before the success check. If data.data.operationcode is missing, the
            // JSONException branch reports failure even when code was "1".
            String operationcode = new JSONObject(new JSONObject(returnJson).getString("data")).getJSONObject("data").getString("operationcode");
            if (code != null && code.equals("1")) {// 拿到了验证码
                // 2.修改密码
                HashMap<String, Object> params1 = new HashMap<String, Object>();
                params1.put("uid", uid);
                // The server-issued operation code takes the place of the old password, so the
                // user never has to type the current one.
                params1.put("oldpw", operationcode);
                params1.put("newpw", pw);// 新密码
                params1.put("checkemode", "2");
                params1 = Parser.makeParamMap(appContext, params1);
                InputStream is1 = NetEngine._post(appContext, URLs.MODIFY_PSW, params1, null);
                String json1 = StringUtil.inputStream2String(is1);
                // The second reply's data.code is passed on as it is. The subscriber gets an empty
                // message and decides success from that code.
                code = new JSONObject(new JSONObject(json1).getString("data")).getString("code");
                EventBus.getDefault().post(new PwNav("",code),"modifyPw");
            } else {
                // 拿验证码失败
                EventBus.getDefault().post(new PwNav(context.getString(R.string.updatepassfaild),"0"),"modifyPw");
            }
        } catch (IOException e) {
            // The three catch blocks send the same failure event as a refused request. Subscribers
            // cannot tell a network error from a JSON error or a server refusal.
            EventBus.getDefault().post(new PwNav(context.getString(R.string.updatepassfaild),"0"),"modifyPw");
            e.printStackTrace();
        } catch (AppException e) {
            EventBus.getDefault().post(new PwNav(context.getString(R.string.updatepassfaild),"0"),"modifyPw");
            e.printStackTrace();
        } catch (JSONException e) {
            EventBus.getDefault().post(new PwNav(context.getString(R.string.updatepassfaild),"0"),"modifyPw");
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
