// Stand-in for the app's backend and the VK API's users.get: a small HTTP server on
// 127.0.0.1:38517 (start it with backend.Backend.start()). It keeps users and their tokens, the
// searches each user sends (images, face vectors, dates) and their deletion in memory, computes a
// face vector from each uploaded image (see Faces), and matches it against the made-up VK profiles
// and out-of-VK sources in backend/sample-data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves JSON routes and images over the loopback server that start() opens after loading the
 * sample profiles and sources once. Every route goes through serve, which holds the Backend.class
 * lock while answering, so the in-memory users, searches and deletion flags change one request at
 * a time; it turns an HttpError into its status, JSON and argument errors into 400 and anything
 * else into 500, each with an error body. A create_user function must run first, since the other
 * db, face, vector and outsource calls check user_id and token. Searches saved by process_image
 * supply the ids that get_user_searches lists, mark_search_as_deleted hides and /images/ serves.
 */
public final class Backend {
    public static final int PORT = 38517;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final int PAGE_SIZE = 10;
    static final int PROFILES_PER_LEVEL = 10;
    static final int SOURCES_PER_SEARCH = 6;

    /** Result codes the app reads from process_image. */
    static final int FACE_FOUND = 1, NO_FACE = 3, CORRUPTED = 5;

    private static HttpServer server;

    private static final class User {
        String id, token, email;
        long registered = System.currentTimeMillis();
        int suspended, restricted, platform = -1, version;
        long lastSeen;
    }

    private static final class Search {
        int id;
        String userId;
        byte[] image, crop;
        double[] vector;
        long time;
        boolean deleted;
    }

    private static final class Entry {
        JSONObject data;
        double[] vector;
        byte[] png;
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Route {
        Object answer(HttpExchange exchange) throws Exception;
    }

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> userByAccount = new HashMap<>();
    private static final List<Search> searches = new ArrayList<>();
    private static final Map<String, Entry> profiles = new LinkedHashMap<>();
    private static final List<Entry> sources = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private Backend() {
    }

    /** Starts the server once; a later call, or one finding the port already served, does nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            loadSampleData();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/api/db", ex -> serve(ex, Backend::db));
            s.createContext("/api/face", ex -> serve(ex, e -> processImage(body(e))));
            s.createContext("/api/vector", ex -> serve(ex, e -> vectorSearch(body(e))));
            s.createContext("/api/outsource", ex -> serve(ex, e -> outSourceSearch(body(e))));
            s.createContext("/method/users.get", ex -> serve(ex, Backend::usersGet));
            s.createContext("/images/", ex -> serve(ex, Backend::image));
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            server = null; // served already, by this stand-in in another class loader of this run
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange exchange, Route route) throws IOException {
        int status = 200;
        Object answer;
        try {
            synchronized (Backend.class) {
                answer = route.answer(exchange);
            }
        } catch (HttpError e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = error(String.valueOf(e.getMessage()));
        } catch (Exception e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", "image/" + (bytes[0] == (byte) 0x89 ? "png" : "jpeg"));
        } else {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    // ---- the database URL

    private static Object db(HttpExchange exchange) throws Exception {
        JSONObject req = body(exchange);
        switch (req.optString("function")) {
            case "create_user_with_google":
                return createUser(req, "google", req.optString("token"), req.optString("google_user_id"));
            case "create_user_with_vk":
                return createUser(req, "vk", req.optString("vk_token"), req.optString("vk_profile_id"));
            case "notify_user_status": {
                User user = user(req);
                user.platform = req.getInt("platform");
                user.version = req.getInt("version");
                user.lastSeen = System.currentTimeMillis();
                return new JSONObject().put("result", 1);
            }
            case "get_search_count_today": {
                User user = user(req);
                String today = day(System.currentTimeMillis());
                int count = 0;
                for (Search s : searches) {
                    if (s.userId.equals(user.id) && day(s.time).equals(today)) count++;
                }
                return new JSONObject().put("search_count_today", count).put("suspended", user.suspended)
                        .put("restriction_active", user.restricted).put("registration_date", time(user.registered))
                        .put("today", time(System.currentTimeMillis()));
            }
            case "get_user_searches": {
                User user = user(req);
                int level = req.getInt("level");
                if (level < 0) throw new HttpError(400, "level below 0");
                List<Search> own = new ArrayList<>();
                for (int i = searches.size() - 1; i >= 0; i--) {
                    Search s = searches.get(i);
                    if (s.userId.equals(user.id) && !s.deleted) own.add(s);
                }
                JSONArray results = new JSONArray();
                for (int i = level * PAGE_SIZE; i < Math.min(own.size(), (level + 1) * PAGE_SIZE); i++) {
                    Search s = own.get(i);
                    results.put(new JSONObject().put("id", s.id).put("vector", new JSONArray(s.vector))
                            .put("image_url", BASE + "/images/" + s.id + ".jpg")
                            .put("cropped_image_url", BASE + "/images/" + s.id + "_face.jpg")
                            .put("date_time", time(s.time)));
                }
                return new JSONObject().put("results", results);
            }
            case "mark_search_as_deleted": {
                User user = user(req);
                Search s = search(req.getString("search_id"));
                if (s == null || !s.userId.equals(user.id) || s.deleted) throw new HttpError(404, "no such search");
                s.deleted = true;
                return new JSONObject().put("result", 1);
            }
            case "verify_purchase":
                return Subscriptions.verify(user(req).id, req);
            default:
                throw new HttpError(400, "unknown function");
        }
    }

    /** The account's user, made on its first sign-up; an empty sign-in token or account id is refused. */
    private static JSONObject createUser(JSONObject req, String provider, String signInToken, String accountId)
            throws JSONException {
        if (signInToken.isEmpty() || signInToken.equals("null") || accountId.isEmpty() || accountId.equals("null")) {
            throw new HttpError(401, "sign-in not verified");
        }
        String key = provider + ":" + accountId;
        User user = users.get(userByAccount.get(key));
        if (user == null) {
            user = new User();
            user.id = Integer.toString(users.size() + 1);
            user.token = newToken();
            users.put(user.id, user);
            userByAccount.put(key, user.id);
        }
        user.email = req.optString("email");
        return new JSONObject().put("user_id", user.id).put("token", user.token);
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static User user(JSONObject req) {
        User user = users.get(req.optString("user_id"));
        if (user == null || !user.token.equals(req.optString("token"))) throw new HttpError(401, "unknown user or token");
        return user;
    }

    private static Search search(String id) {
        for (Search s : searches) {
            if (Integer.toString(s.id).equals(id)) return s;
        }
        return null;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    // ---- face processing and matching

    private static JSONObject processImage(JSONObject req) throws JSONException {
        User user = user(req);
        if (!"process_image".equals(req.optString("function"))) throw new HttpError(400, "unknown function");
        byte[] bytes = decodeBase64(req.optString("image_data"));
        BufferedImage image = bytes == null ? null : Faces.decode(bytes);
        JSONObject answer = new JSONObject().put("face_vector", new JSONArray()).put("cropped_image", "");
        if (image == null) return answer.put("result", CORRUPTED);
        BufferedImage face = Faces.centreSquare(image);
        double[] cells = Faces.grayCells(face);
        if (Faces.spread(cells) < Faces.MIN_SPREAD) return answer.put("result", NO_FACE);

        Search s = new Search();
        s.id = searches.size() + 1;
        s.userId = user.id;
        s.image = bytes;
        s.crop = Faces.encode(Faces.scaled(face, Math.min(256, face.getWidth())), "jpg");
        s.vector = Faces.vector(cells);
        s.time = System.currentTimeMillis();
        searches.add(s);
        return answer.put("result", FACE_FOUND).put("face_vector", new JSONArray(s.vector))
                .put("cropped_image", Base64.getEncoder().encodeToString(s.crop));
    }

    private static byte[] decodeBase64(String text) {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The profiles nearest to the vector, PROFILES_PER_LEVEL for each level asked for. */
    private static JSONObject vectorSearch(JSONObject req) throws JSONException {
        user(req);
        if (!"process_vector".equals(req.optString("function"))) throw new HttpError(400, "unknown function");
        JSONArray given = req.getJSONArray("vector");
        if (given.length() != Faces.SIDE * Faces.SIDE) throw new HttpError(400, "vector of the wrong length");
        double[] vector = new double[given.length()];
        for (int i = 0; i < vector.length; i++) vector[i] = given.getDouble(i);

        List<Entry> ranked = ranked(new ArrayList<>(profiles.values()), vector);
        JSONArray levels = req.optJSONArray("levels");
        JSONObject matches = new JSONObject();
        for (int l = 0; levels != null && l < levels.length(); l++) {
            int level = levels.getInt(l);
            for (int i = level * PROFILES_PER_LEVEL; i >= 0 && i < Math.min(ranked.size(), (level + 1) * PROFILES_PER_LEVEL); i++) {
                Entry e = ranked.get(i);
                matches.put(Long.toString(e.data.getLong("id")), Math.round(Faces.match(vector, e.vector) * 1e4) / 1e4);
            }
        }
        return new JSONObject().put("result", 1).put("profile_ids_with_match_percentages", matches);
    }

    /** The out-of-VK sources nearest to the face in the cropped image, or else in the whole image. */
    private static JSONObject outSourceSearch(JSONObject req) throws JSONException {
        user(req);
        if (!"process_vector".equals(req.optString("function"))) throw new HttpError(400, "unknown function");
        String cropped = req.optString("cropped_image_data", "");
        byte[] bytes = decodeBase64(cropped.isEmpty() || cropped.equals("null") ? req.optString("image_data") : cropped);
        BufferedImage image = bytes == null ? null : Faces.decode(bytes);
        JSONArray result = new JSONArray();
        if (image != null) {
            double[] vector = Faces.vector(Faces.grayCells(Faces.centreSquare(image)));
            List<Entry> ranked = ranked(new ArrayList<>(sources), vector);
            for (Entry e : ranked.subList(0, Math.min(SOURCES_PER_SEARCH, ranked.size()))) {
                result.put(new JSONObject().put("photo_data", Base64.getEncoder().encodeToString(e.png))
                        .put("website_link", e.data.getString("website_link")));
            }
        }
        return new JSONObject().put("result", result);
    }

    private static List<Entry> ranked(List<Entry> entries, double[] vector) {
        entries.sort((a, b) -> Double.compare(Faces.match(vector, b.vector), Faces.match(vector, a.vector)));
        return entries;
    }

    // ---- VK users.get and the served images

    private static JSONObject usersGet(HttpExchange exchange) throws JSONException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Only user_ids and fields are ever read from this map; the access_token and v parameters
        // that the VK API requires are accepted without any check.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String ids = query.get("user_ids");
        // Errors here leave through serve as an HTTP 400 status with a flat {"error": message}
        // body, unlike the VK API, which answers a failed call with status 200 and an error object
        // holding error_code and error_msg.
        if (ids == null || ids.isEmpty()) throw new HttpError(400, "user_ids missing");
        List<String> fields = List.of(query.getOrDefault("fields", "").split(","));
        JSONArray response = new JSONArray();
        for (String id : ids.split(",")) {
            Long.parseLong(id.trim()); // a malformed id is a bad request (NumberFormatException: 400)
            Entry e = profiles.get(id.trim());
            if (e == null) continue;
            JSONObject u = new JSONObject().put("id", e.data.getLong("id"))
                    .put("first_name", e.data.getString("first_name")).put("last_name", e.data.getString("last_name"));
            if (fields.contains("photo_max")) u.put("photo_max", BASE + "/images/profile_" + id.trim() + ".png");
            if (fields.contains("bdate") && e.data.has("bdate")) u.put("bdate", e.data.getString("bdate"));
            for (String place : new String[]{"city", "country"}) {
                if (fields.contains(place) && e.data.has(place)) {
                    u.put(place, new JSONObject().put("title", e.data.getString(place)));
                }
            }
            response.put(u);
        }
        return new JSONObject().put("response", response);
    }

    private static byte[] image(HttpExchange exchange) {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        if (name.startsWith("profile_") && name.endsWith(".png")) {
            Entry e = profiles.get(name.substring(8, name.length() - 4));
            if (e != null) return e.png;
        } else if (name.endsWith(".jpg")) {
            boolean face = name.endsWith("_face.jpg");
            Search s = search(name.substring(0, name.length() - (face ? 9 : 4)));
            if (s != null && !s.deleted) return face ? s.crop : s.image;
        }
        throw new HttpError(404, "no such image");
    }

    private static void loadSampleData() throws IOException {
        if (!profiles.isEmpty()) return;
        try (InputStream in = Backend.class.getResourceAsStream("/backend/sample-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray list = data.getJSONArray("profiles");
            for (int i = 0; i < list.length(); i++) {
                Entry e = entry(list.getJSONObject(i));
                profiles.put(Long.toString(e.data.getLong("id")), e);
            }
            list = data.getJSONArray("sources");
            for (int i = 0; i < list.length(); i++) sources.add(entry(list.getJSONObject(i)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Entry entry(JSONObject data) throws JSONException {
        Entry e = new Entry();
        e.data = data;
        double[] cells = Faces.cellsOfHex(data.getString("face"));
        e.vector = Faces.vector(cells);
        e.png = Faces.encode(Faces.picture(cells, 25), "png");
        return e;
    }
}
