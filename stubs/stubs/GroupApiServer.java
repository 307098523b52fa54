// Stands in for the group web API (the api host) and its login host (/service/auth2/token), in memory, seeded from stubs/data/seed.json.
package stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps users, groups, topics, comments, albums and photos in memory and answers the app's calls
 * in the shape of its models. Each start() reads a fresh copy of the seed.
 */
public class GroupApiServer {
    private final HttpServer server;
    private final File imgDir;
    private final JsonArray users;
    private final JsonArray groups;
    private final JsonArray topics;
    private final JsonArray albums;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, byte[]> postedImages = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private long nextTopicId;

    private GroupApiServer(int port) throws IOException {
        File seed = new File(System.getProperty("hxz.seed", "stubs/data/seed.json")).getAbsoluteFile();
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        imgDir = new File(seed.getParentFile(), "img");
        users = data.getAsJsonArray("users");
        groups = data.getAsJsonArray("groups");
        topics = data.getAsJsonArray("topics");
        albums = data.getAsJsonArray("albums");
        for (JsonElement t : topics) {
            nextTopicId = Math.max(nextTopicId, Long.parseLong(str(t.getAsJsonObject(), "id")) + 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GroupApiServer start(int port) throws IOException {
        return new GroupApiServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String[] p = path.substring(1).split("/");
            Map<String, Part> q = parseUrlEncoded(ex.getRequestURI().getRawQuery());
            boolean get = ex.getRequestMethod().equals("GET");
            boolean post = ex.getRequestMethod().equals("POST");

            String me = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                me = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                if (me == null) {
                    sendError(ex, 401, 103, "invalid_access_token");
                    return;
                }
            }

            if (post && match(p, "service", "auth2", "token")) {
                login(ex);
            } else if (get && match(p, "v2", "group", "topic", null)) {
                JsonObject t = find(topics, "id", p[3]);
                send(ex, t == null ? null : topicJson(t));
            } else if (get && match(p, "v2", "group", "topic", null, "comments")) {
                comments(ex, p[3], q);
            } else if (get && match(p, "v2", "group", "user", null)) {
                profile(ex, p[3], q);
            } else if (get && match(p, "v2", "group", "people", null, "joined_groups")) {
                JsonObject u = findUser(p[3]);
                send(ex, u == null ? null : page(q, 20, joinedGroups(str(u, "id")), "groups"));
            } else if (post && match(p, "v2", "group", null, "post")) {
                postTopic(ex, p[2], me);
            } else if (get && match(p, "v2", "group", null)) {
                JsonObject g = find(groups, "id", p[2]);
                send(ex, g == null ? null : groupJson(g));
            } else if (get && match(p, "v2", "group", null, "topics")) {
                groupTopics(ex, p[2], q);
            } else if (get && match(p, "v2", "user", null)) {
                JsonObject u = findUser(p[2]);
                send(ex, u == null ? null : userJson(u));
            } else if (get && match(p, "v2", "photo", "user_created", null)) {
                userPhotos(ex, p[3], q);
            } else if (get && match(p, "v2", "album", "user_created", null)) {
                userAlbums(ex, p[3], q);
            } else if (get && match(p, "v2", "album", null, "photos")) {
                albumPhotos(ex, p[2], q);
            } else if (get && match(p, "img", null)) {
                image(ex, p[1]);
            } else {
                sendError(ex, 404, 1001, "uri_not_found");
            }
        } catch (NumberFormatException e) {
            sendError(ex, 400, 999, "invalid_parameter");
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, 1002, "internal_error");
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, Part> form = parseBody(ex);
        String grantType = text(form, "grant_type");
        String username = text(form, "username");
        String password = text(form, "password");
        // Only the password grant is accepted here, so a refresh_token grant gets
        // unsupported_grant_type, even though login hands out a refresh token that a standard
        // OAuth2 server would exchange for a new access token.
        if (!"password".equals(grantType)) {
            sendError(ex, 400, 117, "unsupported_grant_type");
            return;
        }
        if (username == null || password == null) {
            sendError(ex, 400, 113, "required_parameter_is_missing");
            return;
        }
        JsonObject user = findUser(username);
        if (user == null || !password.equals(str(user, "password"))) {
            sendError(ex, 400, 120, "username_password_mismatch");
            return;
        }
        String token = newToken();
        // Tokens kept here are never checked against expires_in and stay valid until the server
        // stops; under OAuth2, expires_in gives the access token's lifetime in seconds, after
        // which a server rejects it.
        tokens.put(token, str(user, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        // The refresh token is not stored anywhere, so nothing in this stub can ever accept it
        // later.
        o.addProperty("refresh_token", newToken());
        o.addProperty("expires_in", 3920);
        o.addProperty("douban_user_id", str(user, "id"));
        send(ex, o);
    }

    private void groupTopics(HttpExchange ex, String groupId, Map<String, Part> q) throws IOException {
        if (find(groups, "id", groupId) == null) {
            send(ex, null);
            return;
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : topics) {
            if (groupId.equals(str(e.getAsJsonObject(), "group"))) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing((JsonObject t) -> str(t, "created"))
                .thenComparing(t -> Long.parseLong(str(t, "id"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : list) {
            out.add(topicJson(t));
        }
        send(ex, page(q, 20, out, "topics"));
    }

    private void comments(HttpExchange ex, String topicId, Map<String, Part> q) throws IOException {
        JsonObject t = find(topics, "id", topicId);
        if (t == null) {
            send(ex, null);
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement c : t.getAsJsonArray("comments")) {
            out.add(commentJson(t, c.getAsJsonObject()));
        }
        send(ex, page(q, 20, out, "statuses"));
    }

    private void profile(HttpExchange ex, String userId, Map<String, Part> q) throws IOException {
        JsonObject u = findUser(userId);
        if (u == null) {
            send(ex, null);
            return;
        }
        String id = str(u, "id");
        JsonArray joined = joinedGroups(id);
        int topicCount = 0;
        int replyCount = 0;
        for (JsonElement e : topics) {
            JsonObject t = e.getAsJsonObject();
            if (id.equals(str(t, "author"))) {
                topicCount++;
            }
            for (JsonElement c : t.getAsJsonArray("comments")) {
                if (id.equals(str(c.getAsJsonObject(), "author"))) {
                    replyCount++;
                    break;
                }
            }
        }
        JsonObject all = new JsonObject();
        all.addProperty("join_group_count", joined.size());
        all.addProperty("album_count", userAlbumList(id).size());
        all.addProperty("topic_count", topicCount);
        all.addProperty("reply_topic_count", replyCount);
        all.add("user", userJson(u));
        all.add("join_groups", page(q, 20, joined, "groups").get("groups"));
        String fields = text(q, "fields");
        JsonObject o = all;
        if (fields != null) {
            o = new JsonObject();
            for (String f : fields.split(",")) {
                if (all.has(f.trim())) {
                    o.add(f.trim(), all.get(f.trim()));
                }
            }
        }
        send(ex, o);
    }

    private void postTopic(HttpExchange ex, String groupId, String me) throws IOException {
        if (me == null) {
            sendError(ex, 401, 102, "access_token_is_missing");
            return;
        }
        JsonObject g = find(groups, "id", groupId);
        if (g == null) {
            send(ex, null);
            return;
        }
        Map<String, Part> form = parseBody(ex);
        String title = text(form, "title");
        if (title == null || title.trim().isEmpty()) {
            sendError(ex, 400, 113, "required_parameter_is_missing: title");
            return;
        }
        String id = String.valueOf(nextTopicId++);
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("group", groupId);
        t.addProperty("author", me);
        t.addProperty("title", title);
        t.addProperty("content", text(form, "content") == null ? "" : text(form, "content"));
        t.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonArray photos = new JsonArray();
        Part file = form.get("file");
        if (file != null && file.data.length > 0) {
            boolean png = file.data.length > 4 && (file.data[0] & 0xff) == 0x89 && file.data[1] == 'P'
                    && file.data[2] == 'N' && file.data[3] == 'G';
            String name = "topic_" + id + "_1." + (png ? "png" : "jpg");
            postedImages.put(name, file.data);
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id + "1");
            photo.addProperty("image", "/img/" + name);
            photos.add(photo);
        }
        t.add("photos", photos);
        t.add("comments", new JsonArray());
        topics.add(t);
        JsonObject o = new JsonObject();
        o.add("topic", topicJson(t));
        send(ex, o);
    }

    private void userPhotos(HttpExchange ex, String userId, Map<String, Part> q) throws IOException {
        JsonObject u = findUser(userId);
        if (u == null) {
            send(ex, null);
            return;
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : userAlbumList(str(u, "id"))) {
            JsonArray photos = a.getAsJsonArray("photos");
            for (int i = 0; i < photos.size(); i++) {
                list.add(photoJson(a, photos.get(i).getAsJsonObject(), i + 1));
            }
        }
        list.sort(Comparator.comparing((JsonObject ph) -> str(ph, "created")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject ph : list) {
            out.add(ph);
        }
        JsonObject o = page(q, 20, out, "photos");
        o.addProperty("order", "desc");
        o.addProperty("sortby", "time");
        send(ex, o);
    }

    private void userAlbums(HttpExchange ex, String userId, Map<String, Part> q) throws IOException {
        JsonObject u = findUser(userId);
        if (u == null) {
            send(ex, null);
            return;
        }
        List<JsonObject> list = userAlbumList(str(u, "id"));
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "created")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            out.add(albumJson(a));
        }
        JsonObject o = page(q, 20, out, "albums");
        o.add("user", userJson(u));
        send(ex, o);
    }

    private void albumPhotos(HttpExchange ex, String albumId, Map<String, Part> q) throws IOException {
        JsonObject a = find(albums, "id", albumId);
        if (a == null) {
            send(ex, null);
            return;
        }
        JsonArray photos = a.getAsJsonArray("photos");
        JsonArray out = new JsonArray();
        for (int i = 0; i < photos.size(); i++) {
            out.add(photoJson(a, photos.get(i).getAsJsonObject(), i + 1));
        }
        JsonObject o = page(q, 100, out, "photos");
        o.add("album", albumJson(a));
        o.addProperty("order", "asc");
        o.addProperty("sortby", "time");
        send(ex, o);
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes = postedImages.get(name);
        File f = new File(imgDir, name);
        if (bytes == null && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            sendError(ex, 404, 1000, "resource_not_found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        sendBytes(ex, 200, bytes);
    }

    // ---- replies in the shape of the app's models ----

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(u, "id"));
        o.addProperty("uid", str(u, "uid"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("avatar", url(str(u, "avatar")));
        o.addProperty("large_avatar", url(str(u, "avatar")));
        o.addProperty("loc_name", str(u, "loc_name"));
        return o;
    }

    private JsonObject groupJson(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(g, "id"));
        o.addProperty("uid", str(g, "id"));
        o.addProperty("name", str(g, "name"));
        o.addProperty("desc", str(g, "desc"));
        o.addProperty("created", str(g, "created"));
        o.addProperty("avatar", url(str(g, "avatar")));
        o.addProperty("large_avatar", url(str(g, "avatar")));
        o.addProperty("member_count", String.valueOf(g.getAsJsonArray("members").size()));
        JsonObject owner = findUser(str(g, "owner"));
        if (owner != null) {
            o.add("owner", userJson(owner));
        }
        return o;
    }

    private JsonObject topicJson(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(t, "id"));
        o.addProperty("title", str(t, "title"));
        o.addProperty("content", str(t, "content"));
        o.add("author", userJson(findUser(str(t, "author"))));
        o.addProperty("created", str(t, "created"));
        o.addProperty("comments_count", String.valueOf(t.getAsJsonArray("comments").size()));
        JsonArray photos = new JsonArray();
        JsonArray src = t.getAsJsonArray("photos");
        for (int i = 0; i < src.size(); i++) {
            JsonObject ph = src.get(i).getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("id", str(ph, "id"));
            p.addProperty("seq_id", String.valueOf(i + 1));
            p.addProperty("alt", url(str(ph, "image")));
            p.addProperty("image", url(str(ph, "image")));
            p.addProperty("thumb", url(str(ph, "image")));
            p.addProperty("created", str(t, "created"));
            photos.add(p);
        }
        o.add("photos", photos);
        JsonObject g = find(groups, "id", str(t, "group"));
        JsonObject group = new JsonObject();
        group.addProperty("id", str(g, "id"));
        group.addProperty("name", str(g, "name"));
        o.add("group", group);
        return o;
    }

    private JsonObject commentJson(JsonObject topic, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.add("author", userJson(findUser(str(c, "author"))));
        o.addProperty("time", str(c, "time"));
        o.addProperty("text", str(c, "text"));
        JsonObject quoted = str(c, "quote") == null ? null : find(topic.getAsJsonArray("comments"), "id", str(c, "quote"));
        if (quoted != null) {
            o.add("quoteComment", commentJson(topic, quoted));
        }
        return o;
    }

    private JsonObject albumJson(JsonObject a) {
        JsonArray photos = a.getAsJsonArray("photos");
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("desc", str(a, "desc"));
        o.addProperty("privacy", "public");
        o.addProperty("created", str(a, "created"));
        String updated = str(a, "created");
        for (JsonElement e : photos) {
            String c = str(e.getAsJsonObject(), "created");
            if (c.compareTo(updated) > 0) {
                updated = c;
            }
        }
        o.addProperty("updated", updated);
        o.addProperty("size", photos.size());
        if (photos.size() > 0) {
            String cover = url(str(photos.get(0).getAsJsonObject(), "image"));
            o.addProperty("icon", cover);
            o.addProperty("thumb", cover);
            o.addProperty("cover", cover);
            o.addProperty("image", cover);
        }
        o.add("author", userJson(findUser(str(a, "author"))));
        return o;
    }

    private JsonObject photoJson(JsonObject album, JsonObject ph, int position) {
        String image = url(str(ph, "image"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(ph, "id"));
        o.addProperty("albumId", str(album, "id"));
        o.addProperty("albumTitle", str(album, "title"));
        o.addProperty("alt", image);
        o.addProperty("image", image);
        o.addProperty("thumb", image);
        o.addProperty("large", image);
        o.addProperty("icon", image);
        o.addProperty("cover", image);
        o.addProperty("desc", str(ph, "desc"));
        o.addProperty("created", str(ph, "created"));
        o.addProperty("position", position);
        o.addProperty("privacy", "public");
        o.add("author", userJson(findUser(str(album, "author"))));
        return o;
    }

    // ---- data helpers ----

    private JsonArray joinedGroups(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            for (JsonElement m : g.getAsJsonArray("members")) {
                if (userId.equals(m.getAsString())) {
                    out.add(groupJson(g));
                }
            }
        }
        return out;
    }

    private List<JsonObject> userAlbumList(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : albums) {
            if (userId.equals(str(e.getAsJsonObject(), "author"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A user by numeric id or by uid (the login name). */
    private JsonObject findUser(String idOrUid) {
        JsonObject u = find(users, "id", idOrUid);
        return u != null ? u : find(users, "uid", idOrUid);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String url(String path) {
        return path != null && path.startsWith("/") ? baseUrl() + path : path;
    }

    private static JsonObject page(Map<String, Part> q, int defaultCount, JsonArray all, String key) {
        int start = intParam(q, "start", 0);
        int count = intParam(q, "count", defaultCount);
        JsonArray items = new JsonArray();
        for (int i = Math.max(start, 0); i < all.size() && i < start + count; i++) {
            items.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("start", start);
        o.addProperty("count", count);
        o.addProperty("total", all.size());
        o.add(key, items);
        return o;
    }

    private static int intParam(Map<String, Part> q, String key, int def) {
        String v = text(q, key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- request bodies ----

    /** One form field or query parameter, as bytes. */
    private static class Part {
        final byte[] data;

        Part(byte[] data) {
            this.data = data;
        }
    }

    private static String text(Map<String, Part> form, String key) {
        Part part = form.get(key);
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> parseUrlEncoded(String raw) {
        Map<String, Part> map = new HashMap<String, Part>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(k, new Part(v.getBytes(StandardCharsets.UTF_8)));
        }
        return map;
    }

    private static Map<String, Part> parseBody(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            return parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
        }
        Map<String, Part> map = new HashMap<String, Part>();
        String boundary = param(type, "boundary");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may open the body without a preceding CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (pos < 0) {
            return map;
        }
        pos += delimiter.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headStop = indexOf(body, headerEnd, headStart);
            if (headStart < 2 || headStop < 0) {
                break;
            }
            int dataStop = indexOf(body, delimiter, headStop + 4);
            if (dataStop < 0) {
                break;
            }
            String disposition = null;
            for (String line : new String(body, headStart, headStop - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            String name = disposition == null ? null : param(disposition, "name");
            if (name != null) {
                map.put(name, new Part(Arrays.copyOfRange(body, headStop + 4, dataStop)));
            }
            pos = dataStop + delimiter.length;
        }
        return map;
    }

    /** The value of a "key=value" or key="value" parameter of a header line. */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String s = piece.trim();
            if (s.toLowerCase().startsWith(key + "=")) {
                String v = s.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean match(String[] path, String... pattern) {
        if (path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != null ? !pattern[i].equals(path[i]) : path[i].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // ---- replies ----

    /** Sends the object as JSON, or 404 when it is null (an unknown id). */
    private static void send(HttpExchange ex, JsonObject o) throws IOException {
        if (o == null) {
            sendError(ex, 404, 1000, "resource_not_found");
            return;
        }
        sendJson(ex, 200, o);
    }

    private static void sendError(HttpExchange ex, int status, int code, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("request", ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        sendJson(ex, status, o);
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, status, new GsonBuilder().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] bytes) throws IOException {
        // Each reply closes its connection, so the app's shared client never reuses one that a
        // stopped or restarted stand-in has dropped.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
