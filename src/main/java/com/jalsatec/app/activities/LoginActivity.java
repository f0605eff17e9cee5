/*
 * Handles sign-in and the forgotten-password link. The forgot link opens ForgotPasswordActivity,
 * and the sign-in button first needs a connection and an email that passes Utils.isValidEmail.
 * Only then does it start LoginTask. In the background, LoginTask reads the email and password
 * straight from the fields and posts them as a form with Apache HttpClient. It returns the whole
 * body as text. onPostExecute runs on the UI thread and parses that text twice: once for status
 * and message, and once as JSON for the token. It then routes by the "shown_terms" preference.
 */
package com.jalsatec.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.onboarding.SampleCirclesWithListener;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.Services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that posts credentials with its own HTTP client; on status "0" it stores the token
 * and opens the main screen or the onboarding.
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
    private Context mActivityContext = null;
	
	private TextView fgtpd;
	private EditText entmail;
	private EditText entpd;
	private Button signin;
	private Button mBackButton;

	
	/**
	 * Filled only by checkFieldsForEmptyValues during binding; the click handler reads the fields
	 * again into its own locals.
	 */
	String uname;
	String pass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_now);
		
		mActivityContext =	this;
		
		bindView();
	}
	
	private void bindView()
	{
		setActionBar();
		
		fgtpd=(TextView)findViewById(R.id.fgtpswd);
		entmail=(EditText)findViewById(R.id.entemail);
		entpd=(EditText)findViewById(R.id.entpasswd);
		// Runs once while binding, before the user can type, so it sees only the layout's initial
		// text.
		checkFieldsForEmptyValues(); 
		signin=(Button)findViewById(R.id.lgnbtn);
		signin.setOnClickListener(this);
		
		fgtpd.setOnClickListener(this);
		
		Utils.setFont(mActivityContext, entmail, entpd, fgtpd, signin);
	}
	
	private void checkFieldsForEmptyValues(){
		
		// Looks the button up itself because the signin field is assigned only after this method
		// is called.
		Button signin = (Button) this.findViewById(R.id.lgnbtn);

		  uname = entmail.getText().toString();
		  pass = entpd.getText().toString();

		  if(uname.equals("")||pass.equals(""))
			  signin.setEnabled(true);

		  else
			  signin.setEnabled(false);

		}
	
	private void setActionBar()
    {
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.topbar, null);
        
        // The back view is wired to finish() but set INVISIBLE below, so it keeps its space and
        // cannot be tapped.
        TextView mBackButton = (TextView)mCustomView.findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        mBackButton.setVisibility(View.INVISIBLE);
        
        TextView mTitle = (TextView)mCustomView.findViewById(R.id.title);
        mTitle.setText("Log In");
        // The title text is set and then removed from layout with GONE.
        mTitle.setVisibility(View.GONE);
        
        getActionBar().setCustomView(mCustomView);
    }
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
        {
        	case R.id.fgtpswd:
        		// No email extra is added here, so ForgotPasswordActivity opens with the layout's
        		// initial email text.
        		Intent i = new Intent(this, ForgotPasswordActivity.class);
        		startActivity(i);
        		break;
        	case R.id.lgnbtn:
        		
        		 // The password is not checked on this path, so an empty password is still posted;
        		 // an invalid email only sets an error on the field and sends nothing.
        		 if(Utils.isConnected(mActivityContext, true))
                 {
 	    			if(!Utils.isValidEmail(entmail.getText().toString()))
 					{
 						entmail.setError("Invalid Email");
 						
 					}else
 					{
 						// call for sign in
 	    				String uname = entmail.getText().toString();
 	    				String password = entpd.getText().toString();
 	    				// doInBackground does not read these arguments; it takes both values from
 	    				// the fields again.
 	    				new LoginTask().execute(uname, password);
 					}
             	}
        		break;
        }
	}
	
	/**
	 * A non-static inner class, so the background and UI-thread steps can reach the fields and
	 * mActivityContext of the enclosing activity.
	 */
	public class LoginTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String...params) 
		{
			BufferedReader in = null;
			String result = null;
			
			try 
			{
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				int timeoutConnection = 3500*100;
				// 3500 * 100 = 350000 ms, a 350-second limit for connecting; the socket read limit
				// below uses the same value.
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 3500*100;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				// create request to a specific URL
				
				HttpPost request = new HttpPost(Services.SERVICE_USER_LOGIN);
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			    postParameters.add(new BasicNameValuePair("email", entmail.getText().toString()));
			    // Only the password is trimmed; the email is posted exactly as typed.
			    postParameters.add(new BasicNameValuePair("password", entpd.getText().toString().trim()));
			    
			    Log.d("webservice url", Services.SERVICE_USER_LOGIN+entmail.getText().toString());
			    UrlEncodedFormEntity formEntity = null;
	                try {
	                    // If encoding fails, formEntity stays null and the request is sent with
	                    // that null entity.
	                    formEntity = new UrlEncodedFormEntity(postParameters);
	                } catch (UnsupportedEncodingException e) 
	                {
	                    e.printStackTrace();
	                }

	                request.setEntity(formEntity);
			    HttpResponse response = null;
				try {
					// If execute throws, response stays null; the next steps then fail inside
					// their own catch blocks, so result ends up as an empty string, not null.
					response = client.execute(request);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try
				{
					in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				}
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Each line is rejoined with the platform separator, so a non-empty result always
				// ends with one.
				String NL = System.getProperty("line.separator");
				
				try
				{
					while ((line = in.readLine()) != null) 
					{
						sb.append(line + NL);
					}
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
					
				}
				
				try
				{
					in.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
					
				}
				
				result = sb.toString();
				Log.d(" Login response is::", result);
			}
			finally
			{
				if (in != null) 
				{
					try 
					{
						// Closes the reader again when it exists; a second close on a
						// BufferedReader has no further effect.
						in.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					catch (Exception e) 
					{
						
					}
				}
			}
	
			return result;
		}
		
		@Override
		protected void onPostExecute(String res) 
		{ 
			Log.i(">>>", "Res: " + res);
			
			// Utils.isStringNull decides whether the text counts as missing; in that case nothing
			// is parsed and no navigation happens.
			if(Utils.isStringNull(res))
			{
				Utils.showDataNotReceivedMessage(mActivityContext);
				return;
			}
			
			ResponseInfo responseInfo = Utils.getResponse(res);
			
			// Any status other than success shows the server message and returns to the email
			// field without navigating.
			if(!Constants.STATUS_SUCCESS.equals(responseInfo.getStatus()))
			{
				Utils.showInfoMessage(mActivityContext, "" + responseInfo.getMessage());
				entmail.requestFocus();
				return;
			}
			
			try 
			{
				JSONObject jsonres=new JSONObject(res);
				// optString yields an empty string when "token" is absent, so the static token is
				// overwritten with "". If parsing throws instead, the previous token is kept and
				// navigation still proceeds.
				Constants.token=jsonres.optString("token");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Default "0" sends a user without the stored flag to the onboarding; this screen never
			// writes "shown_terms".
			String mShownTerms = Utils.getPreferences(mActivityContext, "shown_terms", "0");
		  	
		  	Intent mIntent = null;
		  	
		  	// The check is trimmed and case-insensitive, so a stored "1 " also leads to the main
		  	// screen. Any other value, including the "0" default, leads to the onboarding screen.
		  	if("1".equalsIgnoreCase(mShownTerms.trim()))
		  	{
		  		mIntent = new Intent(mActivityContext, MainActivity.class);
		  		mIntent.putExtra("FragmentToLoad", Constants.VALUE_FRAGMENT_FIND_ME);
		  	}
		  	else
		  		mIntent = new Intent(mActivityContext, SampleCirclesWithListener.class);
		  	
		  	// This activity is not finished after starting the next screen, so Back returns to it.
		  	startActivity(mIntent);
		}
	}

}
