/*
 * Builds server endpoint URLs from a base address read once from the nordaro.api system property,
 * with a fixed fallback when the property is absent.
 */
package com.nordaro.utils;

public class URLs {
    public static String IP = System.getProperty("nordaro.api", "https://service.example/api30/");// 接口根地址
    
public static final String URL_FUWUXIEYI="https://www.service.example/agreement";//服务协议
    
    /**
     * Endpoints are concatenated at class load, so assigning IP later does not change them.
     */
    public static final String YSJ_LOGIN = IP + "ucloginmember.action";// 用户登录的接口地址
    public static final String GET_YY = IP + "getTranslatorByUserId.action";
	public static final String GET_USERINFO = IP + "ucgetbasicinfo.action";
	/**
	 * Same path as getbasicinfo.
	 */
	public static final String getYy = IP + "ucgetuserinfo.action";
    public static final String VAL_NUM_QRY = IP + "ucoperationcode.action";
    public static final String YZM = IP + "ucactivemember.action";
    public static final String MODIFY_PSW=IP + "ucupdatepassword.action";//修改密码
    public static final String getbasicinfo = IP + "ucgetuserinfo.action";// 用户详细信息接口url

    public static final String YSJ_REG = IP + "ucregistermember.action";// 用户注册的接口地址

}
