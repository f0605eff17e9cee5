/*
 * Lists the songs from SongListParser.getSongList() as rows, each with the song text and a sing
 * button. A song whose inQueue is 0 gets an active button, and tapping the label triggers the same
 * button. The button posts an add-to-queue request with the current user as performer and any
 * pending change_queue_id. A successful request opens SignedUpForFragment with the song name and
 * the queue id returned by the server. Other songs get a gray button with no handlers.
 */
package com.jalsatec.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.jalsatec.app.pojos.SongInfo;
import com.jalsatec.app.wsaccess.CommonAsyncTask;
import com.jalsatec.app.wsaccess.ServiceCallback;
import com.jalsatec.app.wsaccess.Services;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SongListAdapter extends BaseAdapter {

 
    private Context 			mContext 	= null;
    private Bundle 				mParams 	= null;
    private ArrayList<SongInfo> mSongList 	= null;
     
    public SongListAdapter(Context context, Bundle params) {
        this.mContext 	= context;
        this.mParams 	= params;
        // The list reference is taken once here. getCount and getItem treat a null list as empty.
        mSongList 		= SongListParser.getSongList();
    }
 
    @Override
    public int getCount() {
        return (mSongList != null) ? mSongList.size() : 0;
    }
 
    @Override
    public Object getItem(int position) {
        return (mSongList != null) ? mSongList.get(position) : null;
    }
 
    @Override
    public int getItemViewType(int position) {
    	return super.getItemViewType(position);
    }
    /**
     * BaseAdapter's default is a single view type, so every row recycles the same list_item
     * layout.
     */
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
 
    private View getCustomView(final int position, View convertView, ViewGroup parent) {
    	
    		// The row text is whatever SongInfo.toString returns for this position.
    		String childText = getItem(position).toString();
    	
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        } 
        
       final TextView txtListChild = (TextView) convertView.findViewById(R.id.listItemLabel);
      //set type style
      txtListChild.setText(childText);
      txtListChild.setTypeface(Utils.setFont(mContext, Constants.FONT_500), Typeface.NORMAL); 
      
 		// inQueue is read from the parser's list at this position, and 0 marks a song that can
 		// still be picked.
 		int songInQueue = SongListParser.getSongList().get(position).getInQueue();
      final ImageView singButton = (ImageView) convertView.findViewById(R.id.singButton);
      if (songInQueue == 0) {
     		singButton.setImageResource(R.drawable.button_sing_big);
     		singButton.setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View view) {
         		addSongToQueue(position);
         	}
     		});
     		
     		txtListChild.setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View view) {
         		// Tapping the label forwards to the button, so both use the one click handler.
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

    
    private void addSongToQueue(final int position) {
  		if (Utils.isConnected(mContext, true)) {
	    		//get Extras
	    	  	int groupPosition = mParams.getInt("position", -1);
  		 
	    	  	SongInfo selectedSong 	= SongListParser.getSongList().get(position);
	        String artistId 		= selectedSong.getArtistId();
 
	        selectedSong 	= SongListParser.getSongList().get(position);
	        String songId 	= selectedSong.getId();
 
	        String clubId 	= JSONParser.getClubData().get(0).getId();
	        String djId 	= JSONParser.getClubData().get(0).getDjList().get(0).getId();
 
	        ArrayList<NameValuePair> inputParams = new ArrayList<NameValuePair>();
	        inputParams.add(new BasicNameValuePair("artist_id", 		artistId));
	        inputParams.add(new BasicNameValuePair("club_id", 		clubId));
	        inputParams.add(new BasicNameValuePair("dj_id", 			djId));
	        inputParams.add(new BasicNameValuePair("performer_id", 	Constants.userId));
	        inputParams.add(new BasicNameValuePair("song_id", 		songId));
           inputParams.add(new BasicNameValuePair("token", Constants.token));

	        // This consumes the queue id left by the change prompt in
	        // NowPerformingSongListAdapter. It is cleared as soon as it is added, before any reply
	        // arrives, so only this one request carries it, even if that request fails.
	        if (MainActivity.changeQueueId != null) {
	     	   inputParams.add(new BasicNameValuePair("change_queue_id", 	MainActivity.changeQueueId));
	     	   MainActivity.changeQueueId = null;
	        }
 
	        new CommonAsyncTask(new ServiceCallback () {
	          @Override
	          public void onTaskDone(String outPut) {
	        	  	//handle output
	        	  	showSignUpForFragment(outPut, position);
	          }      
	        }, mContext, inputParams).execute(Services.SERVICE_ADD_SONG_TO_QUEUE);
  		}
  }
    
  /**
   * A null or empty response is ignored. An unparsable response shows the data-not-received
   * message, and a non-success status shows only the server message.
   */
  protected void showSignUpForFragment(String outPut, int position) {
  		if (outPut != null && !outPut.isEmpty()) {
	    		//get Data From Json Response
	    		ResponseInfo info = Utils.getResponse(outPut);
	        if (info == null) {
	        		Utils.showDataNotReceivedMessage(mContext);
	        } else if (Constants.STATUS_SUCCESS.equals(info.getStatus())) {
	        		Fragment fragment = new SignedUpForFragment();
	            Bundle args = mParams;
	            // A flat song list has no artist to name, so Artist is empty.
	            args.putString("Artist", "");
	            args.putString("Song",  	getItem(position).toString());
	            // The server's data field is passed on as the new entry's queue id.
	            args.putString("queue_id",  	info.getData());
	            fragment.setArguments(args);
	            ((MainActivity) mContext).
	            	switchContent(fragment, true);
	        } else {
	            Utils.showInfoMessage(mContext, info.getMessage() + "");
	        }
  		}    	
  }
}
