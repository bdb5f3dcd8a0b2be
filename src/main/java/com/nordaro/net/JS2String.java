/*
 * Reads one JSON field as a string and never returns null.
 */
package com.nordaro.net;

import org.json.JSONObject;

public class JS2String {

    /**
     * 取字段的字符串值，字段不存在或为 null 时返回 ""
     */
    public static String get(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        // optString turns non-string values into text, so the number 1 comes back as "1".
        return json.optString(key);
    }
}
