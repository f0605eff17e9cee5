/*
 * Feeds a ListView with the club list taken from JSONParser when the adapter is built. Each row
 * shows the club's name and its joined address. Featured and check-in badges appear only when
 * those flags are set, with a separator shown only when both are. The current status is green when
 * it matches the open constant and red otherwise, and the distance line is hidden when no distance
 * is given. Rows are recycled through a ViewHolder kept in each view's tag, and fonts are applied
 * only when a row is first inflated.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.pojos.ClubInfo;

import java.util.ArrayList;

public class LocationsNearYouListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Reference taken once in the constructor; getCount returns 0 while it is null, so getView is
	 * not asked for rows then.
	 */
	private ArrayList<ClubInfo> mClubList = null;
	
	/**
	 * Caches the row's label lookups so a recycled view needs no further findViewById calls.
	 */
	private static class ViewHolder {
		private TextView nameLabel, addressLabel, featuredLabel, checkInLabel, nowStatusLabel, pipeLabel, distanceLabel;
	}
	
	public LocationsNearYouListAdapter(Context context) {
		mContext = context;
		mClubList = JSONParser.getClubList();
	}

	@Override
	public int getCount() {
		return mClubList != null ? mClubList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mClubList != null ? mClubList.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		// Both view-type methods defer to BaseAdapter, so every row shares one layout type.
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
		
		if(convertView == null) {
			// Passing the parent with attach set to false gives the row the parent's layout params
			// without adding it.
			convertView = inflater.inflate(R.layout.list_item_locations_near_you_new, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
			viewHolder.featuredLabel = (TextView) convertView.findViewById(R.id.featuredLabel);
			viewHolder.addressLabel = (TextView) convertView.findViewById(R.id.addressLabel);
			viewHolder.checkInLabel = (TextView) convertView.findViewById(R.id.checkInLabel);
			viewHolder.nowStatusLabel = (TextView) convertView.findViewById(R.id.nowStatus);
			viewHolder.pipeLabel = (TextView) convertView.findViewById(R.id.pipe);
			viewHolder.distanceLabel = (TextView) convertView.findViewById(R.id.distanceLabel);
			
			// Fonts are set only on a freshly inflated row; a recycled row keeps them from its
			// first setup.
			viewHolder.nameLabel.setTypeface(Utils.setFont(mContext, Constants.FONT_700));
			Utils.setFont(mContext, viewHolder.featuredLabel, viewHolder.addressLabel, 
					viewHolder.checkInLabel, viewHolder.nowStatusLabel, viewHolder.distanceLabel);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ClubInfo clubInfo = mClubList.get(position);
		
		viewHolder.nameLabel.setText(clubInfo.getName());
		// Joined with commas, e.g. "1 Main St, Springfield, IL, 62701".
		viewHolder.addressLabel.setText(clubInfo.getAddress() + ", " + clubInfo.getCity() + ", "
										+ clubInfo.getState() + ", " + clubInfo.getZip());
	
		// The badges use INVISIBLE, which keeps their space, while the separator below uses GONE.
		if(clubInfo.isFeatured())
			viewHolder.featuredLabel.setVisibility(View.VISIBLE);
		else
			viewHolder.featuredLabel.setVisibility(View.INVISIBLE);
		
		if(clubInfo.isCheckin()) 
			viewHolder.checkInLabel.setVisibility(View.VISIBLE);
		else
			viewHolder.checkInLabel.setVisibility(View.INVISIBLE);
		
		// The separator appears only when both badges are visible on this row.
		if(viewHolder.featuredLabel.getVisibility() == View.VISIBLE && viewHolder.checkInLabel.getVisibility() == View.VISIBLE)
			viewHolder.pipeLabel.setVisibility(View.VISIBLE);
		else
			viewHolder.pipeLabel.setVisibility(View.GONE);
		
		String nowStatus = clubInfo.getNowStatus();
		
		// The comparison ignores case. Any other status, including null, renders in red after
		// "Now: ".
		if(Constants.NOW_STATUS_OPEN.equalsIgnoreCase(nowStatus)) {
			viewHolder.nowStatusLabel.setText(Html.fromHtml("Now: " + "<font color=green>"+nowStatus+"</font>"));
		}
		else {
			viewHolder.nowStatusLabel.setText(Html.fromHtml("Now: " + "<font color=red>"+nowStatus+"</font>"));
		}
		
		// A distance made only of whitespace trims to empty and is treated as missing.
		String distance = clubInfo.getDistance() != null ? clubInfo.getDistance().trim() : null;
		
		// A missing or blank distance hides the label.
		if(distance == null || distance.isEmpty()) 
			viewHolder.distanceLabel.setVisibility(View.GONE);
		else {
			// The value is appended directly after the labelDistance string.
			viewHolder.distanceLabel.setText(mContext.getString(R.string.labelDistance) + distance);
			viewHolder.distanceLabel.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
