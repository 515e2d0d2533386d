/*
 * Stand-in for the push SDK's silent time: a start and end time of day (it may span midnight).
 */
package com.iflytek.pushclient;

import org.json.JSONException;
import org.json.JSONObject;

public class SlientTimeSet {
    private final int startHour;
    private final int startMin;
    private final int endHour;
    private final int endMin;

    public SlientTimeSet(int startHour, int startMin, int endHour, int endMin) {
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
    }

    static boolean isTime(int hour, int min) {
        return hour >= 0 && hour <= 23 && min >= 0 && min <= 59;
    }

    public boolean isValid() {
        return isTime(startHour, startMin) && isTime(endHour, endMin);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("start", String.format("%02d:%02d", startHour, startMin));
            json.put("end", String.format("%02d:%02d", endHour, endMin));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
