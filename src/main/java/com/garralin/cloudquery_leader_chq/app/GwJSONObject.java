/*
 * Lets callers read fields with fallbacks and no checked exceptions, so a missing key gives "" or
 * 0.
 */
package com.garralin.cloudquery_leader_chq.app;

import org.json.JSONObject;

/**
 * JSONObject 的取值包装：缺少的键取空串或 0
 */
public class GwJSONObject {
    private final JSONObject json;

    public GwJSONObject(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        return json.optString(key, "");
    }

    // 值等于 nullText 时取 defaultValue
    public String getString(String key, String nullText, String defaultValue) {
        String value = getString(key);
        // Example: with nullText "-" and defaultValue "none", a stored "-" comes back as "none"
        // and anything else is unchanged. getString never returns null here, so calling equals on
        // the value is safe from a null receiver.
        return value.equals(nullText) ? defaultValue : value;
    }

    public long getLong(String key) {
        // Missing or non-numeric values give 0.
        return json.optLong(key, 0);
    }
}
