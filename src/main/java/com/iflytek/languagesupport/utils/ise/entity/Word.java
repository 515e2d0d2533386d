package com.iflytek.languagesupport.utils.ise.entity;

import java.util.ArrayList;

/**
 * 词实体类
 */

public class Word {

    //词内容
    public String content;
    //当前句子中的词索引
    public  int index;
    //词开始位置
    public int beg_pos;
    //词结束位置
    public int end_pos;
    //全局词索引，当前评测内容中所有的词索引
    public int global_index;
    //词异常信息
    public int dp_message;
    //词得分
    public float total_score;
    //词时长
    public  int time_len;
    //音标
    public String symbol;
    //音节列表
    public ArrayList<Syll> sylls;

}
