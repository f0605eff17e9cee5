/*
 * Plain data holder for one entry of a song queue: ids tying it to a club, DJ, artist, performer
 * and song, its position, bump count, ratings, song details, signup window and status flags.
 * Setters store values unchanged; only the id, the performer id and the average ratings can be
 * read back through this class. Unset fields stay null or false.
 */
package com.jalsatec.app.pojos;

/**
 * One entry of a club's song queue.
 */
public class SongQueueInfo {

    private String id = null;
    private String clubId = null;
    private String djId = null;
    private String artistId = null;
    private String performerId = null;
    private String songId = null;
    /**
     * queuePosition and noBumps are text, not numbers, so ordering or counting by them needs
     * parsing first; compared as text, "10" sorts before "9".
     */
    private String queuePosition = null;
    private String noBumps = null;
    /**
     * averageRatings is text as given and must be parsed before any comparison or arithmetic.
     */
    private String averageRatings = null;
    private String songTitle = null;
    private String artist = null;
    private String genre = null;
    /**
     * The signup window bounds are raw text; nothing here checks that the start comes before the
     * end.
     */
    private String queueSignupStart = null;
    private String queueSignupEnd = null;
    private String created = null;
    private String modified = null;
    private boolean active = false;
    private boolean deleted = false;
    /**
     * The four flags start false, so an entry never told otherwise reads as not active, not
     * deleted, not played and not blocked.
     */
    private boolean played = false;
    private boolean blocked = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public void setDjId(String djId) {
        this.djId = djId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getPerformerId() {
        return performerId;
    }

    public void setPerformerId(String performerId) {
        this.performerId = performerId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setQueuePosition(String queuePosition) {
        this.queuePosition = queuePosition;
    }

    public void setNoBumps(String noBumps) {
        this.noBumps = noBumps;
    }

    public String getAverageRatings() {
        return averageRatings;
    }

    public void setAverageRatings(String averageRatings) {
        this.averageRatings = averageRatings;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setQueueSignupStart(String queueSignupStart) {
        this.queueSignupStart = queueSignupStart;
    }

    public void setQueueSignupEnd(String queueSignupEnd) {
        this.queueSignupEnd = queueSignupEnd;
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

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
