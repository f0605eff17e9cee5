/*
 * Turns a club list response into ClubInfo objects, each carrying a one-element list holding a
 * DJInfo. The two parse methods apply the same field mapping but keep their results in separate
 * static fields, which getClubList and getClubData return afterwards. A parse first replaces its
 * field with a new empty list. It then returns null for unparseable input, a status of 1 or a
 * missing data array, and otherwise fills and returns that same list.
 */
package com.jalsatec.app.parsers;

import com.gigya.json.JSONArray;
import com.gigya.json.JSONException;
import com.gigya.json.JSONObject;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.ClubInfo;
import com.jalsatec.app.pojos.DJInfo;

import java.util.ArrayList;

public class JSONParser 
{
	/**
	 * Holds null before parseClubList ever runs, an empty list after a run that returned null, and
	 * otherwise the list that run returned.
	 */
	private static ArrayList<ClubInfo> mClubList = null;
	private static ArrayList<ClubInfo> mClubData = null;
	
	
	public static ArrayList<ClubInfo> getClubList()
	{
		if(mClubList == null)
		{
			return null;
		}
		else
		{
			return mClubList;
		}
	}
	
	public static ArrayList<ClubInfo> getClubData()
	{
		if(mClubData == null)
		{
			return null;
		}
		else
		{
			return mClubData;
		}
	}
	
	/**
	 * Builds one ClubInfo per element of the data array, in array order; an empty array gives an
	 * empty list, not null.
	 */
	public static ArrayList<ClubInfo> parseClubList(String jsonData)
	{
		mClubList = new ArrayList<ClubInfo>();
		
		JSONObject jsonObject = null;
		// Any failure building the object is printed and leaves jsonObject null, which leads to
		// the null return below.
		try
		{
			jsonObject = new JSONObject(jsonData);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if(jsonObject == null)
		{
			return null;
		}
		else
		{	
			// Only a status of exactly 1 stops parsing; any other value, including the default
			// optInt gives for a missing key, carries on.
			int responseStatus = jsonObject.optInt("status");
			if(responseStatus == 1)
			{
				return null;
			}
			
			JSONArray dataArray = jsonObject.optJSONArray("data");
			if(dataArray == null)
			{
				return null;
			}
			for(int i = 0 ; i < dataArray.length() ; i++)
			{
				// Each entry must be an object holding a Club object and a Dj object, since both
				// are dereferenced without checks.
				JSONObject entryObject = (JSONObject) dataArray.opt(i);
				JSONObject clubObject = entryObject.optJSONObject("Club");
				
				ClubInfo clubInfo = new ClubInfo();
				clubInfo.setAddress(clubObject.optString("address"));
				clubInfo.setBusinessName(clubObject.optString("businessName"));
				clubInfo.setCity(clubObject.optString("city"));
				clubInfo.setClientId(clubObject.optString("clientId"));
				clubInfo.setCountry(clubObject.optString("country"));
				clubInfo.setDob(clubObject.optString("dob"));
				clubInfo.setEmail(clubObject.optString("email"));
				clubInfo.setFirstName(clubObject.optString("firstName"));
				clubInfo.setFollow(clubObject.optString("follow"));
				clubInfo.setId(clubObject.optString("id"));
				clubInfo.setLastName(clubObject.optString("lastName"));
				clubInfo.setLatitude(clubObject.optString("latitude"));
				clubInfo.setLogo(clubObject.optString("logo"));
				clubInfo.setLongitude(clubObject.optString("longitude"));
				clubInfo.setName(clubObject.optString("name"));
				clubInfo.setPhone(clubObject.optString("phone"));
				clubInfo.setProfileDescription(clubObject.optString("profileDescription"));
				clubInfo.setState(clubObject.optString("state"));
				clubInfo.setType(clubObject.optString("type"));
				clubInfo.setZip(clubObject.optString("zip"));
				// Counts are read with optInt, so a missing or non-numeric value gives the default
				// instead of failing.
				clubInfo.setActiveUsers(clubObject.optInt("activeUsers"));
				clubInfo.setQueue(clubObject.optInt("queue"));
				clubInfo.setNowStatus(clubObject.optString("nowStatus"));
				clubInfo.setClubImage(clubObject.optString("clubImage"));
				clubInfo.setDistance(clubObject.optString("distance"));
				
				String checkinStatus = clubObject.optString("checkin");
				// Only the text "1" counts as checked in; optString turns a numeric 1 into "1" as
				// well, while "true" or a missing key gives false.
				if("1".equals(checkinStatus))
				{
					clubInfo.setCheckin(true);
				}
				else
				{
					clubInfo.setCheckin(false);
				}
				
				String featuredStatus = clubObject.optString("featured");
				// Same rule as checkin: only "1", as text or number, marks the club featured.
				if(featuredStatus.equals("1"))
				{
					clubInfo.setFeatured(true);
				}
				else
				{
					clubInfo.setFeatured(false);
				}
				
				// Each entry contributes exactly one DJInfo, so every club's list has one element.
				ArrayList<DJInfo> djList = new ArrayList<DJInfo>();
				JSONObject djObject = entryObject.optJSONObject("Dj");
				
				DJInfo djModel = new DJInfo();
				djModel.setEmail(djObject.optString("email"));
				// Both hour values are reformatted between the two Constants patterns before
				// storage, so the DJInfo holds the reformatted text rather than the raw value.
				djModel.setFromHours(Utils.changeTimeFormat(djObject.optString("fromHours"), Constants.TIME_FORMAT_DJ_TIME_FROM_WS, Constants.TIME_FORMAT_DJ_TIME_TO_SHOW));
				djModel.setToHours(Utils.changeTimeFormat(djObject.optString("toHours"), Constants.TIME_FORMAT_DJ_TIME_FROM_WS, Constants.TIME_FORMAT_DJ_TIME_TO_SHOW));
				djModel.setId(djObject.optString("id"));
				djModel.setFirstName(djObject.optString("firstName"));
				djModel.setLastName(djObject.optString("lastName"));
				djModel.setUserName(djObject.optString("username"));
				djModel.setOperationalDays(djObject.optString("operationalDays"));
				djModel.setProfileImage(djObject.optString("djImage"));
				djModel.setFollowingThisDJ(djObject.optString("djFollow"));
				djModel.setDjRating(djObject.optString("djRating"));
				
				djList.add(djModel);
				
				if(djList == null || djList.size() == 0)
				{
					djList = null;
				}
				
				clubInfo.setDjList(djList);
				
				// mClubList is both the cached result and the return value, so a caller that
				// modifies the returned list also changes what getClubList returns.
				mClubList.add(clubInfo);
			}
		}
		
		
		return mClubList;
	}
	
	/**
	 * Same mapping as parseClubList, stored in mClubData instead; keep the two field lists in step
	 * when either changes.
	 */
	public static ArrayList<ClubInfo> parseClubData(String jsonData)
	{
		// Replaced before parsing, so after a null return getClubData yields an empty list rather
		// than the previous result.
		mClubData = new ArrayList<ClubInfo>();
		
		JSONObject jsonObject = null;
		// Only JSONException is caught here, so any other exception from the constructor reaches
		// the caller instead of becoming a null return.
		try
		{
			jsonObject = new JSONObject(jsonData);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		if(jsonObject == null)
		{
			return null;
		}
		else
		{	
			int responseStatus = jsonObject.optInt("status");
			if(responseStatus == 1)
			{
				return null;
			}
			
			JSONArray dataArray = jsonObject.optJSONArray("data");
			if(dataArray == null)
			{
				return null;
			}
			for(int i = 0 ; i < dataArray.length() ; i++)
			{
				JSONObject entryObject = (JSONObject) dataArray.opt(i);
				JSONObject clubObject = entryObject.optJSONObject("Club");
				
				ClubInfo clubInfo = new ClubInfo();
				clubInfo.setAddress(clubObject.optString("address"));
				clubInfo.setBusinessName(clubObject.optString("businessName"));
				clubInfo.setCity(clubObject.optString("city"));
				clubInfo.setClientId(clubObject.optString("clientId"));
				clubInfo.setCountry(clubObject.optString("country"));
				clubInfo.setDob(clubObject.optString("dob"));
				clubInfo.setEmail(clubObject.optString("email"));
				clubInfo.setFirstName(clubObject.optString("firstName"));
				clubInfo.setFollow(clubObject.optString("follow"));
				clubInfo.setId(clubObject.optString("id"));
				clubInfo.setLastName(clubObject.optString("lastName"));
				clubInfo.setLatitude(clubObject.optString("latitude"));
				clubInfo.setLogo(clubObject.optString("logo"));
				clubInfo.setLongitude(clubObject.optString("longitude"));
				clubInfo.setName(clubObject.optString("name"));
				clubInfo.setPhone(clubObject.optString("phone"));
				clubInfo.setProfileDescription(clubObject.optString("profileDescription"));
				clubInfo.setState(clubObject.optString("state"));
				clubInfo.setType(clubObject.optString("type"));
				clubInfo.setZip(clubObject.optString("zip"));
				clubInfo.setActiveUsers(clubObject.optInt("activeUsers"));
				clubInfo.setQueue(clubObject.optInt("queue"));
				clubInfo.setNowStatus(clubObject.optString("nowStatus"));
				clubInfo.setClubImage(clubObject.optString("clubImage"));
				clubInfo.setDistance(clubObject.optString("distance"));
				
				String checkinStatus = clubObject.optString("checkin");
				if("1".equals(checkinStatus))
				{
					clubInfo.setCheckin(true);
				}
				else
				{
					clubInfo.setCheckin(false);
				}
				
				String featuredStatus = clubObject.optString("featured");
				if(featuredStatus.equals("1"))
				{
					clubInfo.setFeatured(true);
				}
				else
				{
					clubInfo.setFeatured(false);
				}
				
				ArrayList<DJInfo> djList = new ArrayList<DJInfo>();
				JSONObject djObject = entryObject.optJSONObject("Dj");
				
				DJInfo djModel = new DJInfo();
				djModel.setEmail(djObject.optString("email"));
				djModel.setFromHours(Utils.changeTimeFormat(djObject.optString("fromHours"), Constants.TIME_FORMAT_DJ_TIME_FROM_WS, Constants.TIME_FORMAT_DJ_TIME_TO_SHOW));
				djModel.setToHours(Utils.changeTimeFormat(djObject.optString("toHours"), Constants.TIME_FORMAT_DJ_TIME_FROM_WS, Constants.TIME_FORMAT_DJ_TIME_TO_SHOW));
				djModel.setId(djObject.optString("id"));
				djModel.setFirstName(djObject.optString("firstName"));
				djModel.setLastName(djObject.optString("lastName"));
				djModel.setUserName(djObject.optString("username"));
				djModel.setOperationalDays(djObject.optString("operationalDays"));
				djModel.setProfileImage(djObject.optString("djImage"));
				djModel.setFollowingThisDJ(djObject.optString("djFollow"));
				djModel.setDjRating(djObject.optString("djRating"));
				
				djList.add(djModel);
				
				if(djList == null || djList.size() == 0)
				{
					djList = null;
				}
				
				clubInfo.setDjList(djList);
				
				mClubData.add(clubInfo);
			}
		}
		
		
		return mClubData;
	}
	
}
