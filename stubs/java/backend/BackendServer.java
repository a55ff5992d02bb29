package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's XML backend, which cannot be had: a small HTTP server on 127.0.0.1 that answers every
 * endpoint the app calls (GET, values in the query or a POSTed form, XML replies) from the data files in stubs/data
 * and the state it keeps per user (sessions, favourites, positions, history, settings). Stream URLs go out as
 * crypt_url, encrypted with the key that the native library "keys" returns (AES/CBC/PKCS5, a 16-byte IV first,
 * Base64). Images, playlists, the speed-test files and the update APK it names are served too.
 *
 * Billing stays in force: a user's packages are unpaid unless a test grants them, and purchases, QR, TrueMoney, bank
 * and coupon payments answer pending or refused unless a test's own call sets their outcome.
 *
 * Run alone: {@code java backend.BackendServer [port]} (the key from -Dnative.key, the data from -Dbackend.data).
 */
public final class BackendServer {

    /** The port the app's URL strings name. */
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final String base;
    private final byte[] key;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Map<String, String>>> data = new HashMap<>();
    private final Map<String, String> app = new LinkedHashMap<>();
    private final Map<String, String> defaults = new LinkedHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private final Set<String> cutImages = ConcurrentHashMap.newKeySet();
    private final Map<String, String> urlQueries = new ConcurrentHashMap<>();

    // Outcomes only a test's own call sets; null means the default (pending or refused).
    private volatile String purchaseResult;
    private volatile String couponResult;
    private volatile String bankResult;
    private volatile String paymentStatus;

    /** What the stand-in keeps of one user. */
    static final class User {
        final Map<String, String> fields;
        final Set<String> packages = new LinkedHashSet<>();
        final Set<String> favouriteChannels = new LinkedHashSet<>();
        final Set<String> favouriteMovies = new LinkedHashSet<>();
        final Set<String> favouriteSeries = new LinkedHashSet<>();
        final Map<String, Long> moviePositions = new HashMap<>();
        final Map<String, String[]> seriesPositions = new HashMap<>();
        final Map<String, String> history = Collections.synchronizedMap(new LinkedHashMap<>());
        final Map<String, String> settings = new LinkedHashMap<>();
        volatile String loggedElsewhereIp;

        User(Map<String, String> fields) {
            this.fields = new ConcurrentHashMap<>(fields);
        }
    }

    private BackendServer(int port, String key, File dataDir) throws IOException {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        base = "http://127.0.0.1:" + port;
        for (String name : new String[] {"categories", "channels", "epg", "movies", "private", "series", "episodes",
                "matches", "packages", "banks", "settings"}) {
            data.put(name, load(new File(dataDir, name + ".xml")));
        }
        Element appRoot = parseFile(new File(dataDir, "app.xml")).getDocumentElement();
        for (Element child : children(appRoot)) {
            if (child.getTagName().equals("defaults")) {
                for (Element value : children(child)) {
                    defaults.put(value.getTagName(), value.getTextContent());
                }
            } else {
                app.put(child.getTagName(), child.getTextContent().replace("{base}", base));
            }
        }
        for (Map<String, String> fields : load(new File(dataDir, "users.xml"))) {
            users.put(fields.get("username"), new User(fields));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port with the key that crypt_url is encrypted with. */
    public static BackendServer start(int port, String key) throws IOException {
        return new BackendServer(port, key, new File(System.getProperty("backend.data", "stubs/data")));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, System.getProperty("native.key"));
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    // ----- calls for tests only -------------------------------------------------------------------------------

    /** Marks a package as paid for a user, so that its channels and films play. */
    public void grantPackage(String username, String packageCode) {
        users.get(username).packages.add(packageCode);
    }

    /** The answer of the next package purchases (new/buy/package/), e.g. "done". */
    public void setPurchaseResult(String result) {
        purchaseResult = result;
    }

    /** The result of coupon submissions, e.g. "ok". */
    public void setCouponResult(String result) {
        couponResult = result;
    }

    /** The result of bank transfer submissions, e.g. "ok". */
    public void setBankResult(String result) {
        bankResult = result;
    }

    /** The status that QR and TrueMoney checks answer: "success" or "danger" (null: pending). */
    public void setPaymentStatus(String status) {
        paymentStatus = status;
    }

    /** Makes the next logins of a user answer that the account is in use from that address. */
    public void setLoggedElsewhere(String username, String ip) {
        users.get(username).loggedElsewhereIp = ip;
    }

    /** The app version the backend announces. */
    public void setLastVersion(int version) {
        app.put("last_version_v2", String.valueOf(version));
    }

    /** Drops every sport match, as when none is scheduled. */
    public void clearMatches() {
        data.put("matches", new ArrayList<>());
    }

    /** Adds a channel of the test's own (fields as in channels.xml) right after another channel. */
    public void addChannelAfter(String code, Map<String, String> channel) {
        List<Map<String, String>> channels = data.get("channels");
        channels.add(channels.indexOf(record("channels", "channel_code", code)) + 1, channel);
    }

    /** Forgets every session, as when the backend drops them. */
    public void clearSessions() {
        sessions.clear();
    }

    /** A user's stored field (password, pin, phone, email, balance...). */
    public String userField(String username, String field) {
        User user = users.get(username);
        return user == null ? null : user.fields.get(field);
    }

    /** A user's stored setting (v3_res, v3_server...). */
    public String userSetting(String username, String name) {
        User user = users.get(username);
        String value = user.settings.get(name);
        return value != null ? value : defaults.get(name);
    }

    public boolean isFavouriteChannel(String username, String code) {
        return users.get(username).favouriteChannels.contains(code);
    }

    public boolean isFavouriteMovie(String username, String code) {
        return users.get(username).favouriteMovies.contains(code);
    }

    public boolean isFavouriteSerie(String username, String code) {
        return users.get(username).favouriteSeries.contains(code);
    }

    public Long moviePosition(String username, String code) {
        return users.get(username).moviePositions.get(code);
    }

    /** A user's last series position: season, episode, episode id, position in ms (null: none). */
    public String[] seriesPosition(String username, String serieCode) {
        String[] position = users.get(username).seriesPositions.get(serieCode);
        return position == null ? null : position.clone();
    }

    public boolean hasSession(String token) {
        return sessions.containsKey(token);
    }

    /** The session token of a signed-in user, or null. */
    public String sessionOf(String username) {
        for (Map.Entry<String, String> entry : sessions.entrySet()) {
            if (entry.getValue().equals(username)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** How many requests an endpoint (its path after /api-m/, e.g. "user/loginnew") has had. */
    public int requestCount(String route) {
        return requests.getOrDefault(route, 0);
    }

    /** The next request for this image path (e.g. "img/logo-a.png") breaks off halfway through its bytes. */
    public void cutNextImage(String path) {
        cutImages.add(path);
    }

    /** The query in the URL of an endpoint's last request ("" when its values came as a posted form). */
    public String lastUrlQuery(String route) {
        return urlQueries.get(route);
    }

    /** The stream URL that crypt_url carries for a channel or film code. */
    public String streamOf(String code) {
        return base + "/stream/" + code + ".m3u8";
    }

    /** Encrypts as the app decrypts: Base64(IV ‖ AES/CBC/PKCS5(text)). */
    public String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(encrypted, 0, out, 16, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- HTTP ---------------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/img/") || path.startsWith("/images/")) {
                requests.merge(path.substring(1), 1, Integer::sum);
                if (cutImages.remove(path.substring(1))) {
                    byte[] picture = image(path);
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(picture, 0, picture.length / 2);
                    exchange.getResponseBody().flush();
                    // the server then drops the connection with the chunked body unfinished
                    throw new IOException("image cut off halfway, as a test asked");
                }
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("/stream/")) {
                String name = path.substring("/stream/".length());
                if (name.endsWith(".m3u8")) {
                    String segment = name.substring(0, name.length() - 5) + ".ts";
                    send(exchange, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n"
                            + "#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + segment + "\n#EXT-X-ENDLIST\n")
                            .getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "video/mp2t", new byte[188 * 4]);
                }
            } else if (path.startsWith("/speedtest/")) {
                speedTestFile(exchange, parseLong(q.get("delay")));
            } else if (path.endsWith(".apk")) {
                send(exchange, 200, "application/vnd.android.package-archive",
                        "backend stand-in update".getBytes(StandardCharsets.UTF_8));
            } else {
                String route = path.startsWith("/api-m/") ? path.substring("/api-m/".length()) : path.substring(1);
                if (route.endsWith("/")) {
                    route = route.substring(0, route.length() - 1);
                }
                requests.merge(route, 1, Integer::sum);
                String urlQuery = exchange.getRequestURI().getRawQuery();
                urlQueries.put(route, urlQuery == null ? "" : urlQuery);
                String reply = answer(route, q);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The speed-test download: 256 KiB in 8 parts, the server's delay (ms, from its URL) spread between them. */
    private static void speedTestFile(HttpExchange exchange, long delay) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 256 * 1024);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int part = 0; part < 8; part++) {
                out.write(new byte[32 * 1024]);
                out.flush();
                try {
                    Thread.sleep(delay / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The XML reply of one endpoint, or null when there is no such endpoint. */
    private String answer(String route, Map<String, String> q) {
        String session = q.getOrDefault("user_loggedsession", "");
        User user = users.get(sessions.getOrDefault(session, ""));
        String lang = q.getOrDefault("lang", "th");
        if (route.matches("config/api\\d\\.xml")) {
            return xml(el("api", tag("server", base) + tag("static", base)));
        }
        switch (route) {
            case "app/version.xml":
                return xml(el("app", tag("last_version_v2", app.get("last_version_v2"))
                        + tag("changelog_v2", app.get("changelog_v2")) + tag("splash_video_v2", app.get("splash_video_v2"))));
            case "user/loginnew":
                return login(q);
            case "user/logout":
                sessions.remove(session);
                return xml(el("logout", tag("result", "ok")));
            case "user/clearsession":
                if (user != null) {
                    user.loggedElsewhereIp = null;
                    sessions.values().removeIf(name -> name.equals(user.fields.get("username")));
                }
                return xml(el("clearsession", tag("result", "ok")));
            case "user/keepalive":
                return xml(el("sdata", tag("result", user != null ? "ok" : "nosession")));
            case "user/summary":
                return summary(user);
            case "new/user/register":
                return xml(el("register", tag("result", register(q))));
            case "new/user/resetpass":
                return xml(el("resetpass", tag("result", resetPassword(q))));
            case "cats/get/tv":
                return categories("tv", !"true".equals(q.get("vip")));
            case "cats/get/vod":
                return categories("vod", false);
            case "cats/get/series":
                return categories("series", false);
            case "cats/get/reruns":
                return categories("reruns", false);
            case "cats/get/xxx_v2":
                return categories("xxx", false);
            case "tv/sport":
                return list("match", data.get("matches"));
            case "epg/nowplaying":
                return nowPlaying(q.get("channel"));
            case "settings/quality_v3.php":
                return list("quality", settingsList("quality_v3"));
            case "settings/servers_v3.php":
                return list("isp", settingsList("servers_v3"));
            case "settings/servers_vod.php":
                return list("server", settingsList("servers_vod"));
            case "settings/quality_vod.php":
                return list("quality", settingsList("quality_vod"));
            case "series/get/episodes/check":
                return episodeCheck(q);
            case "user/payment/bank/lists":
                StringBuilder banks = new StringBuilder();
                for (Map<String, String> bank : data.get("banks")) {
                    banks.append(tag("bank", bank.get("name")));
                }
                return xml(banks.toString());
            case "user/payment/truemoney/check_status":
                // Checked by the TrueMoney code alone: AccountPayTm sends no session.
                return paymentCheck();
            case "vod/get/cat":
                if ("guest".equals(session)) {
                    return movies(null, q.get("catid"), "movies");
                }
                break;
            default:
                if (route.endsWith("youtube_filescrape/result.php")) {
                    return xml(el("result", tag("url", base + "/stream/trailer-" + q.get("videoid") + ".m3u8")));
                }
                break;
        }
        if (user == null) {
            // What the app gets for an unknown or ended session.
            switch (route) {
                case "tv/ch/play_v3":
                case "user/saveaccount":
                    return "session failed";
                default:
                    return isEndpoint(route) ? "nosession" : null;
            }
        }
        return answerUser(route, q, user, lang);
    }

    private static final String[] USER_ENDPOINTS = {"new/user/changepass", "user/saveaccount", "new/user/vipcode/update",
        "user/pin", "user/reseller_info", "tv/ch/get/cat", "tv/ch/play_v3", "tv/fav", "vod/get/cat", "vod/play",
        "vod/listener", "xxx/listener", "vod/get/lastpos", "user/fav/get/vod", "user/fav/set/vod", "xxx/get/cat",
        "series/get/cat", "series/get/latest", "series/get/episodes/latest", "series/get/episodes", "series/resume",
        "series/listener", "user/fav/get/serie", "user/fav/set/serie", "user/latest", "user/remove_history", "search",
        "settings", "settings/index.php", "settings/preflang/set", "settings/prefsub/set", "settings/speedtest.php",
        "user/packages/listing", "new/buy/package", "user/payment/coupon/submit", "user/payment/bank/submit",
        "user/payment/truemoney/submit", "user/payment/truemoney/check_status", "user/payment/qr",
        "user/payment/qr/ajax_checkqr.php"};

    private static boolean isEndpoint(String route) {
        for (String endpoint : USER_ENDPOINTS) {
            if (endpoint.equals(route)) {
                return true;
            }
        }
        return false;
    }

    private String answerUser(String route, Map<String, String> q, User user, String lang) {
        String name = user.fields.get("username");
        switch (route) {
            case "new/user/changepass":
                if (!user.fields.get("password").equals(q.get("oldpassword"))) {
                    return xml(el("changepass", tag("result", "Old password is not correct")));
                }
                if (q.getOrDefault("newpassword", "").isEmpty()) {
                    return xml(el("changepass", tag("result", "New password is empty")));
                }
                user.fields.put("password", q.get("newpassword"));
                return xml(el("changepass", tag("result", "ok")));
            case "user/saveaccount":
                return saveAccount(q, user);
            case "new/user/vipcode/update":
                if (!user.fields.get("pin").equals(q.get("oldcode"))) {
                    return xml(el("changevipcode", tag("result", "Old PIN is not correct")));
                }
                if (!q.getOrDefault("newcode", "").matches("\\d{3,}")) {
                    return xml(el("changevipcode", tag("result", "New PIN must be at least 3 digits")));
                }
                user.fields.put("pin", q.get("newcode"));
                return xml(el("changevipcode", tag("result", "ok")));
            case "user/pin":
                return xml(el("userpin", tag("pinresult", user.fields.get("pin").equals(q.get("pin")) ? "1" : "0")));
            case "user/reseller_info":
                return xml(el("agent", tag("contact", user.fields.get("reseller"))));
            case "tv/ch/get/cat":
                return channels(user, q.get("catid"));
            case "tv/ch/play_v3":
                return play(user, q);
            case "tv/fav": {
                String code = q.get("channel_code");
                boolean added = user.favouriteChannels.add(code);
                if (!added) {
                    user.favouriteChannels.remove(code);
                }
                return xml(el("favaction", tag("favresult", added ? "add" : "remove")));
            }
            case "vod/get/cat":
                return movies(user, q.get("catid"), "movies");
            case "xxx/get/cat":
                return movies(user, q.get("catid"), "private");
            case "vod/play":
                return vodPlay(user, q);
            case "vod/listener":
            case "xxx/listener": {
                String code = q.get("movie_code");
                user.moviePositions.put(code, parseLong(q.get("movie_lastposition")));
                user.history.remove("movie:" + code);
                user.history.put("movie:" + code, code);
                return xml(el("result", tag("status", "ok")));
            }
            case "vod/get/lastpos": {
                Long position = user.moviePositions.get(q.get("movie_code"));
                return xml(el("result", tag("lastpos", String.valueOf(position == null ? 0 : position))));
            }
            case "user/fav/get/vod":
                return xml(el("movie", tag("isfav", user.favouriteMovies.contains(q.get("movie_code")) ? "1" : "0")));
            case "user/fav/set/vod":
                favourite(user.favouriteMovies, q.get("movie_code"), q.get("mode"));
                return xml(el("result", tag("status", "ok")));
            case "user/fav/get/serie":
                return xml(el("serie", tag("isfav", user.favouriteSeries.contains(q.get("serie_code")) ? "1" : "0")));
            case "user/fav/set/serie":
                favourite(user.favouriteSeries, q.get("serie_code"), q.get("mode"));
                return xml(el("result", tag("status", "ok")));
            case "series/get/cat":
                return series(user, q.get("catid"));
            case "series/get/latest":
                return series(user, "rerun_latest");
            case "series/get/episodes/latest":
                return series(user, "latest_eps");
            case "series/get/episodes":
                return episodes(user, q.get("serie_code"), q.get("season"));
            case "series/resume":
                return resume(user, q.get("serie_code"));
            case "series/listener": {
                String code = q.get("serie_code");
                String episodeId = null;
                for (Map<String, String> episode : data.get("episodes")) {
                    if (episode.get("serie_code").equals(code) && episode.get("season").equals(q.get("serie_season"))
                            && episode.get("ep_number").equals(q.get("serie_episode"))) {
                        episodeId = episode.get("ep_id");
                    }
                }
                user.seriesPositions.put(code, new String[] {q.get("serie_season"), q.get("serie_episode"), episodeId,
                    String.valueOf(parseLong(q.get("episode_lastposition")))});
                user.history.remove("serie:" + code);
                user.history.put("serie:" + code, code);
                return xml(el("result", tag("status", "ok")));
            }
            case "user/latest":
                return latest(user);
            case "user/remove_history":
                user.history.remove(("series".equals(q.get("content_type")) ? "serie" : q.get("content_type")) + ":"
                        + q.get("content_id"));
                return xml(el("result", tag("status", "ok")));
            case "search":
                return search(user, q.getOrDefault("searchfor", ""), "1".equals(q.get("show_vip")));
            case "settings":
            case "settings/index.php":
                if ("1".equals(q.get("set"))) {
                    storeSettings(user, q);
                }
                return settings(user);
            case "settings/preflang/set":
                user.settings.put("vod_default_audio", q.get("lang"));
                return xml(el("result", tag("status", "ok")));
            case "settings/prefsub/set":
                user.settings.put("vod_default_subs", q.get("lang"));
                return xml(el("result", tag("status", "ok")));
            case "settings/speedtest.php":
                return list("server", settingsList("speedtest"));
            case "user/packages/listing":
                return list("package", data.get("packages"));
            case "new/buy/package":
                return xml(el("buypack", tag("result", buyPackage(user, q.get("package_code")))));
            case "user/payment/coupon/submit": {
                String result = couponResult != null ? couponResult : "Coupon code " + q.get("code") + " is not valid";
                return xml(el("data", tag("result", result)) + el("udata", tag("result", result)));
            }
            case "user/payment/bank/submit":
                return xml(el("data", tag("result", bankResult != null ? bankResult
                        : "Your transfer of " + q.get("amount") + " is waiting for confirmation")));
            case "user/payment/truemoney/submit":
                return xml(el("udata", tag("result", "ok")));
            case "user/payment/qr/ajax_checkqr.php":
                return paymentCheck();
            case "user/payment/qr": {
                String transaction = "txn" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                return xml(el("udata", tag("qr_image", base + "/img/qr-" + transaction + ".png")
                        + tag("txn_id", transaction)));
            }
            default:
                return null;
        }
    }

    // ----- endpoints -------------------------------------------------------------------------------------------

    private String login(Map<String, String> q) {
        User user = users.get(q.getOrDefault("user_email", ""));
        String token = "na";
        String avatar = "";
        String ip = "";
        if (user == null || !user.fields.get("password").equals(q.get("user_password"))) {
            avatar = "wrongpassword";
        } else if (user.loggedElsewhereIp != null) {
            avatar = "alreadylogged";
            ip = user.loggedElsewhereIp;
        } else {
            token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(token, user.fields.get("username"));
        }
        return xml(el("user", tag("user_loggedsession", token) + tag("user_avatar", avatar)
                + tag("user_loggedsession_ip", ip) + tag("user_ip", "127.0.0.1")
                + tag("user_name", user != null ? user.fields.get("username") : "") + tag("user_status", "active")
                + tag("contact_info", user != null ? user.fields.get("reseller") : "")));
    }

    private String summary(User user) {
        String packages;
        if (user == null) {
            packages = el("packages", tag("username", "") + tag("phone", "") + tag("email", "") + tag("balance", "0")
                    + tag("allow_tm", "0") + tag("contact_details", "") + tag("pack_recap", "") + tag("pack_recap_v3", ""));
        } else {
            StringBuilder recap = new StringBuilder();
            for (String code : user.packages) {
                recap.append(recap.length() > 0 ? "|" : "").append(record("packages", "package_code", code).get("package_name"));
            }
            String none = recap.length() == 0 ? "No package" : recap.toString();
            Map<String, String> f = user.fields;
            packages = el("packages", tag("username", f.get("username")) + tag("phone", f.get("phone"))
                    + tag("email", f.get("email")) + tag("balance", f.get("balance")) + tag("allow_tm", f.get("allow_tm"))
                    + tag("contact_details", f.get("reseller")) + tag("pack_recap", none.replace("|", ", "))
                    + tag("pack_recap_v3", none));
        }
        return xml(packages + el("session", tag("status", user == null ? "nosession" : "ok")));
    }

    private String register(Map<String, String> q) {
        String name = q.getOrDefault("username", "");
        if (name.isEmpty() || q.getOrDefault("password", "").isEmpty()) {
            return "User name and password are required";
        }
        if (!q.get("password").equals(q.get("passwordconfirm"))) {
            return "Passwords do not match";
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("username", name);
        fields.put("password", q.get("password"));
        fields.put("pin", "0000");
        fields.put("phone", q.getOrDefault("phone", ""));
        fields.put("email", q.getOrDefault("email", ""));
        fields.put("balance", "0");
        fields.put("allow_tm", "1");
        fields.put("reseller", "");
        if (users.putIfAbsent(name, new User(fields)) != null) {
            return "User name " + name + " is already taken";
        }
        return "ok";
    }

    private String resetPassword(Map<String, String> q) {
        User user = users.get(q.getOrDefault("userid", ""));
        String contact = q.getOrDefault("contact", "");
        if (user == null || contact.isEmpty()
                || !(contact.equals(user.fields.get("phone")) || contact.equals(user.fields.get("email")))) {
            return "No user with that name and contact";
        }
        return "ok";
    }

    private String saveAccount(Map<String, String> q, User user) {
        String newPass = q.getOrDefault("new_pass", "");
        if (!newPass.isEmpty() || !q.getOrDefault("old_pass", "").isEmpty()) {
            if (!user.fields.get("password").equals(q.get("old_pass"))) {
                return xml(el("data", tag("result", "error") + tag("message", "Old password is not correct") + tag("debug", "")));
            }
            if (!newPass.equals(q.get("new_pass_confirm"))) {
                return xml(el("data", tag("result", "error") + tag("message", "New passwords do not match") + tag("debug", "")));
            }
            user.fields.put("password", newPass);
        }
        user.fields.put("phone", q.getOrDefault("phone", user.fields.get("phone")));
        user.fields.put("email", q.getOrDefault("email", user.fields.get("email")));
        return xml(el("data", tag("result", "success") + tag("message", "Account saved") + tag("debug", "")));
    }

    private String categories(String kind, boolean hidePrivate) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> category : data.get("categories")) {
            if (category.get("kind").equals(kind) && !(hidePrivate && "1".equals(category.get("private")))) {
                rows.add(category);
            }
        }
        return list("category", rows, "category_id", "category_name");
    }

    private String channels(User user, String category) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> channel : data.get("channels")) {
            String code = channel.get("channel_code");
            boolean in = "fav".equals(category) ? user.favouriteChannels.contains(code)
                    : "pop".equals(category) ? "1".equals(channel.get("pop"))
                    : "recent".equals(category) ? user.history.containsKey("tv:" + code) : channel.get("category").equals(category);
            if (in) {
                List<Map<String, String>> shows = showsOf(code);
                out.append(el("channel", tag("channel_code", code) + tag("channel_name", channel.get("channel_name"))
                        + tag("channel_icon", url(channel.get("channel_icon")))
                        + tag("channel_screenshot", url(channel.get("channel_screenshot")))
                        + tag("have_package", user.packages.contains(channel.get("package")) ? "1" : "0")
                        + tag("epg_now", shows.isEmpty() ? "" : shows.get(0).get("title_name_tha"))));
            }
        }
        return xml(out.toString());
    }

    private String play(User user, Map<String, String> q) {
        String code = q.getOrDefault("c", "");
        if ("1".equals(q.get("rerun"))) {
            // A rerun: the broadcast of that channel at that start time, as a plain URL.
            boolean paid = false;
            for (Map<String, String> channel : data.get("channels")) {
                paid |= channel.get("channel_code").equals(code) && user.packages.contains(channel.get("package"));
            }
            String url = paid ? base + "/stream/rerun-" + code + "-" + q.getOrDefault("start_time", "").replaceAll("[^0-9]", "")
                    + ".m3u8" : base + "/stream/not-allowed.m3u8";
            return xml(el("channel", tag("clear_url", url) + tag("has_package", paid ? "1" : "0")));
        }
        Map<String, String> channel = record("channels", "channel_code", code);
        boolean paid = channel != null && user.packages.contains(channel.get("package"));
        if (channel != null) {
            // A channel played goes into the history, which the TV "recent" category lists.
            user.history.remove("tv:" + code);
            user.history.put("tv:" + code, code);
        }
        // Unpaid: no stream goes out, only an encrypted empty URL.
        return xml(el("channel", tag("crypt_url", encrypt(paid ? streamOf(code) : ""))
                + tag("has_package", paid ? "1" : "0") + tag("zap", "0")));
    }

    private String nowPlaying(String channel) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> show : showsOf(channel)) {
            out.append(el("show", tag("title_name_tha", show.get("title_name_tha"))
                    + tag("start_time_human", show.get("start_time_human")) + tag("desc", show.get("desc"))));
        }
        return xml(out.toString());
    }

    private List<Map<String, String>> showsOf(String channel) {
        List<Map<String, String>> shows = new ArrayList<>();
        for (Map<String, String> show : data.get("epg")) {
            if (show.get("channel").equals(channel)) {
                shows.add(show);
            }
        }
        return shows;
    }

    private String movies(User user, String category, String file) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> movie : data.get(file)) {
            String code = movie.get("movie_code");
            boolean in = "fav".equals(category) ? user != null && user.favouriteMovies.contains(code)
                    : "pop".equals(category) ? "1".equals(movie.get("pop"))
                    : "new".equals(category) ? "1".equals(movie.get("new")) : movie.get("category").equals(category);
            if (in) {
                Long position = user == null ? null : user.moviePositions.get(code);
                out.append(el("movie", fields(movie, "movie_") + tag("available_res", movie.get("available_res"))
                        + tag("has_mkv", movie.get("has_mkv")) + tag("tag1", movie.get("tag1"))
                        + tag("lastpos", position == null ? "NA" : String.valueOf(position))));
            }
        }
        return xml(out.toString());
    }

    private String vodPlay(User user, Map<String, String> q) {
        String type = q.getOrDefault("vod_type", "movie");
        String id = q.getOrDefault("vod_content_id", "");
        Map<String, String> content;
        String title;
        String subTitle = "";
        long position;
        if (type.equals("series")) {
            content = record("episodes", "ep_id", id);
            Map<String, String> serie = content == null ? null : record("series", "serie_code", content.get("serie_code"));
            if (serie != null) {
                content.put("package", serie.get("package"));
                title = serie.get("serie_name");
                subTitle = content.get("ep_title");
                String[] resume = user.seriesPositions.get(serie.get("serie_code"));
                position = resume != null && id.equals(resume[2]) ? parseLong(resume[3]) : 0;
            } else {
                title = "";
                position = 0;
            }
        } else {
            content = record(type.equals("xxx") ? "private" : "movies", "movie_code", id);
            title = content == null ? "" : content.get("movie_name_en");
            Long stored = user.moviePositions.get(id);
            position = stored == null ? 0 : stored;
        }
        boolean paid = content != null && user.packages.contains(content.get("package"));
        String res = q.getOrDefault("res", "auto");
        String sound = q.getOrDefault("vod_sound", "auto");
        String subs = q.getOrDefault("subs", "");
        String stream = paid ? streamOf(id) + "?res=" + res + "&audio=" + sound + "&subs=" + subs : "";
        return xml(el("user", tag("has_package", paid ? "1" : "0") + tag("ip", "127.0.0.1"))
                + el("movie", tag("crypt_url", encrypt(stream)) + tag("lastpos", String.valueOf(position))
                + tag("title", title) + tag("sub_title", subTitle) + tag("res", "auto,480,720,1080")
                + tag("res_selected", res) + tag("audio", "th,en") + tag("audio_full", "Thai,Soundtrack")
                + tag("audio_selected", sound) + tag("subs_available", "Thai,English") + tag("subs_selected", subs)));
    }

    private String series(User user, String category) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> serie : data.get("series")) {
            String code = serie.get("serie_code");
            boolean in;
            if ("fav".equals(category)) {
                in = user.favouriteSeries.contains(code);
            } else if ("pop".equals(category)) {
                in = "1".equals(serie.get("pop"));
            } else if ("new".equals(category)) {
                in = "1".equals(serie.get("new"));
            } else if ("rerun_latest".equals(category)) {
                in = serie.get("category").startsWith("cat_rerun");
            } else if ("latest_eps".equals(category)) {
                in = user.seriesPositions.containsKey(code);
            } else {
                in = serie.get("category").equals(category);
            }
            if (in) {
                String[] resume = user.seriesPositions.get(code);
                out.append(el("serie", fields(serie, "serie_") + tag("available_res", serie.get("available_res"))
                        + tag("ep_number", serie.get("ep_number")) + tag("has_mkv", serie.get("has_mkv"))
                        + tag("serie_lastep", resume == null ? "" : resume[1])
                        + tag("serie_lastep_title", resume == null ? "" : "Ep." + resume[1])));
            }
        }
        return xml(out.toString());
    }

    private String episodes(User user, String serie, String season) {
        StringBuilder out = new StringBuilder();
        String[] resume = user.seriesPositions.get(serie);
        for (Map<String, String> episode : data.get("episodes")) {
            if (episode.get("serie_code").equals(serie) && episode.get("season").equals(season)) {
                String position = resume != null && episode.get("ep_id").equals(resume[2]) ? resume[3] : "0";
                out.append(el("episode", tag("ep_id", episode.get("ep_id")) + tag("ep_number", episode.get("ep_number"))
                        + tag("ep_title", episode.get("ep_title")) + tag("ep_thumbnail", url(episode.get("ep_thumbnail")))
                        + tag("ep_duration", episode.get("ep_duration")) + tag("episode_lastposition", position)
                        + tag("ep_subtitles", episode.get("ep_subtitles")) + tag("ep_audios", episode.get("ep_audios"))
                        + tag("available_res", episode.get("available_res")) + tag("has_mkv", episode.get("has_mkv"))
                        + tag("start_time", episode.get("start_time")) + tag("channel", episode.get("channel"))));
            }
        }
        return xml(out.toString());
    }

    private String episodeCheck(Map<String, String> q) {
        Map<String, String> found = null;
        for (Map<String, String> episode : data.get("episodes")) {
            if (episode.get("serie_code").equals(q.get("serie_code")) && episode.get("season").equals(q.get("season"))
                    && episode.get("ep_number").equals(q.get("episode"))) {
                found = episode;
            }
        }
        return xml(el("ep_valid", tag("ep_result", found != null ? "yes" : "no")
                + tag("ep_id", found != null ? found.get("ep_id") : "")
                + tag("start_time", found != null ? found.get("start_time") : "")));
    }

    private String resume(User user, String serie) {
        String[] resume = user.seriesPositions.get(serie);
        if (resume == null) {
            String first = "";
            for (Map<String, String> episode : data.get("episodes")) {
                if (first.isEmpty() && episode.get("serie_code").equals(serie)) {
                    first = episode.get("ep_id");
                }
            }
            resume = new String[] {"1", "1", first, "0"};
        }
        return xml(el("resume", tag("season", resume[0]) + tag("episode", resume[1]) + tag("episode_id", resume[2])
                + tag("last_position", resume[3])));
    }

    private String latest(User user) {
        List<String> keys;
        synchronized (user.history) {
            keys = new ArrayList<>(user.history.keySet());
        }
        Collections.reverse(keys);
        StringBuilder out = new StringBuilder();
        for (String entry : keys) {
            String code = entry.substring(entry.indexOf(':') + 1);
            if (entry.startsWith("movie:")) {
                Map<String, String> movie = record("movies", "movie_code", code);
                if (movie == null) {
                    continue;
                }
                long position = user.moviePositions.getOrDefault(code, 0L);
                long runtime = parseLong(movie.get("movie_runtime")) * 60000L;
                out.append(el("scontent", content("movie", movie, user) + tag("content_lastpos", String.valueOf(position))
                        + tag("content_lastpos_perc", String.valueOf(runtime == 0 ? 0 : position * 100 / runtime))));
            } else {
                Map<String, String> serie = record("series", "serie_code", code);
                if (serie == null) {
                    continue;
                }
                out.append(el("scontent", content("serie", serie, user) + tag("content_lastpos", "NA")
                        + tag("content_lastpos_perc", "0")));
            }
        }
        return xml(out.toString());
    }

    private String search(User user, String text, boolean showPrivate) {
        String needle = text.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        for (Map<String, String> movie : data.get("movies")) {
            if (movie.get("movie_name_en").toLowerCase(Locale.ROOT).contains(needle)) {
                out.append(el("scontent", content("movie", movie, user)));
            }
        }
        for (Map<String, String> serie : data.get("series")) {
            if (serie.get("serie_name").toLowerCase(Locale.ROOT).contains(needle)) {
                out.append(el("scontent", content("serie", serie, user)));
            }
        }
        if (showPrivate) {
            for (Map<String, String> movie : data.get("private")) {
                if (movie.get("movie_name_en").toLowerCase(Locale.ROOT).contains(needle)) {
                    out.append(el("scontent", content("vip", movie, user)));
                }
            }
        }
        return xml(out.toString());
    }

    /** The content_* fields of a movie or serie, as user/latest and search answer them. */
    private String content(String type, Map<String, String> row, User user) {
        String prefix = type.equals("serie") ? "serie_" : "movie_";
        StringBuilder out = new StringBuilder(tag("content_type", type));
        for (String field : new String[] {"code", "poster", "background", "youtubeid", "director", "actors", "year",
                "studio", "runtime", "rating", "imdbrating", "country", "audio", "subtitles", "description", "seasons", "tags"}) {
            String value = row.getOrDefault(prefix + field, "");
            out.append(tag("content_" + field, field.equals("poster") || field.equals("background") ? url(value) : value));
        }
        out.append(tag("content_name_en", row.getOrDefault(prefix + (type.equals("serie") ? "name" : "name_en"), "")));
        out.append(tag("content_sub_title", "")).append(tag("content_available_res", row.get("available_res")));
        out.append(tag("have_package", user.packages.contains(row.get("package")) ? "1" : "0"));
        out.append(tag("has_mkv", row.get("has_mkv"))).append(tag("tag1", row.getOrDefault("tag1", "")));
        return out.toString();
    }

    private void storeSettings(User user, Map<String, String> q) {
        if (q.containsKey("res_v3")) {
            String value = q.get("res_v3");
            user.settings.put("v3_res", value.endsWith("p") ? value : value + "p");
        }
        if (q.containsKey("server_v3")) {
            Map<String, String> isp = settingsRecord("servers_v3", "isp_id", q.get("server_v3"));
            user.settings.put("v3_server", isp != null ? isp.get("isp_name") : q.get("server_v3"));
        }
        if (q.containsKey("sv")) {
            Map<String, String> server = settingsRecord("servers_vod", "server_id", q.get("sv"));
            user.settings.put("vod_server", server != null ? server.get("server_public_name") : q.get("sv"));
        }
        if (q.containsKey("qv")) {
            Map<String, String> quality = settingsRecord("quality_vod", "quality_value", q.get("qv"));
            user.settings.put("vod_default_res", quality != null ? quality.get("quality_name") : q.get("qv"));
        }
    }

    private String settings(User user) {
        StringBuilder out = new StringBuilder();
        for (String name : defaults.keySet()) {
            out.append(tag(name, user.settings.getOrDefault(name, defaults.get(name))));
        }
        return xml(el("result", out.toString()));
    }

    private String buyPackage(User user, String code) {
        Map<String, String> pack = record("packages", "package_code", code);
        if (pack == null) {
            return "No such package";
        }
        if (purchaseResult == null) {
            return "Your order is waiting for approval";
        }
        if (purchaseResult.equals("done")) {
            long balance = parseLong(user.fields.get("balance")) - parseLong(pack.get("package_price"));
            user.fields.put("balance", String.valueOf(balance));
            user.packages.add(code);
        }
        return purchaseResult;
    }

    /** A QR or TrueMoney payment check: pending unless a test has set the status. */
    private String paymentCheck() {
        String status = paymentStatus != null ? paymentStatus : "pending";
        String text = status.equals("success") ? "Payment received" : status.equals("danger")
                ? "Payment refused" : "Waiting for payment";
        return xml(el("data", tag("result", text) + tag("status", status)));
    }

    private static void favourite(Set<String> favourites, String code, String mode) {
        if ("add".equals(mode) && code != null && !code.equals("null")) {
            favourites.add(code);
        } else if ("rem".equals(mode)) {
            favourites.remove(code);
        }
    }

    // ----- data and XML ----------------------------------------------------------------------------------------

    private List<Map<String, String>> settingsList(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : data.get("settings")) {
            if (row.get("list").equals(name)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Map<String, String> settingsRecord(String list, String field, String value) {
        for (Map<String, String> row : settingsList(list)) {
            if (row.get(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private Map<String, String> record(String file, String field, String value) {
        for (Map<String, String> row : data.get(file)) {
            if (row.get(field).equals(value)) {
                return new HashMap<>(row);
            }
        }
        return null;
    }

    private String fields(Map<String, String> row, String prefix) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> field : row.entrySet()) {
            if (field.getKey().startsWith(prefix)) {
                out.append(tag(field.getKey(), url(field.getValue())));
            }
        }
        return out.toString();
    }

    private String list(String element, List<Map<String, String>> rows, String... only) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            StringBuilder inner = new StringBuilder();
            for (Map.Entry<String, String> field : row.entrySet()) {
                if (only.length == 0 ? !field.getKey().equals("list") : List.of(only).contains(field.getKey())) {
                    inner.append(tag(field.getKey(), url(field.getValue())));
                }
            }
            out.append(el(element, inner.toString()));
        }
        return xml(out.toString());
    }

    private String url(String value) {
        return value == null ? "" : value.replace("{base}", base);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String xml(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + body + "</response>";
    }

    private static String el(String name, String inner) {
        return "<" + name + ">" + inner + "</" + name + ">";
    }

    private static String tag(String name, String text) {
        String value = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** A small solid placeholder picture, its colour taken from the name. */
    private byte[] image(String path) {
        return images.computeIfAbsent(path, name -> {
            BufferedImage picture = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.7f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 36; y++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static List<Map<String, String>> load(File file) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Element row : children(parseFile(file).getDocumentElement())) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (Element field : children(row)) {
                fields.put(field.getTagName(), field.getTextContent());
            }
            rows.add(Collections.unmodifiableMap(fields));
        }
        return rows;
    }

    private static Document parseFile(File file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                out.add((Element) nodes.item(i));
            }
        }
        return out;
    }
}
