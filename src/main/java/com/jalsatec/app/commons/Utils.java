/*
 * Static helpers for an Android app. They cover connectivity and GPS checks, the soft keyboard, a
 * private preferences file, date and input validation, asset fonts, bitmap download and Base64
 * encoding, parsing server JSON into ResponseInfo, and modal message dialogs. User session data
 * moves through the static Constants fields: getUserDetails fills them from a response,
 * saveUserDetailsToPrefs persists them, loadUserDetailsFromPrefs restores them, and
 * clearUserDetailsFromPrefs deletes the stored keys. downloadBitmapFromURL and getUserDetails do
 * blocking network I/O on the calling thread, while downloadAndShowPic moves the download onto an
 * AsyncTask.
 */
package com.jalsatec.app.commons;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.jalsatec.app.R;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.pojos.ResponseInfo;
import com.pkmmte.view.CircularImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Log tag for keyboard failures and date parse errors in this class.
	 */
	private final static String TAG = Utils.class.getSimpleName();
	
	/**
	 * Returns false when there is no active network at all (getActiveNetworkInfo returns null),
	 * and true while a link is connected or still connecting.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	/**
	 * With informUser set, a failed check also opens a modal dialog, so the context must be able
	 * to host a Dialog, such as an Activity.
	 */
	public static boolean isConnected(Context context, boolean informUser) {
		boolean isConnected = isConnected(context);
		
		if (!isConnected && informUser) {
			showInfoMessage(context, R.string.msgNoConnectivity);
		}
		
		return isConnected;
	}
	
	/**
	 * The view's window token identifies which window's input to close. Any exception, for example
	 * from a detached view, is logged and swallowed.
	 */
	public static void hideKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			Utils.showInfoLog(TAG, "Exception when trying to hide the keyboard.");
			e.printStackTrace();
		}
	}
	
	/**
	 * The view normally needs focus for the keyboard to appear. Exceptions are logged and
	 * swallowed, as in hideKeyboard.
	 */
	public static void showKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		} catch (Exception e) {
			Utils.showInfoLog(TAG, "Exception when trying to show the keyboard.");
			e.printStackTrace();
		}
	}

	public static void showInfoLog(String tag, String message) {
			Log.i(tag, message);
	}
	
	/**
	 * The preference helpers all open the same private file, named package name plus
	 * "_preferences". That matches the platform's default shared preferences name, so values are
	 * visible through that API too.
	 */
	public static void removePreferences(Context act, String key) {
		SharedPreferences settings = act.getSharedPreferences(act.getApplicationInfo().packageName + "_preferences", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
	    editor.remove(key);
	    // commit writes synchronously on the caller's thread, so the removal is on disk when this
	    // returns.
	    editor.commit();
	}
	
	public static void setPreferences(Context act, String key, String value) {
		SharedPreferences settings = act.getSharedPreferences(act.getApplicationInfo().packageName + "_preferences", Context.MODE_PRIVATE);
		
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	/**
	 * def is returned only when the key is absent. A key holding a non-String value makes
	 * getString throw ClassCastException.
	 */
	public static String getPreferences(Context act, String key, String def) {
		SharedPreferences settings = act.getSharedPreferences(act.getApplicationInfo().packageName + "_preferences", Context.MODE_PRIVATE);
		
		return settings.getString(key, def);
	}

	/**
	 * Coordinates are concatenated unescaped into saddr and daddr as "lat,lng". For example,
	 * "12.9","77.6" to "13.0","77.5" gives saddr=12.9,77.6&daddr=13.0,77.5, so callers should pass
	 * plain decimal text.
	 */
	public static void showDrivingDirections(Context context, String srcLat, String srcLng, String destLat, String destLng) {
		Intent mapAppIntent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?saddr=" +
						srcLat + "," + srcLng + 
						"&daddr=" + destLat + "," + destLng));
		
		// NEW_TASK allows this to be launched from a non-Activity context such as a service or the
		// application.
		mapAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Pinning the component forces the maps app. If it is not installed, startActivity throws
		// ActivityNotFoundException, which is handled below by opening the store listing.
		mapAppIntent.setClassName("com.google.android.apps.maps", 
				"com.google.android.maps.MapsActivity");
		
		try {
			context.startActivity(mapAppIntent);
			
		} catch (ActivityNotFoundException e) {
			Log.e(context.getString(R.string.app_name), "Google Maps app is not installed on this device.");
			e.printStackTrace();
			
			try { 
				// The fallback can itself fail when no app handles market: URIs; that second
				// failure is only logged.
				startPlayStore(context, "com.google.android.apps.maps");
				
			} catch (ActivityNotFoundException anf) { 
				Log.e(">>>", "Google Play APK not found.");
				anf.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Callers must catch ActivityNotFoundException, which is thrown when no installed app handles
	 * the market: scheme.
	 */
	public static void startPlayStore(Context context, String appPackage) throws ActivityNotFoundException {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackage));
		context.startActivity(intent);
	}
	
	public static void showNotAvailableMessage(Context context) {
		Utils.showInfoMessage(context, "Not available in this build.");
	}
	
	/**
	 * Instance method, unlike the rest of the class. Strict ddMMyyyy parsing rejects "31022020",
	 * because non-lenient mode refuses day 31 in February. Null or unparsable input returns false.
	 */
	public boolean isDateValid(String dateToValidate) {
		boolean isDateValidtemp = false;
		
		if(dateToValidate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			sdf.setLenient(false);
			
			try {
				Date date = sdf.parse(dateToValidate);
				Date todaysDate = new Date();
				
				// The parsed date is midnight of that day, so today's date passes and any future
				// day fails.
				if(!todaysDate.before(date)) {
					isDateValidtemp = true;
				} else {
					isDateValidtemp = false;
				}
			} catch(ParseException e) {
				e.printStackTrace();
			}
		}
		
		return isDateValidtemp;
	}
	
	public static boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
		}
	
	public static boolean isValidPassword(String pass) {
		// Lookaheads require at least one digit, one lowercase and one uppercase letter, within 6
		// to 15 characters of any kind. "Abc123" passes, while "abc123" and "Ab1" fail. A null
		// argument throws.
		Pattern patternpass = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,15}$");
        Matcher match = patternpass.matcher(pass);
        return match.matches();
	}
	
	/**
	 * Returns "" for null, empty or unparsable input. Both formats use the default locale, so
	 * "14:30" from "HH:mm" to "hh:mm a" gives "02:30 PM" in an English locale.
	 */
	public static String changeTimeFormat(String time, String sourceFormat, String destinationFormat) {
		String dateInDestinationFormat = "";
		
		if(time != null && !time.isEmpty()) {
			SimpleDateFormat sourceDateFormat = new SimpleDateFormat(sourceFormat);
			SimpleDateFormat destinationDateFormat = new SimpleDateFormat(destinationFormat);
			
			try {
				Date date	= sourceDateFormat.parse(time);
				
				dateInDestinationFormat	= destinationDateFormat.format(date);
	
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		
		return dateInDestinationFormat;
	}
	
	/**
	 * fontName is a path relative to the assets root. Each call builds a new Typeface, and a
	 * missing asset makes createFromAsset throw a RuntimeException.
	 */
	public static Typeface setFont(Context context, String fontName) {
		return Typeface.createFromAsset(context.getAssets(), fontName);
	}
	
	public static Typeface setFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), Constants.FONT_300);
	}
	
	/**
	 * A null or empty varargs array does nothing. Each view receives its own freshly created
	 * FONT_300 Typeface.
	 */
	public static void setFont(Context context, TextView... textView) {
		if(textView != null && textView.length != 0) {
			for(TextView tv:textView) {
				tv.setTypeface(setFont(context));
			}
		}
	}
	/**
	 * Blocks on network I/O, so it must not run on the main thread. It returns null for a
	 * malformed URL, any non-200 status, any exception, or a stream BitmapFactory cannot decode.
	 */
	public static Bitmap downloadBitmapFromURL(String urlString, boolean resample) {
		HttpURLConnection conn = null;
		
		InputStream inputStream = null;
		Bitmap bitmap = null;
		
		try {
			URL url = new URL(urlString);
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// getResponseCode already sends the request and reads the status line; only HTTP_OK
			// goes on to read the body.
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				
				conn.connect();
				inputStream = conn.getInputStream();
				
				if(resample) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 4 divides each dimension by four. A 1600x1200 image decodes as
					// 400x300, one sixteenth of the pixel memory.
					options.inSampleSize = 4;
					
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				}
				else {
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
				
			}
			
		}
		catch(MalformedURLException e){
			e.printStackTrace();
			bitmap = null;
		}
		catch(Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Null or blank input returns null rather than an object. Malformed JSON returns STATUS_ERROR
	 * with a generic message. Otherwise status and data are copied with optString, so missing keys
	 * become "".
	 */
	public static ResponseInfo getResponse(String responseJSONString) {
		ResponseInfo responseInfo = null;
		JSONObject jsonObject = null;
		
		if(responseJSONString != null && !responseJSONString.trim().isEmpty()) {
			responseInfo = new ResponseInfo();
			
			try {
				jsonObject = new JSONObject(responseJSONString);
			} catch (JSONException e) {
				e.printStackTrace();
				
				responseInfo.setStatus(Constants.STATUS_ERROR);
				responseInfo.setMessage("Some error at server side.");
				
				return responseInfo;
			}
			
			responseInfo.setStatus(jsonObject.optString("status"));
			
			String responseMessage = jsonObject.optString("message");
			
			// optString yields "" for a missing key, so a missing, empty or whitespace-only
			// message all fall back to the generic text. For example, {"status":"1","message":" "}
			// gets "Some error at server side.".
			responseMessage = responseMessage.trim();
			
			if(responseMessage.isEmpty()) {
				responseMessage = "Some error at server side.";
			}
				
			responseInfo.setMessage(responseMessage);
			responseInfo.setData(jsonObject.optString("data"));
		}
		
		return responseInfo;
	}
	
	/**
	 * Treats the literal text null, in any case, as empty. The equality check is not trimmed, so "
	 * null " counts as non-null.
	 */
	public static boolean isStringNull(String stringVal) {
		return (stringVal == null || stringVal.trim().isEmpty() || stringVal.equalsIgnoreCase("null"));
	}
	
	/**
	 * Returns silently for a blank URL or a null view. doInBackground downloads off the UI thread,
	 * and onPostExecute applies the result on the UI thread. A failed download sets a null bitmap,
	 * which clears the image.
	 */
	public static void downloadAndShowPic(final String url, final View targetImageView) {
		if(url == null || url.trim().isEmpty() || targetImageView == null) {
			return;
		}
		AsyncTask<Void, Void, Void> thumbnailDownloader = new AsyncTask<Void, Void, Void>() {
		    // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		    // write visible on the UI thread.
		    Bitmap mDownloadedBitmap = null;

		    @Override
		    protected Void doInBackground(Void... params) {
		        //Download the image from url, then store in mDownloadedBitmap
		    	if(url != null && !url.isEmpty()) {
		    		mDownloadedBitmap = downloadBitmapFromURL(url, false);
		    	}
		        
		        return null;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);

		        if(targetImageView instanceof ImageView) {
		        	((ImageView)targetImageView).setImageBitmap(mDownloadedBitmap);
		        } else if(targetImageView instanceof CircularImageView) {
		        	((CircularImageView)targetImageView).setImageBitmap(mDownloadedBitmap);
		        }
		    }
		};
		
		thumbnailDownloader.execute();
	}
	
	/**
	 * Resolves the string resource, then delegates to the String overload.
	 */
	public static void showPrompt(final Context context, int messageResourceId, final DialogActionCallback actionCallback) {
		showPrompt(context, context.getString(messageResourceId), actionCallback);
	}
	
	/**
	 * Not cancelable, so back presses and outside touches are ignored and only OK or Cancel close
	 * it. actionCallback must not be null. The layout must contain buttonCancel, buttonOK and
	 * textViewMessage.
	 */
	public static void showPrompt(final Context context, String message, final DialogActionCallback actionCallback) {
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout draw its own shape without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_prompt_layout);
		
		ImageButton buttonCancel = (ImageButton) dialog.findViewById(R.id.buttonCancel);
		ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.buttonOK);
		TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
		
		textViewMessage.setTypeface(Utils.setFont(context, Constants.FONT_700));
		textViewMessage.setText(message);
		
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so if it throws, the dialog stays open.
				actionCallback.doOnPositive();
				
				dialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCallback.doOnNegative();
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public static void showInfoMessage(Context context, int messageResourceId) {
		showInfoMessage(context, context.getString(messageResourceId));
	}
	
	/**
	 * Shortcut for the msgNoDataReceived string in a single-button dialog.
	 */
	public static void showDataNotReceivedMessage(Context context) {
		showInfoMessage(context, R.string.msgNoDataReceived);
	}
	
	/**
	 * Single-button dialog whose OK button only dismisses it; the caller gets no notification.
	 */
	public static void showInfoMessage(Context context, String message) {
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_show_message_layout);
		
		ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.buttonOK);
		TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
		
		textViewMessage.setTypeface(Utils.setFont(context, Constants.FONT_700));
		textViewMessage.setText(message);
		
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public static void showInfoMessage(Context context, int messageResourceId, final DialogActionCallback actionCallback) {
		showInfoMessage(context, context.getString(messageResourceId), actionCallback);
	}
	
	/**
	 * Like the plain info dialog, but OK calls doOnPositive before dismissing. doOnNegative is
	 * never called here.
	 */
	public static void showInfoMessage(Context context, String message, final DialogActionCallback actionCallback) {
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_show_message_layout);
		
		ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.buttonOK);
		TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
		
		textViewMessage.setTypeface(Utils.setFont(context, Constants.FONT_700));
		textViewMessage.setText(message);
		
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCallback.doOnPositive();
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * JPEG at quality 100 drops any alpha channel. Base64.DEFAULT wraps lines every 76 characters,
	 * and output is 4 characters per 3 input bytes. OutOfMemoryError is rethrown to the caller;
	 * other exceptions, such as a null bitmap, return null.
	 */
	public static String getBase64StringFromBitmap(Bitmap b64Image) throws OutOfMemoryError {
		String base64String = null;			// Holds the final encoded (Base64) string to be returned.
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			
			b64Image.compress(CompressFormat.JPEG, 100, byteArrayOutputStream);
			base64String = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		}
		catch(OutOfMemoryError error) {
			error.printStackTrace();
			throw error;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return base64String;
	}
	
	/**
	 * This method returns java.util.Date object provided dateString and sourceFormatPattern parameters.
	 * 
	 * @param dateString
	 * 			dateString in string format for which the Date object is required
	 * @param sourceFormatPattern
	 * 			source date format
	 * @return
	 * 			java.util.Date object
	 */
	public static Date getDateFromString(String dateString, String sourceFormatPattern) {
		// Returns null for blank input or a parse failure. The format stays lenient, so
		// "2020-13-01" with yyyy-MM-dd rolls over to January of the following year instead of
		// failing.
		Date date = null;
		
		if(dateString == null || dateString.trim().isEmpty()) {
			date = null;
		}
		else {
			SimpleDateFormat sdf = new SimpleDateFormat(sourceFormatPattern);
			
			Calendar calendar = null;
			try {
				calendar = Calendar.getInstance();
				date = sdf.parse(dateString);
				
				calendar.setTime(date);
			} catch (Exception e) {
				Log.e(TAG, "Exception at getDateFromString while parsing date " + dateString);
				e.printStackTrace();
			}
			
		}
		
		return date;
	}
	
	/**
	 * When useData is set, "User" is read from inside "data". A missing object makes optJSONObject
	 * return null, and the resulting exception is caught before any Constants field changes. The
	 * token, unlike the other fields, is not trimmed.
	 */
	public static void getUserDetails(final String result, boolean useData) {
		try {
			JSONObject responseObject = new JSONObject(result);
			
			if(useData) {
				responseObject = responseObject.optJSONObject("data");
			}
			
			responseObject = responseObject.optJSONObject("User");
			
			Constants.userId = responseObject.optString("userId").trim();
			Constants.userName = responseObject.optString("username").trim();
			Constants.token = responseObject.optString("token");
			Constants.email = responseObject.optString("email").trim();
			Constants.dob = responseObject.optString("dob").trim();
			
			Constants.firstName = responseObject.optString("firstName").trim();
			Constants.lastName = responseObject.optString("lastName").trim();
			Constants.userProfilePicURL = responseObject.optString("profileImage").trim();
			Constants.signinType = responseObject.optString("signin_type").trim();

			// Only a non-blank URL triggers the blocking download; otherwise the existing
			// userProfilePic is left unchanged.
			if(Constants.userProfilePicURL != null && !Constants.userProfilePicURL.trim().isEmpty())
				Constants.userProfilePic = downloadBitmapFromURL(Constants.userProfilePicURL, false);
	
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Constants.userId is stored under "id" and signinType under "provider";
	 * loadUserDetailsFromPrefs must use the same keys. Only the picture URL is saved, never the
	 * bitmap.
	 */
	public static void saveUserDetailsToPrefs(final Context context) {
		setPreferences(context, "id", Constants.userId);
		setPreferences(context, "token", Constants.token);
		
		setPreferences(context, "username", Constants.userName);
		setPreferences(context, "email", Constants.email);
		
		setPreferences(context, "firstName", Constants.firstName);
		setPreferences(context, "lastName", Constants.lastName);
		setPreferences(context, "profileImage", Constants.userProfilePicURL);
		
		setPreferences(context, "provider", Constants.signinType);
		
		setPreferences(context, "dob", Constants.dob);
	}
	
	/**
	 * Missing keys default to "", so after clearUserDetailsFromPrefs every field becomes an empty
	 * string, not null.
	 */
	public static void loadUserDetailsFromPrefs(final Context context) {
		Constants.userId = getPreferences(context, "id", "");
		Constants.token = getPreferences(context, "token", "");
		
		Constants.token = Constants.token.trim();
		
		Constants.userName = getPreferences(context, "username", "");
		Constants.email = getPreferences(context, "email", "");
		
		Constants.firstName = getPreferences(context, "firstName", "");
		Constants.lastName = getPreferences(context, "lastName", "");
		
		Constants.userProfilePicURL = getPreferences(context, "profileImage", "");
		
		Constants.signinType = getPreferences(context, "provider", "");
		
		Constants.dob = getPreferences(context, "dob", "");
	}
	
	/**
	 * Each removePreferences call opens the file and commits separately, so every key removal is
	 * its own synchronous write.
	 */
	public static void clearUserDetailsFromPrefs(final Context context) {
		removePreferences(context, "token");
		
		removePreferences(context, "token");
		removePreferences(context, "id");
		
		removePreferences(context, "username");
		removePreferences(context, "token");
		removePreferences(context, "email");
		
		removePreferences(context, "firstName");
		removePreferences(context, "lastName");
		
		removePreferences(context, "profileImage");
		
		removePreferences(context, "provider");
		
		removePreferences(context, "dob");
	}
	
	/**
	 * Only the exact text "1" returns true. " 1" is false because the comparison is not trimmed,
	 * and "true" is also false.
	 */
	public static boolean convertToBoolean(String str) {
		return (str != null && !str.trim().isEmpty() && "1".equalsIgnoreCase(str) ? true : false);
	}
	
	/**
	 * Checks only the GPS provider; network-based location being enabled does not count.
	 */
	public static boolean isGPSOn(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		return (lm != null ? lm.isProviderEnabled(LocationManager.GPS_PROVIDER) : false);
	}
	
	public static void showLocationSettings(Context context) {
		Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		
		context.startActivity(callGPSSettingIntent);
	}
	
	/**
	 * Reads a text asset with the default charset and joins lines with "\n". Line endings are
	 * normalised and the trailing newline is dropped, so "a\r\nb\n" becomes "a\nb". A missing or
	 * empty asset returns "".
	 */
	public static String readAsset(AssetManager mgr, String path) {
        String contents = "";
        InputStream input = null;
        BufferedReader reader = null;
        try {
            input = mgr.open(path);

            reader = new BufferedReader(new InputStreamReader(input));
            String line = reader.readLine();
            
            if (line != null)
            	contents = line;
            
            while ((line = reader.readLine()) != null) {
            	contents += ("\n" + line);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close error is ignored, so a failure closing one stream still lets the other
            // close.
            if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					
				}
			}
            
            if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					
				}
			}
        }
        
        return contents;
    }
	
	/**
	 * Capitalises the first letter of the first name and appends the last initial with a period,
	 * so "john","smith" gives "John S.". A blank last name gives "John", a null or blank first
	 * name gives null, and any exception gives "".
	 */
	public static String getFormattedFirstLastName(String firstName, String lastName) {
		String finalString = "";
		
		try {
			if(firstName != null && !firstName.trim().isEmpty()) {
				String firstLetter = firstName.substring(0, 1);
				finalString = firstName.replaceFirst(firstLetter, firstLetter.toUpperCase());

				if(lastName != null && !lastName.trim().isEmpty()) {
					finalString += " " + lastName.substring(0, 1).toUpperCase() + ".";
				}
			}
			else {
				finalString = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			finalString = "";
		}
		
		return finalString;
	}
}
