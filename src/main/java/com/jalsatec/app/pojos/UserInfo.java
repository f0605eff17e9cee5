/*
 * Plain data holder for one user record: identity, contact and profile text, sign-in and account
 * details, payment references, location, device tokens, queue and bump settings, social and rating
 * fields, and four status flags. Every value is kept as the setter receives it, strings as text
 * and flags as booleans, and any field that no setter has given stays null or false. Only the id,
 * names, phone, email, dob, gender, image, friend status, rating, request count and last visited
 * club have getters; the other values can be set but not read back through this class.
 */
package com.jalsatec.app.pojos;

/**
 * A user, as the queue and profile replies describe one.
 */
public class UserInfo {

    private String id = null;
    private String token = null;
    private String firstName = null;
    private String lastName = null;
    private String password = null;
    private String userName = null;
    private String briefDescription = null;
    private String detailDescription = null;
    private String phone = null;
    private String email = null;
    /**
     * dob is stored as text as given; nothing here parses or checks it.
     */
    private String dob = null;
    private String gender = null;
    private String profileImage = null;
    /**
     * signinType and accountType are text as given, with no fixed set of values enforced here.
     */
    private String signinType = null;
    private String accountType = null;
    private String planId = null;
    /**
     * credits is text, so it must be parsed before any arithmetic or comparison.
     */
    private String credits = null;
    private String socialMedia = null;
    private String paymentMethodId = null;
    private String paymentDetailsId = null;
    /**
     * The coordinates are text, and this field and its setter keep the spelling lattitude, so any
     * code that matches fields by name must use that spelling.
     */
    private String lattitude = null;
    private String longitude = null;
    private String lastLogin = null;
    /**
     * The access tokens and device tokens are stored as text and have only setters in this class.
     */
    private String facebookAccessToken = null;
    private String googleplusAccessToken = null;
    private String deviceToken = null;
    private String gpsDeviceToken = null;
    private String apnDeviceToken = null;
    private String paypalAccount = null;
    /**
     * maxBumpsPerVisit and bumpsFeeToMovePosition are text, so a limit or fee must be parsed
     * before any check or sum.
     */
    private String maxBumpsPerVisit = null;
    private String bumpsFeeToMovePosition = null;
    /**
     * The queue signup bounds are raw text, the same pair that SongQueueInfo carries; nothing here
     * checks their order.
     */
    private String queueSignupStart = null;
    private String queueSignupEnd = null;
    private String created = null;
    private String modified = null;
    /**
     * friendStatus is text, so callers compare its value rather than test a boolean.
     */
    private String friendStatus = null;
    /**
     * userRating and totalSongsRequestd are text, so compared without parsing, "10" sorts before
     * "9".
     */
    private String userRating = null;
    /**
     * The name totalSongsRequestd is kept as spelled in the field and both accessors, so any
     * name-based mapping must match it.
     */
    private String totalSongsRequestd = null;
    private String clubLastVisited = null;
    /**
     * The four flags start false, so a user whose online state is never set reads as offline, and
     * likewise not active, not deleted and not blocked.
     */
    private boolean online = false;
    private boolean active = false;
    private boolean deleted = false;
    private boolean blocked = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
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

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBriefDescription(String briefDescription) {
        this.briefDescription = briefDescription;
    }

    public void setDetailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setSigninType(String signinType) {
        this.signinType = signinType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setSocialMedia(String socialMedia) {
        this.socialMedia = socialMedia;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setPaymentDetailsId(String paymentDetailsId) {
        this.paymentDetailsId = paymentDetailsId;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setGoogleplusAccessToken(String googleplusAccessToken) {
        this.googleplusAccessToken = googleplusAccessToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setGpsDeviceToken(String gpsDeviceToken) {
        this.gpsDeviceToken = gpsDeviceToken;
    }

    public void setApnDeviceToken(String apnDeviceToken) {
        this.apnDeviceToken = apnDeviceToken;
    }

    public void setPaypalAccount(String paypalAccount) {
        this.paypalAccount = paypalAccount;
    }

    public void setMaxBumpsPerVisit(String maxBumpsPerVisit) {
        this.maxBumpsPerVisit = maxBumpsPerVisit;
    }

    public void setBumpsFeeToMovePosition(String bumpsFeeToMovePosition) {
        this.bumpsFeeToMovePosition = bumpsFeeToMovePosition;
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

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getTotalSongsRequestd() {
        return totalSongsRequestd;
    }

    public void setTotalSongsRequestd(String totalSongsRequestd) {
        this.totalSongsRequestd = totalSongsRequestd;
    }

    public String getClubLastVisited() {
        return clubLastVisited;
    }

    public void setClubLastVisited(String clubLastVisited) {
        this.clubLastVisited = clubLastVisited;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
