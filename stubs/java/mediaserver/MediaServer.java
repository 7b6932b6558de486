// Stand-in for the app's media server (the REST API under /v2/ and /api_validate_promocode at the
// host root, plus HLS playlists, placeholder images and game pages). Runs on loopback with its data
// in a JSON file (stubs/mediaserver/data.json): shows, episodes, games, streams, users, promo codes,
// an IP-to-country table, the session lifetime and the store purchases that are active (it stands in
// for the store's receipt check too). Further data files add to the lists of the first.
package mediaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MediaServer {

    /** The detail text that BaseResponse.isSessionExpired looks for. */
    private static final String SESSION_EXPIRED = "Session expired, please login again.";
    private static final double SEGMENT_SECONDS = 10.0;
    private static final Pattern IMAGE = Pattern.compile(".*_([0-9a-fA-F]{6})\\.png");

    private static final class Account {
        String userToken = newToken();
        String role;
        String email;
        String password;
        /** The store purchase token of the account's subscription, if it sent one. */
        String androidToken;
        String recoverToken;
    }

    private static final class Session {
        final Account account;
        long expiresAt;

        Session(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final long sessionMillis;
    /** Guests and users by user token. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private String clientAddress;

    private MediaServer(int port, Path... dataFiles) throws IOException {
        data = new JsonObject();
        for (Path file : dataFiles) {
            JsonObject more = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                if (e.getValue().isJsonArray() && data.has(e.getKey())) {
                    data.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    data.add(e.getKey(), e.getValue());
                }
            }
        }
        sessionMillis = data.get("sessionLifetimeSeconds").getAsLong() * 1000L;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.role = str(u, "perfil");
            a.email = str(u, "email");
            a.password = str(u, "password");
            a.androidToken = str(u, "android_token");
            accounts.put(a.userToken, a);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path[] files = {Paths.get("stubs/mediaserver/data.json")};
        if (args.length > 1) {
            files = Arrays.stream(args, 1, args.length).map(Paths::get).toArray(Path[]::new);
        }
        MediaServer s = start(port, files);
        System.out.println("Media server stand-in listening on http://127.0.0.1:" + s.port() + "/ (data "
                + Arrays.toString(files) + ")");
    }

    /**
     * Starts a server on loopback; port 0 takes any free port. A later data file adds to the lists
     * of the earlier ones and replaces their other values.
     */
    public static MediaServer start(int port, Path... dataFiles) {
        try {
            MediaServer s = new MediaServer(port, dataFiles);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every session given out so far answers as expired from now on. */
    public synchronized void expireSessions() {
        sessions.values().forEach(s -> s.expiresAt = 0);
    }

    /** get-ip answers for this address instead of the caller's; null goes back to the caller's. */
    public synchronized void setClientAddress(String address) {
        clientAddress = address;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            JsonObject answer;
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                answer = answer(ex, path, body, base);
            } catch (RuntimeException e) {
                answer = error(400, "Bad request.");
            }
            JsonElement status = answer.get("status");
            int code = status.getAsJsonPrimitive().isNumber() ? status.getAsInt() : 200;
            send(ex, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(HttpExchange ex, String path, JsonObject body, String base) {
        if (!"POST".equals(ex.getRequestMethod())) {
            return error(405, "Method not allowed.");
        }
        switch (path) {
            case "/v2/get-ip":
                return getIp(ex);
            case "/v2/user-registration":
                return register(body);
            case "/v2/user-login":
                return logIn(body);
            case "/v2/user-request-password-recovery":
                return recoverPassword(body);
            case "/v2/list-shows":
            case "/v2/list-episodes":
            case "/v2/list-games":
            case "/v2/list-streams":
                return list(path.substring("/v2/list-".length()), body, base);
            case "/api_validate_promocode":
                return validatePromoCode(body);
            default:
                return error(404, "Not found.");
        }
    }

    private JsonObject getIp(HttpExchange ex) {
        String ip = clientAddress;
        String forwarded = ex.getRequestHeaders().getFirst("X-Forwarded-For");
        if (ip == null && forwarded != null) {
            ip = forwarded.split(",")[0].trim();
        }
        if (ip == null) {
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
        }
        JsonObject r = status(200, "OK");
        r.addProperty("user_ip", ip);
        for (JsonElement e : data.getAsJsonArray("ipTable")) {
            JsonObject row = e.getAsJsonObject();
            if (inRange(ip, str(row, "range"))) {
                row.entrySet().stream().filter(c -> c.getKey().startsWith("country_"))
                        .forEach(c -> r.add(c.getKey(), c.getValue()));
                break;
            }
        }
        return r;
    }

    /** Guest ("visitante"), user ("normal") or old user with a stored purchase ("antigo"). */
    private JsonObject register(JsonObject b) {
        String profile = String.valueOf(str(b, "perfil"));
        Account a = null;
        switch (profile) {
            case "visitante":
                break;
            case "antigo":
                String token = str(b, "android_token");
                a = token == null ? null : accounts.values().stream()
                        .filter(x -> "antigo".equals(x.role) && token.equals(x.androidToken))
                        .findFirst().orElse(null);
                break;
            case "normal":
                String email = str(b, "email");
                String password = str(b, "senha");
                if (isEmpty(email) || isEmpty(password)) {
                    return error(400, "email and senha are required.");
                }
                if (findByEmail(email) != null) {
                    return error(409, "User already exists.");
                }
                // The guest who signs up becomes the user.
                Account guest = accounts.get(String.valueOf(str(b, "guess_token")));
                a = guest != null && "visitante".equals(guest.role) ? guest : new Account();
                a.email = email;
                a.password = password;
                break;
            default:
                return error(400, "Unknown perfil.");
        }
        if (a == null) {
            a = new Account();
        }
        a.role = profile;
        accounts.put(a.userToken, a);
        updateSubscription(a, b);
        return authenticated(201, "User registered.", a);
    }

    private JsonObject logIn(JsonObject b) {
        String token = str(b, "user_token");
        Account a = token != null ? accounts.get(token) : findByEmail(str(b, "user_email"));
        if (a == null) {
            return error(404, "User not found.");
        }
        if (token == null && !a.password.equals(str(b, "user_password"))) {
            return error(401, "Wrong password.");
        }
        updateSubscription(a, b);
        return authenticated(200, "Logged in.", a);
    }

    private JsonObject recoverPassword(JsonObject b) {
        Account a = findByEmail(str(b, "user_email"));
        if (a == null) {
            return error(404, "User not found.");
        }
        a.recoverToken = newToken();
        JsonObject r = status(200, "Password recovery e-mail sent.");
        r.addProperty("recover_session_token", a.recoverToken);
        return r;
    }

    /** Items of one kind for the session's account, in the request's region and language. */
    private JsonObject list(String kind, JsonObject b, String base) {
        Session s = sessions.get(String.valueOf(str(b, "session_token")));
        if (s == null || s.expiresAt <= System.currentTimeMillis()) {
            return error(401, SESSION_EXPIRED);
        }
        String region = str(b, "regiao");
        String language = str(b, "idioma");
        int showId = 0;
        if (kind.equals("episodes")) {
            showId = b.has("show_id") ? b.get("show_id").getAsInt() : 0;
            JsonObject show = null;
            for (JsonElement e : data.getAsJsonArray("shows")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("pk").getAsInt() == showId && matches(o, region, language)) {
                    show = o;
                }
            }
            if (show == null) {
                return error(404, "Show not found.");
            }
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (matches(o, region, language) && (showId == 0 || o.get("show").getAsInt() == showId)) {
                items.add(absolute(o.deepCopy(), base));
            }
        }
        JsonObject r = status(200, "OK");
        r.addProperty("receipt_status", isSubscribed(s.account) ? 1 : 0);
        r.add(kind, items);
        return r;
    }

    /** Success, wrong pin, expired or not found, told apart by ValidatePromoCodeResponse's messages. */
    private JsonObject validatePromoCode(JsonObject b) {
        String token = str(b, "token");
        String pin = str(b, "pin");
        JsonObject code = findPromoCode(token);
        JsonObject r = new JsonObject();
        if (code == null) {
            r.addProperty("message", "promocode not found");
        } else if (isExpired(code)) {
            r.addProperty("message", "promocode expired");
        } else if (pin != null && !pin.equals("False") && !pin.equals(str(code, "pin"))) {
            r.addProperty("message", "wrong pin");
        } else {
            r.addProperty("status", "success");
            r.addProperty("message", "promocode valid");
            r.addProperty("promocode", token);
            r.addProperty("pin", str(code, "pin"));
            return r;
        }
        r.addProperty("status", "error");
        return r;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Matcher image = IMAGE.matcher(name);
        JsonObject media = findMedia(path);
        if (media != null) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append((int) Math.ceil(SEGMENT_SECONDS))
                    .append("\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            // The item's length, in segments of SEGMENT_SECONDS and a shorter last one.
            double left = media.get("seconds").getAsDouble();
            for (int i = 0; left > 0; i++, left -= SEGMENT_SECONDS) {
                m3u8.append("#EXTINF:").append(Math.min(left, SEGMENT_SECONDS)).append(",\n")
                        .append(name, 0, name.length() - 5).append('_').append(i).append(".ts\n");
            }
            m3u8.append("#EXT-X-ENDLIST\n");
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(image.group(1), 16);
            for (int i = 0; i < 64 * 64; i++) {
                img.setRGB(i % 64, i / 64, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (name.endsWith(".html")) {
            String title = name.substring(0, name.length() - 5);
            String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject authenticated(int status, String message, Account a) {
        String sessionToken = newToken();
        sessions.put(sessionToken, new Session(a, System.currentTimeMillis() + sessionMillis));
        JsonObject r = status(status, message);
        r.addProperty("session_token", sessionToken);
        r.addProperty("user_token", a.userToken);
        r.addProperty("user_role", a.role);
        r.addProperty("receipt_status", isSubscribed(a) ? 1 : 0);
        return r;
    }

    /** A request that carries a store purchase (subscription_id and android_token) gives the account its token. */
    private void updateSubscription(Account a, JsonObject b) {
        String token = str(b, "android_token");
        if (!isEmpty(str(b, "subscription_id")) && !isEmpty(token)) {
            a.androidToken = token;
        }
    }

    /** The store's receipt check: a subscription counts while its purchase token is listed as active. */
    private boolean isSubscribed(Account a) {
        // This stands in for the store's receipt check with a lookup in the data's activePurchases
        // list. A real check asks the store about the purchase token, as Google Play does through
        // its Developer API. Here, expiry, cancellation and renewal change nothing unless the data
        // files change.
        return a.androidToken != null
                && data.getAsJsonArray("activePurchases").contains(new JsonPrimitive(a.androidToken));
    }

    /** The episode ("cdn") or stream ("cdn_stream") whose playlist has this path, or null. */
    private JsonObject findMedia(String path) {
        for (String[] kind : new String[][] {{"episodes", "cdn"}, {"streams", "cdn_stream"}}) {
            for (JsonElement e : data.getAsJsonArray(kind[0])) {
                if (path.equals(str(e.getAsJsonObject(), kind[1]))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject findPromoCode(String token) {
        for (JsonElement e : data.getAsJsonArray("promoCodes")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isExpired(JsonObject code) {
        return LocalDate.now().isAfter(LocalDate.parse(str(code, "expires")));
    }

    private Account findByEmail(String email) {
        return accounts.values().stream().filter(a -> a.email != null && a.email.equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    /** The item lists the region among its "regiao" names and has the language ("es" matches "es-MX"). */
    private static boolean matches(JsonObject item, String region, String language) {
        if (region == null || language == null) {
            return false;
        }
        boolean inRegion = false;
        for (JsonElement r : item.getAsJsonArray("regiao")) {
            inRegion |= region.equals(str(r.getAsJsonObject(), "nome"));
        }
        return inRegion && str(item, "idioma").equalsIgnoreCase(language.split("[-_]")[0]);
    }

    /** Paths in the data ("/img/...", "/hls/...") become URLs on this server's host and port. */
    private static JsonObject absolute(JsonObject item, String base) {
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                e.setValue(new JsonPrimitive(base + v.getAsString()));
            }
        }
        return item;
    }

    private static boolean inRange(String ip, String cidr) {
        String[] parts = cidr.split("/");
        int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : 32;
        long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
        long address = ipv4(ip);
        return address >= 0 && (address & mask) == (ipv4(parts[0]) & mask);
    }

    private static long ipv4(String ip) {
        String[] p = ip.split("\\.");
        long v = 0;
        try {
            for (String s : p) {
                int n = Integer.parseInt(s);
                if (n < 0 || n > 255) {
                    return -1;
                }
                v = v << 8 | n;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return p.length == 4 ? v : -1;
    }

    private static JsonObject status(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject error(int status, String detail) {
        JsonObject r = status(status, detail);
        r.addProperty("detail", detail);
        return r;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
