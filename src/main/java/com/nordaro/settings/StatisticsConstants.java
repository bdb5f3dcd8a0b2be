/*
 * Holds event-name string constants, each value equal to its field name, so callers refer to
 * events by symbol instead of by repeated literals.
 */
package com.nordaro.settings;

public class StatisticsConstants {
    /**
     * 第一次安装程序时的打点
     * */
    public static final String EventStartApp = "EventStartApp";
    /**
     * 启动应用并使用键盘
     */
    public static final String EventStartKeyboard = "EventStartKeyboard";

    /**
     * 使用键盘输入时的翻译请求
     */
    public static final String EventTranslationRequests = "EventTranslationRequests";
    /**
     * 单击键盘语音按钮
     */
    public static final String EventStartVoice = "EventStartVoice";

    /**
     * 单击进入键盘设置
     * */
    public static final String EventClickTransSettings = "EventClickTransSettings";
}
