/*
 * Plain data holder for one notification: setters store values unchanged, and the id, message,
 * posted text and read flag can be read back. Unset fields stay null or false.
 */
package com.jalsatec.app.pojos;

/**
 * A notification of the signed-in user.
 */
public class NotificationInfo {

    private String id = null;
    private String type = null;
    private String message = null;
    private String userId = null;
    private String sentBy = null;
    /**
     * posted is held as text as given; any formatting for display is left to the caller.
     */
    private String posted = null;
    private String created = null;
    private String modified = null;
    private boolean active = false;
    private boolean deleted = false;
    /**
     * Starts false, so a notification whose read state is never set counts as unread.
     */
    private boolean read = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSentBy(String sentBy) {
        this.sentBy = sentBy;
    }

    public String getPosted() {
        return posted;
    }

    public void setPosted(String posted) {
        this.posted = posted;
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

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
