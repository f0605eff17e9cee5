// Stand-in for the sign-in SDK's JSON object: wraps an org.json.JSONObject and hands the work to it;
// nested objects and arrays come back wrapped in these com.gigya.json types.
package com.gigya.json;

public class JSONObject {
    final org.json.JSONObject inner;

    JSONObject(org.json.JSONObject inner) { this.inner = inner; }

    public JSONObject(String source) throws JSONException {
        try {
            this.inner = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(String name) { return inner.optString(name); }

    public int optInt(String name) { return inner.optInt(name); }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject o = inner.optJSONObject(name);
        return o == null ? null : new JSONObject(o);
    }

    public JSONArray optJSONArray(String name) {
        org.json.JSONArray a = inner.optJSONArray(name);
        return a == null ? null : new JSONArray(a);
    }

    /** Wraps org.json objects/arrays coming out of the inner value. */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
        if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
        return value;
    }

    @Override
    public String toString() { return inner.toString(); }
}
