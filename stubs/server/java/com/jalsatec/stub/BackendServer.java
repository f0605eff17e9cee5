// Stand-in replacement of the app's backend web service and merchant (payment) server, for
// running and testing the app here. State lives in memory, seeded from backend-data.json.
package com.jalsatec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on 127.0.0.1 answering the app's web service (/connect/webservicesv2/NAME and
 * /connect/webservicesv1/searchBySongArtistname), the merchant calls (/client_token, /payDj,
 * /bump) and the uploaded profile pictures (/images/user_ID.jpg).
 */
public final class BackendServer {

    private static final String V2 = "/connect/webservicesv2/";
    private static final String V1 = "/connect/webservicesv1/";
    private static final String SESSION_EXPIRED = "Session expired. Please sign in again.";
    private static final int SONGS_PER_PAGE = 10;
    private static final int ARTISTS_PER_PAGE = 5;
    private static final double NEARBY_MILES = 50;
    private static final Set<String> SERVICES = Set.of("login", "registration", "forgotPassword",
            "changePassword", "profile", "edit_profile", "logout", "searchByZip", "searchByName",
            "geoLocation", "getClubData", "checkAlreadyCheckin", "checkInOut", "followPlace",
            "followDj", "djrating", "rating", "review", "addFriend", "getQueueList",
            "addSongToQueue", "cancelSongToQueue", "bumpFeeCalculate", "getSongsList",
            "searchBySongArtistname", "getNotificationsList", "readNotification");
    private static final String[] CLUB_KEYS = {"id", "name", "businessName", "firstName", "lastName",
            "email", "phone", "dob", "address", "city", "state", "zip", "country", "latitude",
            "longitude", "logo", "clubImage", "profileDescription", "type", "clientId", "nowStatus",
            "featured"};
    private static final String[] DJ_KEYS = {"id", "firstName", "lastName", "username", "email",
            "fromHours", "toHours", "operationalDays", "djImage"};

    private static final class User {
        String id, email, password, firstName, lastName, username, phone, dob, gender, signinType;
        String checkedInClub, lastVisitedClub;
        byte[] image;
        int imageVersion, songsQueued;
        Double lat, lng;
    }

    private static final class Club {
        String id, djId;
        JSONObject info, dj;
        double lat, lng, feePerPlace;
        final List<Entry> queue = new ArrayList<>();
        String name() { return info.optString("name"); }
        String djName() { return dj.optString("firstName") + " " + dj.optString("lastName"); }
    }

    private static final class Artist { String id, name; final List<Song> songs = new ArrayList<>(); }

    private static final class Song { String id, name; Artist artist; }

    private static final class Entry {
        String id, clubId, djId, userId, performerId;
        Song song;
        int bumps;
        final Map<String, Integer> ratings = new LinkedHashMap<>();
    }

    private static final class Notification {
        String id, userId, type, message, sentBy, created, modified;
        boolean read;
    }

    private static final class BumpRequest { String id, queueId, fee; int positions; }

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // ---- state (guarded by this) ----
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();           // token -> user id
    private final Map<String, Club> clubs = new LinkedHashMap<>();
    private final Map<String, Artist> artists = new LinkedHashMap<>();
    private final Map<String, Song> songs = new LinkedHashMap<>();
    private final Set<String> clubFollows = new HashSet<>();             // userId:clubId
    private final Set<String> djFollows = new HashSet<>();               // userId:djId
    private final Map<String, Map<String, Integer>> djRatings = new HashMap<>(); // dj -> user -> stars
    private final Set<String> friends = new HashSet<>();                 // lowId:highId
    private final List<Notification> notifications = new ArrayList<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    private final List<JSONObject> tips = new ArrayList<>();
    private final Set<String> clientTokens = new HashSet<>();
    private final Map<String, BumpRequest> bumpRequests = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    // ================================ public API ================================

    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            BackendServer backend = new BackendServer(http, pool);
            backend.reset();
            http.createContext("/", backend::handle);
            http.setExecutor(pool);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String apiBaseUrl() { return wsUrl() + V2; }

    public String apiBaseUrlV1() { return wsUrl() + V1; }

    public String wsUrl() { return "http://127.0.0.1:" + port(); }

    public synchronized void reset() {
        users.clear(); tokens.clear(); clubs.clear(); artists.clear(); songs.clear();
        clubFollows.clear(); djFollows.clear(); djRatings.clear(); friends.clear();
        notifications.clear(); reviews.clear(); tips.clear(); clientTokens.clear();
        bumpRequests.clear(); lastIds.clear();
        try {
            loadSeed();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load backend-data.json", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dapi.base.url=" + backend.apiBaseUrl());
        System.out.println("-Dapi.base.url.v1=" + backend.apiBaseUrlV1());
        System.out.println("-Dws.url=" + backend.wsUrl());
        Thread.currentThread().join();
    }

    // ================================ seed ================================

    private void loadSeed() throws IOException, JSONException {
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json is not on the class path");
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray a = seed.getJSONArray("clubs");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Club c = new Club();
            c.id = o.getString("id");
            c.info = o;
            c.dj = o.getJSONObject("dj");
            c.djId = c.dj.getString("id");
            c.lat = o.getDouble("latitude");
            c.lng = o.getDouble("longitude");
            c.feePerPlace = o.getDouble("bumpFeePerPlace");
            clubs.put(c.id, c);
            seen("club", c.id);
        }
        a = seed.getJSONArray("artists");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Artist artist = new Artist();
            artist.id = o.getString("id");
            artist.name = o.getString("name");
            JSONArray s = o.getJSONArray("songs");
            for (int j = 0; j < s.length(); j++) {
                Song song = new Song();
                song.id = s.getJSONObject(j).getString("id");
                song.name = s.getJSONObject(j).getString("name");
                song.artist = artist;
                artist.songs.add(song);
                songs.put(song.id, song);
            }
            artists.put(artist.id, artist);
        }
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id");
            u.email = o.getString("email");
            u.password = o.getString("password");
            u.firstName = o.optString("firstName");
            u.lastName = o.optString("lastName");
            u.username = o.optString("username");
            u.phone = o.optString("phone");
            u.dob = o.optString("dob");
            u.gender = o.optString("gender");
            u.signinType = o.optString("signin_type", "siteuser");
            u.checkedInClub = blankToNull(o.optString("checkedInClub"));
            u.lastVisitedClub = blankToNull(o.optString("lastVisitedClub"));
            users.put(u.id, u);
            seen("user", u.id);
        }
        a = seed.getJSONArray("queue");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Club c = clubs.get(o.getString("club"));
            Entry e = new Entry();
            e.id = o.getString("id");
            e.clubId = c.id;
            e.djId = c.djId;
            e.userId = o.getString("user");
            e.performerId = e.userId;
            e.song = songs.get(o.getString("song"));
            JSONObject r = o.optJSONObject("ratings");
            for (Iterator<String> k = r == null ? null : r.keys(); k != null && k.hasNext(); ) {
                String rater = k.next();
                e.ratings.put(rater, r.getInt(rater));
            }
            c.queue.add(e);
            users.get(e.userId).songsQueued++;
            seen("queue", e.id);
        }
        a = seed.getJSONArray("djRatings");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            djRatings.computeIfAbsent(o.getString("dj"), k -> new HashMap<>()).put(o.getString("user"), o.getInt("rating"));
        }
        a = seed.getJSONArray("friends");
        for (int i = 0; i < a.length(); i++) {
            friends.add(pair(a.getJSONArray(i).getString(0), a.getJSONArray(i).getString(1)));
        }
        a = seed.getJSONArray("notifications");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Notification n = new Notification();
            n.id = o.getString("id");
            n.userId = o.getString("user");
            n.type = o.optString("type");
            n.message = o.getString("message");
            n.sentBy = o.optString("sentBy", "0");
            n.created = o.getString("created");
            n.modified = n.created;
            n.read = o.optBoolean("read");
            notifications.add(n);
            seen("notification", n.id);
        }
    }

    // ================================ HTTP ================================

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            synchronized (this) {
                reply = route(path, p);
            }
        } catch (RuntimeException e) {
            reply = json(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private Reply route(String path, Map<String, String> p) {
        if (path.startsWith(V2)) return api(path.substring(V2.length()), p, false);
        if (path.startsWith(V1)) return api(path.substring(V1.length()), p, true);
        switch (path) {
            case "/client_token": return clientToken();
            case "/payDj": return payDj(p);
            case "/bump": return bump(p);
            default: break;
        }
        Matcher m = Pattern.compile("/images/user_(\\w+)\\.jpg").matcher(path);
        if (m.matches()) {
            User u = users.get(m.group(1));
            if (u != null && u.image != null) return new Reply(200, "image/jpeg", u.image);
        }
        return new Reply(404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** The app's web service: one switch on the endpoint name. */
    private Reply api(String name, Map<String, String> p, boolean v1) {
        // Only the song and artist search lives on the older base; everything else on v2.
        if (!SERVICES.contains(name) || v1 != name.equals("searchBySongArtistname")) {
            return json(404, fail("Unknown service: " + name));
        }
        switch (name) {
            case "login": return json(login(p));
            case "registration": return json(register(p));
            case "forgotPassword": return json(forgotPassword(p));
            default: break;
        }
        String token = p.getOrDefault("token", "");
        User u = users.get(tokens.get(token));
        if (u == null) return json(fail(SESSION_EXPIRED));
        switch (name) {
            case "logout": tokens.remove(token); return json(ok("You are signed out."));
            case "changePassword": return json(changePassword(u, p));
            case "profile": return json(ok("Your profile.", "data", obj("User", profileJson(u))));
            case "edit_profile": return json(editProfile(u, token, p));
            case "searchByZip": return json(searchByZip(u, p));
            case "searchByName": return json(searchByName(u, p));
            case "geoLocation": return json(geoLocation(u, p));
            case "getClubData": return json(getClubData(u, p));
            case "checkAlreadyCheckin": return json(checkAlreadyCheckin(u, p));
            case "checkInOut": return json(checkInOut(u, token, p));
            case "followPlace": return json(followPlace(u, p));
            case "followDj": return json(followDj(u, p));
            case "djrating": return json(djRating(u, p));
            case "rating": return json(rateEntry(u, p));
            case "review": return json(review(u, p));
            case "addFriend": return json(addFriend(u, p));
            case "getQueueList": return json(getQueueList(u, p));
            case "addSongToQueue": return json(addSongToQueue(u, p));
            case "cancelSongToQueue": return json(cancelSongToQueue(u, p));
            case "bumpFeeCalculate": return json(bumpFeeCalculate(u, p));
            case "getSongsList": return json(getSongsList(p));
            case "searchBySongArtistname": return json(searchSongs(p));
            case "getNotificationsList":
                return json(ok(unreadCount(u) + " unread notification(s).", "data", notificationsJson(u)));
            case "readNotification": return json(readNotification(u, p));
            default: return json(404, fail("Unknown service: " + name));
        }
    }

    // ================================ users ================================

    private JSONObject login(Map<String, String> p) {
        User u = userByEmail(p.get("email"));
        if (u == null) return fail("There is no account with the e-mail address " + trim(p.get("email")) + ".");
        if (!u.password.equals(p.get("password"))) return fail("The password is not correct. Please try again.");
        String token = newToken(u);
        return ok("Welcome back, " + u.firstName + "!", "token", token, "User", sessionUserJson(u, token));
    }

    private JSONObject register(Map<String, String> p) {
        String email = trim(p.get("email"));
        String password = trim(p.get("password"));
        if (email.isEmpty() || !email.contains("@")) return fail("Please enter a valid e-mail address.");
        if (password.isEmpty()) return fail("Please enter a password.");
        if (userByEmail(email) != null) return fail("An account with the e-mail address " + email + " already exists.");
        User u = new User();
        u.id = nextId("user");
        u.email = email;
        u.password = password;
        u.firstName = trim(p.get("firstName"));
        u.lastName = trim(p.get("lastName"));
        u.phone = trim(p.get("phone"));
        u.dob = normalizeDob(p.get("dob"));
        u.gender = trim(p.get("gender")).toLowerCase(Locale.US).startsWith("f") ? "f"
                : trim(p.get("gender")).toLowerCase(Locale.US).startsWith("m") ? "m" : "";
        u.username = trim(p.get("username")).isEmpty() ? email.substring(0, email.indexOf('@')) : trim(p.get("username"));
        u.signinType = trim(p.get("signin_type")).isEmpty() ? "siteuser" : trim(p.get("signin_type"));
        if (!trim(p.get("profileimage")).isEmpty() && !storeImage(u, p.get("profileimage"))) {
            return fail("The profile picture could not be read.");
        }
        users.put(u.id, u);
        String token = newToken(u);
        String who = u.firstName.isEmpty() ? u.email : u.firstName;
        return ok("Your account was created, " + who + ". Please sign in.", "token", token, "userId", u.id);
    }

    private JSONObject forgotPassword(Map<String, String> p) {
        User u = userByEmail(p.get("email"));
        if (u == null) return fail("There is no account with the e-mail address " + trim(p.get("email")) + ".");
        // No e-mail is sent here: the reply only says that reset instructions went out, and the
        // stored password is left as it is.
        return ok("Instructions to reset your password were sent to " + u.email + ".");
    }

    private JSONObject changePassword(User u, Map<String, String> p) {
        if (!u.password.equals(p.get("oldpassword"))) return fail("Your current password is not correct.");
        if (trim(p.get("newpassword")).isEmpty()) return fail("Please enter a new password.");
        u.password = trim(p.get("newpassword"));
        return ok("Your password was changed.");
    }

    private JSONObject editProfile(User u, String token, Map<String, String> p) {
        String email = trim(p.get("email"));
        if (!email.isEmpty()) {
            User other = userByEmail(email);
            if (other != null && other != u) return fail("The e-mail address " + email + " is used by another account.");
            u.email = email;
        }
        if (p.containsKey("first_name")) u.firstName = trim(p.get("first_name"));
        if (p.containsKey("last_name")) u.lastName = trim(p.get("last_name"));
        if (p.containsKey("phone")) u.phone = trim(p.get("phone"));
        if (p.containsKey("dob")) u.dob = normalizeDob(p.get("dob"));
        if (p.containsKey("gender")) u.gender = trim(p.get("gender")).toLowerCase(Locale.US);
        if (!trim(p.get("profile_image")).isEmpty() && !storeImage(u, p.get("profile_image"))) {
            return fail("The profile picture could not be read.");
        }
        return ok("Your profile was updated.", "data", obj("User", sessionUserJson(u, token)));
    }

    /** The "User" object of login and edit_profile (camelCase keys, read by Utils.getUserDetails). */
    private JSONObject sessionUserJson(User u, String token) {
        return obj("userId", u.id, "username", u.username, "token", token, "email", u.email, "dob", u.dob,
                "firstName", u.firstName, "lastName", u.lastName, "profileImage", imageUrl(u),
                "signin_type", u.signinType);
    }

    /** The "User" object of the profile reply (snake_case keys, read by MyProfileFragment). */
    private JSONObject profileJson(User u) {
        Club last = u.lastVisitedClub == null ? null : clubs.get(u.lastVisitedClub);
        return obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "phone", u.phone,
                "email", u.email, "dob", u.dob, "gender", u.gender, "total_songs", String.valueOf(u.songsQueued),
                "last_visited_club", last == null ? "" : last.name(), "profile_image", imageUrl(u));
    }

    private boolean storeImage(User u, String base64) {
        try {
            u.image = Base64.getMimeDecoder().decode(base64.trim());
            u.imageVersion++;
            return u.image.length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String imageUrl(User u) {
        // The version makes a changed picture a new URL, so image caches don't show the old one.
        return u.image == null ? "" : wsUrl() + "/images/user_" + u.id + ".jpg?v=" + u.imageVersion;
    }

    // ================================ clubs ================================

    private JSONObject searchByZip(User u, Map<String, String> p) {
        String zip = trim(p.get("zip"));
        if (zip.isEmpty()) return fail("Please enter a zip code.");
        List<Club> found = new ArrayList<>();
        for (Club c : clubs.values()) if (c.info.optString("zip").equals(zip)) found.add(c);
        return clubList(u, found, "in " + zip);
    }

    private JSONObject searchByName(User u, Map<String, String> p) {
        String name = trim(p.get("name")).toLowerCase(Locale.US);
        if (name.isEmpty()) return fail("Please enter a club name.");
        List<Club> found = new ArrayList<>();
        for (Club c : clubs.values()) if (c.name().toLowerCase(Locale.US).contains(name)) found.add(c);
        return clubList(u, found, "named like \"" + trim(p.get("name")) + "\"");
    }

    private JSONObject geoLocation(User u, Map<String, String> p) {
        try {
            u.lat = Double.parseDouble(trim(p.get("latitude")));
            u.lng = Double.parseDouble(trim(p.get("longitude")));
        } catch (NumberFormatException e) {
            return fail("Your location is not known. Please try again.");
        }
        List<Club> found = new ArrayList<>();
        for (Club c : clubs.values()) if (miles(u, c) <= NEARBY_MILES) found.add(c);
        found.sort(Comparator.comparingDouble(c -> miles(u, c)));
        return clubList(u, found, "within " + (int) NEARBY_MILES + " miles");
    }

    private JSONObject getClubData(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        if (c == null) return fail("There is no such club.");
        return ok(c.name(), "data", new JSONArray().put(clubJson(c, u)));
    }

    private JSONObject clubList(User u, List<Club> found, String where) {
        JSONArray data = new JSONArray();
        for (Club c : found) data.put(clubJson(c, u));
        String message = found.isEmpty() ? "No clubs found " + where + "." : found.size() + " club(s) found " + where + ".";
        return ok(message, "data", data);
    }

    /** One {"Club":{...},"Dj":{...}} element as JSONParser reads it, seen by the given user. */
    private JSONObject clubJson(Club c, User u) {
        JSONObject club = new JSONObject();
        for (String key : CLUB_KEYS) put(club, key, c.info.optString(key));
        int active = 0;
        for (User x : users.values()) if (c.id.equals(x.checkedInClub)) active++;
        put(club, "checkin", flag(c.id.equals(u.checkedInClub)));
        put(club, "follow", flag(clubFollows.contains(u.id + ":" + c.id)));
        put(club, "activeUsers", active);
        put(club, "queue", c.queue.size());
        put(club, "distance", u.lat == null ? "" : String.format(Locale.US, "%.1f miles", miles(u, c)));
        JSONObject dj = new JSONObject();
        for (String key : DJ_KEYS) put(dj, key, c.dj.optString(key));
        put(dj, "djFollow", flag(djFollows.contains(u.id + ":" + c.djId)));
        put(dj, "djRating", djAverage(c.djId));
        return obj("Club", club, "Dj", dj);
    }

    private String djAverage(String djId) {
        Map<String, Integer> r = djRatings.getOrDefault(djId, Map.of());
        double avg = r.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        return String.format(Locale.US, "%.1f", avg);
    }

    /** "1" (with a message) whenever the user is checked in somewhere, "0" when nowhere. */
    private JSONObject checkAlreadyCheckin(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("clubId")));
        if (c == null) return fail("There is no such club.");
        Club at = u.checkedInClub == null ? null : clubs.get(u.checkedInClub);
        if (at == null) return ok("You are not checked in anywhere.");
        if (at == c) return fail("You are already checked in at " + c.name() + ".");
        return fail("You are checked in at " + at.name() + ". Check out there and check in here?");
    }

    private JSONObject checkInOut(User u, String token, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("clubId")));
        if (c == null) return fail("There is no such club.");
        String message;
        if ("1".equals(trim(p.get("status")))) {
            Club before = u.checkedInClub == null ? null : clubs.get(u.checkedInClub);
            u.checkedInClub = c.id;
            u.lastVisitedClub = c.id;
            message = before != null && before != c
                    ? "You checked out of " + before.name() + " and are now checked in at " + c.name() + "."
                    : "You are checked in at " + c.name() + ".";
        } else if ("0".equals(trim(p.get("status")))) {
            boolean wasHere = c.id.equals(u.checkedInClub);
            if (wasHere) u.checkedInClub = null;
            message = wasHere ? "You are checked out of " + c.name() + "." : "You were not checked in at " + c.name() + ".";
        } else {
            return fail("Unknown check-in status.");
        }
        if ("1".equals(trim(p.get("isLogOut")))) {
            tokens.remove(token);
            message += " You are signed out.";
        }
        return ok(message, "checkin", flag(c.id.equals(u.checkedInClub)));
    }

    private JSONObject followPlace(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("clubId")));
        if (c == null) return fail("There is no such club.");
        boolean follow = "1".equals(trim(p.get("status")));
        if (follow) clubFollows.add(u.id + ":" + c.id); else clubFollows.remove(u.id + ":" + c.id);
        return ok((follow ? "You are following " : "You stopped following ") + c.name() + ".", "follow", flag(follow));
    }

    private JSONObject followDj(User u, Map<String, String> p) {
        Club c = clubOfDj(trim(p.get("djId")));
        if (c == null) return fail("There is no such DJ.");
        boolean follow = "1".equals(trim(p.get("status")));
        if (follow) djFollows.add(u.id + ":" + c.djId); else djFollows.remove(u.id + ":" + c.djId);
        return ok((follow ? "You are following DJ " : "You stopped following DJ ") + c.djName() + ".", "djFollow", flag(follow));
    }

    private JSONObject djRating(User u, Map<String, String> p) {
        Club c = clubOfDj(trim(p.get("dj_id")));
        if (c == null) return fail("There is no such DJ.");
        Integer stars = stars(p.get("rating"));
        if (stars == null) return fail("Please give 1 to 5 stars.");
        djRatings.computeIfAbsent(c.djId, k -> new HashMap<>()).put(u.id, stars);
        return ok("Thanks for rating DJ " + c.djName() + ".", "djRating", djAverage(c.djId));
    }

    private JSONObject rateEntry(User u, Map<String, String> p) {
        Entry e = findEntry(null, trim(p.get("queue_id")));
        if (e == null) return fail("That song is no longer in the queue.");
        if (e.userId.equals(u.id)) return fail("You can't rate your own performance.");
        Integer stars = stars(p.get("rating"));
        if (stars == null) return fail("Please give 1 to 5 stars.");
        e.ratings.put(u.id, stars);
        return ok("Thanks for rating " + users.get(e.userId).firstName + "!", "average_ratings", averageRating(e));
    }

    private JSONObject review(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        if (c == null) return fail("There is no such club.");
        reviews.add(obj("user_id", u.id, "club_id", c.id, "dj_id", trim(p.get("dj_id")),
                "rating", trim(p.get("rating")), "description", trim(p.get("description"))));
        return ok("Thank you for reviewing " + c.name() + ".");
    }

    private JSONObject addFriend(User u, Map<String, String> p) {
        User other = users.get(trim(p.get("user_id")));
        if (other == null) return fail("There is no such user.");
        if (other == u) return fail("You can't add yourself as a friend.");
        friends.add(pair(u.id, other.id));
        return ok(other.firstName + " " + other.lastName + " is now your friend.");
    }

    // ================================ queue ================================

    private JSONObject getQueueList(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        if (c == null) return fail("There is no such club.");
        return ok(c.queue.size() + " song(s) in the queue at " + c.name() + ".", "data", queueJson(c, u));
    }

    private JSONArray queueJson(Club c, User viewer) {
        JSONArray data = new JSONArray();
        for (int i = 0; i < c.queue.size(); i++) {
            Entry e = c.queue.get(i);
            User singer = users.get(e.userId);
            Integer mine = e.ratings.get(viewer.id);
            data.put(obj(
                    "SongQueue", obj("id", e.id, "club_id", e.clubId, "dj_id", e.djId, "artist_id", e.song.artist.id,
                            "performer_id", e.performerId, "song_id", e.song.id, "queue_position", String.valueOf(i + 1),
                            "no_bumps", String.valueOf(e.bumps), "average_ratings", averageRating(e),
                            "song_title", e.song.name),
                    "Artist", obj("id", e.song.artist.id, "artist_name", e.song.artist.name),
                    "User", obj("id", singer.id, "first_name", singer.firstName, "last_name", singer.lastName,
                            "profile_image", imageUrl(singer),
                            "friend_status", flag(friends.contains(pair(viewer.id, singer.id))),
                            "user_rating", mine == null ? "" : String.valueOf(mine)),
                    "Song", obj("id", e.song.id, "artist_id", e.song.artist.id, "song_name", e.song.name)));
        }
        return data;
    }

    /** Mean of the entry's ratings rounded to the nearest half star: "0", "3.5", "4". */
    private static String averageRating(Entry e) {
        double avg = e.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        double half = Math.round(avg * 2) / 2.0;
        return half == Math.floor(half) ? String.valueOf((int) half) : String.valueOf(half);
    }

    private JSONObject addSongToQueue(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        if (c == null) return fail("There is no such club.");
        Song song = songs.get(trim(p.get("song_id")));
        if (song == null) return fail("There is no such song.");
        Entry changed = null;
        String changeId = trim(p.get("change_queue_id"));
        if (!changeId.isEmpty()) {
            changed = findEntry(c, changeId);
            if (changed == null || !changed.userId.equals(u.id)) return fail("You can only change your own song.");
        }
        for (Entry e : c.queue) {
            if (e != changed && e.song == song) {
                return fail(song.name + " is already in the queue at " + c.name() + ". Please pick another song.");
            }
        }
        if (changed != null) {
            changed.song = song;
            return ok("Your song was changed to " + song.name + " by " + song.artist.name + ".", "data", changed.id);
        }
        Entry e = new Entry();
        e.id = nextId("queue");
        e.clubId = c.id;
        e.djId = c.djId;
        e.userId = u.id;
        e.performerId = trim(p.get("performer_id")).isEmpty() ? u.id : trim(p.get("performer_id"));
        e.song = song;
        c.queue.add(e);
        u.songsQueued++;
        return ok(song.name + " by " + song.artist.name + " was added to the queue. You are number "
                + (c.queue.size() - 1) + ".", "data", e.id);
    }

    private JSONObject cancelSongToQueue(User u, Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        Entry e = findEntry(c, trim(p.get("queue_id")));
        if (e == null) return fail("That song is no longer in the queue.");
        if (!e.userId.equals(u.id)) return fail("You can only cancel your own song.");
        Club at = clubs.get(e.clubId);
        at.queue.remove(e);
        return ok(e.song.name + " was removed from the queue.", "data", queueJson(at, u));
    }

    private JSONObject bumpFeeCalculate(User u, Map<String, String> p) {
        Entry e = findEntry(clubs.get(trim(p.get("club_id"))), trim(p.get("queue_id")));
        if (e == null) return fail("That song is no longer in the queue.");
        if (!e.userId.equals(u.id)) return fail("You can only bump your own song.");
        Club c = clubs.get(e.clubId);
        int places = parseInt(p.get("position"), 0);
        int index = c.queue.indexOf(e);          // index 0 is performing now; 1 is the next to sing
        if (places < 1) return fail("Please choose how many places to move up.");
        if (index - places < 1) {
            return fail(index <= 1 ? "You are already next in line." : "You can move up at most " + (index - 1) + " place(s).");
        }
        BumpRequest b = new BumpRequest();
        b.id = nextId("bump");
        b.queueId = e.id;
        b.positions = places;
        b.fee = String.format(Locale.US, "%.2f", c.feePerPlace * places);
        bumpRequests.put(b.id, b);
        return ok("Moving up " + places + " place(s) costs $" + b.fee + ".", "data", b.fee, "bump_request_id", b.id);
    }

    // ================================ songs ================================

    private JSONObject getSongsList(Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        if (c == null) return fail("There is no such club.");
        int page = Math.max(0, parseInt(p.get("page_number"), 0));
        String type = trim(p.get("type")).toLowerCase(Locale.US);
        JSONArray data = new JSONArray();
        if (type.equals("song")) {
            List<Song> all = new ArrayList<>(songs.values());
            all.sort(Comparator.comparing((Song s) -> s.name.toLowerCase(Locale.US)));
            for (Song s : page(all, page, SONGS_PER_PAGE)) data.put(obj("Song", songJson(s, c)));
        } else if (type.equals("artist")) {
            List<Artist> all = new ArrayList<>(artists.values());
            all.sort(Comparator.comparing((Artist a) -> a.name.toLowerCase(Locale.US)));
            for (Artist a : page(all, page, ARTISTS_PER_PAGE)) data.put(artistJson(a, a.songs, c));
        } else {
            return fail("Please browse by song or by artist.");
        }
        return ok(data.length() == 0 ? "No more songs." : "Page " + (page + 1) + ".", "data", data);
    }

    private JSONObject searchSongs(Map<String, String> p) {
        Club c = clubs.get(trim(p.get("club_id")));
        if (c == null) return fail("There is no such club.");
        String text = trim(p.get("name")).toLowerCase(Locale.US);
        int page = Math.max(0, parseInt(p.get("page_number"), 0));
        List<Artist> all = new ArrayList<>(artists.values());
        all.sort(Comparator.comparing((Artist a) -> a.name.toLowerCase(Locale.US)));
        List<JSONObject> hits = new ArrayList<>();
        for (Artist a : all) {
            List<Song> matching = new ArrayList<>();
            boolean artistMatches = a.name.toLowerCase(Locale.US).contains(text);
            for (Song s : a.songs) if (artistMatches || s.name.toLowerCase(Locale.US).contains(text)) matching.add(s);
            if (!matching.isEmpty()) hits.add(artistJson(a, matching, c));
        }
        JSONArray data = new JSONArray();
        for (JSONObject o : page(hits, page, ARTISTS_PER_PAGE)) data.put(o);
        return ok(hits.isEmpty() ? "No songs or artists match \"" + trim(p.get("name")) + "\"."
                : data.length() == 0 ? "No more results." : hits.size() + " artist(s) match.", "data", data);
    }

    private JSONObject artistJson(Artist a, List<Song> list, Club c) {
        List<Song> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Song s) -> s.name.toLowerCase(Locale.US)));
        JSONArray songsJson = new JSONArray();
        for (Song s : sorted) songsJson.put(songJson(s, c));
        return obj("Artist", obj("id", a.id, "artist_name", a.name), "Song", songsJson);
    }

    private JSONObject songJson(Song s, Club c) {
        boolean queued = false;
        for (Entry e : c.queue) queued |= e.song == s;
        return obj("id", s.id, "artist_id", s.artist.id, "song_name", s.name, "in_queue", queued ? 1 : 0);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        long from = (long) page * size;
        if (from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    // ================================ notifications ================================

    private JSONObject readNotification(User u, Map<String, String> p) {
        String id = trim(p.get("notification_id"));
        for (Notification n : notifications) {
            if (n.id.equals(id) && n.userId.equals(u.id)) {
                n.read = true;
                n.modified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                return ok("Notification marked as read.", "data", notificationsJson(u));
            }
        }
        return fail("There is no such notification.");
    }

    private JSONArray notificationsJson(User u) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : notifications) if (n.userId.equals(u.id)) mine.add(n);
        mine.sort(Comparator.comparing((Notification n) -> n.created)
                .thenComparing(n -> Integer.parseInt(n.id)).reversed());
        JSONArray data = new JSONArray();
        for (Notification n : mine) {
            data.put(obj("Notification", obj("id", n.id, "type", n.type, "message", n.message, "user_id", n.userId,
                    "sent_by", n.sentBy, "is_active", "1", "is_deleted", "0", "is_read", flag(n.read),
                    "created", n.created, "modified", n.modified, "posted", posted(n.created))));
        }
        return data;
    }

    private int unreadCount(User u) {
        int count = 0;
        for (Notification n : notifications) if (n.userId.equals(u.id) && !n.read) count++;
        return count;
    }

    private static String posted(String created) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created);
            return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(d);
        } catch (java.text.ParseException e) {
            return created;
        }
    }

    // ================================ merchant ================================

    private Reply clientToken() {
        // The token is just random hex kept in memory; a real merchant server would get a client
        // token from its payment gateway's SDK, and the app would hand that token to the gateway's
        // client library.
        String token = "client_token_" + hex(16);
        clientTokens.add(token);
        return new Reply(200, "text/plain; charset=utf-8", token.getBytes(StandardCharsets.UTF_8));
    }

    private Reply payDj(Map<String, String> p) {
        // The payment method nonce is only checked for being non-empty. Nothing is sent to a
        // payment gateway and nothing is charged; the tip is only recorded in memory. A real
        // merchant server would submit the nonce and amount to its gateway and reply only after
        // the charge went through.
        if (trim(p.get("paymentMethodNonce")).isEmpty()) return merchant(400, "A payment method is required.");
        double amount = parseAmount(p.get("amount"));
        if (!(amount > 0)) return merchant(400, "The tip amount is not valid.");
        Club c = clubOfDj(trim(p.get("djId")));
        if (c == null) c = clubs.get(trim(p.get("clubId")));
        if (c == null) return merchant(400, "There is no such DJ.");
        tips.add(obj("dj_id", c.djId, "club_id", c.id, "user_id", trim(p.get("userId")),
                "amount", String.format(Locale.US, "%.2f", amount)));
        return merchant(200, String.format(Locale.US, "Thank you! Your $%.2f tip to DJ %s was sent.", amount, c.djName()));
    }

    private Reply bump(Map<String, String> p) {
        // As in payDj, the nonce is only checked for being non-empty and never charged. Here the
        // queue move happens at once, where a real merchant server would first charge the fee
        // quoted by bumpFeeCalculate.
        if (trim(p.get("paymentMethodNonce")).isEmpty()) return merchant(400, "A payment method is required.");
        BumpRequest b = bumpRequests.get(trim(p.get("bumpRequestId")));
        if (b == null || !b.queueId.equals(trim(p.get("queueId")))) return merchant(400, "This bump request is not known.");
        Entry e = findEntry(null, b.queueId);
        if (e == null) return merchant(400, "That song is no longer in the queue.");
        List<Entry> queue = clubs.get(e.clubId).queue;
        int places = parseInt(p.get("position"), b.positions);
        int from = queue.indexOf(e);
        int to = Math.max(1, from - places);          // never ahead of the one performing now
        if (to >= from) return merchant(400, "You are already next in line.");
        queue.remove(from);
        queue.add(to, e);
        e.bumps++;
        bumpRequests.remove(b.id);
        int moved = from - to;
        return merchant(200, "You moved up " + moved + (moved == 1 ? " place" : " places")
                + ". You are now number " + to + " in the queue.");
    }

    private static Reply merchant(int code, String response) {
        return json(code, obj("response", response));
    }

    // ================================ helpers ================================

    private static Reply json(JSONObject o) { return json(200, o); }

    private static Reply json(int code, JSONObject o) {
        return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A success reply: status "0", the message, then any further key, value pairs. */
    private static JSONObject ok(String message, Object... more) {
        JSONObject o = obj("status", "0", "message", message);
        for (int i = 0; i < more.length; i += 2) put(o, (String) more[i], more[i + 1]);
        return o;
    }

    private static JSONObject fail(String message) { return obj("status", "1", "message", message); }

    /** Builds an object from key, value pairs (put without the checked exception). */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String blankToNull(String s) { return s == null || s.trim().isEmpty() ? null : s.trim(); }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(trim(s).replace("$", "").replace(",", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whole stars 1 to 5; the app may send "3" or "3.0". */
    private static Integer stars(String s) {
        try {
            long v = Math.round(Double.parseDouble(trim(s)));
            return v >= 1 && v <= 5 ? (int) v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "1990-3-7" (as the sign-up screen sends it) becomes "1990-03-07"; other text is kept. */
    private static String normalizeDob(String dob) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(trim(dob));
        if (!m.matches()) return trim(dob);
        return String.format(Locale.US, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(trim(email))) return u;
        return null;
    }

    private Club clubOfDj(String djId) {
        for (Club c : clubs.values()) if (c.djId.equals(djId)) return c;
        return null;
    }

    /** Finds a queue entry by id in the given club, or in any club when club is null. */
    private Entry findEntry(Club club, String id) {
        for (Club c : clubs.values()) {
            if (club != null && c != club) continue;
            for (Entry e : c.queue) if (e.id.equals(id)) return e;
        }
        return null;
    }

    private static String pair(String a, String b) {
        return Integer.parseInt(a) < Integer.parseInt(b) ? a + ":" + b : b + ":" + a;
    }

    private static double miles(User u, Club c) {
        double dLat = Math.toRadians(c.lat - u.lat), dLng = Math.toRadians(c.lng - u.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(u.lat)) * Math.cos(Math.toRadians(c.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private String newToken(User u) {
        String token = hex(20);
        tokens.put(token, u.id);
        return token;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String nextId(String kind) { return String.valueOf(lastIds.merge(kind, 1, Integer::sum)); }

    private void seen(String kind, String id) { lastIds.merge(kind, Integer.parseInt(id), Math::max); }
}
