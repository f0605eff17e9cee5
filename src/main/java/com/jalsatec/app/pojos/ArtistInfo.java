/*
 * Plain data holder for an artist record: setters store each value unchanged, and only the id, the
 * name and the song list can be read back. Fields start as null or false and keep that value until
 * a setter runs.
 */
package com.jalsatec.app.pojos;

import java.util.ArrayList;

/**
 * An artist with the songs listed under it.
 */
public class ArtistInfo {

    private String id = null;
    private String aId = null;
    private String artistName = null;
    private String created = null;
    private String modified = null;
    private boolean active = false;
    private boolean deleted = false;
    /**
     * Stays null until setSongList runs; the setter keeps the given list itself, not a copy, so
     * later changes to that list show through getSongList.
     */
    private ArrayList<SongInfo> songList = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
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

    public ArrayList<SongInfo> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<SongInfo> songList) {
        this.songList = songList;
    }

    /**
     * The artist's name is the label the song lists show.
     */
    @Override
    public String toString() {
        // Returns null while no name has been set.
        return artistName;
    }
}
