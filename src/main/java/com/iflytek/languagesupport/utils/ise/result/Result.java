package com.iflytek.languagesupport.utils.ise.result;

import com.iflytek.languagesupport.utils.ise.entity.Sentence;

import java.util.ArrayList;

/**
 * 评测结果
 */
public class Result {
    /**
     * 题型，如read_sentence
     */
    public String category;
    /**
     * 语种，如cn
     */
    public String language;
    /**
     * 总分
     */
    public float total_score;
    /**
     * 异常信息
     */
    public int except_info;
    /**
     * 是否乱读
     */
    public boolean is_rejected;
    /**
     * 句子列表
     */
    public ArrayList<Sentence> sentences;
}
