// Stand-in for the sign-in SDK's JSON array: wraps an org.json.JSONArray; elements that are objects or
// arrays come back as com.gigya.json.JSONObject / JSONArray.
package com.gigya.json;

public class JSONArray {
    final org.json.JSONArray inner;

    JSONArray(org.json.JSONArray inner) { this.inner = inner; }

    public int length() { return inner.length(); }

    public Object opt(int index) { return JSONObject.wrap(inner.opt(index)); }

    @Override
    public String toString() { return inner.toString(); }
}
