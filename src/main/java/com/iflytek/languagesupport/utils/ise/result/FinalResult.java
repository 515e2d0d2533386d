/*
 * Result subtype holding a return code, where 0 means success, and a total score; toString prints
 * both on one labelled line.
 */
package com.iflytek.languagesupport.utils.ise.result;

/**
 * 最后回传的结果实体类
 */

public class FinalResult extends Result {
    /**
     * 表示返回结果是否正确。
     * 0为成功，其他值为失败。
     */
    public int ret;

    /**
     * 总得分
     */
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
