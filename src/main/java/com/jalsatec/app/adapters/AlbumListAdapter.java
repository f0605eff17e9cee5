/*
 * Builds an expandable list in which each group is an entry of the album list held by
 * SongListParser and each child is one of its songs. The child row shows the song with a
 * "Performed By" line for its group and a sing button. The button is active only for songs whose
 * inQueue is 0. A tap sends an add-to-queue request built from those lists, the first club in
 * JSONParser's club data, that club's first DJ, and the user id and token in Constants. A
 * successful reply opens SignedUpForFragment through MainActivity. A pending
 * MainActivity.changeQueueId is sent with the request and then cleared.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.fragments.SignedUpForFragment;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.SongListParser;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumListAdapter extends BaseExpandableListAdapter {

	private Context mContext = null;
	/**
	 * Bundle handed in by the caller; after a successful request this same object gets the Artist,
	 * Song and queue_id keys and becomes the fragment's arguments.
	 */
	private Bundle mParams = null;

	public AlbumListAdapter(Context mContext, Bundle bundle) {
		this.mContext = mContext;
		this.mParams = bundle;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Positions index straight into the static lists, so the row text and the "Song" argument
		// are both the song's toString.
		return SongListParser.getAlbumList().get(groupPosition)
				.getSongList().get(childPosititon).toString();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);
		String artistName = (String) getGroup(groupPosition);

		// A layout is inflated only when no recycled row is passed in. Every field and listener
		// below is reset, so reused rows carry nothing over.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.list_item_with_artist_name, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.listItemLabel);
		TextView artistNameView = (TextView) convertView
				.findViewById(R.id.listItemArtist);
		txtListChild.setText(childText);
		// For a group whose text is "X" this renders "Performed By: " followed by X in bold orange
		// (#FFA500).
		artistNameView.setText(Html.fromHtml("Performed By: "
				+ "<font color="+ "#FFA500>"+"<b>"
				+ artistName +"</b>" + "</font>"));
		txtListChild.setTypeface(Utils.setFont(mContext,
				Constants.FONT_500), Typeface.NORMAL);
		artistNameView.setTypeface(Utils.setFont(mContext,
				Constants.FONT_300), Typeface.NORMAL);
		
		// Only a song whose inQueue is 0 gets click handlers. Any other value shows the gray sing
		// button with no handler.
		final int songInQueue = SongListParser.getAlbumList()
				.get(groupPosition).getSongList().get(childPosition)
				.getInQueue();
		final ImageView singButton = (ImageView) convertView
				.findViewById(R.id.singButton);
		
		if (songInQueue == 0) {
			singButton.setImageResource(R.drawable.button_sing_big);
			singButton
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// send to queue..
							addSongToQueue(groupPosition, childPosition);
						}
					});

			txtListChild.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the song label routes through the button's listener, so both taps
					// call addSongToQueue with the same positions.
					singButton.performClick();
				}
			});
		} else {
			singButton.setImageResource(R.drawable.button_sing_big_gray);
			// A recycled row drops the handlers it had for another song.
			singButton.setOnClickListener(null);
			txtListChild.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null album or song list raises a NullPointerException here. The user sees
		// msgNotAbleToProceed and the group reports no children.
		int count = 0;
		
		try {
			count =  SongListParser.getAlbumList().get(groupPosition)
					.getSongList().size();
		}
		catch(NullPointerException npe) {
			Utils.showInfoMessage(mContext, R.string.msgNotAbleToProceed);
			npe.printStackTrace();
		}
		
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object object = null;
		
		try {
			// The group's toString is both the header text and the artist name shown on its child
			// rows.
			object = SongListParser.getAlbumList().get(groupPosition).toString();
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
			object = 0;
		}
		
		return object;
	}

	@Override
	public int getGroupCount() {
		// Stays 0 when the album list is null, so the list shows no groups.
		int count = 0;
		
		try {
			count =  SongListParser.getAlbumList().size();
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
		}
		
		return count;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group_, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.listHeaderLabel);
		lblListHeader.setTypeface(
				Utils.setFont(mContext, Constants.FONT_500),
				Typeface.NORMAL);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Nothing is sent when Utils.isConnected returns false.
	 */
	private void addSongToQueue(final int groupPosition, final int childPosition) {
		
		if(Utils.isConnected(mContext, true)) {
		
			mParams.getInt("position", -1);
			final String artistId = SongListParser.getAlbumList().get(groupPosition).getId();
			final String songId = SongListParser.getAlbumList().get(groupPosition)
					.getSongList().get(childPosition).getId();
			// Club and DJ always come from the first club in the parsed club data and that club's
			// first DJ.
			final String clubId = JSONParser.getClubData().get(0).getId();
			final String djId = JSONParser.getClubData().get(0).getDjList().get(0).getId();
			
			//Building parameters
			ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
			inputParams.add(new BasicNameValuePair("artist_id", artistId));
			inputParams.add(new BasicNameValuePair("club_id", clubId));
			inputParams.add(new BasicNameValuePair("dj_id", djId));
			inputParams.add(new BasicNameValuePair("performer_id", Constants.userId));
			inputParams.add(new BasicNameValuePair("song_id", songId));
			inputParams.add(new BasicNameValuePair("token", Constants.token));
			
			// changeQueueId is static and shared with MainActivity. It is cleared as soon as it is
			// added, so only this one request carries it.
			if(MainActivity.changeQueueId != null) {
				inputParams.add(new BasicNameValuePair("change_queue_id", MainActivity.changeQueueId));
				MainActivity.changeQueueId = null;
			}
			
			// The request runs in CommonAsyncTask against SERVICE_ADD_SONG_TO_QUEUE. Its raw reply
			// string comes back through onTaskDone.
			new CommonAsyncTask(new ServiceCallback() {
				
				@Override
				public void onTaskDone(String result) {
					showSignUpForFragment(result, groupPosition, childPosition);
				}
			}, mContext, inputParams).execute(Services.SERVICE_ADD_SONG_TO_QUEUE);
		}
	}
	
	/**
	 * A null or empty reply is ignored silently. A reply that Utils.getResponse cannot turn into a
	 * ResponseInfo shows the data-not-received message. A success status opens the fragment, and
	 * any other status shows the server's message.
	 */
	protected void showSignUpForFragment(final String response, final int groupPosition, final int childPosition) {
		
		if(response != null && !response.isEmpty()) {
			
			ResponseInfo responseInfo = Utils.getResponse(response);
			
			if(responseInfo == null) {
				Utils.showDataNotReceivedMessage(mContext);
			}
			else {
				if(Constants.STATUS_SUCCESS.equals(responseInfo.getStatus())) {
					Fragment fragment = new SignedUpForFragment();
					Bundle bundle = mParams;
					bundle.putString("Artist", (String)getGroup(groupPosition));
					bundle.putString("Song", (String)getChild(groupPosition, childPosition));
					// The queue id returned in the reply's data is passed on to the fragment.
					bundle.putString("queue_id", responseInfo.getData());
					// mContext must be a MainActivity for the switchContent call that follows.
					fragment.setArguments(bundle);
					((MainActivity)mContext).switchContent(fragment, true);
				}
				else {
					Utils.showInfoMessage(mContext, ""+responseInfo.getMessage());
				}
			}
		}
	}
}
