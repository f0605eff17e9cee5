/*
 * Plain data holder for one club: address parts, contact details, map coordinates, images, follow
 * and status text, counts, flags and the club's DJs. Setters store each value unchanged and
 * getters return it as stored. A value that no setter has given stays null, 0 or false.
 */
package com.jalsatec.app.pojos;

import java.util.ArrayList;

/**
 * One club of a club list reply, with its DJs.
 */
public class ClubInfo {

    private String id = null;
    private String name = null;
    private String businessName = null;
    private String address = null;
    private String city = null;
    private String state = null;
    private String zip = null;
    private String country = null;
    private String phone = null;
    private String email = null;
    private String firstName = null;
    private String lastName = null;
    private String dob = null;
    private String clientId = null;
    private String type = null;
    /**
     * Latitude and longitude are kept as text, so a caller that plots the club must parse them;
     * null means no position was set.
     */
    private String latitude = null;
    private String longitude = null;
    private String logo = null;
    private String clubImage = null;
    private String profileDescription = null;
    /**
     * follow and nowStatus are text, not flags, so callers compare their values rather than test a
     * boolean.
     */
    private String follow = null;
    private String nowStatus = null;
    /**
     * Distance is held as text exactly as given, with no unit or parsing applied here.
     */
    private String distance = null;
    /**
     * activeUsers and queue are plain counts that start at 0, so an unset count cannot be told
     * apart from a real zero.
     */
    private int activeUsers = 0;
    private int queue = 0;
    /**
     * checkin and featured start false, so a club that is never given these values reads as not
     * checked in and not featured.
     */
    private boolean checkin = false;
    private boolean featured = false;
    /**
     * Null until setDjList runs; the list is held by reference, not copied, so changes made
     * through getDjList alter this club's own list.
     */
    private ArrayList<DJInfo> djList = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getClubImage() {
        return clubImage;
    }

    public void setClubImage(String clubImage) {
        this.clubImage = clubImage;
    }

    public void setProfileDescription(String profileDescription) {
        this.profileDescription = profileDescription;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getNowStatus() {
        return nowStatus;
    }

    public void setNowStatus(String nowStatus) {
        this.nowStatus = nowStatus;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(int activeUsers) {
        this.activeUsers = activeUsers;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public boolean isCheckin() {
        return checkin;
    }

    public void setCheckin(boolean checkin) {
        this.checkin = checkin;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public ArrayList<DJInfo> getDjList() {
        return djList;
    }

    public void setDjList(ArrayList<DJInfo> djList) {
        this.djList = djList;
    }
}
