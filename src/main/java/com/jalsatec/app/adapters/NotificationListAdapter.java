/*
 * Shows a caller-supplied list of NotificationInfo, one row per notification with its message and
 * posted text. A read notification gets a white background and the message colour from the layout.
 * An unread one gets a gray background and white text. Rows are recycled through a ViewHolder
 * stored in the view's tag, and each call resets both background and colour so a reused row never
 * keeps the previous item's styling.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.NotificationInfo;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Kept by reference, so changes the caller makes to this list show up on the next redraw.
	 */
	private ArrayList<NotificationInfo> mNotificationInfoList = null;
	
	private static class ViewHolder {
		
		private LinearLayout parent = null; 
		private TextView message = null, posted = null;
		/**
		 * The message's original colours, saved so a read row can undo the white text an unread
		 * item left on a recycled view.
		 */
		private ColorStateList messageColors = null;
	}
	
	public NotificationListAdapter(Context context, ArrayList<NotificationInfo> notificationInfoList) {
		mContext = context;
		mNotificationInfoList = notificationInfoList;
	}

	@Override
	public int getCount() {
		return mNotificationInfoList != null ? mNotificationInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mNotificationInfoList != null ? mNotificationInfoList.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}

	private View getCustomView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			// Inflated against the parent without attaching, which keeps the parent's layout
			// params.
			convertView = inflater.inflate(R.layout.list_item_notification_list, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.parent = (LinearLayout) convertView.findViewById(R.id.parent);
			viewHolder.message = (TextView) convertView.findViewById(R.id.message);
			viewHolder.posted = (TextView) convertView.findViewById(R.id.posted);
			// Captured right after inflation, before any row has recoloured the message.
			viewHolder.messageColors = viewHolder.message.getTextColors();
			
			// Fonts are applied once per inflated row; recycled rows keep them.
			viewHolder.message.setTypeface(Utils.setFont(mContext, Constants.FONT_700));
			viewHolder.posted.setTypeface(Utils.setFont(mContext, Constants.FONT_500));

			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Read notifications get a white background and the layout's message colour. Unread ones get
		// the gray background and white message text.
		if(mNotificationInfoList.get(position).isRead()) {
			viewHolder.parent.setBackgroundResource(R.color.white);
			viewHolder.message.setTextColor(viewHolder.messageColors);
		}
		else {
			viewHolder.parent.setBackgroundResource(R.color.actionBarGray);
			viewHolder.message.setTextColor(Color.WHITE);
		}
		// Text is set after styling and applies the same way to read and unread rows.
		viewHolder.message.setText(mNotificationInfoList.get(position).getMessage());
		viewHolder.posted.setText(mNotificationInfoList.get(position).getPosted());
		
		return convertView;
	}
}
