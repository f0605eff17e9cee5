/*
 * Holds the web-service endpoint URLs as string constants, each made by appending an endpoint name
 * to one of two base URLs. The fields are static finals, so the system properties are read once
 * when the class is first initialized, and setting them after Services is first used changes
 * nothing. Names are appended with no separator, so a replacement base must end with a slash, as
 * both defaults do.
 */
package com.jalsatec.app.wsaccess;

public class Services {

    /**
     * The bases are settings: the JVM system properties api.base.url and api.base.url.v1 point a
     * run at another server, and the literals are the defaults.
     */
    public final static String API_BASE_URL = System.getProperty("api.base.url", "https://venue-app.example/connect/webservicesv2/");
    /**
     * Read the same way, from api.base.url.v1, and used by just one endpoint below.
     */
    public final static String API_BASE_URL_V1 = System.getProperty("api.base.url.v1", "https://venue-app.example/connect/webservicesv1/");

    // Services list
    public final static String SERVICE_USER_LOGIN = API_BASE_URL + "login";
    public static final String SERVICE_LOGOUT = API_BASE_URL + "logout";
    public static final String SERVICE_CHECK_IN_OUT = API_BASE_URL + "checkInOut";
    public static final String SERVICE_BUMPFEECALCULATE = API_BASE_URL + "bumpFeeCalculate";
    public static final String SERVICE_DJ_PAYMENT = API_BASE_URL + "dj_payment";
    public static final String SERVICE_ADD_SONG_TO_QUEUE = API_BASE_URL + "addSongToQueue";
    public static final String SERVICE_CANCEL_SONG_TO_QUEUE = API_BASE_URL + "cancelSongToQueue";
    public static final String SERVICE_CHANGE_PASSWORD = API_BASE_URL + "changePassword";
    public final static String SERVICE_SEARCH_BY_ZIP = API_BASE_URL + "searchByZip";
    public final static String SERVICE_USER_SIGNUP = API_BASE_URL + "registration";
    public final static String SERVICE_FORGOT_PASSWORD = API_BASE_URL + "forgotPassword";
    public final static String SERVICE_FOLLOW_PLACE = API_BASE_URL + "followPlace";
    public final static String SERVICE_READNOTIFICATION = API_BASE_URL + "readNotification";
    public final static String SERVICE_GETNOTIFICATIONSLIST = API_BASE_URL + "getNotificationsList";
    public final static String SERVICE_EDIT_PROFILE = API_BASE_URL + "edit_profile";
    public final static String SERVICE_SEARCH_BY_NAME = API_BASE_URL + "searchByName";
    public final static String SERVICE_PROFILE = API_BASE_URL + "profile";
    public final static String SERVICE_FOLLOWDJ = API_BASE_URL + "followDj";
    public final static String SERVICE_DJRATING = API_BASE_URL + "djrating";
    public final static String SERVICE_RATING = API_BASE_URL + "rating";
    public final static String SERVICE_REVIEW = API_BASE_URL + "review";
    public final static String SERVICE_PAYMENT = API_BASE_URL + "payment";
    public final static String SERVICE_ADDFRIEND = API_BASE_URL + "addFriend";
    public static final String SERVICE_GETCLUBDATA = API_BASE_URL + "getClubData";
    public static final String SERVICE_CHECK_ALREADY_CHECK_IN = API_BASE_URL + "checkAlreadyCheckin";
    public static final String SERVICE_GET_QUEUE_LIST = API_BASE_URL + "getQueueList";
    public static final String SERVICE_SEARCH_BY_LAT_LONG = API_BASE_URL + "geoLocation";
    /**
     * The only endpoint built on API_BASE_URL_V1, so setting api.base.url alone leaves this search
     * on the v1 base.
     */
    public static final String SERVICE_SEARCH_BY_SONG_ARTIST_NAME = API_BASE_URL_V1 + "searchBySongArtistname";
    public static final String SERVICE_GET_SONGS_LIST = API_BASE_URL + "getSongsList";
    public static final String SERVICE_CREATE_CLIENT_TOKEN = API_BASE_URL + "create_client_token";

}
