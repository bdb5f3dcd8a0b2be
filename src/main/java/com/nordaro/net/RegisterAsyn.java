/*
 * Registers an account with the values passed to the constructor and broadcasts the server's
 * result code. doInBackground signs these fields with Parser.makeParamMap and posts them to
 * URLs.YSJ_REG. It then reads the code from the nested "data" object. onPostExecute posts that
 * code, or "" on failure, under the EventBus tag "regist".
 */
package com.nordaro.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

/**
 * 注册
 *
 */
public class RegisterAsyn extends AsyncTask<String, String, String> {
	/**
	 * Set once by the constructor and only read in doInBackground. The username field is never
	 * sent.
	 */
	private String username, mobilephone, password, email, usersource,
			thirduid, loginmode, loginway, createtime, operationcode;
	private SoftKeyboardApplication appContext;
	private Context context;
	/**
	 * Filled only when the code is "1" and the response has a uid.
	 */
	private String userId;

	public RegisterAsyn(String username, String mobilephone, String password,
			String email, String usersource, String thirduid, String loginmode,
			String loginway, String createtime,
			String operationcode, SoftKeyboardApplication appContext,
			Context context) {
		this.username = username;
		this.mobilephone = mobilephone;
		this.password = password;
		this.email = email;
		this.usersource = usersource;
		this.thirduid = thirduid;
		this.loginmode = loginmode;
		this.loginway = loginway;
		this.createtime = createtime;
		this.operationcode = operationcode;
		this.appContext = appContext;
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		HashMap<String, Object> _params = new HashMap<String, Object>();
		// Username is always sent empty; the account is identified by mobile phone, password and
		// email.
		_params.put("username", "");
		_params.put("mobilephone", mobilephone);
		_params.put("password", password);
		_params.put("email", email);
		_params.put("usersource", usersource);
		_params.put("thirduid", thirduid);
		_params.put("loginmode", loginmode);
		_params.put("loginway", loginway);
		_params.put("createtime", createtime);
		_params.put("operationcode", operationcode);// 手机验证码
		HashMap _hashmap = Parser.makeParamMap(appContext, _params);
		try {
            // 只记录参数名，不记录密码等参数值
            Log.v("test", "注册参数" + _hashmap.keySet().toString());
			InputStream input = NetEngine._post(this.appContext,
                    URLs.YSJ_REG, _hashmap, null);
			String result_ = StringUtil.inputStream2String(input);
            Log.v("返回", "注册返回" + result_);
			JSONObject json_result = new JSONObject(result_);
			JSONObject json_data = new JSONObject(json_result.getString("data"));
			String code = json_data.getString("code");
			if (code == null) {
				return result;
			}
			// A missing uid on success is only logged, so the task still reports "1" even when
			// userId stays null.
			if (code.equals("1")) {
				try {
					JSONObject json_uid = json_data.getJSONObject("data");
					userId = json_uid.getString("uid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Any code is passed through unchanged, so subscribers must read the server's code
			// values themselves.
			return code;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, AppException or JSONException, so subscribers get "".
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		EventBus.getDefault().post(result,"regist");
	}
}
