package com.iflytek.languagesupport.utils.ise.entity;

/**
 * 音素实体类
 */
public class Phone {
    //音素错误信息，大于0表示读错
    public int perr_msg;
}
