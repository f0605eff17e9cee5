/*
 * Turns web-service JSON responses into lists of ArtistInfo and SongInfo objects and keeps them in
 * two static lists shared by every caller. Each parse method needs status 0 and a non-empty "data"
 * array. It then appends the converted entries to its static list and returns that same list, so
 * results from repeated calls pile up until resetAlbumList or resetSongList sets the list back to
 * null. Album entries pair an "Artist" object with a "Song" array, while song-list entries each
 * wrap one "Song" object; missing keys get the org.json defaults of empty string, 0 or false.
 */
package com.jalsatec.app.parsers;

import android.util.Log;

import com.jalsatec.app.pojos.ArtistInfo;
import com.jalsatec.app.pojos.SongInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListParser {

    /**
     * Created on the first successful parseAlbumList and handed out by reference, so a list a
     * caller holds also shows later appends.
     */
    private static ArrayList<ArtistInfo> mAlbumList = null;
    private static ArrayList<SongInfo> mSongList = null;

    /**
     * After this the next parseAlbumList starts a fresh list instead of adding to earlier results.
     */
    public static void resetAlbumList() {
        mAlbumList = null;
    }

    public static void resetSongList() {
        mSongList = null;
    }

    public static ArrayList<ArtistInfo> getAlbumList() {
        return mAlbumList;
    }

    public static ArrayList<SongInfo> getSongList() {
        return mSongList;
    }

    /**
     * Returns null for null input, unparsable JSON, a non-zero status, or a missing or empty
     * "data" array; otherwise returns the shared album list with this response's albums added.
     */
    public static ArrayList<ArtistInfo> parseAlbumList(String jsonInput) {

        if(jsonInput == null) return null;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse failure leaves jsonObject null, and the NullPointerException caught here is what
        // turns bad JSON into a null result. optInt gives 0 when "status" is absent, so
        // {"status":1} returns null but a response with only "data" goes on.
        try {
            if(jsonObject.optInt("status") != 0) return null;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            return null;
        }

        JSONArray albumJSONArray = jsonObject.optJSONArray("data");

        if(albumJSONArray != null && albumJSONArray.length() != 0) {

            if (mAlbumList == null)
                mAlbumList = new ArrayList<>();

            int len = albumJSONArray.length();

            for (int i = 0; i < len; i++) {
                JSONObject albumJSONObject = (JSONObject) albumJSONArray.opt(i);
                ArtistInfo artistInfo = getArtistInfo(albumJSONObject.optJSONObject("Artist"));
                ArrayList<SongInfo> songList = getSongInfoList(albumJSONObject.optJSONArray("Song"));
                // An album is kept only if it has an "Artist" object and at least one song;
                // getSongInfoList returns null for a missing or empty "Song" array, so such albums
                // are dropped without notice.
                if(artistInfo != null && songList != null && songList.size() > 0) {
                    artistInfo.setSongList(songList);
                    mAlbumList.add(artistInfo);
                }
            }

            return mAlbumList;

        } else {
            return null;
        }

    }

    /**
     * Same status and "data" checks as parseAlbumList, but blank input is also rejected; returns
     * the shared song list with this response's songs added.
     */
    public static ArrayList<SongInfo> parseSongList(String jsonInput) {

        if(jsonInput == null || jsonInput.trim().isEmpty()) {
            Log.e(">>>", "JSON input is null in parseSongList");
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if(jsonObject.optInt("status") != 0) return null;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            return null;
        }

        JSONArray songJSONArray = jsonObject.optJSONArray("data");

        if(songJSONArray != null && songJSONArray.length() != 0) {

            if (mSongList == null)
                mSongList = new ArrayList<>();

            int len = songJSONArray.length();

            for (int i = 0; i < len; i++) {
                JSONObject info = (JSONObject) songJSONArray.opt(i);
                // Each element holds its song under "Song"; an element without one yields null
                // here, and getSongInfo then makes it a skipped entry.
                info = info.optJSONObject("Song");
                Log.e(">>>", "infoRAQW: " + info);
                SongInfo songInfo = getSongInfo(info);
                // Entries without song data are skipped
                if (songInfo != null) {
                    Log.w(">>>", "SongInfo: " + songInfo.toString());
                    mSongList.add(songInfo);
                }
            }

            return mSongList;

        } else {
            return null;
        }

    }

    private static SongInfo getSongInfo(JSONObject songInfoJSON) {

        Log.w(">>>", "songJSON: " + songInfoJSON);

        // An empty object such as {} counts as no song.
        if(songInfoJSON == null || songInfoJSON.length() == 0) return null;

        SongInfo songInfo = new SongInfo();

        songInfo.setId(songInfoJSON.optString("id"));
        songInfo.setArtistId(songInfoJSON.optString("artist_id"));
        songInfo.setSongName(songInfoJSON.optString("song_name"));
        songInfo.setInQueue(songInfoJSON.optInt("in_queue"));
        songInfo.setCreated(songInfoJSON.optString("created"));
        songInfo.setModified(songInfoJSON.optString("modified"));
        songInfo.setActive(songInfoJSON.optBoolean("is_active"));
        songInfo.setDeleted(songInfoJSON.optBoolean("is_deleted"));

        return songInfo;

    }

    /**
     * Unlike getSongInfo, this makes an entry for every element without checking for empty
     * objects. It returns null instead of an empty list, which parseAlbumList relies on.
     */
    private static ArrayList<SongInfo> getSongInfoList(JSONArray songInfoJSONArray) {

        if(songInfoJSONArray == null || songInfoJSONArray.length() == 0) return null;

        ArrayList<SongInfo> songList = new ArrayList<>();

        int len = songInfoJSONArray.length();

        for(int i = 0; i < len; i++) {
            SongInfo songInfo = new SongInfo();

            JSONObject songInfoJSON = songInfoJSONArray.optJSONObject(i);

            songInfo.setId(songInfoJSON.optString("id"));
            songInfo.setArtistId(songInfoJSON.optString("artist_id"));
            songInfo.setSongName(songInfoJSON.optString("song_name"));
            songInfo.setInQueue(songInfoJSON.optInt("in_queue"));
            songInfo.setCreated(songInfoJSON.optString("created"));
            songInfo.setModified(songInfoJSON.optString("modified"));
            songInfo.setActive(songInfoJSON.optBoolean("is_active"));
            songInfo.setDeleted(songInfoJSON.optBoolean("is_deleted"));

            songList.add(songInfo);
        }


        return songList;

    }

    private static ArtistInfo getArtistInfo(JSONObject songArtistInfoJSON) {

        if(songArtistInfoJSON == null) return null;

        ArtistInfo artistInfo = new ArtistInfo();

        artistInfo.setId(songArtistInfoJSON.optString("id"));
        artistInfo.setArtistName(songArtistInfoJSON.optString("artist_name"));
        artistInfo.setCreated(songArtistInfoJSON.optString("created"));
        artistInfo.setModified(songArtistInfoJSON.optString("modified"));
        artistInfo.setActive(songArtistInfoJSON.optBoolean("is_active"));
        artistInfo.setDeleted(songArtistInfoJSON.optBoolean("is_deleted"));

        return artistInfo;

    }


}
