/*
 * Turns a queue response into QueueInfo objects, one per element of the data array, each assembled
 * from four nested objects by the private helpers. Success is decided by comparing the status text
 * with Constants.STATUS_SUCCESS, and only a successful response with a non-empty data array yields
 * a list. That list is also kept in a static field for getQueueList, which keeps the last
 * successful result across failed calls.
 */
package com.jalsatec.app.parsers;

import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.pojos.ArtistInfo;
import com.jalsatec.app.pojos.QueueInfo;
import com.jalsatec.app.pojos.SongInfo;
import com.jalsatec.app.pojos.SongQueueInfo;
import com.jalsatec.app.pojos.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueListParser 
{
	/**
	 * Replaced only when a parse succeeds with data; failed or empty responses return null and
	 * leave the previous list in place.
	 */
	private static ArrayList<QueueInfo> mQueueList = null;
	
	public static ArrayList<QueueInfo> getQueueList()
	{
		return mQueueList;
	}
	
	/**
	 * Returns null for unparseable text, a status other than success, or a data array that is
	 * missing or empty, so callers cannot tell these cases apart by the result.
	 */
	public static ArrayList<QueueInfo> parseQueueList(String queueListInString)
	{
		JSONObject queueResponseJSON = null;
		try 
		{
			queueResponseJSON = new JSONObject(queueListInString);
		} 
		catch (JSONException e) 
		{e.printStackTrace();}
		
		if(queueResponseJSON != null)
		{
			// The status is read as text, so a numeric status is compared through its string form.
			String responseStatus = queueResponseJSON.optString("status");
			if(Constants.STATUS_SUCCESS.equals(responseStatus))
			{
				JSONArray queueDataArray = queueResponseJSON.optJSONArray("data");
				if(queueDataArray != null && queueDataArray.length() != 0)
				{
					// A fresh list is made on each successful parse, so a list returned earlier is
					// not modified by later calls.
					mQueueList = new ArrayList<QueueInfo>();
					
					int dataNode_length = queueDataArray.length();
					for(int i = 0 ; i < dataNode_length ; i++)
					{
						// Each element must be a JSON object; the cast fails for any other value.
						JSONObject queueObject = (JSONObject) queueDataArray.opt(i);
						
						// A nested object that is missing or not an object makes its helper return
						// null, so a QueueInfo may hold null parts.
						SongQueueInfo songQueueInfo = getSongQueueInfo(queueObject.optJSONObject("SongQueue"));
						ArtistInfo artistInfo = getArtistInfo(queueObject.optJSONObject("Artist"));
						UserInfo userInfo = getUserInfo(queueObject.optJSONObject("User"));
						SongInfo songInfo = getSongInfo(queueObject.optJSONObject("Song"));
						
						QueueInfo queueInfo = new QueueInfo(songQueueInfo, artistInfo, userInfo, songInfo);
						
						mQueueList.add(queueInfo);
					}
					
					return mQueueList;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Builds an ArtistInfo from the Artist object, or null when it is absent; text fields default
	 * to an empty string when missing.
	 */
	private static ArtistInfo getArtistInfo(JSONObject artistInfoObject)
	{
		if(artistInfoObject == null)
		{
			return null;
		}
		else
		{
			ArtistInfo artistInfo = new ArtistInfo();
			artistInfo.setId(artistInfoObject.optString("id"));
			artistInfo.setaId(artistInfoObject.optString("aid"));
			artistInfo.setArtistName(artistInfoObject.optString("artist_name"));
			artistInfo.setCreated(artistInfoObject.optString("created"));
			artistInfo.setModified(artistInfoObject.optString("modified"));
			// optBoolean accepts true or the text "true" in any case; a 1 or "1", which JSONParser
			// treats as yes, reads as false here.
			artistInfo.setActive(artistInfoObject.optBoolean("is_active"));
			artistInfo.setDeleted(artistInfoObject.optBoolean("is_deleted"));
			return artistInfo;
		}
	}
	
	/**
	 * Copies each user field from its snake_case key, except the two payment ids, which use
	 * camelCase keys.
	 */
	private static UserInfo getUserInfo(JSONObject userInfoObject)
	{
		if(userInfoObject == null)
		{
			return null;
		}
		else
		{
			UserInfo userInfo = new UserInfo();
			userInfo.setId(userInfoObject.optString("id"));
			userInfo.setToken(userInfoObject.optString("token"));
			userInfo.setFirstName(userInfoObject.optString("first_name"));
			userInfo.setLastName(userInfoObject.optString("last_name"));
			userInfo.setPassword(userInfoObject.optString("password"));
			userInfo.setUserName(userInfoObject.optString("username"));
			userInfo.setBriefDescription(userInfoObject.optString("brief_description"));
			userInfo.setDetailDescription(userInfoObject.optString("detail_description"));
			userInfo.setPhone(userInfoObject.optString("phone"));
			userInfo.setProfileImage(userInfoObject.optString("profile_image"));
			userInfo.setSigninType(userInfoObject.optString("signin_type"));
			userInfo.setAccountType(userInfoObject.optString("account_type"));
			userInfo.setEmail(userInfoObject.optString("email"));
			userInfo.setDob(userInfoObject.optString("dob"));
			userInfo.setPlanId(userInfoObject.optString("plan_id"));
			userInfo.setCredits(userInfoObject.optString("credits"));
			userInfo.setSocialMedia(userInfoObject.optString("social_media"));
			userInfo.setPaymentMethodId(userInfoObject.optString("paymentMethodId"));
			userInfo.setPaymentDetailsId(userInfoObject.optString("paymentDetailsId"));
			// The key is read exactly as spelled, so it must match the spelling used in the
			// response.
			userInfo.setLattitude(userInfoObject.optString("lattitude"));
			userInfo.setLongitude(userInfoObject.optString("longitude"));
			userInfo.setLastLogin(userInfoObject.optString("last_login"));
			userInfo.setFacebookAccessToken(userInfoObject.optString("facebook_access_token"));
			userInfo.setGoogleplusAccessToken(userInfoObject.optString("googleplus_access_token"));
			userInfo.setDeviceToken(userInfoObject.optString("device_token"));
			userInfo.setGpsDeviceToken(userInfoObject.optString("gps_device_token"));
			userInfo.setApnDeviceToken(userInfoObject.optString("apn_device_token"));
			userInfo.setPaypalAccount(userInfoObject.optString("paypal_account"));
			userInfo.setMaxBumpsPerVisit(userInfoObject.optString("max_bumps_per_visit"));
			userInfo.setBumpsFeeToMovePosition(userInfoObject.optString("bumps_fee_to_move_position"));
			userInfo.setQueueSignupStart(userInfoObject.optString("queue_signup_start"));
			userInfo.setQueueSignupEnd(userInfoObject.optString("queue_signup_end"));
			// Flags use the same optBoolean rule as the artist flags, so only true or "true" sets
			// them.
			userInfo.setOnline(userInfoObject.optBoolean("is_online"));
			userInfo.setActive(userInfoObject.optBoolean("is_active"));
			userInfo.setDeleted(userInfoObject.optBoolean("is_deleted"));
			userInfo.setBlocked(userInfoObject.optBoolean("is_blocked"));
			userInfo.setCreated(userInfoObject.optString("created"));
			userInfo.setModified(userInfoObject.optString("modified"));
			// "user_name" replaces the value read from "username" above only when it is present.
			userInfo.setUserName(userInfoObject.optString("user_name", userInfoObject.optString("username")));
			userInfo.setFriendStatus(userInfoObject.optString("friend_status"));
			userInfo.setUserRating(userInfoObject.optString("user_rating"));
			
			return userInfo;
		}
	}
	
	/**
	 * Builds a SongInfo from the Song object, or null when it is absent.
	 */
	private static SongInfo getSongInfo(JSONObject songInfoObject)
	{
		if(songInfoObject == null)
		{
			return null;
		}
		else
		{
			SongInfo songInfo = new SongInfo();
			songInfo.setId(songInfoObject.optString("id"));
			songInfo.setArtistId(songInfoObject.optString("artist_id"));
			songInfo.setSongName(songInfoObject.optString("song_name"));
			songInfo.setDisc(songInfoObject.optString("disc"));
			songInfo.setTrack(songInfoObject.optString("track"));
			songInfo.setDiscTrackMerged(songInfoObject.optString("disc_track_merged"));
			songInfo.setCreated(songInfoObject.optString("created"));
			songInfo.setModified(songInfoObject.optString("modified"));
			songInfo.setActive(songInfoObject.optBoolean("is_active"));
			songInfo.setDeleted(songInfoObject.optBoolean("is_deleted"));
			
			return songInfo;
		}
	}
	
	/**
	 * Builds a SongQueueInfo, or null when absent; position, bump count and rating stay strings,
	 * with numbers turned into their text by optString.
	 */
	private static SongQueueInfo getSongQueueInfo(JSONObject songQueueInfoObject)
	{
		if(songQueueInfoObject == null)
		{
			return null;
		}
		else
		{
			SongQueueInfo songQueueInfo = new SongQueueInfo();
			songQueueInfo.setId(songQueueInfoObject.optString("id"));
			songQueueInfo.setClubId(songQueueInfoObject.optString("club_id"));
			songQueueInfo.setDjId(songQueueInfoObject.optString("dj_id"));
			songQueueInfo.setArtistId(songQueueInfoObject.optString("artist_id"));
			songQueueInfo.setPerformerId(songQueueInfoObject.optString("performer_id"));
			songQueueInfo.setSongId(songQueueInfoObject.optString("song_id"));
			songQueueInfo.setQueuePosition(songQueueInfoObject.optString("queue_position"));
			songQueueInfo.setNoBumps(songQueueInfoObject.optString("no_bumps"));
			songQueueInfo.setAverageRatings(songQueueInfoObject.optString("average_ratings"));
			songQueueInfo.setSongTitle(songQueueInfoObject.optString("song_title"));
			// These two keys are capitalized in the response, unlike the snake_case keys around
			// them.
			songQueueInfo.setArtist(songQueueInfoObject.optString("Artist"));
			songQueueInfo.setGenre(songQueueInfoObject.optString("Genre"));
			songQueueInfo.setQueueSignupStart(songQueueInfoObject.optString("queue_signup_start"));
			songQueueInfo.setQueueSignupEnd(songQueueInfoObject.optString("queue_signup_end"));
			songQueueInfo.setCreated(songQueueInfoObject.optString("created"));
			songQueueInfo.setModified(songQueueInfoObject.optString("modified"));
			songQueueInfo.setActive(songQueueInfoObject.optBoolean("is_active"));
			songQueueInfo.setDeleted(songQueueInfoObject.optBoolean("is_deleted"));
			songQueueInfo.setPlayed(songQueueInfoObject.optBoolean("is_played"));
			songQueueInfo.setBlocked(songQueueInfoObject.optBoolean("is_blocked"));
			return songQueueInfo;
		}
	}
}
