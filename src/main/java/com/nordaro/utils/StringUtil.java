/*
 * String helpers: empty checks, reading a stream into text, a substring whose bounds are clamped,
 * and whole-string pattern checks for phone numbers, passwords and six-digit codes.
 */
package com.nordaro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The stream is read in 4096-byte chunks until it ends, then closed. All the bytes are
        // decoded as UTF-8 in one step, so a character split across two chunks still decodes
        // correctly.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }

    /**
     * Like String.substring, with start and end clamped to the string.
     */
    public static String substring(String s, int start, int end) {
        // Example: ("abcdef", -2, 10) clamps end to 6 and start to 0, giving "abcdef". ("abcdef",
        // 5, 3) moves start to 3 and gives "".
        end = Math.min(end, s.length());
        return s.substring(Math.min(Math.max(start, 0), end), end);
    }

    // 手机号：可有前导0，1开头，第二位3到9，共11位
    public static boolean isMobileNO(String mobile) {
        // Example: 13812345678 matches, and so does 013812345678 with its optional leading 0.
        // 12812345678 fails on its second digit.
        return mobile != null && Pattern.matches("^0{0,1}1[3|4|5|6|7|8|9][0-9]{9}$", mobile);
    }

    // 用户名就是手机号
    public static boolean checkUsername(String username) {
        return isMobileNO(username);
    }

    // 密码：6到15位字母或数字
    public static boolean checkPassword(String password) {
        return password != null && Pattern.matches("^[A-Za-z0-9]{6,15}$", password);
    }

    // 短信验证码：6位数字
    public static boolean checkYZM(String code) {
        return code != null && Pattern.matches("^[0-9]{6}$", code);
    }
}
