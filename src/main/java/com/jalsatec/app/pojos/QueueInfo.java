/*
 * Groups the four records that make up one queue entry: the queue record, its artist, the user and
 * the song. They are plain fields with getters and setters. The no-argument constructor leaves all
 * four null until they are set, while the four-argument constructor stores the given references as
 * they are.
 */
package com.jalsatec.app.pojos;

public class QueueInfo {

    private SongQueueInfo songQueueInfo = null;
    private ArtistInfo artistInfo = null;
    private UserInfo userInfo = null;
    private SongInfo songInfo = null;

    public QueueInfo() {}

    public QueueInfo(SongQueueInfo songQueueInfo, ArtistInfo artistInfo, UserInfo userInfo, SongInfo songInfo) {
        this.songQueueInfo = songQueueInfo;
        this.artistInfo = artistInfo;
        this.userInfo = userInfo;
        this.songInfo = songInfo;
    }

    public SongQueueInfo getSongQueueInfo() {
        return songQueueInfo;
    }

    public void setSongQueueInfo(SongQueueInfo songQueueInfo) {
        this.songQueueInfo = songQueueInfo;
    }

    public ArtistInfo getArtistInfo() {
        return artistInfo;
    }

    public void setArtistInfo(ArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public SongInfo getSongInfo() {
        return songInfo;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }
}
