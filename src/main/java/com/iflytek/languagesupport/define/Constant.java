package com.iflytek.languagesupport.define;

/**
 * 常量类
 */

public class Constant {

    //接口域名
    public static final String MAIN_URL = "http://portal.example/";
    //地址
    public static final String PAGE_URL = MAIN_URL + "language_support/index.html";
    /**
     * 讯飞语音听写 APP_ID,语音评测
     */
    public static final String APP_ID = "APP_ID";
    /**
     * 评测语种
     */
    public static final String ISE_LANGUAGE = "zh_cn";

    /**
     * 试题题型
     */
    public static final String ISE_CATEGORY = "read_sentence";

    /**
     * 结果等级
     */
    public static final String ISE_RESULT_LEVEL = "complete";

    /**
     * vad_bos 前端点检测
     */
    public static final String ISE_VAD_BOS = "5000";

    /**
     * vad_eos 后端点检测
     */
    public static final String ISE_VAD_EOS = "1800";

    /**
     * 录音超时时长
     */
    public static final String ISE_KEY_SPEECH_TIMEOUT = "-1";

}
