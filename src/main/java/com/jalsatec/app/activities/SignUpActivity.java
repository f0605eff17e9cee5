/*
 * Shows one form that either registers a new account or, when started with a true "mode" extra,
 * edits an existing profile. onCreate binds the views and fills the day, month, year and gender
 * spinners, then reads the intent extras and prefills the form in edit mode. The register button
 * calls doRegister or saveChanges depending on the mode. Each validates the fields, builds
 * name/value form pairs and posts them through CommonAsyncTask to a signup or edit-profile
 * service. A picture returned by ImageCropActivity is kept as a bitmap and sent base64-encoded.
 * The session token, user id and profile picture are shared with other screens through static
 * fields on Constants.
 */
package com.jalsatec.app.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.adapters.SpinnerAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
 * One click handler serves both the profile picture and the register button, and onClick chooses
 * the action by view id.
 */
public class SignUpActivity extends Activity implements View.OnClickListener 
{
	protected static final String TAG=SignUpActivity.class.getSimpleName();
	/**
	 * disname through phno are filled only by checkFieldsForEmptyValues; the submit methods read
	 * the EditTexts again instead of using these fields.
	 */
	String disname;
	String email;
	String fname;
	String lname;
	String password;
	String phno;
	/**
	 * Set in onCreate before bindView, because bindView passes it to Utils.setFont for every label
	 * and input.
	 */
	private Context mActivityContext=null;
	/**
	 * Ties the crop activity started in onClick to the branch in onActivityResult that reads its
	 * result.
	 */
	private final int IMAGE_CROP_REQUEST_CODE=123;
	private CircularImageView mProfilePic=null;
	private TextView mText;
	private EditText mFirstName,mLastName,mEmail,mPassword,mPhoneNumber,mDisplayName;
	private Button mRegNow,mBackButton;
	private Spinner mDate,mMonth,mYear;
	RelativeLayout mBDayContainer=null,mGenderInfoContainer=null;
	private TextView mGenderLabel,mDOBLabel;
	/**
	 * Holds the last cropped picture; while it is null, both submit paths send an empty profile
	 * image.
	 */
	private Bitmap mProfileBitmap=null;

	private Spinner mGenderField=null;
	/**
	 * Assigned in bindView and used by RegistrationTask to build its result dialog.
	 */
	private Context mContext=null;
	private ImageView mImage;

	/*Parameter belows*/
	private boolean mParamEditMode=false;
	/**
	 * Prefill values copied from intent extras in edit mode; showInfo writes them into the form.
	 */
	private String mParamFirstName=null,mParamLastName=null,mParamEmail=null,mParamPhoneNo=null;
	private String mParamDOB=null,mParamGender=null,mParamPassword=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		mActivityContext=SignUpActivity.this;
		// Must run before the adapters are set, since it looks up the spinners that receive them.
		bindView();
		SpinnerAdapter dateArrayAdapter =new SpinnerAdapter(mActivityContext, android.R.layout.simple_spinner_dropdown_item,Arrays.asList(getResources().getStringArray(R.array.date_array)));
		mDate.setAdapter(dateArrayAdapter);
		SpinnerAdapter monthArrayAdapter =new SpinnerAdapter(mActivityContext, android.R.layout.simple_spinner_dropdown_item,Arrays.asList(getResources().getStringArray(R.array.month_array)));
		mMonth.setAdapter(monthArrayAdapter);
		// The year list comes from getYears, so the prefill in showInfo can only select years that
		// getYears produced.
		SpinnerAdapter yearArrayAdapter =new SpinnerAdapter(mActivityContext, android.R.layout.simple_spinner_dropdown_item, Arrays.asList(getYears()));
		mYear.setAdapter(yearArrayAdapter);

		SpinnerAdapter genderValuesAdapter = new SpinnerAdapter(mActivityContext,android.R.layout.simple_spinner_dropdown_item,Arrays.asList(getResources().getStringArray(R.array.gender)));
		mGenderField.setAdapter(genderValuesAdapter);
		// Runs last because showInfo reads each spinner's adapter to find the row to select;
		// calling it before the setAdapter calls would leave those adapters unset.
		getIntentParams();
	}
	private void getIntentParams() 
	{
		// If the intent or one of its views is null, the NullPointerException is caught and the
		// screen falls back to plain registration mode.
		try
		{
			mParamEditMode=getIntent().getBooleanExtra("mode", false);
			if(mParamEditMode)
			{
				// Edit mode reveals the display-name, birthday and gender rows; showInfo then
				// hides the display name again.
				mDisplayName.setVisibility(View.VISIBLE);
				mDOBLabel.setVisibility(View.VISIBLE);
				mBDayContainer.setVisibility(View.VISIBLE);
				mGenderInfoContainer.setVisibility(View.VISIBLE);
				mParamFirstName=getIntent().getStringExtra("first_name");
				mParamLastName=getIntent().getStringExtra("last_name");
				mParamPhoneNo=getIntent().getStringExtra("phone");
				mParamEmail=getIntent().getStringExtra("email");
				mParamDOB=getIntent().getStringExtra("dob");
				mParamGender=getIntent().getStringExtra("gender");
				showInfo();
			}
		}
		catch(NullPointerException e)
		{
			mParamEditMode=false;
		}
	}
	
	private void bindView() 
	{
		// Installs the custom top bar first, with the sign-up title; edit mode later replaces it
		// with the profile title.
		setActionBar(R.string.titleSignUp,true);
		mProfilePic=(CircularImageView)findViewById(R.id.profilePic);
		mProfilePic.setOnClickListener(this);
		// Used later as the owner of RegistrationTask's AlertDialog.
		mContext=this;
		mBDayContainer=(RelativeLayout)findViewById(R.id.bDayContainer);
		mGenderInfoContainer=(RelativeLayout)findViewById(R.id.genderInfoContainer);
		mDate=(Spinner)findViewById(R.id.date);
		mMonth=(Spinner)findViewById(R.id.month);

		mYear=(Spinner)findViewById(R.id.year);
		mGenderLabel=(TextView)findViewById(R.id.genderLabel);
		mDOBLabel=(TextView)findViewById(R.id.dob);
		
		mDisplayName=(EditText) findViewById(R.id.dispnm);
		mFirstName=(EditText) findViewById(R.id.fstnm);
		mLastName=(EditText) findViewById(R.id.lstnm);
		mEmail=(EditText) findViewById(R.id.mailid);
		mPassword=(EditText) findViewById(R.id.passwordid);
		mPhoneNumber=(EditText) findViewById(R.id.phnno);
		mRegNow=(Button) findViewById(R.id.regNow);
		mRegNow.setOnClickListener(this);
		mGenderField=(Spinner)findViewById(R.id.gender);

		// Labels use the medium weight font constant and the input fields use the bold one.
		mGenderLabel.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_500));
		mDOBLabel.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_500));
		
		mDisplayName.setTypeface(Utils.setFont(mActivityContext, Constants.FONT_700));
		mFirstName.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_700));
		mLastName.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_700));
		mEmail.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_700));
		mPassword.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_700));
		mPhoneNumber.setTypeface(Utils.setFont(mActivityContext,Constants.FONT_700));
	}

	/**
	 * Copies every input into the string fields. It disables and hides the register button while
	 * the display name, first name, last name, phone or email is empty; the password is not part
	 * of this check.
	 */
	private void checkFieldsForEmptyValues(){

		 fname = mFirstName.getText().toString();
		 lname = mLastName.getText().toString();
		 email = mEmail.getText().toString();
		 password =mPassword.getText().toString();
		 phno = mPhoneNumber.getText().toString();
		disname = mDisplayName.getText().toString();

		if(disname.equals("")|| fname.equals("")|| lname.equals("")|| phno.equals("") || email.equals("") ){
			mRegNow.setEnabled(false);
			mRegNow.setVisibility(View.INVISIBLE);
		}
		else
		{
			mRegNow.setEnabled(true);
			mRegNow.setVisibility(View.VISIBLE);
		}
	}

	private void setActionBar(int titleText,boolean backBtn) 
	{
		// DISPLAY_SHOW_CUSTOM alone means only the inflated topbar view is shown, with no default
		// title or home icon.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View mCustomView=getLayoutInflater().inflate(R.layout.topbar,null);
		TextView btnBack=(TextView)mCustomView.findViewById(R.id.backButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom back label closes this activity instead of using the system up
				// navigation.
				finish();
			}
		});
		if(backBtn)
		{
			btnBack.setVisibility(View.VISIBLE);
		}
		else
		{
			btnBack.setVisibility(View.GONE);
		}
		TextView mTitle=(TextView)mCustomView.findViewById(R.id.title);
		mTitle.setText(titleText);
		ImageView menuButton=(ImageView)mCustomView.findViewById(R.id.menuButton);
		// INVISIBLE rather than GONE keeps the menu button's space, so the title stays in the same
		// place.
		menuButton.setVisibility(View.INVISIBLE);
		// Each call inflates a fresh topbar and replaces the previous custom view, so a second
		// call simply retitles the bar.
		getActionBar().setCustomView(mCustomView);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.profilePic:
			Intent imgCropIntent = new Intent(SignUpActivity.this, ImageCropActivity.class);
			startActivityForResult(imgCropIntent, IMAGE_CROP_REQUEST_CODE);
			break;
		case R.id.regNow:
			// The same button submits both flows: edit mode updates the profile, otherwise a new
			// account is created.
			if (mParamEditMode)
			{
				saveChanges();
			} 
			else 
			{
				doRegister();
			}
			break;
		default:
			break;
		}
	}
	private String[] getYears()
	{
		// Fifty slots. The loop counts down from current year minus 12, so with current year Y it
		// fills Y-12, Y-13 and so on to Y-61 in order.
		String years[]=new String[50];
		//logic to populate the years upto current year-12
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR)-12;
		for(int i=year, j=0;i>year-years.length;i--, j++)
		{
			years[j] = Integer.toString(i);
		}
		// The first slot is then replaced by an empty string, so the list shown is "", Y-13 …
		// Y-61.
		years[0]	="";
		return years;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		// A null "photo" extra still clears mProfileBitmap and Constants.userProfilePic. Only a
		// non-null bitmap is shown; the edit mode saves it at once, a registration sends it with
		// the form.
		case IMAGE_CROP_REQUEST_CODE:
			if(data!=null)
			{
				mProfileBitmap = (Bitmap) data.getParcelableExtra("photo");
				Constants.userProfilePic=mProfileBitmap;
				if(mProfileBitmap!=null)
				{
					mProfilePic.setImageBitmap(mProfileBitmap);
					if(mParamEditMode)
						saveChanges();
				}
			}
			break;

		default:
			break;
		}
	}
	private void showInfo()
	{
		if(mParamEditMode)
		{
			mFirstName.setText(mParamFirstName);
			mLastName.setText(mParamLastName);
			mPhoneNumber.setText(mParamPhoneNo);
			mEmail.setText(mParamEmail);
			// A missing or empty dob leaves the birthday spinners at their default rows; the
			// string is parsed with the "yyyy-MM-dd" pattern.
			if(mParamDOB!=null && !mParamDOB.isEmpty())
			{
				Date date=Utils.getDateFromString(mParamDOB, "yyyy-MM-dd");
				if(date!=null)
				{
					Calendar calendar=Calendar.getInstance();
					calendar.setTime(date);
					// Rows are found by matching text, so the day needs the plain number ("7", not
					// "07") and the year needs its four digits as they appear in getYears.
					mDate.setSelection(((ArrayAdapter)mDate.getAdapter()).getPosition(""+calendar.get(Calendar.DATE)));
					// The month is matched by its short name in the device locale, for example
					// "Mar" in English, so month_array must hold those exact strings.
					String monthName=calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
					mMonth.setSelection(((ArrayAdapter)mMonth.getAdapter()).getPosition(""+monthName));
					mYear.setSelection(((ArrayAdapter)mYear.getAdapter()).getPosition(""+calendar.get(Calendar.YEAR)));
				}
			}
			// Male maps to the second-to-last gender row and female to the last; saveChanges uses
			// the same positions to send "m" or "f". Any other value leaves the spinner untouched.
			if("male".equalsIgnoreCase(mParamGender))
			{
				mGenderField.setSelection(mGenderField.getAdapter().getCount()-2);
			}
			else if("female".equalsIgnoreCase(mParamGender))
			{
				mGenderField.setSelection(mGenderField.getAdapter().getCount()-1);
			}
			mDisplayName.setVisibility(View.GONE);
			mRegNow.setBackgroundResource(R.drawable.btnsubmit);
			// The current picture is loaded from the static URL with Universal Image Loader,
			// showing the blank-user drawable while loading, on an empty URI or on failure.
			if(Constants.userProfilePicURL!=null && !Constants.userProfilePicURL.trim().isEmpty())
			{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				        .showImageOnLoading(R.drawable.blank_user_image)
				        .showImageForEmptyUri(R.drawable.blank_user_image)
				        .showImageOnFail(R.drawable.blank_user_image)
				        .cacheInMemory(true)
				        .cacheOnDisk(true)
				        .considerExifParams(true)
				        .bitmapConfig(Bitmap.Config.RGB_565)
				        .build();
				
				ImageLoader.getInstance().displayImage(Constants.userProfilePicURL, mProfilePic, options);
			}
			setActionBar(R.string.titleMyProfile,true);
		}
	}
	/**
	 * Checks only the connection and the email format, then starts RegistrationTask. The strings
	 * passed to execute are not read there, because the task reads the views itself.
	 */
	private void doRegisterOld()
	{
		if(Utils.isConnected(mActivityContext, true))
		{
			if(Utils.isValidEmail(mEmail.getText().toString()))
			{
				String fstName=mFirstName.getText().toString();
				String lastName=mLastName.getText().toString();
				String email=mEmail.getText().toString();
				String phoneNo=mPhoneNumber.getText().toString();
				String displayName=mDisplayName.getText().toString();
				new RegistrationTask().execute(fstName,lastName,email,phoneNo,displayName);
			}
			else
			{
				mEmail.setError("Invalid Email");
			}
		}
	}
	private void saveChanges()
	{
		// Resource messages for each empty field are joined with no separator, in the order first
		// name, last name, phone, email.
		String msg="";
		if(Utils.isConnected(mActivityContext, true)) 
		{ 
			String fstName=mFirstName.getText().toString().trim();
			if(fstName.isEmpty())
			{
				msg=getString(R.string.msgEnterFirstName);
			}
			String lastName=mLastName.getText().toString().trim();
			if(lastName.isEmpty())
			{
				msg+=getString(R.string.msgEnterLastName);
			}
			String phoneNo=mPhoneNumber.getText().toString().trim();
			if(phoneNo.isEmpty())
			{
				msg+=getString(R.string.msgEnterPhoneNo);
			}
			String email=mEmail.getText().toString().trim();
			if(email.isEmpty())
			{
				msg+=getString(R.string.msgEnterEmail);
			}
			if(!msg.isEmpty())
			{
				Utils.showInfoMessage(mActivityContext, msg);
			}
			else if(!Utils.isValidEmail(email))
			{
				Utils.showInfoMessage(mActivityContext, R.string.msgEMailNotValid);
			}
			else
			{
					ArrayList<NameValuePair> inputParams=new ArrayList<NameValuePair>();
					// Built from the year text, the month spinner's position index (not its text)
					// and the day text. For example, year "1990", month position 3 and day "7"
					// give "1990-3-7".
					String dob=mYear.getSelectedItem()+"-"+mMonth.getSelectedItemPosition()+"-"+mDate.getSelectedItem();
					inputParams.add(new BasicNameValuePair("dob", dob));

					inputParams.add(new BasicNameValuePair("email",email));
					inputParams.add(new BasicNameValuePair("first_name", mFirstName.getText().toString()));
					inputParams.add(new BasicNameValuePair("last_name", mLastName.getText().toString()));
					int selIndex=mGenderField.getSelectedItemPosition();
					// Only the second-to-last gender row sends "m"; every other position,
					// including the last row and any leading row, sends "f".
					if(selIndex==mGenderField.getCount()-2)
					{
						inputParams.add(new BasicNameValuePair("gender", "m"));
					}
					else
					{
						inputParams.add(new BasicNameValuePair("gender", "f"));
					}
					inputParams.add(new BasicNameValuePair("phone", mPhoneNumber.getText().toString()));
					// The session token saved in Constants after signup or login identifies the
					// user for the edit service.
					inputParams.add(new BasicNameValuePair("token", Constants.token));
					if(mProfileBitmap!=null)
					{
						// A newly cropped picture is sent base64-encoded; an empty string is sent
						// when no new picture was picked this session.
						inputParams.add(new BasicNameValuePair("profile_image", Utils.getBase64StringFromBitmap(mProfileBitmap)));
					}
					else
					{
						inputParams.add(new BasicNameValuePair("profile_image", ""));
					}
					new CommonAsyncTask(new ServiceCallback() {
						public void onTaskDone(String response) {
							if (response == null) {
								Utils.showInfoLog(TAG,"Response received is null");
							} else {
								Log.i(TAG, "Response: "+response);
								// A non-null response is handed to Utils.getUserDetails with true
								// and the screen closes; a null response only writes a log line
								// and the form stays open.
								Utils.getUserDetails(response, true);
								finish();
							}
						}
					}, mActivityContext,inputParams).execute(Services.SERVICE_EDIT_PROFILE);
			}
		}
	}
	private void doRegister()
	{
		if(Utils.isConnected(mActivityContext, true))
		{
			// Each missing field adds a line, and every message after the first starts with a
			// newline. For example, empty first name and phone give "Please enter First
			// Name.\nPlease enter Phone Number.", while an empty last name alone gives a message
			// that starts with a newline.
			String msg="";
			String fstName=mFirstName.getText().toString().trim();
			if(fstName.isEmpty())
			{
				msg="Please enter First Name.";
			}
			String lastName=mLastName.getText().toString().trim();
			if(lastName.isEmpty())
			{
				msg+="\nPlease enter Last Name.";
			}
			
			String phoneNo=mPhoneNumber.getText().toString().trim();
			if(phoneNo.isEmpty())
			{
				msg+="\nPlease enter Phone Number.";
			}
			String email=mEmail.getText().toString().trim();
			if(email.isEmpty())
			{
				msg+="\nPlease enter Email Address.";
			}
			
			String password=mPassword.getText().toString().trim();
			if(password.isEmpty())
			{
				msg+="\nPlease enter Password.";
			}
			
			if(!msg.isEmpty())
			{
				Utils.showInfoMessage(mActivityContext, msg);
			}
			else if(!Utils.isValidEmail(email))
			{
				Utils.showInfoMessage(mActivityContext, R.string.msgEMailNotValid);
			}
			else
			{
				// Stays empty when no picture was cropped, so the "profileimage" pair is always
				// present.
				String profilePic="";
				if(mProfileBitmap!=null)
				{
					profilePic=Utils.getBase64StringFromBitmap(mProfileBitmap);
				}
				ArrayList<NameValuePair> inputParams=new ArrayList<NameValuePair>();
				// Key names here (firstName, lastName, profileimage) differ from the edit-profile
				// keys (first_name, last_name, profile_image), since each service has its own
				// field names.
				inputParams.add(new BasicNameValuePair("gcm_device_token",Constants.GCM_REG_ID));
				inputParams.add(new BasicNameValuePair("device_type", "ANDROID"));
				inputParams.add(new BasicNameValuePair("username", ""));
				inputParams.add(new BasicNameValuePair("firstName", fstName));
				inputParams.add(new BasicNameValuePair("lastName", lastName));
				inputParams.add(new BasicNameValuePair("phone", phoneNo));
				inputParams.add(new BasicNameValuePair("email", email));
				inputParams.add(new BasicNameValuePair("password", password));
				// dob, username, loginProviderUID and user_data are sent empty, and signin_type
				// "siteuser" marks an email/password account; the birthday and gender spinners are
				// ignored here.
				inputParams.add(new BasicNameValuePair("dob", ""));
				inputParams.add(new BasicNameValuePair("profileimage", profilePic));
				inputParams.add(new BasicNameValuePair("signin_type", "siteuser"));
				inputParams.add(new BasicNameValuePair("loginProviderUID", ""));
				inputParams.add(new BasicNameValuePair("user_data", ""));
				
				new CommonAsyncTask(new ServiceCallback() 
				{
					public void onTaskDone(String response) {
						if (response == null) {
							Utils.showInfoLog(TAG,"Response received is null");
						} else {
							// the response carries the session token, so it is not logged
							Utils.showInfoLog(TAG,"Response received");
							try {
								JSONObject responseJSON = new JSONObject(response);

								String statusString = responseJSON.optString("status");
								String messageString = responseJSON.optString("message");
								// Success is a case-insensitive match of "status" against
								// Constants.STATUS_SUCCESS; optString returns "" for a missing
								// key, so a reply without a status counts as failure and shows its
								// message.
								if(Constants.STATUS_SUCCESS.equalsIgnoreCase(statusString))
								{	
									String token = responseJSON.optString("token");
									// The token and user id go into the static Constants for this
									// process and into preferences so they are kept after a
									// restart; the provider is stored as "siteuser".
									Constants.token = token;
									Constants.userId = responseJSON.optString("userId");
									Utils.setPreferences(mActivityContext, "token", token);
									Utils.setPreferences(mActivityContext, "provider", "siteuser");
									Utils.setPreferences(mActivityContext, "userId", Constants.userId);

									Utils.showInfoMessage(mActivityContext, messageString+"", new DialogActionCallback() {

										@Override
										public void doOnPositive() {

											// After the user confirms, the login screen opens with
											// the entered email and password as extras, and this
											// activity finishes.
											Intent intent=new Intent(mActivityContext, Login_New_Activity.class);
											intent.putExtra("email", mEmail.getText().toString());
											intent.putExtra("password", mPassword.getText().toString());
											finish();
											startActivity(intent);
										}

										@Override
										public void doOnNegative() {
										}
									});

								}
								else
								{
									Utils.showInfoMessage(mActivityContext, "" + messageString);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.showDataNotReceivedMessage(mActivityContext);
							}
						}
					}
				},mActivityContext, inputParams).execute(Services.SERVICE_USER_SIGNUP);
			}
		}
	}
	
	/**
	 * A standalone signup request built directly on Apache HttpClient; it is started only from
	 * doRegisterOld.
	 */
	public class RegistrationTask extends AsyncTask<String, Integer, String> {
		 
	    @Override
	    protected String doInBackground(String... params) {
	    	String result;
	        BufferedReader in = null;
	        try {
	                HttpParams httpParameters = new BasicHttpParams();
	                // Both the connect and the read timeout are 350000 ms, that is 350 seconds.
	                HttpConnectionParams.setConnectionTimeout(httpParameters, 350000);
	                HttpConnectionParams.setSoTimeout(httpParameters, 350000);
	                HttpClient client = new DefaultHttpClient(httpParameters);
	                HttpPost request = new HttpPost(Services.SERVICE_USER_SIGNUP);
	                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

	                // Values come straight from the views, not from the params passed to execute;
	                // the gender is sent as the selected row's text.
	                postParameters.add(new BasicNameValuePair("email", mEmail.getText().toString()));
					postParameters.add(new BasicNameValuePair("username", mDisplayName.getText().toString().trim()));

					postParameters.add(new BasicNameValuePair("firstName", mFirstName.getText().toString().trim()));
					postParameters.add(new BasicNameValuePair("lastName", mLastName.getText().toString().trim()));
					postParameters.add(new BasicNameValuePair("gender", mGenderField.getSelectedItem().toString()));
					postParameters.add(new BasicNameValuePair("password", mPassword.getText().toString()));
					postParameters.add(new BasicNameValuePair("phone", mPhoneNumber.getText().toString().trim()));

					if (mProfileBitmap == null) {
						postParameters.add(new BasicNameValuePair("profileimage", ""));
					} else {

						postParameters.add(new BasicNameValuePair("profileimage", Utils.getBase64StringFromBitmap(mProfileBitmap)));
					}


	                Log.d("webservice url",Services.SERVICE_USER_SIGNUP+
	                		mEmail.getText().toString()+
	                		mFirstName.getText().toString().trim()+
	                		mLastName.getText().toString().trim()+
	                		mDisplayName.getText().toString().trim()+
	                		mPhoneNumber.getText().toString().trim());

	                UrlEncodedFormEntity formEntity = null;
	                try {
	                        // If encoding fails, formEntity stays null and the request is sent
	                        // with no body.
	                        formEntity = new UrlEncodedFormEntity(postParameters);
	                } catch (UnsupportedEncodingException e) {      
	                        e.printStackTrace();
	                }
	                request.setEntity(formEntity);
	                HttpResponse response = null;

	                try {
	                        // Protocol, socket and I/O failures are printed and leave response
	                        // null, and the read below then fails.
	                        response = client.execute(request);
	                } catch (ClientProtocolException e) {
	                        e.printStackTrace();
	                } catch (SocketException e) {
	                        e.printStackTrace();
	                } catch (IOException e) {
	                        e.printStackTrace();
	                }

	                try {
	                        in = new BufferedReader(
	                        new InputStreamReader(response.getEntity().getContent()));
	                }
	                catch (IllegalStateException e) {
	                        e.printStackTrace();
	                } catch (Exception e) {
	                        e.printStackTrace();
	                }

	                StringBuffer sb = new StringBuffer("");

	                String line = "";
	                String NL = System.getProperty("line.separator");
	                try {
	                        // Every line gets the platform line separator appended, so a non-empty
	                        // result always ends with one.
	                        while ((line = in.readLine()) != null) {
	                                sb.append(line + NL);
	                        }
	                } catch (IOException e) {
	                        e.printStackTrace();
	                } catch (Exception e) {
	                } 
	                finally 
	                {
	                        // The reader is closed here and again in the outer finally; the
	                        // exceptions these closes throw are caught and ignored.
	                        try {
	                                in.close();
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                        } catch (Exception e) {
	                		}
	                }
	                result = sb.toString();
	                Log.d("New User Registration response is::", result);
	        } 
	        finally 
	        {
	                if (in != null) {
	                        try {
	                                in.close();
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                        } catch (Exception e) {
	                        }
	                }
	        }
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute(String message) {
	    	// The dialog text is fixed; the returned body is not examined, so it appears the same
	    	// whatever the server replied.
	    	AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			alertDialog.setTitle("JalsaTec App");
			alertDialog.setMessage("User Registered Successfully");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        // OK opens the login activity named in this intent and then closes the sign-up
		        // screen.
		        Intent intent = new Intent(getBaseContext(), com.spotify.sdk.android.authentication.LoginActivity.class);
			    startActivity(intent);
		        finish();
		    }
		    });
		    alertDialog.show();
	    }
	}	
}
