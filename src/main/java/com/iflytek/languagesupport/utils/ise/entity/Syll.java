package com.iflytek.languagesupport.utils.ise.entity;

import java.util.ArrayList;

/**
 * 音节实体类
 */
public class Syll {
    //音节异常信息，16为漏读
    public int dp_message;
    //音素列表
    public ArrayList<Phone> phones;
}
