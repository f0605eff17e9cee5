/*
 * Opens the URL passed in the arguments inside a WebView, titled with the "title" argument. A
 * modal progress dialog goes up before loading starts and is dismissed when the WebViewClient
 * reports the page finished, or when the fragment is destroyed. The custom action bar shows the
 * menu button and hides the back button. The fragment's own onClick only shows a not-available
 * message.
 */
package com.jalsatec.app.fragments;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView = null;
    private Context mActivityContext = null;
    /**
     * Null whenever no dialog is showing; hideProgressBar sets it back to null, so extra hide
     * calls do nothing.
     */
    private ProgressDialog mProgressDialog = null;

    private WebView mWebView = null;
    private String mParamURL = null;
    private String mParamTitle = null;

    private ImageView mMenuButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mActivityContext = getActivity();
        setActiveFragment(this);

        mRootView = inflater.inflate(R.layout.fragment_webview, container, false);

        // Must come first: initView loads mParamURL and setActionBar shows mParamTitle.
        getParams();
        initView();
        setActionBar();

        updateBadge(mMenuButton, Constants.notifBadgeCount);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setActiveFragment(null); // unset the active fragment
        // A page still loading (e.g. when the device is turned) leaves its dialog up; it goes
        // with the screen.
        hideProgressBar();
    }

    private void getParams() {

        Bundle b = getArguments();
        if (b != null) {
            // A missing key leaves the field null; without any arguments both stay null.
            mParamURL       = b.getString("url");
            mParamTitle     = b.getString("title");
        }
    }

    /**
     * <p> Initialize the view</p>
     */
    private void initView() {

        mWebView = (WebView) mRootView.findViewById(R.id.webView);
        WebViewClient myClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finishing a page hides the dialog. If this runs again for the same load, it
                // finds mProgressDialog null and does nothing.
                hideProgressBar();
            }

        };
        mWebView.setWebViewClient(myClient);

        // Shown before loadUrl so the dialog is already up when the WebViewClient callbacks
        // arrive.
        showProgressBar();
        mWebView.loadUrl(mParamURL);
    }

    /**
     * <p> Set the action bar</p>
     */
    public void setActionBar() {
        // Show custom action bar
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.action_bar_common, null);

        mMenuButton = (ImageView) customView.findViewById(R.id.menuButton);
        ImageView backButton = (ImageView) customView.findViewById(R.id.backButton);

        // The reverse of the song screens: the menu is reachable and the back button is hidden but
        // still takes its space.
        mMenuButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        mMenuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Utils.hideKeyboard(view);
                ((MainActivity) getActivity()).toggleMenu();
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
            }

        });

        TextView title = (TextView) customView.findViewById(R.id.title);
        // With a null title, TextView shows empty text.
        title.setText(mParamTitle);
        title.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));

        getActivity().getActionBar().setCustomView(customView);

    }

    @Override
    public void onClick(View view) {
        // Whatever view is clicked, the result is the same not-available message.
        Utils.showNotAvailableMessage(mActivityContext);

    }

    /**
     * Show ProgressBar
     */
    private void showProgressBar() {
        mProgressDialog = new ProgressDialog(mActivityContext);
        mProgressDialog.setMessage(getString(R.string.progressBarDefault));
        // Neither an outside touch nor the back key closes the dialog; only hideProgressBar does.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Hide ProgressBar
     */
    private void hideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Update the count of notifications
     */
    @Override
    public void updateBadge(String updates) {
        super.updateBadge(mMenuButton, updates);
    }

}
