/*
 * Signs a user in, either by button or automatically when the intent carries extras. doSignin
 * checks that the trimmed email and password are present. It then sends them with a device type
 * and the stored device token to the login service through CommonAsyncTask. On success the
 * callback saves the user details to preferences. It opens the main screen or, the first time, the
 * onboarding screen, and then finishes this activity and any activity held in
 * Constants.socialLoginActivity. On an error status it shows the server message.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.FocusChangeListener;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.onboarding.SampleCirclesWithListener;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login_New_Activity extends Activity implements View.OnClickListener
{
    private Context mActivityContext = null;
    private EditText mEmailField = null, mPasswordField = null;
    private ImageButton mSignInButton = null;
    private TextView mLinkForgotPassword = null; 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivityContext = this;
        setContentView(R.layout.activity_login_new);
        
        initViews();
    }
    
    private void initViews()
    {
        // set action bar
        setActionBar();
        
        mEmailField = (EditText)findViewById(R.id.emailField);
        mPasswordField = (EditText)findViewById(R.id.passwordField);
        mLinkForgotPassword = (TextView)findViewById(R.id.linkForgotPassword);
        mSignInButton = (ImageButton)findViewById(R.id.signinButton);
        
        mSignInButton.setOnClickListener(this);
        mLinkForgotPassword.setOnClickListener(this);
        
        mEmailField.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        mPasswordField.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        mLinkForgotPassword.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_500));
        
        // One listener instance is shared by both fields.
        FocusChangeListener mFocusChangeListener = new FocusChangeListener();
        mEmailField.setOnFocusChangeListener(mFocusChangeListener);
        mPasswordField.setOnFocusChangeListener(mFocusChangeListener);
        
        Bundle mExtras = getIntent().getExtras();
        
        // Any extras bundle triggers an immediate sign-in attempt, even one without these keys; in
        // that case the fields get null values and doSignin reports the missing input.
        if(mExtras != null)
        {
            String mUsername = mExtras.getString("email");
            String mPassword = mExtras.getString("password");
            
            mEmailField.setText(mUsername);
            mPasswordField.setText(mPassword);
            
            doSignin();
        }
    }
    
    private void setActionBar()
    {
        // Same custom bar setup as ForgotPasswordActivity, with the sign-in title.
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.action_bar_common, null);
        
        ImageView mBackButton = (ImageView)mCustomView.findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        mBackButton.setVisibility(View.VISIBLE);
        
        TextView mTitle = (TextView)mCustomView.findViewById(R.id.title);
        mTitle.setText(R.string.titleSignIn);
        mTitle.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        
        getActionBar().setCustomView(mCustomView);
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.signinButton:
                
                doSignin();
                
                break;
                
            case R.id.linkForgotPassword:
                
                Intent intent = new Intent(mActivityContext, ForgotPasswordActivity.class);
                
                String email = mEmailField.getText().toString().trim();
                
                // The email is handed on only if it is non-empty and valid, so
                // ForgotPasswordActivity can prefill its field with it.
                if(!email.isEmpty() && Utils.isValidEmail(email))
                    intent.putExtra("email", email);
                
                startActivity(intent);
                
                break;
        }
    }
    
    private void doSignin()
    {
        String strEmail = mEmailField.getText().toString().trim();
        // Both values are trimmed before sending, so " pw " is posted as "pw" and a password of
        // spaces counts as blank.
        String strPassword = mPasswordField.getText().toString().trim();
        String mErrorMsg = "";
        
        if((strEmail == null) || strEmail.isEmpty())
            mErrorMsg = getString(R.string.msgEnterEmail);
        
        // Messages accumulate. With both fields blank the result is the email prompt plus
        // "\nPlease enter Password."; with only the password blank it is just "\nPlease enter
        // Password.", which is still non-blank after trim and so blocks the request.
        if((strPassword == null) || strPassword.isEmpty())
            mErrorMsg += "\nPlease enter Password.";
        
        if(!mErrorMsg.trim().isEmpty())
            Utils.showInfoMessage(mActivityContext, mErrorMsg);
        else
        {
            if(Utils.isConnected(mActivityContext, true))
            {
                // The static sign-in type is set before the request starts and stays set whatever
                // the response turns out to be.
                Constants.signinType = Constants.SIGNIN_TYPE_SITE_USER;
                
                ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
                inputParams.add(new BasicNameValuePair("email", strEmail));
                inputParams.add(new BasicNameValuePair("password", strPassword));
                inputParams.add(new BasicNameValuePair("device_type", "ANDROID"));
                // Sends whatever value Constants.GCM_REG_ID holds at this moment.
                inputParams.add(new BasicNameValuePair("gcm_device_token", Constants.GCM_REG_ID));
                
                ServiceCallback serviceCallback = new ServiceCallback()
                {
                    @Override
                    public void onTaskDone(String result)
                    {
                        if(!Utils.isStringNull(result))
                        {
                            ResponseInfo responseInfo = Utils.getResponse(result);
                            
                            if(Constants.STATUS_SUCCESS.equals(responseInfo.getStatus()))
                            {
                                try
                                {
                                    // A failure to hide the keyboard is printed and ignored, so
                                    // the steps after it still run.
                                    Utils.hideKeyboard(mSignInButton);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                
                                // getting and saving user details
                                Utils.getUserDetails(result, false);
                                Utils.saveUserDetailsToPrefs(mActivityContext);
                                
                                // go to main or help screen after successful sign in
                                String mShownTerms = Utils.getPreferences(mActivityContext, "shown_terms", "-1");
                                Intent mIntent = null;
                                if("1".equalsIgnoreCase(mShownTerms.trim()))
                                {
                                    // start main screen
                                    mIntent = new Intent(mActivityContext, MainActivity.class);
                                    mIntent.putExtra("FragmentToLoad", Constants.VALUE_FRAGMENT_FIND_ME);
                                    
                                    if(Constants.socialLoginActivity != null)
                                        Constants.socialLoginActivity.finish();
                                }
                                else
                                {
                                    // The flag is stored before the onboarding screen starts, so
                                    // every later successful sign-in goes straight to the main
                                    // screen.
                                    Utils.setPreferences(mActivityContext, "shown_terms", "1");
                                    
                                    // start help screen
                                    if(Constants.socialLoginActivity != null)
                                        Constants.socialLoginActivity.finish();
                                    mIntent = new Intent(mActivityContext, SampleCirclesWithListener.class);
                                }
                                
                                startActivity(mIntent);
                                
                                // Finishing here removes the sign-in screen, so Back from the next
                                // screen does not return to it.
                                finish();
                                
                                if(Constants.socialLoginActivity != null)
                                    Constants.socialLoginActivity.finish();
                            }
                            else if(Constants.STATUS_ERROR.equals(responseInfo.getStatus()))
                            {
                                // Only the error status shows a message; any other non-success
                                // status leaves the screen unchanged.
                                Utils.showInfoMessage(mActivityContext, "" + responseInfo.getMessage());
                                mEmailField.requestFocus();
                            }
                        }
                        else
                            Utils.showDataNotReceivedMessage(mActivityContext);
                    }
                };
                
                // The login URL is passed to execute, while the callback and form parameters go to
                // the constructor.
                CommonAsyncTask task = new CommonAsyncTask(serviceCallback, mActivityContext, inputParams);
                task.execute(new String[]{Services.SERVICE_USER_LOGIN});
            }
        }
    }
}
