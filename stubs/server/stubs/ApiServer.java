/*
 * Stand-in for the app's API server (network.ApiService), listening where the app's api_url setting points
 * (http://127.0.0.1:8089/ by default).
 * Every call works on in-memory data seeded from stubs/data/api.json: statuses, users, follows,
 * categories, languages, comments, slides, rewards, withdrawals. Media paths in the data ("/media/x")
 * are answered as absolute urls on this server, which serves the files of stubs/data/media and uploads,
 * and the FAQ, privacy policy and upload guide pages that the app links to.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import coders.hub.daily_status.R;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class ApiServer {
    public static final String[] REACTIONS = {"like", "love", "woow", "angry", "sad", "haha"};
    private static ApiServer running;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();

    /** The state, as in api.json; a test may read or change it between calls. */
    public JsonObject version;
    public JsonArray users, follows, languages, categories, statuses, comments, slides, rewards, withdrawals,
            reports, supports, devices;
    public int pointsPerDollar, minWithdrawal;
    /** Uploaded files by media name, served at /media/NAME. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Media names whose answers break off halfway, as when the network drops. */
    public final Set<String> cut = Collections.synchronizedSet(new HashSet<>());
    /** Every request's path and (decoded) query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private Part file;
    /** The pages the app links to (FAQ, privacy policy, upload guide), by path. */
    private final Map<String, String> pages = new HashMap<>();

    /** Starts the server once per JVM and reseeds its data from api.json on each call. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            running = new ApiServer();
        }
        running.seed();
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void seed() {
        JsonObject data = new Gson().fromJson(new InputStreamReader(ApiServer.class.getResourceAsStream("/api.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        version = data.getAsJsonObject("version");
        pointsPerDollar = data.get("points_per_dollar").getAsInt();
        minWithdrawal = data.get("min_withdrawal").getAsInt();
        users = data.getAsJsonArray("users");
        follows = data.getAsJsonArray("follows");
        languages = data.getAsJsonArray("languages");
        categories = data.getAsJsonArray("categories");
        statuses = data.getAsJsonArray("statuses");
        comments = data.getAsJsonArray("comments");
        slides = data.getAsJsonArray("slides");
        rewards = data.getAsJsonArray("rewards");
        withdrawals = data.getAsJsonArray("withdrawals");
        reports = data.getAsJsonArray("reports");
        supports = data.getAsJsonArray("supports");
        devices = data.getAsJsonArray("devices");
        uploads.clear();
        cut.clear();
        requests.clear();
    }

    private ApiServer() throws IOException {
        // Each Robolectric sandbox loads this class anew; the port is one, so an earlier loader's
        // server (kept where every loader sees it) is stopped first.
        Object earlier = System.getProperties().get("stubs.api.stop");
        if (earlier instanceof Runnable) {
            ((Runnable) earlier).run();
        }
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        System.getProperties().put("stubs.api.stop", (Runnable) () -> server.stop(0));
        routes.put("version/check", this::checkVersion);
        routes.put("device/register", this::registerDevice);
        routes.put("user/get", this::getUser);
        routes.put("user/login", this::login);
        routes.put("user/edit", this::editUser);
        routes.put("user/followers", p -> tags(followers(intOf(p, "user"))));
        routes.put("user/followings", p -> tags(followings(intOf(p, "user"))));
        routes.put("user/follow", this::follow);
        routes.put("language/all", p -> languages);
        routes.put("category/all", p -> categories);
        routes.put("slide/all", p -> slides());
        routes.put("status/random", this::randomStatuses);
        routes.put("status/list", this::listStatuses);
        routes.put("status/followed", this::followedStatuses);
        for (String reaction : REACTIONS) {
            routes.put("status/" + reaction + "/add", p -> react(p, reaction, 1));
            routes.put("status/" + reaction + "/remove", p -> react(p, reaction, -1));
        }
        routes.put("status/share", p -> count(p, "downloads"));
        routes.put("status/view", p -> count(p, "views"));
        routes.put("status/upload/image", this::upload);
        routes.put("comment/list", this::listComments);
        routes.put("comment/add", this::addComment);
        routes.put("report/add", this::addReport);
        routes.put("support/add", this::addSupport);
        routes.put("withdrawal/request", this::requestWithdrawal);
        routes.put("withdrawal/list", p -> ownList(p, withdrawals, this::withdrawal));
        routes.put("reward/list", p -> ownList(p, rewards, this::reward));
        android.content.Context app = RuntimeEnvironment.getApplication();
        pages.put(URI.create(app.getString(R.string.faq_url)).getPath(), page(app.getString(R.string.faq_tutorials),
                "Find a status on the home feed, in a category or on a user's profile. Tap it to open it, react, comment, share, save it or send it to WhatsApp."));
        pages.put(URI.create(app.getString(R.string.policy_privacy_url)).getPath(), page(app.getString(R.string.privacy_policy),
                app.getString(R.string.policy_text)));
        pages.put(URI.create(app.getString(R.string.upload_guide_url)).getPath(), page(app.getString(R.string.upload_guide),
                "Upload your own images only, choose the category and languages that fit, and give a title. Each upload is reviewed before it shows."));
        server.createContext("/", this::dispatch);
        server.start();
    }

    private interface Route {
        JsonElement answer(Map<String, String> p);
    }

    /** Ends a call with an HTTP error, which the app sees as not successful. */
    private static class Refused extends RuntimeException {
        final int http;

        Refused(int http, String message) {
            super(message);
            this.http = http;
        }
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<>();
        byte[] body = type != null && type.startsWith("multipart/") ? SurveyServer.readAll(ex.getRequestBody()) : null;
        if (body == null) {
            p = SurveyServer.form(ex);
        }
        if (path.startsWith("/media/")) {
            media(ex, path.substring("/media/".length()));
            return;
        }
        if (pages.containsKey(path)) {
            SurveyServer.send(ex, 200, "text/html; charset=UTF-8", pages.get(path));
            return;
        }
        Route route = routes.get(path.substring(1));
        if (route == null) {
            SurveyServer.send(ex, 404, "application/json", "{\"error\":\"no such call\"}");
            return;
        }
        String text;
        try {
            Part upload = body == null ? null : multipart(body, type, p);
            synchronized (this) {
                file = upload;
                text = absolute(route.answer(p)).toString();
            }
        } catch (Refused e) {
            SurveyServer.send(ex, e.http, "application/json", answer(e.http, e.getMessage()).toString());
            return;
        } catch (RuntimeException e) {
            SurveyServer.send(ex, 400, "application/json", answer(400, "Bad request: " + e).toString());
            return;
        }
        SurveyServer.send(ex, 200, "application/json; charset=UTF-8", text);
    }

    private void media(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = uploads.get(name);
        }
        if (data == null && !name.contains("/") && !name.contains("..")) {
            InputStream in = ApiServer.class.getResourceAsStream("/media/" + name);
            if (in != null) {
                data = SurveyServer.readAll(in);
            }
        }
        if (data == null) {
            SurveyServer.send(ex, 404, "text/plain", "not found");
        } else if (cut.contains(name)) {
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data, 0, data.length / 2);
            ex.getResponseBody().flush();
            // The server closes the connection of a handler that throws.
            throw new IOException("cut");
        } else {
            SurveyServer.send(ex, 200, mimeOf(name), data);
        }
    }

    // ---- answers

    private JsonElement checkVersion(Map<String, String> p) {
        int code = intOf(p, "code");
        int latest = version.get("latest").getAsInt();
        // 202 whenever the app's version is not the latest (the app itself checks that it is older).
        boolean newer = latest != code;
        return answer(newer ? 202 : 200, newer ? version.get("notes").getAsString() : "Up to date",
                version.get("title").getAsString(), latest + "#" + version.get("limits").getAsString());
    }

    private JsonElement registerDevice(Map<String, String> p) {
        String token = p.get("token");
        if (SurveyServer.isEmpty(token)) {
            return answer(400, "No device token");
        }
        if (!devices.contains(new JsonPrimitive(token))) {
            devices.add(token);
        }
        return answer(200, "Device registered");
    }

    private JsonElement getUser(Map<String, String> p) {
        JsonObject user = user(intOf(p, "user"));
        if (user == null) {
            return answer(404, "No such user");
        }
        int id = user.get("id").getAsInt();
        Integer viewer = p.containsKey("viewer") ? intOf(p, "viewer") : -1;
        return answer(200, "", "status", String.valueOf(filter(s -> s.get("userid").getAsInt() == id).size()),
                "followers", String.valueOf(followers(id).size()),
                "followings", String.valueOf(followings(id).size()),
                "follow", String.valueOf(followers(id).contains(viewer)),
                "earning", dollars(earnedPoints(id)),
                "trusted", String.valueOf(user.get("trusted").getAsBoolean()),
                "facebook", str(user, "facebook"), "instagram", str(user, "instagram"),
                "twitter", str(user, "twitter"), "email", str(user, "email"));
    }

    private JsonElement login(Map<String, String> p) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("name").getAsString().equalsIgnoreCase(p.getOrDefault("name", "").trim())
                    && u.get("password").getAsString().equals(p.get("password"))) {
                return answer(200, "Welcome, " + str(u, "name"), "id", str(u, "id"), "name", str(u, "name"),
                        "token", str(u, "token"), "image", str(u, "image"));
            }
        }
        return answer(401, "Wrong name or password");
    }

    private JsonElement editUser(Map<String, String> p) {
        JsonObject user = signedIn(p.get("user"), p.get("token"));
        if (user == null) {
            return answer(401, "Please sign in again");
        }
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return answer(400, "The name can not be empty");
        }
        for (JsonElement e : users) {
            if (e != user && str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) {
                return answer(400, "This name is already taken");
            }
        }
        user.addProperty("name", name);
        for (String key : new String[]{"email", "facebook", "instagram", "twitter"}) {
            user.addProperty(key, p.getOrDefault(key, "").trim());
        }
        return answer(200, "Profile saved", "name", name);
    }

    private JsonElement follow(Map<String, String> p) {
        JsonObject follower = signedIn(p.get("follower"), p.get("token"));
        JsonObject user = user(intOf(p, "user"));
        if (follower == null) {
            return answer(401, "Please sign in again");
        }
        if (user == null) {
            return answer(404, "No such user");
        }
        if (user == follower) {
            return answer(400, "You can not follow yourself");
        }
        JsonObject pair = new JsonObject();
        pair.addProperty("user", user.get("id").getAsInt());
        pair.addProperty("follower", follower.get("id").getAsInt());
        if (follows.remove(pair)) {
            return answer(202, "You no longer follow " + str(user, "name"));
        }
        follows.add(pair);
        return answer(200, "You follow " + str(user, "name") + " now");
    }

    private JsonElement randomStatuses(Map<String, String> p) {
        Set<Integer> langs = languageSet(p.get("language"));
        List<JsonObject> list = filter(s -> inLanguages(s, langs));
        Collections.shuffle(list);
        return statusList(list.subList(0, Math.min(10, list.size())));
    }

    private JsonElement listStatuses(Map<String, String> p) {
        Set<Integer> langs = languageSet(p.get("language"));
        int category = p.containsKey("category") ? intOf(p, "category") : 0;
        int user = p.containsKey("user") ? intOf(p, "user") : 0;
        String kind = p.get("kind");
        return statusList(filter(s -> inLanguages(s, langs)
                && (category == 0 || s.getAsJsonArray("categories").contains(new JsonPrimitive(category)))
                && (user == 0 || s.get("userid").getAsInt() == user)
                && (SurveyServer.isEmpty(kind) || kind.equals(str(s, "kind")))));
    }

    private JsonElement followedStatuses(Map<String, String> p) {
        Set<Integer> langs = languageSet(p.get("language"));
        List<Integer> followed = followings(intOf(p, "user"));
        return statusList(filter(s -> inLanguages(s, langs) && followed.contains(s.get("userid").getAsInt())));
    }

    private JsonElement react(Map<String, String> p, String reaction, int change) {
        JsonObject status = status(intOf(p, "id"));
        if (status == null) {
            throw new Refused(404, "No such status");
        }
        status.addProperty(reaction, Math.max(0, status.get(reaction).getAsInt() + change));
        return status.get(reaction);
    }

    /** A share (the app shares a downloaded copy, so it counts as a download) or a view. */
    private JsonElement count(Map<String, String> p, String field) {
        if (signedIn(p.get("user"), p.get("token")) == null) {
            throw new Refused(401, "Please sign in again");
        }
        return react(p, field, 1);
    }

    private JsonElement upload(Map<String, String> p) {
        JsonObject user = signedIn(p.get("user"), p.get("token"));
        if (user == null) {
            throw new Refused(401, "Please sign in again");
        }
        if (file == null || file.data.length == 0 || SurveyServer.isEmpty(p.get("title"))) {
            throw new Refused(400, "A file and a title are needed");
        }
        int id = nextId(statuses);
        String name = file.filename == null ? "" : file.filename;
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "png";
        String media = "upload_" + id + "." + extension;
        uploads.put(media, file.data);
        String type = mimeOf(media);
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        status.addProperty("kind", type.equals("image/gif") ? "gif" : type.startsWith("video/") ? "video" : "image");
        status.addProperty("title", p.get("title"));
        status.addProperty("description", p.getOrDefault("description", ""));
        status.add("userid", user.get("id"));
        status.addProperty("thumbnail", "/media/" + media);
        status.addProperty("original", "/media/" + media);
        status.addProperty("type", type);
        status.addProperty("extension", extension);
        status.addProperty("created", now());
        status.addProperty("tags", "");
        status.addProperty("downloads", 0);
        status.addProperty("views", 0);
        status.addProperty("comment", true);
        status.addProperty("review", true);
        for (String reaction : REACTIONS) {
            status.addProperty(reaction, 0);
        }
        status.add("languages", idList(p.get("language")));
        status.add("categories", idList(p.get("categories")));
        statuses.add(status);
        return answer(200, "Your status was uploaded and waits for review", "id", String.valueOf(id));
    }

    private JsonElement listComments(Map<String, String> p) {
        int id = intOf(p, "id");
        JsonArray list = new JsonArray();
        // Hidden (not enabled) comments are listed too: the app shows them as hidden.
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("status").getAsInt() == id) {
                list.add(comment(c));
            }
        }
        return list;
    }

    private JsonElement addComment(Map<String, String> p) {
        JsonObject user = user(intOf(p, "user"));
        JsonObject status = status(intOf(p, "id"));
        String content = p.getOrDefault("comment", "").trim();
        if (user == null) {
            return answer(401, "Please sign in");
        }
        if (status == null) {
            return answer(404, "No such status");
        }
        if (!status.get("comment").getAsBoolean()) {
            return answer(403, "Comments are closed on this status");
        }
        if (content.isEmpty() || new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8).trim().isEmpty()) {
            return answer(400, "The comment is empty");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(comments));
        c.addProperty("status", status.get("id").getAsInt());
        c.add("user", user.get("id"));
        c.addProperty("content", content);
        c.addProperty("created", now());
        c.addProperty("enabled", true);
        comments.add(c);
        return answer(200, "Your comment was added", "id", str(c, "id"), "user", str(user, "name"),
                "content", content, "image", str(user, "image"), "trusted", str(user, "trusted"));
    }

    private JsonElement addReport(Map<String, String> p) {
        if (SurveyServer.isEmpty(p.get("key")) || SurveyServer.isEmpty(p.get("reason"))) {
            throw new Refused(400, "A key and a reason are needed");
        }
        JsonObject report = new JsonObject();
        report.addProperty("key", p.get("key"));
        report.addProperty("reason", p.get("reason"));
        report.addProperty("created", now());
        reports.add(report);
        return answer(200, "Thank you for your report");
    }

    private JsonElement addSupport(Map<String, String> p) {
        if (SurveyServer.isEmpty(p.get("email")) || SurveyServer.isEmpty(p.get("message"))) {
            throw new Refused(400, "An email and a message are needed");
        }
        JsonObject message = new JsonObject();
        message.addProperty("email", p.get("email"));
        message.addProperty("name", p.getOrDefault("name", ""));
        message.addProperty("message", p.get("message"));
        message.addProperty("created", now());
        supports.add(message);
        return answer(200, "Your message was sent");
    }

    /** Asks for the whole balance (points earned less points already asked for). */
    private JsonElement requestWithdrawal(Map<String, String> p) {
        JsonObject user = signedIn(p.get("user"), p.get("token"));
        if (user == null) {
            return answer(401, "Please sign in to ask for a withdrawal");
        }
        if (SurveyServer.isEmpty(p.get("method")) || SurveyServer.isEmpty(p.get("account"))) {
            return answer(400, "A payment method and account are needed");
        }
        int id = user.get("id").getAsInt();
        int balance = earnedPoints(id) - withdrawnPoints(id);
        if (balance < minWithdrawal) {
            return answer(400, "You need at least " + minWithdrawal + " points; you have " + balance);
        }
        JsonObject w = new JsonObject();
        w.addProperty("user", id);
        w.addProperty("method", p.get("method"));
        w.addProperty("account", p.get("account").trim());
        w.addProperty("points", balance);
        w.addProperty("state", "Pending");
        w.addProperty("created", now().substring(0, 10));
        withdrawals.add(w);
        return answer(200, "Your request for " + dollars(balance) + " was sent", "points", String.valueOf(balance));
    }

    /** The signed-in user's own rows of a list, newest first. */
    private JsonElement ownList(Map<String, String> p, JsonArray rows, Function<JsonObject, JsonObject> shape) {
        JsonObject user = signedIn(p.get("user"), p.get("token"));
        if (user == null) {
            throw new Refused(401, "Please sign in again");
        }
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.get("user").getAsInt() == user.get("id").getAsInt()) {
                list.add(shape.apply(row));
            }
        }
        return list;
    }

    // ---- shapes of the app's models

    private JsonObject withdrawal(JsonObject w) {
        JsonObject o = new JsonObject();
        o.add("method", w.get("method"));
        o.add("account", w.get("account"));
        o.addProperty("points", str(w, "points"));
        o.addProperty("amount", dollars(w.get("points").getAsInt()));
        o.add("state", w.get("state"));
        o.add("created", w.get("created"));
        return o;
    }

    private JsonObject reward(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("points", str(r, "points"));
        o.addProperty("amount", dollars(r.get("points").getAsInt()));
        o.add("created", r.get("created"));
        o.add("label", r.get("label"));
        o.add("image", r.get("image"));
        return o;
    }

    private JsonObject comment(JsonObject c) {
        JsonObject user = user(c.get("user").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("userId", c.get("user"));
        o.addProperty("user", str(user, "name"));
        o.add("content", c.get("content"));
        o.addProperty("image", str(user, "image"));
        o.add("enabled", c.get("enabled"));
        o.addProperty("trusted", str(user, "trusted"));
        o.add("created", c.get("created"));
        return o;
    }

    /** A status as the app reads it: its author's name and avatar and its comment count added. */
    private JsonObject status(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonObject user = user(s.get("userid").getAsInt());
        o.addProperty("user", str(user, "name"));
        o.addProperty("userimage", str(user, "image"));
        int count = 0;
        for (JsonElement e : comments) {
            if (e.getAsJsonObject().get("status").equals(s.get("id")) && e.getAsJsonObject().get("enabled").getAsBoolean()) {
                count++;
            }
        }
        o.addProperty("comments", count);
        return o;
    }

    private JsonArray statusList(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject s : list) {
            array.add(status(s));
        }
        return array;
    }

    private JsonArray slides() {
        JsonArray list = new JsonArray();
        for (JsonElement e : slides) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (o.has("status")) {
                o.add("status", status(status(o.get("status").getAsInt())));
            }
            if (o.has("category")) {
                o.add("category", byId(categories, o.get("category").getAsInt()));
            }
            list.add(o);
        }
        return list;
    }

    /** Users as Tags: the thumb and label show the user's newest status and status count. */
    private JsonArray tags(List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject user = user(id);
            List<JsonObject> own = filter(s -> s.get("userid").getAsInt() == id);
            String thumb = str(user, "image");
            for (JsonObject s : own) {
                if (s.has("thumbnail")) {
                    thumb = str(s, "thumbnail");
                    break;
                }
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("id", id);
            tag.addProperty("name", str(user, "name"));
            tag.addProperty("image", str(user, "image"));
            tag.addProperty("thumb", thumb);
            tag.addProperty("label", own.size() + (own.size() == 1 ? " status" : " statuses"));
            list.add(tag);
        }
        return list;
    }

    // ---- data helpers

    /** A status by id, as stored (changes to it are kept). */
    public synchronized JsonObject status(int id) {
        return byId(statuses, id);
    }

    public synchronized JsonObject user(int id) {
        return byId(users, id);
    }

    private static JsonObject byId(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject signedIn(String user, String token) {
        try {
            JsonObject u = user(Integer.parseInt(user.trim()));
            return u != null && u.get("token").getAsString().equals(token) ? u : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Ids of the users that follow user. */
    public synchronized List<Integer> followers(int user) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : follows) {
            if (e.getAsJsonObject().get("user").getAsInt() == user) {
                ids.add(e.getAsJsonObject().get("follower").getAsInt());
            }
        }
        return ids;
    }

    /** Ids of the users that user follows. */
    public synchronized List<Integer> followings(int user) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : follows) {
            if (e.getAsJsonObject().get("follower").getAsInt() == user) {
                ids.add(e.getAsJsonObject().get("user").getAsInt());
            }
        }
        return ids;
    }

    /** Statuses that pass the test, newest (highest id) first. */
    private List<JsonObject> filter(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : statuses) {
            JsonObject s = e.getAsJsonObject();
            if (test.test(s)) {
                list.add(s);
            }
        }
        list.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    /** "1,3" gives {1, 3}; empty, missing or holding 0 (all languages) gives null: any language. */
    private static Set<Integer> languageSet(String language) {
        if (SurveyServer.isEmpty(language)) {
            return null;
        }
        Set<Integer> ids = new HashSet<>();
        for (String part : language.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Integer.parseInt(part.trim()));
            }
        }
        return ids.isEmpty() || ids.contains(0) ? null : ids;
    }

    private static boolean inLanguages(JsonObject status, Set<Integer> langs) {
        if (langs == null) {
            return true;
        }
        for (JsonElement e : status.getAsJsonArray("languages")) {
            if (langs.contains(e.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    /** "_2_5" gives [2, 5]. */
    private static JsonArray idList(String ids) {
        JsonArray list = new JsonArray();
        for (String part : (ids == null ? "" : ids).split("_")) {
            if (!part.trim().isEmpty()) {
                list.add(Integer.parseInt(part.trim()));
            }
        }
        return list;
    }

    private int earnedPoints(int user) {
        return sumPoints(rewards, user);
    }

    private int withdrawnPoints(int user) {
        return sumPoints(withdrawals, user);
    }

    private static int sumPoints(JsonArray rows, int user) {
        int sum = 0;
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get("user").getAsInt() == user) {
                sum += e.getAsJsonObject().get("points").getAsInt();
            }
        }
        return sum;
    }

    private String dollars(int points) {
        return String.format(Locale.US, "$%.2f", points / (double) pointsPerDollar);
    }

    private static int nextId(JsonArray array) {
        int max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int intOf(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key).trim());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** An ApiResponse: code, message and values from name, value, name, value... */
    static JsonObject answer(int code, String message, String... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        JsonArray values = new JsonArray();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            JsonObject v = new JsonObject();
            v.addProperty("name", pairs[i]);
            v.addProperty("value", pairs[i + 1]);
            values.add(v);
        }
        o.add("values", values);
        return o;
    }

    /** A copy where every "/media/..." string is an absolute url on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString());
        }
        return e;
    }

    private static String page(String title, String text) {
        return SurveyServer.page(title, "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n\n", "</p><p>") + "</p>");
    }

    private static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "mp4":
                return "video/mp4";
            case "txt":
                return "text/plain";
            default:
                return "image/" + ext;
        }
    }

    /** Splits a multipart body: text parts (JSON strings, as the app's converter sends them) go into p. */
    private static Part multipart(byte[] body, String type, Map<String, String> p) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Part file = null;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = header(head, " name=\"");
            String filename = header(head, "filename=\"");
            if (filename != null) {
                file = new Part();
                file.filename = filename;
                file.data = data;
            } else if (name != null) {
                String text = new String(data, StandardCharsets.UTF_8);
                p.put(name, head.toLowerCase(Locale.ROOT).contains("application/json") ? new Gson().fromJson(text, String.class) : text);
            }
            at = next;
        }
        return file;
    }

    private static String header(String head, String key) {
        int i = head.indexOf(key);
        return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
