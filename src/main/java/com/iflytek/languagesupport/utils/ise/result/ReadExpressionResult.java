/*
 * Presets a Result for the simple_expression category with language cn.
 */
package com.iflytek.languagesupport.utils.ise.result;

/**
 * 朗读短文的跟读题
 */
public class ReadExpressionResult extends Result {
    public ReadExpressionResult() {
        category = "simple_expression";
        language = "cn";
    }
}
