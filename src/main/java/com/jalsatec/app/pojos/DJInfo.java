/*
 * Plain data holder for one DJ of a club: names, contact, working hours and days, image, follow
 * state and rating, all stored as text exactly as the setters receive them. A field that no setter
 * has given stays null.
 */
package com.jalsatec.app.pojos;

/**
 * A club's DJ.
 */
public class DJInfo {

    private String id = null;
    private String firstName = null;
    private String lastName = null;
    private String userName = null;
    private String email = null;
    /**
     * fromHours, toHours and operationalDays are kept as raw text; any time or day parsing happens
     * in the caller.
     */
    private String fromHours = null;
    private String toHours = null;
    private String operationalDays = null;
    private String profileImage = null;
    private String followingThisDJ = null;
    /**
     * The rating is text too, so it must be parsed before any arithmetic or numeric sort.
     */
    private String djRating = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFromHours() {
        return fromHours;
    }

    public void setFromHours(String fromHours) {
        this.fromHours = fromHours;
    }

    public String getToHours() {
        return toHours;
    }

    public void setToHours(String toHours) {
        this.toHours = toHours;
    }

    public String getOperationalDays() {
        return operationalDays;
    }

    public void setOperationalDays(String operationalDays) {
        this.operationalDays = operationalDays;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * This returns the stored String, not a boolean, so callers compare its text.
     */
    public String isFollowingThisDJ() {
        return followingThisDJ;
    }

    public void setFollowingThisDJ(String followingThisDJ) {
        this.followingThisDJ = followingThisDJ;
    }

    public String getDjRating() {
        return djRating;
    }

    public void setDjRating(String djRating) {
        this.djRating = djRating;
    }
}
