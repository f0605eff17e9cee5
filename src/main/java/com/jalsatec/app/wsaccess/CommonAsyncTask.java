/*
 * Runs one web-service request off the UI thread and hands the raw response string to a
 * ServiceCallback. onPreExecute may show a progress dialog the user cannot cancel. doInBackground
 * then calls ServiceHandler.makeServiceCall with the first URL given to execute and the stored
 * parameters, and onPostExecute closes the dialog and calls onTaskDone on the UI thread. The
 * dialog appears unless the second constructor turns it off, and its text is the given message or
 * the progressBarDefault string.
 */
package com.jalsatec.app.wsaccess;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsatec.app.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CommonAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = CommonAsyncTask.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private ArrayList<NameValuePair> mInputParams;
    private ServiceCallback mCallback;
    private boolean mShowProgressDialog = true;
    private String mProgressMessage = null;

    public CommonAsyncTask(ServiceCallback callback, Context context, ArrayList<NameValuePair> inputParams) {
        mContext = context;
        mCallback = callback;
        mInputParams = inputParams;
    }

    /**
     * Passing false skips the dialog, so the task runs with no visible progress.
     */
    public CommonAsyncTask(ServiceCallback callback, Context context, ArrayList<NameValuePair> inputParams, boolean showProgressDialog) {
        this(callback, context, inputParams);
        mShowProgressDialog = showProgressDialog;
    }

    /**
     * Leaves the dialog turned on and only replaces its text.
     */
    public CommonAsyncTask(ServiceCallback callback, Context context, ArrayList<NameValuePair> inputParams, String progressMessage) {
        this(callback, context, inputParams);
        mProgressMessage = progressMessage;
    }

    @Override
    // Shows progress bar
    protected void onPreExecute() {
        super.onPreExecute();
        if(mShowProgressDialog) {
            mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            if (mProgressMessage != null) {
                mProgressDialog.setMessage(mProgressMessage);
            } else {
                mProgressDialog.setMessage(mContext.getString(R.string.progressBarDefault));
            }
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Only webServiceURL[0] is used; any further arguments to execute are ignored.
     */
    @Override
    protected String doInBackground(String... webServiceURL) {
        // Creating service handler class instance
        ServiceHandler httpServiceHandler = new ServiceHandler();
        // Making a request to web service address and getting response
        String jsonStr = httpServiceHandler.makeServiceCall(webServiceURL[0], mInputParams);
        Log.d(TAG, "Response: " + jsonStr);

        return jsonStr;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismiss the progress dialog
        if(mShowProgressDialog) {
            // The dialog is cleared once dismissed, and the callback below runs whether a dialog
            // was shown or not.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        mCallback.onTaskDone(result);
    }

}
