/*
 * Lets a user ask the server to reset a forgotten password by email. The email field may arrive
 * prefilled from an "email" intent extra. The reset button checks the trimmed email locally first.
 * It then posts it to the forgot-password service through CommonAsyncTask. The callback shows the
 * server's message and closes the screen on success or returns focus to the email field on error.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener
{
    /**
     * Set to this activity in onCreate and used for every Utils call, including those inside the
     * anonymous service callback.
     */
    private Context mActivityContext = null;
    private EditText mEmailField = null;
    private ImageButton mForgotPasswordButton = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivityContext = this;
        setContentView(R.layout.activity_forgot_password);
        
        // Views must be bound before getIntentParams, since getIntentParams writes into mEmailField.
        initViews();
        
        getIntentParams();
    }
    
    private void initViews()
    {
        // set action bar
        setActionBar();
        
        mEmailField = (EditText)findViewById(R.id.emailField);
        mForgotPasswordButton = (ImageButton)findViewById(R.id.forgotPasswordButton);
        
        mForgotPasswordButton.setOnClickListener(this);
        
        // Utils.setFont with a context and a font constant returns a Typeface, which is applied to
        // the field here.
        mEmailField.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        
        mEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Hides the soft keyboard whenever the email field loses focus.
                if(!hasFocus)
                    Utils.hideKeyboard(v);
            }
        });
    }
    
    private void getIntentParams()
    {
        // Login_New_Activity puts this extra only when its email passes isValidEmail; a missing,
        // empty or whitespace-only value leaves the field as the layout defines it.
        String email = getIntent().getStringExtra("email");
        
        if((email != null) && !email.trim().isEmpty())
            mEmailField.setText(email);
    }
    
    private void setActionBar()
    {
        // Replaces the standard action bar content with the inflated custom layout, so the title
        // and back image come from that layout.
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
        mTitle.setText(R.string.titleForgotPassword);
        mTitle.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
        
        getActionBar().setCustomView(mCustomView);
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the reset button registers this activity as its listener, so any other id falls
        // through without action.
        switch(v.getId())
        {
            case R.id.forgotPasswordButton:
                
                doResetPassword();
                
                break;
        }
    }
    
    private void doResetPassword()
    {
        // Trimmed, so an input of only spaces counts as blank and gets the blank-email message
        // rather than the invalid-email one.
        String strEmail = mEmailField.getText().toString().trim();
        
        if((strEmail == null) || strEmail.isEmpty())
        {
            Utils.showInfoMessage(mActivityContext, R.string.msgForgotPasswordEmailBlank);
            mEmailField.requestFocus();
        }
        else if(!Utils.isValidEmail(strEmail))
        {
            Utils.showInfoMessage(mActivityContext, R.string.msgForgotPasswordEmailInvalid);
            mEmailField.requestFocus();
        }
        else
        {
            // Returns with no request when Utils reports no connection; the true argument is
            // passed through to Utils unchanged.
            if(!Utils.isConnected(mActivityContext, true))
                // no internet
                return;
            
            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
            inputParams.add(new BasicNameValuePair("email", strEmail));
            
            ServiceCallback serviceCallback = new ServiceCallback()
            {
                @Override
                public void onTaskDone(String result)
                {
                    // The raw response text is parsed by Utils.getResponse into a status and a
                    // message; the message is shown for every status, and the "" prefix turns a
                    // null message into the text "null".
                    if(!Utils.isStringNull(result))
                    {
                        ResponseInfo responseInfo = Utils.getResponse(result);
                        Utils.showInfoMessage(mActivityContext, "" + responseInfo.getMessage());
                        
                        // Success closes this screen and returns to the one that opened it; error
                        // puts focus back on the email; any other status only shows the message.
                        if(Constants.STATUS_SUCCESS.equals(responseInfo.getStatus()))
                            finish();
                        else if(Constants.STATUS_ERROR.equals(responseInfo.getStatus()))
                            mEmailField.requestFocus();
                    }
                    else
                        Utils.showDataNotReceivedMessage(mActivityContext);
                }
            };
            
            // The service URL is given as the execute argument, while the callback, context and
            // form parameters go to the constructor.
            CommonAsyncTask task = new CommonAsyncTask(serviceCallback, mActivityContext, inputParams);
            task.execute(new String[]{Services.SERVICE_FORGOT_PASSWORD});
        }
    }
}
