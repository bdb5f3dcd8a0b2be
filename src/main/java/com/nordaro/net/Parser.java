/*
 * Builds signed request parameter maps and unwraps JSON responses for the network tasks.
 * makeParamMap adds fixed version, source and locale entries and then signs the whole map. To
 * sign, generateNormalizedString sorts the keys and joins key=value pairs, the class secret is
 * appended, and the MD5 digest is stored under "sig". parser digs a nested "data" value out of a
 * response envelope and maps it to the given class with Gson.
 */
package com.nordaro.net;

import com.google.gson.Gson;
import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.MD5;
import com.nordaro.utils.SharedPreferenceUtil;
import com.nordaro.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * Sent as "v" on every signed request and included in the signature, so changing it changes
     * every sig.
     */
    public static String V = "2.0.0";
    private static final String SRC = "0";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    // 生成字符串
    private static final String generateNormalizedString(HashMap<String, Object> params) {
        Set<String> keySet = params.keySet();
        List<String> keyList = new ArrayList<String>(keySet);
        Collections.sort(keyList);
        StringBuilder builder = new StringBuilder();
        for (String key : keyList) {
            builder.append(key);
            builder.append('=');
            builder.append(StringUtil.substring(String.valueOf(params.get(key)), 0, 5000));
        }
        return builder.toString();
    }

    /**
     * Expects an outer object whose "data" holds an object that itself has a "data" field; the
     * outer value is re-parsed as a JSONObject. If any step throws, str_data stays "" and Gson
     * returns null for that empty input, so callers must handle null.
     */
    public static <T> T parser(Class clazz, String str) {

        String str_data = "";
        try {
            JSONObject json = new JSONObject(str);
            JSONObject json_data = new JSONObject(json.getString("data"));
            str_data = json_data.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        return (T) gson.fromJson(str_data, clazz);

    }

    /**
     * A null map is replaced; otherwise the caller's map is changed in place and returned. v, src
     * and request_locale are added before signing so they are covered by the sig. "sig" is added
     * last so it is not part of its own input, and the hex digest is lower-cased.
     */
    public static HashMap<String, Object> makeParamMap(SoftKeyboardApplication appContext, HashMap<String, Object> params) {
        if (params == null)
            params = new HashMap<String, Object>();
        params.put("v", V);
        params.put("src", SRC);
        params.put("request_locale", SharedPreferenceUtil
                .getLanguageCode(appContext));
        String unparsedSig = generateNormalizedString(params);
        String parsedSig = unparsedSig + SECRET_KEY;
        String retSig = MD5.getMD5(parsedSig);
        params.put("sig", retSig.toLowerCase());
        return params;
    }
}
