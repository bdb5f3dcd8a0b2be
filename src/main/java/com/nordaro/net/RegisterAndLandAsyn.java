/*
 * Signs in or registers an account from a third-party source id and fills the shared
 * SoftKeyboardApplication.currentUser. doInBackground posts a registration request to
 * URLs.YSJ_REG. On an accepted code it creates the user, looks the uid up through URLs.GET_YY, and
 * fills the profile through URLs.GET_USERINFO, in that order. onPostExecute reads the returned
 * code and the isThirdRegister flag to decide which EventBus tags to post.
 */
package com.nordaro.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.nordaro.softkeyboard.R;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.SharedPreferenceUtil;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.ToastUtils;
import com.nordaro.utils.URLs;
import com.nordaro.utils.User;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 注册和登陆
 *
 */
public class RegisterAndLandAsyn extends AsyncTask<String, String, String> {

    private String usersource, thirduid;
    private SoftKeyboardApplication appContext;
    /**
     * Set in doInBackground only when the server code is "1" and read in onPostExecute to choose
     * the event set.
     */
    private boolean isThirdRegister;

    private Context context;

    /**
     * The application context is cast to SoftKeyboardApplication, so a different Application class
     * would throw ClassCastException here. The Activity context is kept for the failure toast.
     */
    public RegisterAndLandAsyn(String usersource, String thirduid, Context context) {
        this.usersource = usersource;
        this.thirduid = thirduid;
        appContext = (SoftKeyboardApplication) context
                .getApplicationContext();
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {

        String username = "";
        // The username is the third-party id with a prefix chosen by usersource ("6", "3" or "7").
        // Any other usersource leaves username "" but the request is still sent.
        if (usersource.equals("6")) {
            username = "sina" + thirduid;
        } else if (usersource.equals("3")) {
            username = "qq" + thirduid;
        } else if (usersource.equals("7")) {
            username = "wx" + thirduid;
        }

        String result = "";
        String result_reg = "";
        HashMap<String, Object> _params = new HashMap<>();

        _params.put("username", username);
        _params.put("mobilephone", "");
        _params.put("password", "");
        _params.put("email", "");
        _params.put("usersource", usersource);
        _params.put("thirduid", thirduid);
        _params.put("loginmode", "0");
        _params.put("loginway", "5");
        // Milliseconds since the epoch, sent as text.
        _params.put("createtime", System.currentTimeMillis() + "");
        _params.put("operationcode", "");// 手机验证码

        HashMap _hashmap = Parser.makeParamMap(appContext, _params);
        try {
            Log.e("test", "注册参数" + _hashmap.toString());
            InputStream input = NetEngine._post(this.appContext,
                    URLs.YSJ_REG, _hashmap, null);
            result_reg = StringUtil.inputStream2String(input);
            Log.e("返回", "注册返回" + result_reg);
            // The uid is read before the code is checked. A response without a data object or a
            // uid throws, and the catch below turns it into "", even if it carried a code.
            JSONObject json_result = new JSONObject(result_reg);
            JSONObject json_data = new JSONObject(json_result.getString("data"));
            String code = json_data.getString("code");
            JSONObject data = json_data.getJSONObject("data");
            String result_uid = data.getString("uid");
            // Only "1", "3" and "-3" set result. getString never returns null, so the else branch
            // runs only for an empty code, and any other non-empty code also ends with "".
            if (code != null && !code.equals("")) {

                if (code.equals("1") || code.equals("3")
                        || code.equals("-3")) {
                    // "1" means a first registration for this id. That selects the
                    // "finishloginthird" events in onPostExecute instead of "finishlogin".
                    if (code.equals("1")) {// 第一次注册的ThirdUID,code:1成功，3已注册并登陆
                        isThirdRegister = true;
                    }
                    // 把登录的用户存在全局
                    User user = new User();
                    user.uid = result_uid;
                    user.mobile = "";
                    user.username = username;
                    user.email = "";
                    user.password = "";
                    user.usersource = usersource;
                    user.utype = "0";
                    // From here the shared static user is visible to other code even though the
                    // task may still fail. onPostExecute clears it again when the result is "".
                    SoftKeyboardApplication.currentUser = user;
                    // The lookup by uid is in its own try, so any failure here is only logged and
                    // the profile request below still runs.
                    try {
                        HashMap<String, Object> params2 = new HashMap<>();
                        params2.put("userid", SoftKeyboardApplication.currentUser.uid);
                        params2.put("i18nlang", SharedPreferenceUtil
                                .getLanguageCode(appContext));
                        HashMap hashmap2 = Parser.makeParamMap(appContext, params2);
                        InputStream in2 = NetEngine._post(appContext, URLs.GET_YY,
                                hashmap2, null);
                        String userResult2 = StringUtil.inputStream2String(in2);
                        Log.e("返回", "通过id获取译员：" + userResult2);
                        JSONObject json2 = new JSONObject(userResult2);
                        // Profile fields are copied only when data.result is an array with exactly
                        // one element. A missing key, a non-array value or zero or several
                        // elements leaves utype "0".
                        if (json2.has("data")) {
                            JSONObject json_data2 = new JSONObject(json2.getString("data"));
                            if (json_data2.has("result")) {
                                if (json_data2.get("result") instanceof JSONArray) {
                                    JSONArray json_result2 = json_data2.getJSONArray("result");
                                    if (json_result2.length() == 1) {
                                        JSONObject json_tran = json_result2
                                                .getJSONObject(0);
                                        if (!json_tran.has("userId")
                                                || json_tran.isNull("userId")) {
                                        } else {
                                            try {
                                                Object obj = json_tran.get("userId");
                                                // userId must be a non-empty String; a numeric or
                                                // empty value skips the copy. When it passes, utype
                                                // becomes "1", which later stops the user-info
                                                // values from overwriting these fields.
                                                if (!(obj instanceof String) || json_tran.getString("userId").equals("")) {
                                                } else {
                                                    SoftKeyboardApplication.currentUser.utype = "1";

                                                    SoftKeyboardApplication.currentUser.username = JS2String
                                                            .get(json_tran, "userName");
                                                    SoftKeyboardApplication.currentUser.email = JS2String
                                                            .get(json_tran, "email");
                                                    SoftKeyboardApplication.currentUser.photo = JS2String
                                                            .get(json_tran, "portraitIdUrl");
                                                    SoftKeyboardApplication.currentUser.sex = JS2String
                                                            .get(json_tran, "sex");
                                                    // Nickname is only replaced when non-empty, so an
                                                    // empty server value keeps the previous one.
                                                    if (JS2String.get(json_tran, "nickname") != null && !"".equals(JS2String.get(json_tran, "nickname"))) {
                                                        SoftKeyboardApplication.currentUser.nickname = JS2String
                                                                .get(json_tran, "nickname");
                                                    }
                                                    SoftKeyboardApplication.currentUser.mothertongue = JS2String
                                                            .get(json_tran, "motherTongueName");
                                                    SoftKeyboardApplication.currentUser.mobile = JS2String
                                                            .get(json_tran, "mobilePhone");
                                                    SoftKeyboardApplication.currentUser.city = JS2String
                                                            .get(json_tran, "cnCityNameCN");
                                                    SoftKeyboardApplication.currentUser.city_code = JS2String
                                                            .get(json_tran, "cnCity");
                                                    SoftKeyboardApplication.currentUser.state = JS2String
                                                            .get(json_tran, "province");
                                                    SoftKeyboardApplication.currentUser.age_limit = JS2String
                                                            .get(json_tran, "workingLife");
                                                    String label_name = JS2String.get(
                                                            json_tran, "lableName");
                                                    // Null, empty or the literal text "null" all become
                                                    // "", so lableName is never left null on this path.
                                                    if (label_name != null && !label_name.isEmpty()
                                                            && !label_name.equals("null"))
                                                        SoftKeyboardApplication.currentUser.lableName = label_name;
                                                    else
                                                        SoftKeyboardApplication.currentUser.lableName = "";
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 通过uid获取客户信息
                    HashMap<String, Object> _params_userinfo = new HashMap<>();
                    _params_userinfo.put("uid", result_uid);
                    _params_userinfo.put("i18nlang", SharedPreferenceUtil
                            .getLanguageCode(appContext));
                    HashMap _hashmap_info = Parser.makeParamMap(appContext, _params_userinfo);
                    InputStream input_userinfo = NetEngine._post(appContext,
                            URLs.GET_USERINFO, _hashmap_info, null);
                    String result_userinfo = StringUtil
                            .inputStream2String(input_userinfo);
                    Log.e("返回", "通过id获取用户信息：" + result_userinfo);
                    JSONObject json_userinfo = new JSONObject(result_userinfo);
                    JSONObject json_userinfo_data = new JSONObject(json_userinfo.getString("data"));

                    if (SoftKeyboardApplication.currentUser == null) {
                        return "";
                    }
                    // 非译员时，头像为空则取服务器返回的头像
                    if (SoftKeyboardApplication.currentUser.utype.equals("0")) {
                        if (TextUtils.isEmpty(SoftKeyboardApplication.currentUser.photo)
                                || SoftKeyboardApplication.currentUser.photo.equalsIgnoreCase("null")
                                || SoftKeyboardApplication.currentUser.photo.trim().length() == 0) {
                            SoftKeyboardApplication.currentUser.photo = JS2String.get(json_userinfo_data, "url");
                        }
                        SoftKeyboardApplication.currentUser.sex = JS2String.get(json_userinfo_data, "sex");
                        SoftKeyboardApplication.currentUser.username = JS2String
                                .get(json_userinfo_data,
                                        "userName");
                        SoftKeyboardApplication.currentUser.city = JS2String
                                .get(json_userinfo_data,
                                        "cnCityNameCN");
                        SoftKeyboardApplication.currentUser.city_code = JS2String
                                .get(json_userinfo_data,
                                        "CN_CITY");
                        SoftKeyboardApplication.currentUser.nickname = JS2String
                                .get(json_userinfo_data,
                                        "nickName");
                        SoftKeyboardApplication.currentUser.mobile = JS2String.get(
                                json_userinfo_data, "mobilePhone");
                    }
                    // Set only after both follow-up requests have run, so result is "1", "3" or
                    // "-3" only on full success.
                    result = code;
                }
            } else {
                return code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null || result.equals("")) {
            SoftKeyboardApplication.currentUser = null;
            ToastUtils.showToast(context, R.string.reg_failed);
        } else {
            if (result.equals("3") || result.equals("-3")) {
                result = "1";
            }
            if (isThirdRegister) {
                //第一次登录
                if(usersource.equals("6")){
                    EventBus.getDefault().post(result,"showonedialog");
                }
                EventBus.getDefault().post(result,"finishloginthird");
            } else {
                EventBus.getDefault().post(result, "estimateLoginState");
                EventBus.getDefault().post(result, "finishlogin");
            }
        }
    }
}
