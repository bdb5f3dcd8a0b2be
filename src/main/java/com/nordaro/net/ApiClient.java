/*
 * Asks the account service to send an SMS verification code. The bean's phone number and operation
 * type become request parameters, which go through Parser.makeParamMap and are posted to
 * URLs.VAL_NUM_QRY. The response body is then read as text and parsed by GetValNum.
 */
package com.nordaro.net;

import com.nordaro.softkeyboard.SoftKeyboardApplication;
import com.nordaro.utils.AppException;
import com.nordaro.utils.StringUtil;
import com.nordaro.utils.URLs;

import java.io.IOException;
import java.util.HashMap;

public class ApiClient {

    /**
     * 请求发送短信验证码
     */
    public static GetValNum getValNum(SoftKeyboardApplication appContext, GetValNumSyncTaskBean bean) throws AppException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userinfo", bean.getUserinfo());
        params.put("operationtype", bean.getOperationtype());
        params = Parser.makeParamMap(appContext, params);
        try {
            return GetValNum.parse(StringUtil.inputStream2String(NetEngine._post(appContext, URLs.VAL_NUM_QRY, params, null)));
        } catch (IOException e) {
            // An IOException while reading the response becomes an AppException with the message
            // "network error".
            throw AppException.netError(e);
        }
    }
}
