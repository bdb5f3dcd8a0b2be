/*
 * Logs a user in through a background task, then fills the app-wide current user from up to three
 * server calls in a fixed order. The first post sends the credentials; only when its data.code is
 * "1" does the task go on. Next it asks whether the account is a translator, and then it asks for
 * the profile. onPreExecute raises the "logging in" preference flag, and onPostExecute clears it.
 * onPostExecute also posts the result code to EventBus subscribers under two tags.
 */
package com.nordaro.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;
import com.nordaro.utils.SharedPreferenceUtil;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.URLs;
import com.nordaro.utils.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LoginAsyn extends AsyncTask<String, String, String> {
    private Context context;
    private String username, password;
    private SoftKeyboardApplication appContext;

    /**
     * The credentials are kept in fields rather than passed to execute(), so any params given to
     * execute() are ignored. appContext builds and signs requests, and context is used only for
     * preference writes.
     */
    public LoginAsyn(String username, String password, SoftKeyboardApplication appContext, Context context) {
        this.username = username;
        this.password = password;
        this.appContext = appContext;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Raised before the background work starts. onPostExecute always lowers it again, because
        // every checked failure in doInBackground is caught there.
        SharedPreferenceUtil.setIsLogining(true, context);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays "" unless the login response is parsed far enough to read data.code. An empty
        // string therefore means the request or parsing failed before that point, and
        // onPostExecute treats it as a failed login.
        String resultCode = "";
        LoginResponse loginResponse;
        String code;
        String loginJsonResult = "";
        // Every login starts as a global user, "0". It becomes "1" only if the translator lookup
        // below matches.
        String UTYPE = "0";
        // 1.拿到用户名、密码登陆系统
        HashMap<String, Object> _params = new HashMap<String, Object>();
        _params.put("username", username);
        _params.put("password", password);
        // Parser.makeParamMap replaces the map, so later puts must go into the returned map and
        // not the original.
        _params = Parser.makeParamMap(appContext, _params);
        try {
            Log.v("返回", "第一次登陆地址：" + URLs.YSJ_LOGIN);
            InputStream is = NetEngine._post(appContext, URLs.YSJ_LOGIN, _params, null);
            loginJsonResult = StringUtil.inputStream2String(is);
            // 返回内容含有密码，不写入日志
            Log.e("返回", "第一次登陆完成");
            // The parser result is used only for the user fields. The success code is taken
            // directly from the raw JSON on the next lines and overrides whatever the parser set.
            loginResponse = Parser.parser(LoginResponse.class, loginJsonResult);
            if (loginResponse == null) {
                loginResponse = new LoginResponse();
            }
            // The data field is itself a JSON string, so it is parsed twice: first the outer
            // object, then the string under "data". If "data" or "code" is missing, this throws
            // JSONException and resultCode stays "".
            code = new JSONObject(new JSONObject(loginJsonResult).getString("data")).getString("code");
            loginResponse.setCode(code);
            try {
                resultCode = loginResponse.getCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only code "1" counts as success. Any other value returns that value unchanged,
            // without touching currentUser or the stored credentials.
            if ((null != loginResponse) && (resultCode.equals("1"))) {
                // 拿用户总库字段给当前全局变量赋值
                User user = new User();
                user.uid = loginResponse.getUid();
                user.nickname = loginResponse.getNickName();
                user.mobile = loginResponse.getMobilephone();
                user.username = loginResponse.getUsername();
                user.email = loginResponse.getEmail();
                user.password = loginResponse.getPassword();
                user.utype = UTYPE;//0:全局用户，1：译员用户
                // A missing or empty source is stored as "0", so later code can compare usersource
                // without a null check.
                if (loginResponse.getUsersource() != null && !"".equals(loginResponse.getUsersource())) {
                    user.usersource = loginResponse.getUsersource();
                } else {
                    user.usersource = "0";
                }
                // The global user is published before the two follow-up requests. Those requests
                // then change it in place through SoftKeyboardApplication.currentUser.
                SoftKeyboardApplication.currentUser = user;
                // The typed username and password are saved, not the values the server returned.
                SharedPreferenceUtil.setUsername(username, context);
                SharedPreferenceUtil.setPassword(password, context);
                // The translator lookup has its own catch for any Exception. A failure here leaves
                // the user as a global user, "0", and login still goes on to the profile request.
                try {
                    HashMap<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("userid", user.uid);
                    params1.put("i18nlang", SharedPreferenceUtil.getLanguageCode(appContext));
                    params1 = Parser.makeParamMap(appContext, params1);
                    InputStream is1 = NetEngine._post(appContext, URLs.GET_YY, params1, null);
                    String returnJson1 = StringUtil.inputStream2String(is1);
                    Log.e("返回", "通过id获取译员：" + returnJson1);
                    JSONObject json = new JSONObject(returnJson1);
                    if (json.has("data")) {
                        JSONObject jsonObj = new JSONObject(json.getString("data"));
                        if (jsonObj.has("result")) {
                            if (jsonObj.get("result") instanceof JSONArray) {
                                JSONArray jsonArry = jsonObj.getJSONArray("result");
                                // An account is treated as a translator only when "result" is an
                                // array with exactly one element. Zero matches, or two or more,
                                // leave utype at "0".
                                if (jsonArry.length() == 1) {// 说明用户是译员用户
                                    JSONObject jsonObjDataInfo = jsonArry.getJSONObject(0);
                                    if (jsonObjDataInfo.has("userId") && !jsonObjDataInfo.isNull("userId")) {
                                        // userId must be a non-empty JSON string. A numeric userId
                                        // fails the instanceof test and the account stays a global
                                        // user.
                                        if (jsonObjDataInfo.get("userId") instanceof String && !jsonObjDataInfo.getString("userId").equals("")) {
                                            SoftKeyboardApplication.currentUser.utype = "1";
                                            SoftKeyboardApplication.currentUser.username = JS2String.get(jsonObjDataInfo, "userName");
                                            SoftKeyboardApplication.currentUser.email = JS2String.get(jsonObjDataInfo, "email");
                                            SoftKeyboardApplication.currentUser.photo = JS2String.get(jsonObjDataInfo, "portraitIdUrl");
                                            SoftKeyboardApplication.currentUser.sex = JS2String.get(jsonObjDataInfo, "sex");
                                            // The server nickname replaces the login nickname only
                                            // when it is non-empty. An empty value keeps the name
                                            // from the first login response.
                                            if (JS2String.get(jsonObjDataInfo, "nickname") != null && !"".equals(JS2String.get(jsonObjDataInfo, "nickname"))) {
                                                SoftKeyboardApplication.currentUser.nickname = JS2String.get(jsonObjDataInfo, "nickname");
                                            }
                                            SoftKeyboardApplication.currentUser.mothertongue = JS2String.get(jsonObjDataInfo, "motherTongueName");
                                            SoftKeyboardApplication.currentUser.mobile = JS2String.get(jsonObjDataInfo, "mobilePhone");
                                            SoftKeyboardApplication.currentUser.city = JS2String.get(jsonObjDataInfo, "cnCityNameCN");
                                            SoftKeyboardApplication.currentUser.city_code = JS2String.get(jsonObjDataInfo, "cnCity");
                                            SoftKeyboardApplication.currentUser.state = JS2String.get(jsonObjDataInfo, "approveState");
                                            SoftKeyboardApplication.currentUser.age_limit = JS2String.get(jsonObjDataInfo, "workingLife");
                                            String lableName = JS2String.get(jsonObjDataInfo, "lableName");
                                            // A missing value, an empty string or the literal text
                                            // "null" are all stored as "", so the UI never shows
                                            // "null" as a label.
                                            if (lableName == null || lableName.isEmpty() || lableName.equals("null")) {
                                                SoftKeyboardApplication.currentUser.lableName = "";
                                            } else {
                                                SoftKeyboardApplication.currentUser.lableName = lableName;
                                            }

                                            if (jsonObjDataInfo.has("languagePairName") && !jsonObjDataInfo.isNull("languagePairName")) {
                                                // Language pair names are appended one by one to the
                                                // user's list. A value that is not an array is
                                                // skipped silently.
                                                if (jsonObjDataInfo.get("languagePairName") instanceof JSONArray) {
                                                    JSONArray lanNameArry = jsonObjDataInfo.getJSONArray("languagePairName");
                                                    for (int j = 0; j < lanNameArry.length(); j++) {
                                                        String laName = lanNameArry.getString(j);
                                                        SoftKeyboardApplication.currentUser.languageNameList.add(laName);
                                                    }
                                                }
                                            }
                                            if (jsonObjDataInfo.has("serviceTypePairName") && !jsonObjDataInfo.isNull("serviceTypePairName")) {
                                                if (jsonObjDataInfo.get("serviceTypePairName") instanceof JSONArray) {
                                                    JSONArray serNameArry = jsonObjDataInfo.getJSONArray("serviceTypePairName");
                                                    for (int k = 0; k < serNameArry.length(); k++) {
                                                        String serviceTypeName = serNameArry.getString(k);
                                                        SoftKeyboardApplication.currentUser.serviceTypeNameList.add(serviceTypeName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 验证用户类型后的再次查询用户信息用于更新user数据
                HashMap<String, Object> params2 = new HashMap<String, Object>();
                params2.put("uid", user.uid);
                params2.put("i18nlang", SharedPreferenceUtil.getLanguageCode(appContext));
                params2 = Parser.makeParamMap(appContext, params2);
                InputStream is1 = NetEngine._post(appContext, URLs.GET_USERINFO, params2, null);
                String json = StringUtil.inputStream2String(is1);
                Log.e("返回", "通过id获取用户信息：" + json);
                JSONObject jsonObj = new JSONObject(json);
                // Translator accounts keep the profile that came from the lookup above. Only "0"
                // users get fields from this response.
                if (SoftKeyboardApplication.currentUser.utype.equals("0")) {// 如果是全局用户
                    JSONObject jsonObjDataInfo = new JSONObject(jsonObj.getString("data"));
                    if (jsonObjDataInfo.has("CN_CITY")) {
                        SoftKeyboardApplication.currentUser.city_code = JS2String.get(jsonObjDataInfo, "CN_CITY");// 城市
                    }
                    if (jsonObjDataInfo.has("url")) {// 头像
                        // The photo URL from this response is used only when no usable photo is
                        // set yet. That means null, empty, blank or the text "null".
                        if (TextUtils.isEmpty(SoftKeyboardApplication.currentUser.photo)
                                || SoftKeyboardApplication.currentUser.photo.equalsIgnoreCase("null")
                                || SoftKeyboardApplication.currentUser.photo.trim().length() == 0) {
                            SoftKeyboardApplication.currentUser.photo = JS2String.get(jsonObjDataInfo, "url");
                        }
                    }
                    if (jsonObjDataInfo.has("sex")) {// 性别
                        SoftKeyboardApplication.currentUser.sex = JS2String.get(jsonObjDataInfo, "sex");
                    }
                    if (jsonObjDataInfo.has("cnCityNameCN")) {// 城市
                        SoftKeyboardApplication.currentUser.city = JS2String.get(jsonObjDataInfo, "cnCityNameCN");
                    }
                    if (jsonObjDataInfo.has("nickName")) {// 昵称
                        SoftKeyboardApplication.currentUser.nickname = JS2String.get(jsonObjDataInfo, "nickName");
                    }
                    if (jsonObjDataInfo.has("mobilePhone")) {// 手机号
                        SoftKeyboardApplication.currentUser.mobile = JS2String.get(jsonObjDataInfo, "mobilePhone");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The value returned is data.code from the first response, or "" if that step failed.
        // Errors in the later requests do not change it.
        return resultCode;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // This tests the static currentUser, which doInBackground sets only when the code is
            // "1". A user already set by an earlier login also counts.
            if (SoftKeyboardApplication.currentUser != null) {
                SharedPreferenceUtil.setIsLanded(true, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferenceUtil.setIsLogining(false, context);
        // On success the auto-login type is reset to 0. Failed attempts leave the stored value as
        // it was.
        if (result.equals("1")) {
            SharedPreferenceUtil.setAutoLandType(0, context);
        }
        // The same result string is posted under two tags, so subscribers to either one learn the
        // outcome. A subscriber sees "1" for success, another server code, or "" when the request
        // failed.
        EventBus.getDefault().post(result, "estimateLoginState");
        EventBus.getDefault().post(result, "finishlogin");
    }
}
