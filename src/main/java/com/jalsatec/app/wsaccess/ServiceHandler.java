/*
 * Sends one blocking HTTP POST per call and hands back the whole reply body as a UTF-8 string, or
 * null after logging when building, sending or reading the request fails in any way.
 */
package com.jalsatec.app.wsaccess;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form to a web-service address and returns the reply body as text.
 */
public class ServiceHandler {

    private static final String TAG = ServiceHandler.class.getSimpleName();

    /**
     * The parameters go form-encoded (UTF-8) in the body of a POST. Any failure returns null,
     * which CommonAsyncTask hands on to its callback.
     */
    public String makeServiceCall(String url, ArrayList<NameValuePair> params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // A null parameter list is allowed and sends the POST with no body at all instead of
            // failing.
            if (params != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body is read whatever the status code, so an error page comes back as ordinary
            // text and the caller must tell it apart by its content.
            return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Service call to " + url + " failed.", e);
            return null;
        }
    }
}
