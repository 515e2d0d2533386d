/*
 * Stand-in for the iFLYTEK speech SDK's evaluation result: the service's XML text.
 */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
