/*
 * Stand-in for the push SDK's push time window: a weekday (1-7) and a start and end time.
 */
package com.iflytek.pushclient;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTimeSet {
    private final int day;
    private final int startHour;
    private final int startMin;
    private final int endHour;
    private final int endMin;

    public PushTimeSet(int day, int startHour, int startMin, int endHour, int endMin) {
        this.day = day;
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
    }

    public int getDay() {
        return day;
    }

    /** A weekday from 1 to 7 and a window that does not end before it starts. */
    public boolean isValid() {
        return day >= 1 && day <= 7 && SlientTimeSet.isTime(startHour, startMin) && SlientTimeSet.isTime(endHour, endMin)
                && startHour * 60 + startMin <= endHour * 60 + endMin;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("day", day);
            json.put("start", String.format("%02d:%02d", startHour, startMin));
            json.put("end", String.format("%02d:%02d", endHour, endMin));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
