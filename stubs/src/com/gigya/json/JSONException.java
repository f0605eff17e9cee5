// Stand-in for the sign-in SDK's JSON exception: the checked exception its JSONObject constructor throws.
package com.gigya.json;

public class JSONException extends Exception {
    public JSONException(String message) { super(message); }
    public JSONException(Throwable cause) { super(cause == null ? null : cause.getMessage(), cause); }
}
