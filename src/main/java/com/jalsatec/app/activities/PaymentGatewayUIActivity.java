/*
 * Asks the app's web service for a Braintree client token, then launches the Braintree drop-in
 * activity with it. A nonce from a completed payment is returned to this screen's caller in the
 * "payment-method-nonce" extra. A WebView exposes the same return path to page JavaScript under
 * the name held in APP, and its links containing "ToU" or "RP" open InfoActivity instead. Cancel
 * and Back both finish with RESULT_OK and no data.
 */
package com.jalsatec.app.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class PaymentGatewayUIActivity extends Activity {

	private ProgressDialog mLoading;
	
	private WebView mWebView = null;
	
	private Context mActivityContext = null;

	/**
	 * This is static, so the last token received stays across instances; each successful request
	 * overwrites it.
	 */
	private static String clientToken = null;
	
	private final String APP = "jalsaTec";
	private String braintreeToken = null;
	private final String PAGE_URL = "file:///android_asset/braintree_dyn.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview_payment_gateway);
		
		setActionBar();
		
		mActivityContext = this;
		
		initViews();
		getBraintreeToken();
	}

	private void initViews() {
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page JavaScript reaches only the @JavascriptInterface methods of this object, through
		// the global name held in APP.
		mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(), APP);
		
		WebViewClient webClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return interceptLink(url);
			}
		};
		mWebView.setWebViewClient(webClient);
	}

	private void getBraintreeToken() {
		// The indeterminate dialog cannot be cancelled; each of the two callbacks below dismisses
		// it.
		mLoading = ProgressDialog.show(this, "loading...", "loading...", true, false);
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("derp", Constants.MERCHANT_SECRET);
		params.put("customerId", Constants.userId);
		params.put("firstName", Constants.firstName);
		params.put("lastName", Constants.lastName);
		client.post(Constants.WS_URL + "/client_token", params, new TextHttpResponseHandler() {

		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		        if (mLoading != null && mLoading.isShowing())
		            mLoading.dismiss();
		        Utils.showInfoMessage(mActivityContext, "Can't do transaction.");
		    }

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, String responseString) {

		        if (mLoading != null && mLoading.isShowing())
		            mLoading.dismiss();

		        // The response body is used as the client token exactly as received, with no
		        // parsing.
		        clientToken = responseString;
		        
		        Intent intent = new Intent(getBaseContext(), BraintreePaymentActivity.class);
	        	intent.putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken);
	        	// Request code 100 is the value that onActivityResult matches.
	        	startActivityForResult(intent, 100);
		    }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A paid drop-in hands its nonce back to this screen's caller, as the page's nonce does.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null)
			new WebViewJavaScriptInterface().showReceivedNonce(
					data.getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE"));
	}
	
	/**
	 * Returning true stops the WebView from loading the URL. The match is a substring test,
	 * checked for "ToU" first, so a URL containing both codes opens the terms. Every other URL
	 * loads normally.
	 */
	private boolean interceptLink(String url) {
		boolean linkIntercepted = true;
		
		String receivedLink = url.trim();
		Intent legalDocsIntent = new Intent(PaymentGatewayUIActivity.this, InfoActivity.class);
		if (receivedLink.contains("ToU")) {
			legalDocsIntent.putExtra("user_data", Constants.URL_TERMS);
			startActivity(legalDocsIntent);
		} else if (receivedLink.contains("RP")) {
			legalDocsIntent.putExtra("user_data", Constants.URL_REFUND_POLICY);
			startActivity(legalDocsIntent);
		} else {
			linkIntercepted = false;
		}
		
		return linkIntercepted;
	}
	
	private void setActionBar() {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.action_bar_common, null);
		TextView title = (TextView) actionBarView.findViewById(R.id.title);
		title.setText("Braintree");

		ImageView cancel = (ImageView) actionBarView
				.findViewById(R.id.backButton);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyCancel();
			}
		});

		getActionBar().setCustomView(actionBarView);
	}
	
	@Override
	public void onBackPressed() {
		replyCancel();
	}
	
	private void replyCancel() {
		// A cancel reports RESULT_OK with no intent, so the caller can tell it from a payment only
		// by the missing nonce extra.
		setResult(RESULT_OK, null);
		finish();
	}
	
	public class WebViewJavaScriptInterface {
		@JavascriptInterface
		public void showReceivedNonce(String newNonce) {
			// A null or empty nonce is ignored and the activity stays open.
			if (newNonce != null && !newNonce.isEmpty()) {
				Intent nonceIntent = new Intent();
				nonceIntent.putExtra("payment-method-nonce", newNonce);
				setResult(RESULT_OK, nonceIntent);
				finish();
			}
		}
	}
}
