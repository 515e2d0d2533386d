/*
 * Display entry for one evaluated word: its text plus a missed flag and an error flag, both false
 * by default. ResultEvaluatingUtils.dealResult sets the flags, and either or both may end up true.
 */
package com.iflytek.languagesupport.utils.ise.entity;

/**
 * 评测显示实体
 */

public class EvaluatingBean {

    /**
     * 内容
     */
    private String content;

    /**
     * 是否漏读
     */
    private boolean isMissed;

    /**
     * 是否错误
     */
    private boolean isError;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isMissed() {
        return isMissed;
    }

    public void setMissed(boolean missed) {
        isMissed = missed;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }
}
