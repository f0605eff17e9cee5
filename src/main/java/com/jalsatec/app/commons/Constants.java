/*
 * Holds the app's shared string keys for request parameters, response fields and intent extras,
 * the server settings read from JVM system properties, format patterns, and a set of mutable
 * static fields that act as process-wide session state such as the token, user identity, selected
 * club index and badge count. The final String, int and boolean fields with literal values are
 * compile-time constants, so classes that use them copy the value when they are compiled. WS_URL
 * and MERCHANT_SECRET are instead read once, when this class is first initialized, so the system
 * properties must be set before any code touches Constants. The non-final statics start as null,
 * -1 or 0 and hold whatever other code last assigned.
 */
package com.jalsatec.app.commons;

import android.graphics.Bitmap;

import com.jalsatec.app.activities.SocialLoginActivity;

/**
 * All members are static, so values are reached as Constants.X without creating an instance.
 */
public class Constants {

    /**
     * DEBUG is a compile-time true, so other classes fold its value in when they are compiled;
     * changing it means rebuilding those classes, not just this one.
     */
    public static final boolean DEBUG = true;

    // The merchant server; the JVM system property ws.url points a run at another one.
    public static final String WS_URL = System.getProperty("ws.url", "http://203.0.113.10");
    // The merchant server's shared secret (request parameter "derp"); only the JVM system property
    // merchant.secret sets it. Without it the parameter is left out.
    public static final String MERCHANT_SECRET = System.getProperty("merchant.secret");
    /**
     * The three policy page addresses are plain literals, not system properties like the server
     * address, so they stay fixed whatever ws.url is set to.
     */
    public static final String URL_TERMS = "http://songqueue.example/terms-of-use/";
    public static final String URL_POLICY = "http://songqueue.example/privacy-policy/";
    public static final String URL_REFUND_POLICY = "http://songqueue.example/mobile-usage-refund-policy/";
    /**
     * USER_TYPE_APP has the same value as KEY_SIGNIN_TYPE_SITEUSER ("siteuser"), so a check
     * against either matches the same input; SIGNIN_TYPE_SITE_USER holds a different string.
     */
    public static final String USER_TYPE_APP = "siteuser";
    public static final String USER_TYPE_SPOTIFY = "spotifyuser";
    public static final String USER_TYPE_GOOGLE = "googleuser";
    public static final String USER_TYPE_FACEBOOK = "fbuser";
    public static final String KEY_PROFILE_IMAGE = "profile_image";

    public static final String PROVIDER = "provider";
    public static final String PROVIDER_FACEBOOK = "facebook";
    public static final String PROVIDER_GOOGLE_PLUS = "googleplus";

    // Request params
    public static final String KEY_TOKEN = "token";
    public static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    public static final String KEY_GOOGLEPLUS_ACCESS_TOKEN = "googleplus_access_token";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DOB = "dob";
    public static final String KEY_APN_DEVICE_TOKEN = "apn_device_token";
    public static final String KEY_GCM_DEVICE_TOKEN = "gcm_device_token";
    public static final String KEY_ID = "id";
    public static final String KEY_SENT_BY = "sent_by";
    public static final String KEY_CLIENT_TOKEN = "client_token";
    public static final String KEY_TOTAL_SONGS = "total_songs";
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, far below the int limit.
     */
    public static final int AUTO_REFRESH_INTERVAL = 5 * 60 * 1000;      // in milliseconds
    public static final String KEY_MESSAGE = "message";
    /**
     * Keys are matched exactly, case included, so KEY_CLUB_ID ("club_id") and KEY_CLUBID
     * ("clubId") name different fields and cannot stand in for each other.
     */
    public static final String KEY_CLUB_ID = "club_id";
    public static final String KEY_CLUBID = "clubId";
    public static final String KEY_IS_ACTIVE = "is_active";
    public static final String KEY_IS_DELETED = "is_deleted";
    public static final String KEY_QUEUE = "queue";
    /**
     * KEY_USER and KEY_CLUB begin with a capital letter, unlike most keys here, and lookups must
     * use that exact case.
     */
    public static final String KEY_USER = "User";
    public static final String KEY_CLUB = "Club";
    public static final String KEY_QUEUE_ID = "queue_id";
    public static final String KEY_SONG_NAME = "song_name";
    public static final String KEY_ARTIST_NAME = "artist_name";
    public static final String KEY_ARTIST_ID = "artist_id";
    public static final String KEY_IN_QUEUE = "in_queue";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_DJ_ID = "dj_id";
    public static final String KEY_IS_PLAYED = "is_played";
    public static final String KEY_AMOUNT = "amount";
    /**
     * Uses hyphens rather than underscores; the parameter name has to match character for
     * character.
     */
    public static final String KEY_PAYMENT_METHOD_NONCE = "payment-method-nonce";
    public static final String KEY_STATE = "state";
    public static final String KEY_CITY = "city";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_NAME = "name";
    public static final String KEY_CREDITS = "credits";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_AVERAGE_RATINGS = "average_ratings";
    public static final String KEY_USER_RATING = "user_rating";
    public static final String KEY_RATED_USER_ID = "rated_user_id";

    public static final String KEY_BUSINESSNAME = "businessName";
    public static final String KEY_CHECKIN = "checkin";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_BRIEF_DESCRIPTION = "brief_description";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_QUEUE_SIGNUP_START = "queue_signup_start";
    public static final String KEY_QUEUE_SIGNUP_END = "queue_signup_end";
    /**
     * KEY_LATTITUDE ("lattitude") and KEY_LATITUDE ("latitude") are two distinct keys; use the one
     * whose spelling the receiving side expects.
     */
    public static final String KEY_LATTITUDE = "lattitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_LAST_SELECTED_CLUB_INDEX = "lastSelectedClubIndex";
    public static final String KEY_SONG_TITLE = "song_title";
    public static final String KEY_SONG_ID = "song_id";
    public static final String KEY_ACTIVEUSERS = "activeUsers";
    public static final String KEY_PHOTOURL = "photoURL";
    public static final String KEY_LOGINPROVIDERUID = "loginProviderUID";
    public static final String KEY_FIRSTNAME = "firstName";
    public static final String KEY_LASTNAME = "lastName";
    public static final String KEY_CHECKINSTATUS = "checkInStatus";
    public static final String KEY_USERID = "userId";
    public static final String KEY_IS_BLOCKED = "is_blocked";

    public static final String KEY_OLDPASSWORD = "oldpassword";
    public static final String KEY_NEWPASSWORD = "newpassword";

    public static final String KEY_ACCOUNT_TYPE = "account_type";

    /**
     * Song, Artist, Genre and Dj keys are capitalised and are reused as search criteria values
     * further down.
     */
    public static final String KEY_SONG = "Song";
    public static final String KEY_ARTIST = "Artist";
    public static final String KEY_GENRE = "Genre";
    public static final String KEY_DJ = "Dj";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PROFILEDESCRIPTION = "profileDescription";
    public static final String KEY_OPERATIONALDAYS = "operationalDays";
    public static final String KEY_DJFOLLOW = "djFollow";
    public static final String KEY_FOLLOW = "follow";
    public static final String KEY_FROMHOURS = "fromHours";
    public static final String KEY_TOHOURS = "toHours";
    public static final String KEY_DJRATING = "djRating";
    public static final String KEY_RATING = "rating";
    public static final String KEY_NOWSTATUS = "nowStatus";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DJID = "djId";
    public static final String KEY_SONGQUEUE = "SongQueue";
    /**
     * KEY_POSITION and KEY_EXTRA_POSITION share the value "position", so a map or intent filled
     * through one name is read by the other.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_CLIENTID = "clientId";
    public static final String KEY_ISLOGOUT = "isLogOut";
    public static final String KEY_NOTIF_TEXT = "notifText";
    public static final String KEY_PAYMENTDETAILSID = "paymentDetailsId";
    public static final String KEY_DJIMAGE = "djImage";
    public static final String KEY_CLUBIMAGE = "clubImage";
    /**
     * Three profile-image keys differ only by case or underscore: KEY_PROFILE_IMAGE
     * "profile_image", KEY_PROFILEIMAGE "profileimage" and this "profileImage".
     */
    public static final String KEY_PROFILEIMAGE2 = "profileImage";

    public static final String KEY_EXTRA_URL = "url";
    public static final String KEY_EXTRA_TITLE = "title";
    public static final String KEY_EXTRA_MODE = "mode";
    public static final String KEY_EXTRA_POSITION = "position";
    public static final String KEY_EXTRA_DO_CHECK_OUT = "doCheckOut";
    public static final String KEY_EXTRA_SEARCH_TYPE = "searchType";
    public static final String KEY_EXTRA_SEARCH_CRITERIA = "criteria";
    public static final String KEY_EXTRA_SEARCH_TEXT = "text";
    public static final String KEY_EXTRA_USER_POSITION = "userPosition";
    public static final String KEY_BUMP_REQUEST_ID = "bump_request_id";
    public static final String KEY_NO_BUMPS = "no_bumps";
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_IS_ONLINE = "is_online";
    public static final String KEY_IS_READ = "is_read";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_SHOWN_TERMS = "shown_terms";
    public static final String KEY_SIGNIN_TYPE = "signin_type";
    public static final String KEY_SIGNIN_TYPE_SITEUSER = "siteuser";
    public static final String KEY_SOCIAL_MEDIA = "social_media";
    public static final String KEY_LAST_LOGIN = "last_login";
    public static final String KEY_BUMPS_FEE_TO_MOVE_POSITION = "bumps_fee_to_move_position";
    public static final String KEY_MAX_BUMPS_PER_VISIT = "max_bumps_per_visit";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_USER_DATA = "user_data";
    public static final String KEY_FEATURED = "featured";
    public static final String KEY_POSTED = "posted";
    public static final String KEY_PAGE_NUMBER = "page_number";
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_CREATED = "created";
    public static final String KEY_PLAN_ID = "plan_id";
    public static final String KEY_PAYMENTMETHODID = "paymentMethodId";
    public static final String KEY_PAYMENT_TYPE = "payment_type";
    public static final String KEY_PERFORMER_ID = "performer_id";
    public static final String KEY_DETAIL_DESCRIPTION = "detail_description";
    public static final String KEY_QUEUE_POSITION = "queue_position";
    public static final String KEY_CHANGE_QUEUE_ID = "change_queue_id";
    public static final String KEY_FRIEND_STATUS = "friend_status";
    public static final String KEY_GPS_DEVICE_TOKEN = "gps_device_token";
    public static final String KEY_AID = "aid";

    public static final String KEY_PAYPAL_ACCOUNT = "paypal_account";

    public static final String KEY_PROFILEIMAGE = "profileimage";

    public static final String KEY_DISC_TRACK_MERGED = "disc_track_merged";
    public static final String KEY_DISC = "disc";
    public static final String KEY_TRACK = "track";
    public static final String KEY_DATA = "data";

    public static final String KEY_NOTIFICATION = "Notification";
    public static final String KEY_LAST_VISITED_CLUB = "last_visited_club";

    /**
     * GCM_MESSAGE_KEY equals KEY_MESSAGE ("message"), so either name reads the same payload field.
     */
    public static final String GCM_MESSAGE_KEY = "message";
    public static final String GCM_BADGE_KEY = "badge";

    public static final String DEVICE_TYPE_ANDROID = "ANDROID";

    // Status codes

    public static final String STATUS_SUCCESS = "0";
    /**
     * STATUS_ONE and STATUS_ERROR are both "1", and STATUS_SUCCESS and STATUS_ZERO are both "0";
     * they are strings, so comparisons must use equals, not == or an int.
     */
    public static final String STATUS_ONE = "1";
    public static final String STATUS_ERROR = "1";
    public static final String STATUS_ZERO = "0";

    /**
     * An int, unlike the string status codes above, so it is compared numerically.
     */
    public static final int GIGYA_STATUS_SUCCESS = 0;

    /**
     * Gives a four-digit year, two-digit month and two-digit day joined by hyphens; MM is month,
     * whereas mm would mean minutes.
     */
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * In SimpleDateFormat kk is hour of day counted 1 to 24, so formatting midnight gives
     * "24:00:00" where HH would give "00:00:00"; the seconds are parsed but the display pattern
     * below drops them.
     */
    public static final String TIME_FORMAT_DJ_TIME_FROM_WS = "kk:mm:ss";
    /**
     * hh counts 1 to 12 and a adds the AM/PM marker; "13:30:00" parsed with the pattern above and
     * formatted with this one gives "01:30 PM" in an English locale.
     */
    public static final String TIME_FORMAT_DJ_TIME_TO_SHOW = "hh:mm a";

    /**
     * A mutable static slot holding one SocialLoginActivity for other classes to reach; it is null
     * until some code assigns it.
     */
    public static SocialLoginActivity socialLoginActivity = null;

    /**
     * -1 lies below every valid list index and marks that no club has been chosen yet; readers
     * must test for -1 before using it as an index.
     */
    public static int selectedClubIndex = -1;
    /**
     * Starts at 0 and changes only through assignments elsewhere; nothing here keeps it from going
     * negative.
     */
    public static int notifBadgeCount = 0;

    /**
     * A compile-time constant like DEBUG, so code that checks it is fixed at compile time.
     */
    public static final boolean CHECK_GCM = true;
    public static final String GOOGLE_PROJECT_NUMBER_FOR_GCM = "YOUR_GCM_SENDER_ID";
    /**
     * Null until a registration id is assigned, so readers must handle null.
     */
    public static String GCM_REG_ID = null;

    /**
     * The session fields from here to socialProfilePicURL are plain statics shared by every caller
     * for the life of the process; after a process restart they are null again until reassigned.
     */
    public static String token = null;

    public static String email = null;

    public static String userId = null;

    public static String userName = null;
    public static String firstName = null;
    public static String lastName = null;
    public static String signinType = null;
    public static String socialProfilePicURL = null;



    public static final String PARAM_FRAGMENT = "FragmentToLoad";

    public static final int VALUE_FRAGMENT_FIND_ME = 0;

    /**
     * Not final, unlike the keys around it, so any class can reassign it at run time; its value
     * also differs from KEY_SIGNIN_TYPE_SITEUSER.
     */
    public static String SIGNIN_TYPE_SITE_USER = "signin_type_siteuser";

    public static final int PROGRESS_DIALOG_THEME = 3;

    public static final String VALUE_EXTRA_SEARCH_TYPE_BROWSE = "browse";

    public static final String VALUE_EXTRA_SEARCH_TYPE_TEXT = "Text";
    /**
     * These alias KEY_ARTIST and KEY_SONG, so editing those keys also changes the criteria values,
     * which equal the response keys "Artist" and "Song".
     */
    public static final String VALUE_EXTRA_SEARCH_TYPE_CRITERIA_ARTIST = KEY_ARTIST;
    public static final String VALUE_EXTRA_SEARCH_TYPE_CRITERIA_SONG = KEY_SONG;

    /**
     * Not final, so a reassignment anywhere changes what later comparisons against it see.
     */
    public static String NOW_STATUS_OPEN = "open";
    public static String userProfilePicURL = null;
    public static String dob = null;
    /**
     * Keeps a decoded Bitmap in a static field, so the image stays referenced until the field is
     * set to null or replaced.
     */
    public static Bitmap userProfilePic = null;

    /**
     * The font file names are non-final; a caller gets whatever name is current at the moment it
     * reads the field.
     */
    public static String FONT_300 = "MuseoSans_300.ttf";
    public static String FONT_500 = "MuseoSans_500.ttf";
    public static String FONT_700 = "MuseoSans_700.ttf";
    public static String FONT_900 = "MuseoSans_900.ttf";

}
