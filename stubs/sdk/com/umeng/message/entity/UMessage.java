/*
 * Stand-in for Umeng push's message entity: the fields of a pushed message, read from its JSON form
 * {"msg_id":..,"display_type":..,"body":{"title":..,"text":..,"custom":..,"after_open":..}}.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;
    public String after_open;

    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            custom = body.optString("custom");
            after_open = body.optString("after_open");
        }
    }
}
