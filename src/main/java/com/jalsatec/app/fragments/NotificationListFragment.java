package com.jalsatec.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.adapters.NotificationListAdapter;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.NotificationInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show the jalsatec notification list
 */
public class NotificationListFragment extends BaseFragment {

	private View 					mRootView 					= null;
	private Context 				mActivityContext 			= null;
	private ListView				mNotificationListView		= null;
	private ArrayList<NotificationInfo> mNotificationList	 	= null;
	private NotificationListAdapter	mListAdapter				= null;
	private boolean					mLoadingMore;
	private int						mPageNumber					= 0;
	private int						mLastFirstVisibleItem;
	
	public NotificationListFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivityContext = getActivity();
		// set the active fragment to the current fragment
		setActiveFragment(this);
		mRootView = inflater.inflate(R.layout.fragment_notification_list, container, false);
		
		setActionBar(getString(R.string.titleNotifications), true, false);
		
		initView();
		getNotificationList();
		// The badge is drawn from the shared count, which markNotificationAsRead lowers after each
		// successful read.
		updateBadge(Constants.notifBadgeCount);
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with setActiveFragment(this) in onCreateView.
		setActiveFragment(null);
	}
	
	/**
	 * Method is used to initialize the views
	 */
	private void initView() {
		mNotificationListView 	= (ListView)mRootView.findViewById(R.id.notificationListView);
		// A new list view (the view is made again on a return from the back stack) gets a new list
		// and adapter from the next response, not the rows of the old one.
		mNotificationList		= null;
		mNotificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes mNotificationList directly because the adapter is
				// built over that same list; items already read send no request.
				if ((mNotificationList != null) && (!mNotificationList.isEmpty())) {
					// Mark notification as read.
					if (!mNotificationList.get(position).isRead()) {
						markNotificationAsRead(mNotificationList.get(position).getId());
					}
				}
			}
		});
		mNotificationListView.setSelection(mLastFirstVisibleItem);
	}
	
	/**
	 * Fetch notification list
	 */
	private void getNotificationList() {
		// With no connection nothing is requested and the list stays as it was.
		if (Utils.isConnected(mActivityContext, true)) {
			mLoadingMore							= true;
			
			ArrayList<NameValuePair> inputParams 	= new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("device_type", "ANDROID"));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			
			CommonAsyncTask task 					= new CommonAsyncTask(new ServiceCallback() {
				
				@Override
				public void onTaskDone(String result) {
					if ((result != null) && (!result.isEmpty())) {
						parseNotificationList(result);
					} else {
						Utils.showDataNotReceivedMessage(mActivityContext);
					}
				}
			}, mActivityContext, inputParams);
			task.execute(Services.SERVICE_GETNOTIFICATIONSLIST);
		}
	}
	
	/**
	 * Method to parse the get notification response
	 * 
	 * @param result		Response from server
	 */
	private void parseNotificationList(String result) {
		JSONObject resultObject			= null;
		try {
			resultObject				= new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String status 					= (resultObject == null) ? "" : resultObject.optString("status");
		
		// Only status "0" counts as success; a missing status, or a body that is not JSON, gives
		// the empty string and gets the failure message.
		if (Constants.STATUS_SUCCESS.equalsIgnoreCase(status)) {
			JSONArray notifArray		= resultObject.optJSONArray("data");
			// A null or empty data array shows the no-notification message and toggles the menu,
			// which needs the host activity to be MainActivity.
			if ((notifArray == null) || (notifArray.length() == 0)) {
				Utils.showInfoMessage(mActivityContext, R.string.msgNoNotifForYou);
				((MainActivity)mActivityContext).toggleMenu();
			} else {
				// The list and its adapter are created only on the first non-empty response for this
				// view; later responses append to that same list, which is the adapter's backing data.
				if (mNotificationList == null) {
					mNotificationList 	= new ArrayList<NotificationInfo>();
					mListAdapter		= new NotificationListAdapter(mActivityContext, mNotificationList);
					mNotificationListView.setAdapter(mListAdapter);
				}
				
				int len					= notifArray.length();
				for (int i = 0; i < len; i++) {
					// Each array element wraps its fields under a "Notification" key.
					JSONObject notifObj	= notifArray.optJSONObject(i).optJSONObject("Notification");
					NotificationInfo notifInfo 	= new NotificationInfo();
					notifInfo.setId(notifObj.optString("id"));
					notifInfo.setType(notifObj.optString("type"));
					notifInfo.setMessage(notifObj.optString("message"));
					notifInfo.setUserId(notifObj.optString("user_id"));
					notifInfo.setSentBy(notifObj.optString("sent_by"));
					// The flags arrive as strings and are turned into booleans by
					// Utils.convertToBoolean.
					notifInfo.setActive(Utils.convertToBoolean(notifObj.optString("is_active")));
					notifInfo.setDeleted(Utils.convertToBoolean(notifObj.optString("is_deleted"))); 
					notifInfo.setRead(Utils.convertToBoolean(notifObj.optString("is_read")));
					notifInfo.setCreated(notifObj.optString("created"));
					notifInfo.setModified(notifObj.optString("modified"));
					notifInfo.setPosted(notifObj.optString("posted"));
					mNotificationList.add(notifInfo);
				}
				
				mListAdapter.notifyDataSetChanged();
			}
			
		} else {
			Utils.showInfoMessage(mActivityContext, R.string.msgNotifListNotReceived);
		}
	}
	
	/**
	 * Mark current notification as read
	 * 
	 * @param notificationId		- Id of the notification
	 */
	private void markNotificationAsRead(String notificationId) {
		if (Utils.isConnected(mActivityContext, true)) {
			ArrayList<NameValuePair> inputParams 	= new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			inputParams.add(new BasicNameValuePair("device_type", "ANDROID"));
			inputParams.add(new BasicNameValuePair("notification_id", notificationId));
			CommonAsyncTask task 					= new CommonAsyncTask(new ServiceCallback() {
				
				@Override
				public void onTaskDone(String result) {
					if ((result != null) && (!result.isEmpty())) {
						JSONObject resultObject = null;
						try {
							resultObject 		= new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// A body that is not JSON counts as a failure.
						String status 			= (resultObject == null) ? "" : resultObject.optString("status");
						
						if (Constants.STATUS_SUCCESS.equalsIgnoreCase(status)) {
							// The shared badge count drops by one for each successful read and is
							// redrawn at once.
							Constants.notifBadgeCount = Constants.notifBadgeCount - 1;
							updateBadge(Constants.notifBadgeCount);
							// Dropping the list makes parseNotificationList build a new list and
							// adapter, so the rows parsed from the read response replace the old
							// ones instead of being appended after them.
							mNotificationList	= null;
							parseNotificationList(result);
						} else {
							Utils.showInfoMessage(mActivityContext, R.string.msgErrNotAbleToProceed);
						}
					} else {
						Utils.showDataNotReceivedMessage(mActivityContext);
					}
				}
			}, mActivityContext, inputParams);
			task.execute(Services.SERVICE_READNOTIFICATION);
		}
	}

}
