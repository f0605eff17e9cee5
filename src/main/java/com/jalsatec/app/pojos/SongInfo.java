/*
 * Plain data holder for one song record: setters store values unchanged, and the id, artist id,
 * name and queue count can be read back. toString returns the name. Unset fields stay null, 0 or
 * false.
 */
package com.jalsatec.app.pojos;

/**
 * A song of the song book.
 */
public class SongInfo {

    private String id = null;
    /**
     * The artist id is kept as text, like every other id in these records.
     */
    private String artistId = null;
    private String songName = null;
    private String disc = null;
    private String track = null;
    private String discTrackMerged = null;
    /**
     * inQueue is an int starting at 0, so a song that is never given a value reads as 0.
     */
    private int inQueue = 0;
    private String created = null;
    private String modified = null;
    private boolean active = false;
    private boolean deleted = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setDiscTrackMerged(String discTrackMerged) {
        this.discTrackMerged = discTrackMerged;
    }

    public int getInQueue() {
        return inQueue;
    }

    public void setInQueue(int inQueue) {
        this.inQueue = inQueue;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The song's name is the label the song lists show.
     */
    @Override
    public String toString() {
        // Returns null while no name has been set.
        return songName;
    }
}
