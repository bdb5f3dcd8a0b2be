/*
 * Turns the body of the send-code response into a GetValNum whose data map and message both carry
 * the server's code.
 */
package com.nordaro.net;

import com.nordaro.utils.BaseNoENC;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码返回值：RESPONSE_DATA 中的 code 和 RESPONSE_MESSAGE 都是服务器返回的 code；
 * 无法解析时 RESPONSE_DATA 为空
 */
public class GetValNum extends BaseNoENC {

    public static GetValNum parse(String json) {
        GetValNum getValNum = new GetValNum();
        try {
            // The "data" field is itself a JSON string, so the body is parsed twice. For example,
            // a body whose data is the string {"code":"1"} yields code "1".
            String code = new JSONObject(new JSONObject(json).getString("data")).getString("code");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("code", code);
            getValNum.setRESPONSE_DATA(data);
            getValNum.setRESPONSE_MESSAGE(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getValNum;
    }
}
