/*
 * Shows the singing queue as an expandable list in which each group is one queue entry (number,
 * singer name, picture and song) with exactly one child row under it. The constructor takes the
 * list from QueueListParser and drops its first entry, so group 0 is the second parsed entry. A
 * child row shows change and cancel buttons only when the entry's user id matches
 * Constants.userId. Change stores the entry's queue id in MainActivity.changeQueueId and opens
 * WelcomeFragment. Cancel calls the cancel service, re-parses the returned queue and refreshes
 * this adapter and the owning fragment. The group row's bump button opens BumpFragment.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.activities.MainActivity;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.fragments.BumpFragment;
import com.jalsatec.app.fragments.NowPerformingFragment;
import com.jalsatec.app.fragments.SignedUpForFragment;
import com.jalsatec.app.fragments.WelcomeFragment;
import com.jalsatec.app.interfaces.DialogActionCallback;
import com.jalsatec.app.parsers.JSONParser;
import com.jalsatec.app.parsers.QueueListParser;
import com.jalsatec.app.parsers.SongListParser;
import com.jalsatec.app.pojos.QueueInfo;
import com.jalsatec.app.pojos.ResponseInfo;
import com.jalsatec.app.pojos.SongInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NowPerformingSongListAdapter extends BaseExpandableListAdapter {

	 
    private Context 			mContext 			= null;
    /**
     * Shared argument Bundle, null when the one-argument constructor is used. It is written into
     * (putInt, putString) and then handed as arguments to the next fragment, so its keys carry
     * over to later screens.
     */
    private Bundle 				mParams				= null;
    /**
     * Owning screen, asked to refreshList after a successful cancel. Only the three-argument
     * constructor sets it.
     */
    private NowPerformingFragment fragment 			= null;

    /**
     * Group source: group position N is mQueueList.get(N), and the group count is its size.
     */
    private ArrayList<QueueInfo> 	mQueueList 			= null;
     
    public NowPerformingSongListAdapter(Context context) {
        this.mContext 	= context;
        mQueueList 		= QueueListParser.getQueueList();
        // The guard keeps remove(0) off an empty or null list. With entries A, B, C the list
        // becomes B, C, and B shows as number 1.
        if (mQueueList != null && mQueueList.size() > 0) {
        	mQueueList.remove(0);
        }
    }
    
    public NowPerformingSongListAdapter(Context context, Bundle params, NowPerformingFragment fragment) {
        // Chaining loads and trims the queue before the params and fragment are stored.
        this(context);
        this.mParams 	= params;
        this.fragment 	= fragment;
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return null;
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has one child, so this id is always 0.
        return childPosition;
    }
 
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
    	 	// Song and artist come from the group's entry, not from childPosition, because the
    	 	// single child describes its group.
    	 	String songName		= mQueueList.get(groupPosition).getSongInfo().getSongName();
    		String artistName 	= mQueueList.get(groupPosition).getArtistInfo().getArtistName();
    	
    		// Only inflate when no recycled row is passed in, and reuse that row otherwise.
    		if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) mContext
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.list_item_now_performing_expand_item, null);
	        }
	        TextView userName 		= (TextView)  convertView.findViewById(R.id.message);
	        ImageView changeButton 	= (ImageView) convertView.findViewById(R.id.changeButton);
	        ImageView cancelButton 	= (ImageView) convertView.findViewById(R.id.cancelButton);
	        
	        // Only the user who owns this entry gets the change and cancel controls. Other entries
	        // hide them and show a plain "performing" text instead.
	        if (Constants.userId.equalsIgnoreCase(mQueueList.get(groupPosition).getUserInfo().getId())) {
	        	changeButton.setVisibility(View.VISIBLE);
	        	cancelButton.setVisibility(View.VISIBLE);
	        	
	        	changeButton.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
                        Utils.showPrompt(mContext, R.string.msgWantToChangeSong,
                                new DialogActionCallback() {
                                    @Override
                                    public void doOnPositive() {
                                        WelcomeFragment fragment = new WelcomeFragment();
                                        // SongListAdapter.addSongToQueue reads this static value,
                                        // sends it as change_queue_id and then clears it. The next
                                        // song the user picks therefore replaces this entry.
                                        MainActivity.changeQueueId = mQueueList.get(groupPosition).getSongQueueInfo().getId();

                                        fragment.setArguments(mParams);
                                        ((MainActivity) mContext).switchContent(fragment, true);
                                    }
                                    @Override
                                    public void doOnNegative() {}
                                });
	    			}
	    		});
	        	
	        	cancelButton.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
                        Utils.showPrompt(mContext,
                                mContext.getString(R.string.msgSureCancel),
                                new DialogActionCallback() {
                                    @Override
                                    public void doOnPositive() {
                                        // The cancel request is only sent after the user confirms
                                        // the prompt. Declining does nothing.
                                        doCancel(groupPosition);
                                    }

                                    @Override
                                    public void doOnNegative() {
                                    }
                                });
	    			}
	    		});
	        	
	        	// The label uses literal "%1%" for the song and "$1$" for the artist, filled by
	        	// plain String.replace rather than format arguments.
	        	userName.setText(mContext.getString(R.string.labelYouAreSingin).replace("%1%", songName).replace("$1$", artistName));
	        } else {
	        	changeButton.setVisibility(View.GONE);
	        	cancelButton.setVisibility(View.GONE);
	        	userName.setText(mContext.getString(R.string.labelPerforming).replace("%1%", songName).replace("$1$", artistName));
	        }
	        
	        userName.setTypeface(Utils.setFont(mContext, Constants.FONT_500));
	        
	        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one, so every group expands to exactly one detail row.
        return 1; 
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return mQueueList.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return mQueueList.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds reports false, so they carry no identity across
        // data changes.
        return groupPosition;
    }
 
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
    		// Names and picture are trimmed up front. The picture string is checked again below
    		// for emptiness.
    		String firstName 	= mQueueList.get(groupPosition).getUserInfo().getFirstName().trim();
    		String lastName 	= mQueueList.get(groupPosition).getUserInfo().getLastName().trim();
    		String profileImage = mQueueList.get(groupPosition).getUserInfo().getProfileImage().trim();
    		String songName		= mQueueList.get(groupPosition).getSongInfo().getSongName();
    	
    		if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.list_item_now_performing, null);
	        }
	 
	        CircularImageView 	profilePic 		= (CircularImageView) convertView.findViewById(R.id.profilePic);
	        TextView 			numberView 		= (TextView) 		  convertView.findViewById(R.id.no);
	 
	        TextView 			userName 		= (TextView) convertView.findViewById(R.id.userName);
	        TextView 			isSingingLabel 	= (TextView) convertView.findViewById(R.id.isSingingLabel);
	        
	        //set type face
	        numberView.setTypeface(Utils.setFont(mContext, Constants.FONT_700));
	        userName.setTypeface(Utils.setFont(mContext, Constants.FONT_900));
	        isSingingLabel.setTypeface(Utils.setFont(mContext, Constants.FONT_500));
	        
	        ImageView 			bumpButton 	= (ImageView) convertView.findViewById(R.id.bumpButton);
	        
	        bumpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Group 0, shown as number 1, has nobody ahead of it, so bumping is refused
					// with a message.
					if ((groupPosition)<=0) {
						Utils.showInfoMessage(mContext, R.string.msgNotEnoughPeople);
					} else {
						//show bump page
						if (mParams != null) {
	        	    			BumpFragment fragment = new BumpFragment();
	        	            // userPosition matches the number shown in the row. For example,
	        	            // groupPosition 2 sends 3.
	        	            mParams.putInt("userPosition",(groupPosition+1));
	        	            mParams.putString("queue_id", mQueueList.get(groupPosition).getSongQueueInfo().getId());
	        	            fragment.setArguments(mParams);
	    	                ((MainActivity) mContext).switchContent(fragment, true);
							}
					}
				}
			});
	        
	        
	        if (profileImage != null && !profileImage.trim().isEmpty()) {

				// The picture is cached in memory and on disk. RGB_565 uses 2 bytes per pixel
				// instead of 4. The blank image appears while loading, on failure and for an empty
				// URI.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true).showImageOnFail(R.drawable.blank_user_image)
						.showImageForEmptyUri(R.drawable.blank_user_image)
						.showImageOnLoading(R.drawable.blank_user_image).bitmapConfig(Bitmap.Config.RGB_565)
						.build();

				ImageLoader.getInstance().displayImage(profileImage, profilePic, options);
	        } else {
	        	// A recycled row must not keep, or still receive, the previous singer's picture.
	        	ImageLoader.getInstance().cancelDisplayTask(profilePic);
	        	profilePic.setImageResource(R.drawable.blank_user_image);
	        }
	        // Numbers start at 1 in the row, while groupPosition starts at 0.
	        numberView.setText((groupPosition+1)+"");
	        userName.setText(Utils.getFormattedFirstLastName(firstName, lastName));
	        // Every "%" in the label is replaced by the song name.
	        isSingingLabel.setText(mContext.getString(R.string.labelIsSingingNowPerforming).replace("%", songName));
	        
	        // These later calls win, so userName ends in FONT_500 rather than the FONT_900 set
	        // above.
	        userName.setTypeface(Utils.setFont(mContext, Constants.FONT_500));
	        isSingingLabel.setTypeface(Utils.setFont(mContext, Constants.FONT_500));
	        
	        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {
        // Positions are not stable ids, since entries shift when the queue changes.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    
    /**
     * Builds an add-to-queue request. The artist id comes from the song list at groupPosition and
     * the song id from that album's song list at childPosition. Club and DJ are the first club and
     * its first DJ, and performer_id comes from mParams. The response goes to
     * showSignUpForFragment.
     */
    private void addSongToQueue(final int groupPosition, final int childPosition) {
  		if (Utils.isConnected(mContext, true)) {
	    		//get Extras
	    	  	int position = mParams.getInt("position", -1);
  		  
	        SongInfo selectedSong 	= SongListParser.getSongList().get(groupPosition);
  	  		String artistId 		= selectedSong.getId();
  	  		
  	  		ArrayList<SongInfo> songList = SongListParser.getAlbumList().get(groupPosition).getSongList();
  	  		
  	  		selectedSong 	= songList.get(childPosition);
  	  		String songId 	= selectedSong.getId();
  	  		String clubId 	= JSONParser.getClubData().get(0).getId();
  	  		String djId 	= JSONParser.getClubData().get(0).getDjList().get(0).getId();
  	  		
  	  		String performerId = mParams.getString("performer_id");
  	  		
  	  		ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
  	        inputParams.add(new BasicNameValuePair("artist_id", 	artistId));
  	        inputParams.add(new BasicNameValuePair("club_id", 		clubId));
  	        inputParams.add(new BasicNameValuePair("dj_id", 		djId));
  	        inputParams.add(new BasicNameValuePair("performer_id", 	performerId));
  	        inputParams.add(new BasicNameValuePair("song_id", 		songId));
  	        inputParams.add(new BasicNameValuePair("token", 		Constants.token));
	    	  
  	        new CommonAsyncTask(new ServiceCallback () {
	          @Override
	          public void onTaskDone(String outPut) {
	        	  	//handle output
	        	  	showSignUpForFragment(outPut, groupPosition, childPosition);
	          }      
  	        }, mContext, inputParams).execute(Services.SERVICE_ADD_SONG_TO_QUEUE);
  		}
  }
    
  /**
   * A null or empty response is ignored without a message. A response that cannot be parsed shows
   * the data-not-received message. A success opens SignedUpForFragment, and any other status shows
   * the server's message after msgCantContinue.
   */
  protected void showSignUpForFragment(String outPut, int groupPosition, int childPosition) {
  		if (outPut != null && !outPut.isEmpty()) {
	    		//get Data From Json Response
	    		ResponseInfo info = Utils.getResponse(outPut);
	        if (info == null) {
	        		Utils.showDataNotReceivedMessage(mContext);
	        } else if (Constants.STATUS_SUCCESS.equals(info.getStatus())) {
	        		Fragment fragment = new SignedUpForFragment();
	        		// args is the same Bundle object as mParams, not a copy, so the Artist and
	        		// Song keys stay in mParams afterwards.
	        		Bundle args = mParams;
	        		args.putString("Artist", (String) getGroup(groupPosition));
	        		args.putString("Song", (String) getChild(groupPosition, childPosition));
	        		fragment.setArguments(args);
	        		((MainActivity) mContext).switchContent(fragment, true);
	        } else {
	            	Utils.showInfoMessage(mContext, mContext.getString(R.string.msgCantContinue) + info.getMessage());
	        }
  		}    	
  }
  
  /**
   * Removes entries whose first or last name Utils.isStringNull reports. It uses Iterator.remove
   * so the list can be changed during the loop.
   */
  private void removeNullItems() {
	  	Iterator<QueueInfo> iter = mQueueList.iterator();
	  	while (iter.hasNext()) {
	  		QueueInfo queueInfo = iter.next();
	  		if (Utils.isStringNull(queueInfo.getUserInfo().getFirstName()) || Utils.isStringNull(queueInfo.getUserInfo().getLastName())) {
	  			iter.remove();
	  		}
	  	}
  }
 
  
  /**
   * Does nothing when offline (isConnected with true as its second argument) or when mParams is
   * null. Otherwise it posts club, DJ, queue id and token to the cancel service.
   */
  private void doCancel(final int groupPosition) {
	  if (Utils.isConnected(mContext, true)) {
	      if (mParams != null) {
	      	int position = mParams.getInt("position", -1);
	     	 
	      	//get Selected Club Info
	      	String clubId 		= JSONParser.getClubData().get(0).getId();
	            String djId 		= JSONParser.getClubData().get(0).getDjList().get(0).getId();
	            
	            //set User Parameters
	            ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
	            inputParams.add(new BasicNameValuePair("club_id", 	clubId));
	            inputParams.add(new BasicNameValuePair("dj_id", 	djId));
	            inputParams.add(new BasicNameValuePair("queue_id", 	QueueListParser.getQueueList().get(groupPosition).getSongQueueInfo().getId()));
               inputParams.add(new BasicNameValuePair("token", Constants.token));

	            //start services
	            new CommonAsyncTask(new ServiceCallback() {
	           	 @Override
	                public void onTaskDone(String outPut) {
	                	 	ResponseInfo info = Utils.getResponse(outPut);
	                    if (info == null) {
	                    		Utils.showDataNotReceivedMessage(mContext);
	                    } else if (Constants.STATUS_SUCCESS.equals(info.getStatus())) {
	                    		// A successful response body is parsed as the new queue before the
	                    		// adapter and the owning fragment are told to redraw.
	                    		QueueListParser.parseQueueList(outPut);
	                       notifyDataSetChanged();
	                       fragment.refreshList();
	                    } else {
	                        		Utils.showInfoMessage(mContext, (mContext.getString(R.string.msgCantContinue) + info.getMessage()));
	                    }                    	 	
	                 }                    	 	
	            }, mContext, inputParams).execute(Services.SERVICE_CANCEL_SONG_TO_QUEUE);    	   
	      }
    }
  }
}
