/*
 * Holds an upload schedule as plain strings plus two lists of maps, converting it to and from a
 * JSON object. parseFromJsonStr reads each field with opt getters, so a missing key gives an empty
 * string or an empty list, and toJsonString writes the same keys back.
 */
package com.ralreno.onloc.receiver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * When and how often the location is uploaded: a rule period (start and end date), the day's
 * start and end time and interval, per-weekday settings and per-date exceptions. Stored as JSON.
 */
public class LocationRule {
    private String ruleStartTime = "";
    private String ruleEndTime = "";
    private String dayStartTime = "";
    private String dayEndTime = "";
    /**
     * Kept under the JSON key "interval".
     */
    private String inteval = "";
    private List exceptionRule = new ArrayList();
    private List weekPurchase = new ArrayList();

    public void parseFromJsonStr(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ruleStartTime = o.optString("ruleStartTime");
            ruleEndTime = o.optString("ruleEndTime");
            dayStartTime = o.optString("dayStartTime");
            dayEndTime = o.optString("dayEndTime");
            inteval = o.optString("interval");
            exceptionRule = toList(o.optJSONArray("exceptionRule"));
            weekPurchase = toList(o.optJSONArray("weekPurchase"));
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
    }

    public String toJsonString() {
        try {
            JSONObject o = new JSONObject();
            o.put("ruleStartTime", ruleStartTime).put("ruleEndTime", ruleEndTime)
                    .put("dayStartTime", dayStartTime).put("dayEndTime", dayEndTime).put("interval", inteval)
                    .put("exceptionRule", toArray(exceptionRule)).put("weekPurchase", toArray(weekPurchase));
            return o.toString();
        } catch (Exception e) {
            // Any failure while building gives an empty string rather than an exception.
            return "";
        }
    }

    /**
     * Turns each JSON object of the array into a key-to-value map, one map per element in order; a
     * missing array gives an empty list.
     */
    private static List toList(JSONArray array) {
        List list = new ArrayList();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, item.opt(key));
            }
            list.add(map);
        }
        return list;
    }

    private static JSONArray toArray(List list) {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            // Each element must be a Map, as toList produces, or the cast throws and toJsonString
            // returns an empty string.
            array.put(new JSONObject((Map) item));
        }
        return array;
    }

    public String getRuleStartTime() { return ruleStartTime; }
    public String getRuleEndTime() { return ruleEndTime; }
    public void setDayStartTime(String v) { dayStartTime = v; }
    public void setDayEndTime(String v) { dayEndTime = v; }
    public void setInteval(String v) { inteval = v; }
    public List getExceptionRule() { return exceptionRule; }
    public List getWeekPurchase() { return weekPurchase; }
}
