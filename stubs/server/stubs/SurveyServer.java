/*
 * Stand-in for the survey provider's servers (surveys.service.example, portal.survey-host.example).
 * It answers the SDK's POST of KEY and MEMBER_ID with the surveys of stubs/data/surveys.json, and serves
 * the survey, route and unsubscribe pages. Hosts.route() sends the SDK's https URLs on *.example hosts here.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SurveyServer {
    private static SurveyServer running;
    private final HttpServer server;
    /** The surveys served; a test may replace them (e.g. with an empty array). */
    public JsonArray surveys;

    public static synchronized SurveyServer start() throws IOException {
        if (running == null) {
            running = new SurveyServer();
        }
        running.surveys = load();
        Hosts.route("example", running.port());
        return running;
    }

    static JsonArray load() {
        return new Gson().fromJson(new InputStreamReader(SurveyServer.class.getResourceAsStream("/surveys.json"),
                StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("surveys");
    }

    private SurveyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/survey_route/get_surveys", this::getSurveys);
        server.createContext("/survey/", this::surveyPage);
        server.createContext("/register/", ex -> send(ex, 200, "text/html", page("Registration", "")));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void getSurveys(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        if (!"POST".equals(ex.getRequestMethod()) || isEmpty(form.get("KEY")) || isEmpty(form.get("MEMBER_ID"))) {
            send(ex, 400, "application/json", "{\"error\":\"KEY and MEMBER_ID are required\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", surveys);
        send(ex, 200, "application/json", answer.toString());
    }

    /** A survey page whose buttons call the SDK's JS bridge with the survey's transaction and points. */
    private void surveyPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (JsonElement e : surveys) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("payload") && s.get("url").getAsString().endsWith(path)) {
                JsonObject p = s.getAsJsonObject("payload");
                String call = "Android.complete('" + p.get("transaction_id").getAsString() + "','"
                        + p.get("points").getAsInt() + "',";
                send(ex, 200, "text/html", page(p.get("research_category").getAsString(),
                        "<button onclick=\"" + call + "'complete')\">Finish</button>"
                                + "<button onclick=\"" + call + "'quota_full')\">Quota full</button>"));
                return;
            }
        }
        send(ex, 404, "text/html", page("Not found", ""));
    }

    static String page(String title, String body) {
        return "<html><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> map = new HashMap<>();
        for (String part : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: the JDK server may close an idle one just as a client reuses it, and the
        // client then sends the (already handled) call again, counting a reaction or share twice.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            ex.getResponseBody().write(data);
        }
        ex.close();
    }
}
