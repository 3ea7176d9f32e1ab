/*
 * Stand-in for the photo-sharing backend that com.sylalix.social.api talks to (its API, files and
 * images hosts), which can't be had. A small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) with in-memory state: accounts, OAuth tokens, uploads, photos, favorites,
 * reposts, comments, tags, follows, profile boards, linked accounts, preferences and activity logs.
 * Every answer is computed from the requests it was sent. start() runs it once on a free port and
 * points the client at it through the system property sylalix.server.url; reset() empties it.
 */
package com.sylalix.social.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocialServer implements HttpHandler {
    /** Lifetime of an access token in seconds; the client refreshes it at half of this. */
    public static int tokenLifetime = 3600;
    /** The priority ("middle", "high", "critical") of a release newer than the client's; null: the client's own is the latest. */
    public static String newerVersionPriority;
    static final int MAX_BOARDS = 3;
    static final String[] PROFILE_KEYS = { "display_name", "biography", "location", "email", "telephone_number",
            "address_book_search_enabled", "website_url", "gcm_registration_id" };
    static final String[] EVENTS = { "myself.followed", "connected_user.start_using_sylalix", "my_photo.favorited",
            "my_photo.commented", "following.post", "myself.become_popular", "sylalix.information", "myself.reposted" };
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneOffset.UTC);

    static final class User {
        String id, password;
        JSONObject profile = new JSONObject();
        Set<String> follows = new LinkedHashSet<String>(), excluded = new HashSet<String>();
        Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
        Map<String, JSONObject> boards = new LinkedHashMap<String, JSONObject>();
        JSONObject prefs = new JSONObject();
        Map<String, Long> seen = new HashMap<String, Long>();
        Upload icon, cover;
    }

    static final class Photo {
        String id, uid, source, label;
        JSONObject fields;
        Upload file;
        long created;
        int views;
        Set<String> favs = new LinkedHashSet<String>();
        List<JSONObject> comments = new ArrayList<JSONObject>();
    }

    static final class Upload {
        String type, mime;
        byte[] bytes;
        double aspect;
    }

    /** One happening; the activity logs ("me", "following", "timeline_crouton") are computed from these. */
    static final class Event {
        String kind, actor, target, photo, comment, provider;
        long at;
    }

    private static HttpServer server;
    private static String url;
    private static long clock, ids;
    static final Map<String, User> users = new LinkedHashMap<String, User>();
    static final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
    static final Map<String, Upload> uploads = new HashMap<String, Upload>();
    static final Map<String, String[]> tokens = new HashMap<String, String[]>(); // access -> {uid, expiry}
    static final Map<String, String> refreshTokens = new HashMap<String, String>();
    static final Map<String, String> snsTokens = new HashMap<String, String>(); // "provider token[ secret]" -> uid
    static final List<Event> events = new ArrayList<Event>();
    /** Screen, session, ad and report logs as received, one line each. */
    public static final List<String> logs = new ArrayList<String>();

    /** Starts the server once; returns its base URL, which is also set as sylalix.server.url. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new SocialServer());
                // The dispatcher thread inherits this daemon flag, so the server never keeps the JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("sylalix.server.url", url);
        return url;
    }

    /** Forgets every account, token, photo, upload and log, and any newer release. */
    public static synchronized void reset() {
        users.clear(); photos.clear(); uploads.clear(); tokens.clear(); refreshTokens.clear();
        snsTokens.clear(); events.clear(); logs.clear();
        newerVersionPriority = null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        synchronized (SocialServer.class) {
            try {
                try {
                    call.route();
                } catch (JSONException e) {
                    call.error(400, "validation_error", e.getMessage());
                } catch (DateTimeException | NumberFormatException e) {
                    call.error(400, "invalid_parameter", e.getMessage());
                } catch (RuntimeException e) {
                    call.error(500, "internal_error", String.valueOf(e));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        call.flush();
    }

    static long now() {
        clock = Math.max(Instant.now().toEpochMilli(), clock + 1);
        return clock;
    }

    static String newId() {
        return Long.toString(++ids);
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static String sha1(byte[] data) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static double aspect(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return (double) image.getWidth() / image.getHeight();
        } catch (Exception e) {
            return 1.0; // not an image the JDK reads: square
        }
    }

    /** One request: its parts, the signed-in user, and the answer being built. */
    static final class Call {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> q = new HashMap<String, String>();
        byte[] raw;
        JSONObject body;
        User me;
        String[] arg;
        int status = 200;
        byte[] out;
        String mime = "application/json; charset=utf-8";
        int total = -1;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getPath();
            path = p.endsWith(".json") ? p.substring(0, p.length() - 5) : p;
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            try {
                body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            } catch (JSONException e) {
                body = new JSONObject();
            }
        }

        /** Matches method and path; "*" takes one segment into arg. */
        boolean at(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] want = pattern.split("/"), have = path.split("/");
            if (want.length != have.length) return false;
            List<String> caught = new ArrayList<String>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) caught.add(have[i]);
                else if (!want[i].equals(have[i])) return false;
            }
            arg = caught.toArray(new String[0]);
            return true;
        }

        void json(int code, JSONObject json) throws JSONException {
            status = code;
            out = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
        }

        void ok(String key, Object value) throws JSONException {
            json(200, new JSONObject().put(key, value));
        }

        void error(int code, String type, String message) throws JSONException {
            error(code, type, message, null);
        }

        void error(int code, String type, String message, String provider) throws JSONException {
            JSONObject e = new JSONObject().put("type", type).put("message", message == null ? type : message);
            if (provider != null) e.put("provider", provider);
            json(code, new JSONObject().put("error", e));
        }

        void missing(String what) throws JSONException {
            error(404, "document_not_found", "no " + what);
        }

        void bytes(Upload up) throws JSONException {
            if (up == null) {
                missing(path);
            } else {
                out = up.bytes;
                mime = up.mime;
            }
        }

        void flush() throws IOException {
            ex.getResponseHeaders().set("Content-type", mime);
            if (total >= 0) ex.getResponseHeaders().set("X-ResultSet-Total", Integer.toString(total));
            if (status == 204 || out == null) {
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.sendResponseHeaders(status, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
            ex.close();
        }

        String str(String key) {
            return body.isNull(key) ? null : body.optString(key);
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(q.get(key));
            } catch (Exception e) {
                return fallback;
            }
        }

        /** Applies created_at_lt, then offset and count; the count before offset goes to X-ResultSet-Total. */
        <T> List<T> page(List<T> items, Function<T, Long> created) {
            String lt = q.get("created_at_lt");
            if (lt != null && created != null) {
                // The client writes whole seconds, so the cut-off second itself is kept.
                long cut = OffsetDateTime.parse(lt).toInstant().toEpochMilli() + 1000;
                items = items.stream().filter(t -> created.apply(t) < cut).collect(Collectors.toList());
            }
            total = items.size();
            int from = Math.min(num("offset", 0), total);
            return items.subList(from, Math.min(total, from + num("count", 20)));
        }

        User user(String id) {
            return "me".equals(id) ? me : users.get(id);
        }

        Photo photo(String id) {
            return photos.get(id);
        }

        /** The viewer's access token, as the client sends it after "Bearer ". */
        boolean signedIn() {
            String header = ex.getRequestHeaders().getFirst("Authorization");
            String[] t = header == null ? null : tokens.get(header.substring(header.indexOf(' ') + 1).trim().toLowerCase(Locale.US));
            if (t == null || Long.parseLong(t[1]) < now()) return false;
            me = users.get(t[0]);
            return me != null;
        }

        void route() throws JSONException {
            if (at("POST", "/v2/oauth/token")) tokenGrant();
            else if (at("POST", "/v2/users")) createUser();
            else if (at("GET", "/v2/users/email_availability")) available("email");
            else if (at("GET", "/v2/users/screen_name_availability")) available("screen_name");
            else if (at("GET", "/app_versions/latest")) version();
            else if (at("GET", "/v2/photos/get_id_by_label/*")) photoByLabel(arg[0]);
            else if (at("POST", "/upload/*")) upload(arg[0]);
            else if (at("GET", "/photos/*/*")) bytes(photoFile(arg[0], arg[1]));
            else if (at("GET", "/user_assets/*/*")) userAsset(arg[0], arg[1]);
            else if (!signedIn()) error(401, "invalid_access_token", "sign in first");
            else routeSignedIn();
        }

        void routeSignedIn() throws JSONException {
            if (at("GET", "/v2/users/*")) showUser(arg[0]);
            else if (at("PUT", "/v2/users/me")) updateMe();
            else if (at("POST", "/v2/users/me/leave")) leave();
            else if (at("GET", "/v2/users")) userList();
            else if (at("POST", "/v2/users/get_users_by_address_book")) addressBook();
            else if (at("GET", "/v2/users/*/followers")) follows(arg[0], true);
            else if (at("GET", "/v2/users/*/follows")) follows(arg[0], false);
            else if (at("GET", "/v2/users/*/accounts/*/connections")) connections(arg[0], arg[1]);
            else if (at("POST", "/v2/users/*/exclude_featured_user")) exclude(arg[0]);
            else if (at("POST", "/v2/users/*/report")) log("report user " + arg[0] + " " + str("comment"));
            else if (at("POST", "/v2/users/*/relationships")) relationships(arg[0]);
            else if (at("GET", "/v2/users/*/photos")) userPhotos(arg[0]);
            else if (at("GET", "/v2/users/*/favorited_photos")) favoritedPhotos(arg[0]);
            else if (at("GET", "/v2/users/*/accounts")) listAccounts(arg[0]);
            else if (at("POST", "/v2/users/*/accounts")) addAccount(arg[0]);
            else if (at("PUT", "/v2/users/*/accounts/*")) updateAccount(arg[0], arg[1]);
            else if (at("DELETE", "/v2/users/*/accounts/*")) deleteAccount(arg[0], arg[1]);
            else if (at("POST", "/v2/users/*/preferences")) preferences(arg[0]);
            else if (at("POST", "/v2/users/me/profile_board_containers")) createBoard();
            else if (at("PUT", "/v2/users/me/profile_board_containers/*")) updateBoard(arg[0]);
            else if (at("DELETE", "/v2/users/me/profile_board_containers/*")) deleteBoard(arg[0]);
            else if (at("GET", "/v2/photos")) photoList();
            else if (at("POST", "/v2/photos")) createPhoto();
            else if (at("GET", "/v2/photos/*")) showPhoto(arg[0]);
            else if (at("DELETE", "/v2/photos/*")) deletePhoto(arg[0]);
            else if (at("POST", "/v2/photos/*/favorite")) favorite(arg[0], true);
            else if (at("POST", "/v2/photos/*/unfavorite")) favorite(arg[0], false);
            else if (at("POST", "/v2/photos/*/repost")) repost(arg[0]);
            else if (at("POST", "/v2/photos/*/cancel_repost")) cancelRepost(arg[0]);
            else if (at("GET", "/v2/photos/*/favorited_users")) photoUsers(arg[0], true);
            else if (at("GET", "/v2/photos/*/repost_users")) photoUsers(arg[0], false);
            else if (at("GET", "/v2/photos/*/comments")) comments(arg[0]);
            else if (at("POST", "/v2/photos/*/comments")) postComment(arg[0]);
            else if (at("GET", "/v2/pages/discover")) discover();
            else if (at("GET", "/v2/tags")) tags();
            else if (at("GET", "/v2/tags/*/photos")) tagPhotos(arg[0]);
            else if (at("GET", "/v2/external_images")) externalImages();
            else if (at("GET", "/v2/activity_logs")) activityLogs();
            else if (at("GET", "/v2/activity_logs/unread_count")) unreadCount();
            else if (at("POST", "/v2/activity_logs/update_last_seen_at")) lastSeen();
            else if (at("POST", "/v2/users/me/publish_actions")) publish();
            else if (at("POST", "/v2/screen_logs")) log("screen " + str("name"));
            else if (at("POST", "/v2/session_logs/add_event")) log("session " + str("label"));
            else if (at("POST", "/v2/ad_reports")) log("ad " + body);
            else error(404, "no_route", method + " " + path);
        }

        // ---- accounts, tokens, profiles

        void grant(User u, String refresh) throws JSONException {
            String access = newToken();
            tokens.put(access, new String[] { u.id, Long.toString(now() + tokenLifetime * 1000L) });
            refreshTokens.put(refresh, u.id);
            json(200, new JSONObject().put("access_token", access).put("token_type", "bearer")
                    .put("refresh_token", refresh).put("expires_in", tokenLifetime));
        }

        void tokenGrant() throws JSONException {
            if ("refresh_token".equals(str("grant_type"))) {
                User u = users.get(refreshTokens.get(str("refresh_token")));
                if (u == null) error(400, "invalid_refresh_token", "unknown refresh token");
                else grant(u, str("refresh_token"));
            } else if (body.has("account_provider")) {
                String provider = str("account_provider");
                User u = users.get(snsTokens.get(snsKey(provider, body.optString("account_access_token", str("account_oauth_token")),
                        str("account_oauth_token_secret"))));
                if (u == null) error(400, "invalid_provider_token", "no account has this token", provider);
                else grant(u, newToken());
            } else {
                User u = byLogin(String.valueOf(str("username")).trim());
                if (u == null || u.password == null || !u.password.equals(str("password"))) error(400, "invalid_password", "wrong user name or password");
                else grant(u, newToken());
            }
        }

        String snsKey(String provider, String token, String secret) {
            return provider + " " + token + (secret == null ? "" : " " + secret);
        }

        User byLogin(String name) {
            for (User u : users.values()) {
                if (name.equalsIgnoreCase(u.profile.optString("email")) || name.equalsIgnoreCase(u.profile.optString("screen_name"))) return u;
            }
            return null;
        }

        User taken(String key, String value, User except) {
            for (User u : users.values()) {
                if (u != except && value != null && value.equalsIgnoreCase(u.profile.optString(key))) return u;
            }
            return null;
        }

        void available(String key) throws JSONException {
            String value = q.get(key);
            ok("is_available", value != null && !value.isEmpty() && taken(key, value, null) == null);
        }

        void createUser() throws JSONException {
            String email = str("email"), name = str("screen_name");
            JSONArray linked = body.optJSONArray("accounts");
            if (email == null || !email.contains("@") || name == null || !name.matches("\\w{1,32}")
                    || (str("password") == null && (linked == null || linked.length() == 0))) {
                error(400, "validation_error", "e-mail, screen name and a password or an account are needed");
                return;
            }
            if (taken("email", email, null) != null) { error(400, "email_already_taken", email); return; }
            if (taken("screen_name", name, null) != null) { error(400, "screen_name_already_taken", name); return; }
            for (int i = 0; linked != null && i < linked.length(); i++) {
                JSONObject a = linked.getJSONObject(i);
                if (snsTokens.containsKey(snsKey(a.optString("provider"), a.optString("access_token", a.optString("oauth_token")), a.optString("oauth_token_secret", null)))) {
                    error(400, "account_already_taken", "this account is linked to another user", a.optString("provider"));
                    return;
                }
            }
            User u = new User();
            u.id = newId();
            u.password = str("password");
            u.profile.put("screen_name", name).put("email", email).put("display_name", name).put("biography", "")
                    .put("location", "").put("website_url", "").put("address_book_search_enabled", false)
                    .put("locale", ex.getRequestHeaders().getFirst("Accept-Language") == null ? "en" : ex.getRequestHeaders().getFirst("Accept-Language"));
            JSONObject flags = new JSONObject();
            for (String e : EVENTS) flags.put(e, true);
            u.prefs = new JSONObject().put("push_notification_events", flags).put("mail_notification_events", new JSONObject(flags.toString()))
                    .put("facebook_publish_actions", false).put("visible_to_facebook_friends", true);
            users.put(u.id, u);
            me = u;
            if (!applyProfile(u)) { users.remove(u.id); return; }
            for (int i = 0; linked != null && i < linked.length(); i++) {
                link(u, linked.getJSONObject(i));
            }
            json(201, new JSONObject().put("user", user(u, true)));
        }

        /** Copies the profile keys of the body into u; register keys put uploaded pictures in place. */
        boolean applyProfile(User u) throws JSONException {
            String email = str("email");
            if (email != null && taken("email", email, u) != null) { error(400, "email_already_taken", email); return false; }
            for (String key : new String[] { "profile_icon_register_key", "cover_picture_register_key" }) {
                if (body.isNull(key)) continue;
                Upload up = uploads.get(body.optString(key));
                boolean icon = key.startsWith("profile");
                if (up == null || !up.type.equals(icon ? "sylalix_profile_icon" : "sylalix_cover_picture")) {
                    error(400, "invalid_file_register_key", body.optString(key));
                    return false;
                }
                if (icon) u.icon = up; else u.cover = up;
                u.profile.put(icon ? "profile_icon_updated_at" : "cover_picture_updated_at", iso(now()));
            }
            for (String key : PROFILE_KEYS) {
                if (body.has(key)) u.profile.put(key, body.get(key));
            }
            return true;
        }

        void updateMe() throws JSONException {
            if (applyProfile(me)) ok("user", user(me, true));
        }

        void showUser(String id) throws JSONException {
            User u = user(id);
            if (u == null) missing("user " + id);
            else ok("user", user(u, true));
        }

        JSONObject user(User u, boolean full) throws JSONException {
            JSONObject j = new JSONObject(u.profile.toString()).put("id", u.id);
            if (u != me) {
                j.remove("email"); j.remove("telephone_number"); j.remove("gcm_registration_id"); j.remove("address_book_search_enabled");
            }
            j.put("relationship_status", u == me ? "me" : me.follows.contains(u.id) ? "following" : "none");
            j.put("followers_count", followers(u).size()).put("followings_count", u.follows.size())
                    .put("photos_count", select(p -> p.uid.equals(u.id)).size())
                    .put("favorited_photos_count", select(p -> p.favs.contains(u.id)).size());
            if (full) {
                JSONArray accounts = new JSONArray(), boards = new JSONArray();
                for (JSONObject a : u.accounts.values()) {
                    if (u == me || a.optBoolean("is_public")) accounts.put(account(a));
                }
                for (JSONObject b : u.boards.values()) boards.put(board(b));
                j.put("accounts", accounts).put("profile_board_containers", boards);
            }
            return j;
        }

        List<User> followers(User u) {
            return users.values().stream().filter(f -> f.follows.contains(u.id)).collect(Collectors.toList());
        }

        JSONArray userArray(Collection<User> list) throws JSONException {
            JSONArray a = new JSONArray();
            for (User u : list) a.put(user(u, false));
            return a;
        }

        interface Extra {
            void add(User u, JSONObject j) throws JSONException;
        }

        void users(Collection<User> list, Extra extra) throws JSONException {
            JSONArray a = new JSONArray();
            for (User u : page(new ArrayList<User>(list), null)) {
                JSONObject j = user(u, false);
                if (extra != null) extra.add(u, j);
                a.put(j);
            }
            ok("users", a);
        }

        void userList() throws JSONException {
            String query = q.get("query"), scope = q.getOrDefault("collection", "global");
            List<User> found = new ArrayList<User>();
            for (User u : users.values()) {
                String names = (u.profile.optString("screen_name") + " " + u.profile.optString("display_name")).toLowerCase(Locale.US);
                if (query != null && !names.contains(query.toLowerCase(Locale.US))) continue;
                if (scope.equals("featured") && (u == me || me.follows.contains(u.id) || me.excluded.contains(u.id))) continue;
                if (scope.equals("photo_tag") && select(p -> p.uid.equals(u.id) && tags(p).contains(q.get("photo_tag_name"))).isEmpty()) continue;
                found.add(u);
            }
            if (scope.equals("featured")) {
                found.sort(Comparator.comparingInt((User u) -> -followers(u).size()));
            }
            users(found, scope.equals("featured") ? (u, j) -> j.put("recommendation_reason",
                    j.getInt("followers_count") + " followers, " + j.getInt("photos_count") + " photos") : null);
        }

        void follows(String id, boolean followers) throws JSONException {
            User u = user(id);
            if (u == null) missing("user " + id);
            else {
                List<User> list = followers ? followers(u) : u.follows.stream().map(users::get).collect(Collectors.toList());
                Collections.reverse(list);
                users(list, null);
            }
        }

        void addressBook() throws JSONException {
            Set<String> hashes = new HashSet<String>();
            for (String key : new String[] { "email_downcase_hashes", "telephone_number_hashes" }) {
                JSONArray a = body.optJSONArray(key);
                for (int i = 0; a != null && i < a.length(); i++) hashes.add(a.getString(i));
            }
            List<User> found = new ArrayList<User>();
            for (User u : users.values()) {
                for (String key : new String[] { "email", "telephone_number" }) {
                    String value = u.profile.optString(key, null);
                    if (u != me && value != null && !value.isEmpty()
                            && hashes.contains(sha1(("HASH_SALT_PLACEHOLDER_" + value).getBytes(StandardCharsets.UTF_8)))) found.add(u);
                }
            }
            ok("users", userArray(new LinkedHashSet<User>(found)));
        }

        /** The server can't ask Facebook or Twitter: a user's connections there are the other users who linked the same service. */
        void connections(String uid, String accountId) throws JSONException {
            User u = user(uid);
            JSONObject account = u == null ? null : u.accounts.get(accountId);
            if (account == null) { missing("account " + accountId); return; }
            List<User> found = new ArrayList<User>();
            for (User other : users.values()) {
                for (JSONObject a : other.accounts.values()) {
                    if (other != u && a.optString("provider").equals(account.optString("provider"))) found.add(other);
                }
            }
            users(found, (other, j) -> {
                for (JSONObject a : other.accounts.values()) {
                    if (a.optString("provider").equals(account.optString("provider"))) j.put("account_display_name", a.optString("name"));
                }
            });
        }

        void exclude(String id) throws JSONException {
            if (users.get(id) == null) { missing("user " + id); return; }
            me.excluded.add(id);
            json(200, new JSONObject());
        }

        void leave() throws JSONException {
            String provider = str("account_provider");
            if (provider != null) {
                String owner = snsTokens.get(snsKey(provider, body.optString("account_access_token", str("account_oauth_token")), str("account_oauth_token_secret")));
                if (!me.id.equals(owner)) { error(400, "invalid_provider_token", "token of another account", provider); return; }
            } else if (me.password == null || !me.password.equals(str("password"))) {
                error(400, "invalid_password", "wrong password");
                return;
            }
            String id = me.id;
            users.remove(id);
            for (User u : users.values()) u.follows.remove(id);
            for (Photo p : new ArrayList<Photo>(photos.values())) {
                if (p.uid.equals(id)) removePhoto(p);
            }
            for (Photo p : photos.values()) {
                p.favs.remove(id);
                p.comments.removeIf(c -> c.optString("user_id").equals(id));
            }
            tokens.values().removeIf(t -> t[0].equals(id));
            refreshTokens.values().removeIf(id::equals);
            snsTokens.values().removeIf(id::equals);
            events.removeIf(e -> id.equals(e.actor) || id.equals(e.target));
            json(200, new JSONObject());
        }

        void relationships(String id) throws JSONException {
            if (user(id) != me) { error(403, "insufficient_permission", "only your own relationships"); return; }
            JSONArray actions = body.optJSONArray("relationships"), answer = new JSONArray();
            if (actions == null) {
                for (String f : me.follows) answer.put(new JSONObject().put("user_id", f).put("status", "following"));
            }
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject a = actions.getJSONObject(i);
                User other = users.get(a.optString("user_id"));
                if (other == null || other == me) { error(404, "document_not_found", "no user " + a.optString("user_id")); return; }
                if (a.optString("action").equals("follow")) {
                    if (me.follows.add(other.id)) event("follow", other.id, null, null);
                } else if (!me.follows.remove(other.id)) {
                    error(400, "not_following", "not following " + other.id);
                    return;
                }
                answer.put(new JSONObject().put("user_id", other.id).put("status", me.follows.contains(other.id) ? "following" : "none"));
            }
            ok("relationships", answer);
        }

        void userAsset(String uid, String name) throws JSONException {
            User u = users.get(uid);
            bytes(u == null ? null : name.startsWith("profile_icon_") ? u.icon : name.startsWith("cover_picture_") ? u.cover : null);
        }

        // ---- linked accounts and preferences

        JSONObject account(JSONObject stored) throws JSONException {
            JSONObject j = new JSONObject(stored.toString());
            j.remove("token"); j.remove("secret");
            return j;
        }

        JSONObject link(User u, JSONObject a) throws JSONException {
            String provider = a.optString("provider");
            String token = a.optString("access_token", a.optString("oauth_token", null)), secret = a.optString("oauth_token_secret", null);
            JSONObject stored = new JSONObject().put("id", newId()).put("provider", provider).put("is_public", true)
                    .put("name", a.optString("name", u.profile.optString("screen_name"))).put("url", a.optString("url", ""));
            if (token != null) {
                stored.put("uid", sha1(token.getBytes(StandardCharsets.UTF_8)).substring(0, 12)).put("token", token).putOpt("secret", secret);
                snsTokens.put(snsKey(provider, token, secret), u.id);
            }
            for (JSONObject old : new ArrayList<JSONObject>(u.accounts.values())) {
                if (old.optString("provider").equals(provider)) unlink(u, old);
            }
            u.accounts.put(stored.getString("id"), stored);
            event("join", null, null, null).provider = provider;
            return stored;
        }

        void unlink(User u, JSONObject a) throws JSONException {
            u.accounts.remove(a.getString("id"));
            if (a.has("token")) snsTokens.remove(snsKey(a.getString("provider"), a.getString("token"), a.optString("secret", null)));
        }

        User owner(String uid) throws JSONException {
            User u = user(uid);
            if (u != me) error(u == null ? 404 : 403, u == null ? "document_not_found" : "insufficient_permission", "user " + uid);
            return u == me ? u : null;
        }

        void listAccounts(String uid) throws JSONException {
            User u = user(uid);
            if (u == null) missing("user " + uid);
            else ok("accounts", user(u, true).getJSONArray("accounts"));
        }

        void addAccount(String uid) throws JSONException {
            if (owner(uid) == null) return;
            String provider = str("provider"), token = body.optString("access_token", str("oauth_token"));
            if (provider == null) { error(400, "validation_error", "provider"); return; }
            String holder = token == null ? null : snsTokens.get(snsKey(provider, token, str("oauth_token_secret")));
            if (holder != null && !holder.equals(me.id)) { error(400, "account_already_taken", "linked to another user", provider); return; }
            json(201, new JSONObject().put("account", account(link(me, body))));
        }

        void updateAccount(String uid, String id) throws JSONException {
            if (owner(uid) == null) return;
            JSONObject a = me.accounts.get(id);
            if (a == null) { missing("account " + id); return; }
            for (String key : new String[] { "is_public", "name", "url" }) {
                if (body.has(key)) a.put(key, body.get(key));
            }
            ok("account", account(a));
        }

        void deleteAccount(String uid, String id) throws JSONException {
            if (owner(uid) == null) return;
            JSONObject a = me.accounts.get(id);
            if (a == null) { missing("account " + id); return; }
            boolean signIn = a.has("token");
            if (signIn && me.password == null && me.accounts.values().stream().filter(x -> x.has("token")).count() == 1) {
                error(400, "destroying_last_account_for_sign_in", "the last way to sign in", a.optString("provider"));
                return;
            }
            unlink(me, a);
            json(204, null);
        }

        /** Facebook can't be reached from here: the token sent must be that of one of the viewer's linked accounts. */
        void publish() throws JSONException {
            String provider = str("account_provider"), token = str("account_access_token");
            if (me.accounts.values().stream().noneMatch(a -> a.optString("provider").equals(provider) && a.optString("token").equals(token))) {
                error(400, "invalid_provider_token", "no linked account has this token", provider);
            } else {
                json(200, new JSONObject());
            }
        }

        void preferences(String uid) throws JSONException {
            if (owner(uid) == null) return;
            JSONObject update = body.has("preferences") ? body.getJSONObject("preferences") : body;
            for (String key : new String[] { "push_notification_events", "mail_notification_events" }) {
                JSONObject flags = update.optJSONObject(key);
                for (String e : EVENTS) {
                    if (flags != null && flags.has(e)) me.prefs.getJSONObject(key).put(e, flags.getBoolean(e));
                }
            }
            for (String key : new String[] { "facebook_publish_actions", "visible_to_facebook_friends" }) {
                if (update.has(key)) me.prefs.put(key, update.getBoolean(key));
            }
            ok("preferences", me.prefs);
        }

        // ---- uploads, photos and their files

        void upload(String type) throws JSONException {
            String digest = ex.getRequestHeaders().getFirst("X-Cellar-Digest");
            if (digest == null || !digest.equalsIgnoreCase("SHA=" + sha1(raw))) error(400, "invalid_digest", "digest does not match");
            else {
                Upload up = new Upload();
                up.type = type; up.mime = ex.getRequestHeaders().getFirst("Content-Type"); up.bytes = raw; up.aspect = aspect(raw);
                String key = newToken();
                uploads.put(key, up);
                ok("file", new JSONObject().put("file_register_key", key).put("hash_string", sha1(raw)).put("hash_argo", "sha1"));
            }
        }

        Upload photoFile(String uid, String name) throws JSONException {
            Photo p = photo(name.contains("_") ? name.substring(0, name.indexOf('_')) : name);
            return p == null || !p.uid.equals(uid) ? null : p.file;
        }

        void createPhoto() throws JSONException {
            Upload up = uploads.get(String.valueOf(str("file_register_key")));
            if (up == null || !up.type.equals("sylalix_photo")) { error(400, "invalid_file_register_key", str("file_register_key")); return; }
            // Facebook and Twitter can't be reached: a cross-post goes out when its token is one of the viewer's linked accounts.
            JSONArray shares = body.optJSONArray("destinations");
            for (int i = 0; shares != null && i < shares.length(); i++) {
                JSONObject d = shares.getJSONObject(i);
                String provider = d.optString("recipient").substring(1);
                if (!me.id.equals(snsTokens.get(snsKey(provider, d.optString("access_token", d.optString("oauth_token")), d.optString("oauth_token_secret", null))))) {
                    error(400, "invalid_provider_token", "no linked account has this token", provider);
                    return;
                }
            }
            uploads.remove(str("file_register_key"));
            Photo p = newPhoto(null, up);
            for (String key : new String[] { "description", "filter_name", "frame_name", "image_source", "protected", "tag_names", "taken_at",
                    "link_url", "link_text", "license_type", "license_name", "license_url" }) {
                if (!body.isNull(key)) p.fields.put(key, body.get(key));
            }
            event("post", null, p.id, null);
            for (int i = 0; shares != null && i < shares.length(); i++) logs.add("share " + shares.getJSONObject(i).optString("recipient") + " " + p.id);
            json(201, new JSONObject().put("photo", photo(p, true)));
        }

        /** A new photo of the viewer: a post of an upload, or a repost of source. */
        Photo newPhoto(String source, Upload file) {
            Photo p = new Photo();
            p.id = newId(); p.uid = me.id; p.source = source; p.file = file; p.created = now(); p.fields = new JSONObject();
            p.label = sha1((p.id + "/" + p.created).getBytes(StandardCharsets.UTF_8)).substring(0, 10);
            photos.put(p.id, p);
            return p;
        }

        List<Photo> select(Predicate<Photo> which) {
            List<Photo> list = photos.values().stream().filter(which).collect(Collectors.toList());
            list.sort(Comparator.comparingLong((Photo p) -> -p.created));
            return list;
        }

        Set<String> tags(Photo p) {
            Set<String> names = new LinkedHashSet<String>();
            JSONArray a = p.fields.optJSONArray("tag_names");
            for (int i = 0; a != null && i < a.length(); i++) names.add(a.optString(i));
            return names;
        }

        Photo original(Photo p) {
            return p.source == null ? p : photo(p.source);
        }

        List<Photo> reposts(Photo p) {
            return select(r -> p.id.equals(r.source));
        }

        boolean visible(Photo p) {
            return !p.fields.optBoolean("protected") || p.uid.equals(me.id) || me.follows.contains(p.uid);
        }

        int score(Photo p) {
            return p.favs.size() * 2 + reposts(p).size() * 3 + p.comments.size() + p.views;
        }

        JSONObject photo(Photo p, boolean withSource) throws JSONException {
            JSONObject j = new JSONObject(p.fields.toString()).put("id", p.id).put("type", p.source == null ? "normal" : "repost")
                    .put("user", user(users.get(p.uid), false)).put("created_at", iso(p.created)).put("aspect_ratio", p.file.aspect)
                    .put("view_count", p.views).put("public_url", url + "/p/" + p.label);
            if (!j.has("taken_at")) j.put("taken_at", iso(p.created));
            List<Photo> reposts = reposts(p);
            List<User> favs = p.favs.stream().map(users::get).collect(Collectors.toList()), reposters = new ArrayList<User>();
            for (Photo r : reposts) reposters.add(users.get(r.uid));
            JSONArray comments = new JSONArray();
            for (int i = p.comments.size() - 1; i >= 0 && comments.length() < 3; i--) comments.put(comment(p.comments.get(i)));
            j.put("favorite_count", favs.size()).put("favorited", p.favs.contains(me.id)).put("favorited_users", userArray(favs.subList(0, Math.min(3, favs.size()))))
                    .put("favorited_users_truncated", favs.size() > 3).put("repost_count", reposts.size())
                    .put("reposted", reposts.stream().anyMatch(r -> r.uid.equals(me.id)))
                    .put("repost_users", userArray(reposters.subList(0, Math.min(3, reposters.size())))).put("repost_users_truncated", reposters.size() > 3)
                    .put("comment_count", p.comments.size()).put("comments", comments).put("comments_truncated", p.comments.size() > 3);
            for (JSONObject b : users.get(p.uid).boards.values()) {
                if (b.getString("photo_id").equals(p.id)) j.put("profile_board_container_id", b.getString("id"));
            }
            if (withSource && p.source != null && photo(p.source) != null) j.put("source_photo", photo(photo(p.source), false));
            return j;
        }

        void photos(List<Photo> list) throws JSONException {
            JSONArray a = new JSONArray();
            for (Photo p : page(list, p -> p.created)) a.put(photo(p, true));
            ok("photos", a);
        }

        void photoList() throws JSONException {
            if ("timeline".equals(q.get("collection"))) photos(select(p -> (p.uid.equals(me.id) || me.follows.contains(p.uid)) && visible(p)));
            else photos(popular(p -> true));
        }

        List<Photo> popular(Predicate<Photo> which) throws JSONException {
            List<Photo> list = select(p -> p.source == null && !p.fields.optBoolean("protected") && visible(p) && which.test(p));
            list.sort(Comparator.comparingInt(this::score).reversed());
            return list;
        }

        void showPhoto(String id) throws JSONException {
            Photo p = photo(id);
            if (p == null || !visible(p)) { missing("photo " + id); return; }
            if (!p.uid.equals(me.id)) p.views++;
            ok("photo", photo(p, true));
        }

        void photoByLabel(String label) throws JSONException {
            for (Photo p : photos.values()) {
                if (p.label.equals(label)) { ok("id", p.id); return; }
            }
            missing("photo " + label);
        }

        void removePhoto(Photo p) throws JSONException {
            photos.remove(p.id);
            for (Photo r : reposts(p)) photos.remove(r.id);
            for (User u : users.values()) u.boards.values().removeIf(b -> b.optString("photo_id").equals(p.id));
            events.removeIf(e -> p.id.equals(e.photo));
        }

        void deletePhoto(String id) throws JSONException {
            Photo p = photo(id);
            if (p == null) missing("photo " + id);
            else if (!p.uid.equals(me.id)) error(403, "insufficient_permission", "not your photo");
            else { removePhoto(p); json(200, new JSONObject()); }
        }

        void userPhotos(String uid) throws JSONException {
            User u = user(uid);
            if (u == null) { missing("user " + uid); return; }
            boolean candidates = "candidates_for_profile_board".equals(q.get("collection"));
            photos(select(p -> p.uid.equals(u.id) && visible(p) && (!candidates || (p.source == null
                    && u.boards.values().stream().noneMatch(b -> b.optString("photo_id").equals(p.id))))));
        }

        void favoritedPhotos(String uid) throws JSONException {
            User u = user(uid);
            if (u == null) missing("user " + uid);
            else photos(select(p -> p.favs.contains(u.id) && visible(p)));
        }

        void favorite(String id, boolean add) throws JSONException {
            Photo p = photo(id);
            if (p == null || !visible(p)) { missing("photo " + id); return; }
            if (add && p.favs.add(me.id)) event("favorite", p.uid, p.id, null);
            if (!add) p.favs.remove(me.id);
            json(200, new JSONObject());
        }

        void repost(String id) throws JSONException {
            Photo source = photo(id) == null ? null : original(photo(id));
            if (source == null || !visible(source)) { missing("photo " + id); return; }
            Photo r = select(x -> source.id.equals(x.source) && x.uid.equals(me.id)).stream().findFirst().orElse(null);
            if (r == null) {
                r = newPhoto(source.id, source.file);
                event("repost", source.uid, source.id, null);
            }
            ok("photo", photo(r, true));
        }

        void cancelRepost(String id) throws JSONException {
            Photo source = photo(id) == null ? null : original(photo(id));
            if (source == null) { missing("photo " + id); return; }
            photos.values().removeIf(x -> source.id.equals(x.source) && x.uid.equals(me.id));
            ok("photo", photo(source, true));
        }

        void photoUsers(String id, boolean favorites) throws JSONException {
            Photo p = photo(id);
            if (p == null) { missing("photo " + id); return; }
            List<User> list = new ArrayList<User>();
            if (favorites) for (String uid : p.favs) list.add(0, users.get(uid));
            else for (Photo r : reposts(p)) list.add(users.get(r.uid));
            users(list, null);
        }

        // ---- comments, tags, discover

        JSONObject comment(JSONObject stored) throws JSONException {
            JSONObject j = new JSONObject(stored.toString());
            j.put("user", user(users.get(j.remove("user_id").toString()), false)).put("created_at", iso(j.getLong("created")));
            j.remove("created");
            return j;
        }

        void comments(String id) throws JSONException {
            Photo p = photo(id);
            if (p == null) { missing("photo " + id); return; }
            List<JSONObject> list = new ArrayList<JSONObject>(p.comments);
            if (!"asc".equals(q.get("sort_order"))) Collections.reverse(list);
            JSONArray a = new JSONArray();
            for (JSONObject c : page(list, c -> c.optLong("created"))) a.put(comment(c));
            ok("comments", a);
        }

        void postComment(String id) throws JSONException {
            Photo p = photo(id);
            String text = str("text");
            if (p == null || !visible(p)) { missing("photo " + id); return; }
            if (text == null || text.trim().isEmpty()) { error(400, "validation_error", "text is empty"); return; }
            JSONObject c = new JSONObject().put("id", newId()).put("text", text).put("user_id", me.id).put("created", now());
            String replyTo = str("in_reply_to_comment_id");
            JSONObject parent = null;
            for (JSONObject other : p.comments) {
                if (other.getString("id").equals(replyTo)) parent = other;
            }
            if (parent != null) {
                String to = parent.getString("user_id");
                c.put("in_reply_to_comment_id", replyTo).put("in_reply_to_user_id", to)
                        .put("in_reply_to_screen_name", users.get(to).profile.optString("screen_name"));
                event("reply", to, p.id, c.getString("id"));
            }
            p.comments.add(c);
            if (parent == null || !parent.getString("user_id").equals(p.uid)) event("comment", p.uid, p.id, c.getString("id"));
            json(201, new JSONObject().put("comment", comment(c)));
        }

        Map<String, List<Photo>> tagIndex() throws JSONException {
            Map<String, List<Photo>> index = new LinkedHashMap<String, List<Photo>>();
            for (Photo p : select(p -> p.source == null && !p.fields.optBoolean("protected") && visible(p))) {
                for (String name : tags(p)) index.computeIfAbsent(name, k -> new ArrayList<Photo>()).add(p);
            }
            return index;
        }

        JSONObject tag(String name, List<Photo> list) throws JSONException {
            JSONArray samples = new JSONArray();
            for (Photo p : list.subList(0, Math.min(3, list.size()))) samples.put(photo(p, false));
            return new JSONObject().put("name", name).put("is_featured", false).put("is_hidden", false)
                    .put("photo_count", list.size()).put("photos", samples);
        }

        List<String> trending(Map<String, List<Photo>> index) throws JSONException {
            List<String> names = new ArrayList<String>(index.keySet());
            names.sort(Comparator.comparingInt((String n) -> -index.get(n).size()));
            return names;
        }

        void tags() throws JSONException {
            Map<String, List<Photo>> index = tagIndex();
            List<String> names = trending(index);
            if ("public".equals(q.get("template"))) {
                String query = String.valueOf(q.get("query")).toLowerCase(Locale.US);
                names.removeIf(n -> !n.toLowerCase(Locale.US).startsWith(query));
            } else {
                // suggest: the viewer's own tags first
                Set<String> mine = new LinkedHashSet<String>();
                for (Photo p : select(p -> p.uid.equals(me.id))) mine.addAll(tags(p));
                names.sort(Comparator.comparingInt((String n) -> mine.contains(n) ? 0 : 1));
            }
            JSONArray a = new JSONArray();
            for (String n : page(names, null)) a.put(tag(n, index.get(n)));
            ok("tags", a);
        }

        void tagPhotos(String name) throws JSONException {
            List<Photo> list = tagIndex().getOrDefault(name, new ArrayList<Photo>());
            if (!"all".equals(q.get("collection"))) list.sort(Comparator.comparingInt(this::score).reversed());
            photos(list);
        }

        void discover() throws JSONException {
            Map<String, Integer> items = new HashMap<String, Integer>();
            for (String item : q.get("items").split(",")) {
                String[] kv = item.split("=");
                items.put(kv[0], Integer.parseInt(kv[1]));
            }
            JSONArray photoArray = new JSONArray(), tagArray = new JSONArray();
            List<Photo> popular = popular(p -> !p.uid.equals(me.id));
            for (Photo p : popular.subList(0, Math.min(popular.size(), items.getOrDefault("popular_and_noteworthy_photos", 0)))) photoArray.put(photo(p, false));
            Map<String, List<Photo>> index = tagIndex();
            List<String> names = trending(index);
            for (String n : names.subList(0, Math.min(names.size(), items.getOrDefault("trending_tags", 0)))) tagArray.put(tag(n, index.get(n)));
            ok("page", new JSONObject().put("popular_and_noteworthy_photos", photoArray).put("trending_tags", tagArray));
        }

        /** Flickr can't be searched here: the server's own public photos whose tags or text match stand in for it. */
        void externalImages() throws JSONException {
            String query = String.valueOf(q.get("query")).toLowerCase(Locale.US);
            JSONArray a = new JSONArray();
            for (Photo p : page(popular(p -> tags(p).stream().anyMatch(t -> t.toLowerCase(Locale.US).contains(query))
                    || p.fields.optString("description").toLowerCase(Locale.US).contains(query)), null)) {
                String file = url + "/photos/" + p.uid + "/" + p.id;
                a.put(new JSONObject().put("link_url", url + "/p/" + p.label).put("link_text", p.fields.optString("description"))
                        .put("license_type", "all_rights_reserved").put("license_name", users.get(p.uid).profile.optString("screen_name"))
                        .put("license_url", url + "/p/" + p.label).put("aspect_ratio", p.file.aspect)
                        .put("small_image_url", file + "_keep240").put("large_image_url", file + "_keep640"));
            }
            ok("external_images", a);
        }

        // ---- profile boards

        JSONObject board(JSONObject stored) throws JSONException {
            return new JSONObject(stored.toString()).put("photo", photo(photo(stored.getString("photo_id")), false));
        }

        void createBoard() throws JSONException {
            Photo p = photo(String.valueOf(str("photo_id")));
            if (p == null) missing("photo " + str("photo_id"));
            else if (!p.uid.equals(me.id)) error(400, "invalid_resource_owner", "not your photo");
            else if (p.source != null) error(400, "invalid_resource_type", "a repost");
            else if (me.boards.values().stream().anyMatch(b -> b.optString("photo_id").equals(p.id))) error(400, "resource_already_registered", p.id);
            else if (me.boards.size() >= MAX_BOARDS) error(400, "resource_count_limit_exceeded", MAX_BOARDS + " boards at most");
            else {
                String at = iso(now());
                JSONObject b = new JSONObject().put("id", newId()).put("photo_id", p.id).put("description", "").put("created_at", at).put("updated_at", at);
                me.boards.put(b.getString("id"), b);
                event("board", null, p.id, null);
                json(201, new JSONObject().put("profile_board_container", board(b)));
            }
        }

        void updateBoard(String id) throws JSONException {
            JSONObject b = me.boards.get(id);
            if (b == null) { missing("board " + id); return; }
            b.put("description", String.valueOf(str("description"))).put("updated_at", iso(now()));
            ok("profile_board_container", board(b));
        }

        void deleteBoard(String id) throws JSONException {
            if (me.boards.remove(id) == null) missing("board " + id);
            else json(204, null);
        }

        // ---- activity logs

        Event event(String kind, String target, String photoId, String commentId) throws JSONException {
            Event e = new Event();
            e.kind = kind; e.actor = me.id; e.target = target; e.photo = photoId; e.comment = commentId; e.at = now();
            events.add(e);
            return e;
        }

        static final Map<String, String> ME_TYPES = Map.of("follow", "myself_followed", "favorite", "my_photo_favorited",
                "comment", "my_photo_commented", "repost", "myself_reposted", "reply", "myself_replyied",
                "join", "connected_user_start_using_sylalix");
        static final Map<String, String> FOLLOWING_TYPES = Map.of("follow", "followings_follows", "favorite", "followings_favorites_photo",
                "comment", "followings_comments_photo", "repost", "followings_repost", "post", "followings_posts_photo",
                "board", "followings_add_photo_to_profile_board");

        /**
         * The logs of one kind for the viewer, newest first: "me" what others did to them, "following" what the people they follow did,
         * "timeline_crouton" the users they neither follow nor dismissed who linked a service that they linked too.
         */
        List<Event> logsOf(String type) throws JSONException {
            List<Event> list = new ArrayList<Event>();
            for (Event e : events) {
                boolean mine = me.id.equals(e.target) && !me.id.equals(e.actor) && ME_TYPES.containsKey(e.kind);
                boolean theirs = me.follows.contains(e.actor) && !me.id.equals(e.target) && FOLLOWING_TYPES.containsKey(e.kind);
                boolean joined = "join".equals(e.kind) && !me.id.equals(e.actor) && !me.follows.contains(e.actor) && !me.excluded.contains(e.actor)
                        && me.accounts.values().stream().anyMatch(a -> a.optString("provider").equals(e.provider));
                if ("timeline_crouton".equals(type) ? joined : "following".equals(type) ? theirs : mine) list.add(0, e);
            }
            return list;
        }

        JSONObject log(Event e, boolean following) throws JSONException {
            JSONObject j = new JSONObject().put("type", (following ? FOLLOWING_TYPES : ME_TYPES).get(e.kind))
                    .put("created_at", iso(e.at)).put("subject_user", user(users.get(e.actor), false));
            Photo p = e.photo == null ? null : photo(e.photo);
            if (p != null) j.put("photos", new JSONArray().put(photo(p, false)));
            j.put("object_user", user(users.get(e.target != null ? e.target : e.actor), false));
            for (JSONObject a : e.provider == null ? new ArrayList<JSONObject>() : users.get(e.actor).accounts.values()) {
                if (a.optString("provider").equals(e.provider)) j.put("account_provider", e.provider).put("account_display_name", a.optString("name"));
            }
            if (e.kind.equals("reply") && p != null) {
                for (JSONObject c : p.comments) {
                    if (c.getString("id").equals(e.comment)) j.put("in_reply_to_comment_id", c.optString("in_reply_to_comment_id"));
                }
            }
            return j;
        }

        void activityLogs() throws JSONException {
            String type = q.get("type");
            List<Event> page = page(logsOf(type), e -> e.at);
            JSONArray a = new JSONArray();
            for (Event e : page) a.put(log(e, "following".equals(type)));
            int next = num("offset", 0) + page.size();
            json(200, new JSONObject().put("activity_logs", a).put("next_offset", next < total ? next : -2));
        }

        void unreadCount() throws JSONException {
            String type = q.get("type");
            long seen = me.seen.getOrDefault(type, 0L);
            ok("unread_count", logsOf(type).stream().filter(e -> e.at > seen).count());
        }

        void lastSeen() throws JSONException {
            me.seen.put(q.get("type"), now());
            json(200, new JSONObject());
        }

        // ---- version and logs

        void version() throws JSONException {
            // The client's User-Agent is "SylaLix/<version code> (Android; ...)": the running version is the latest, unless a
            // newer release is set.
            String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
            String code = agent.startsWith("SylaLix/") ? agent.substring(8).split(" ")[0] : "0";
            if (newerVersionPriority == null) json(200, new JSONObject().put("version", code).put("priority", "low"));
            else json(200, new JSONObject().put("version", Integer.toString(Integer.parseInt(code) + 1)).put("priority", newerVersionPriority));
        }

        void log(String line) throws JSONException {
            logs.add(line);
            json(200, new JSONObject());
        }
    }
}
