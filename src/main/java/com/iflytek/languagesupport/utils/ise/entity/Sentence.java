package com.iflytek.languagesupport.utils.ise.entity;

import java.util.ArrayList;

/**
 * 句子实体类
 */

public class Sentence {
     //句子索引
     public int index;
     //句子内容
     public String content;
     //句子开始位置
     public int beg_pos;
     //句子结束位置
     public int end_pos;
     //音频时长
     public int time_len;
     //总分
     public float total_score;
     //词信息列表
     public  ArrayList<Word> words;
     //词数量
     public int word_count;
}
