/*
 * Shows a web page inside the app: the URL in the "user_data" extra is loaded into the layout's
 * WebView.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsatec.app.R;

/**
 * Shows the legal page whose URL comes in the extra "user_data".
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("user_data"));
    }
}
