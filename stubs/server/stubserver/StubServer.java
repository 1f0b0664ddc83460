// Stand-in for the app's backend and the SMS code service: a small HTTP/JSON server that does the
// real work on a JSON data file given at start, keeping state changes in memory for the run.
// Run alone: java -cp ... stubserver.StubServer DATA.json [PORT]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** What a route does with a request: its answer is a JSONObject, a JSONArray or a string. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Ends a request with an HTTP error status. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its verb, path, the groups the route matched, its params and signed-in user. */
    public static class Request {
        public String method;
        public String path;
        public Matcher match;
        public Map<String, String> params = new HashMap<String, String>();
        public JSONObject user;

        public String param(String name) {
            return params.get(name);
        }

        public double number(String name, double fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
        }

        /** The items of the array from the "offset" param on, at most "limit" of them. */
        public JSONArray page(JSONArray all) throws JSONException {
            int offset = (int) number("offset", 0), limit = (int) number("limit", all.length());
            JSONArray answer = new JSONArray();
            for (int i = offset; i < all.length() && answer.length() < limit; i++) answer.put(all.get(i));
            return answer;
        }

        /** The signed-in user, or a 401 when there is none. */
        public JSONObject user() {
            if (user == null) throw new HttpError(401, "not signed in");
            return user;
        }
    }

    private static class Route {
        String method;
        Pattern pattern;
        Handler handler;
    }

    public final JSONObject data;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;

    public StubServer(JSONObject data) {
        this.data = data;
        new UserRoutes(this);
        new MapRoutes(this);
        new InterestRoutes(this);
        new TicketRoutes(this);
        new ListRoutes(this);
    }

    public void route(String method, String pathRegex, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(pathRegex);
        route.handler = handler;
        routes.add(route);
    }

    /** The array of that name in the data, made empty when the data has none. */
    public JSONArray list(String name) {
        JSONArray array = data.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            try {
                data.put(name, array);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    /** The item of the named array whose "id" reads as that id, or null. */
    public JSONObject get(String name, String id) {
        JSONArray array = list(name);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString("id").equals(id)) return item;
        }
        return null;
    }

    /** The item of the named array whose "id" reads as that id, or a 404. */
    public JSONObject find(String name, String id) {
        JSONObject item = get(name, id);
        if (item == null) throw new HttpError(404, name + " " + id + " not found");
        return item;
    }

    /**
     * The user's records in the named in-memory array of records {userId, KEY} (the "going" and
     * "follows" arrays) whose KEY reads as that id.
     */
    public JSONArray records(String name, JSONObject user, String key, String id) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray all = list(name);
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            if (joins(record, user, key, id)) answer.put(record);
        }
        return answer;
    }

    /** Adds the user's record {userId, KEY: id} when there is none (on), or removes all of them (off). */
    public void setRecord(String name, JSONObject user, String key, String id, boolean on) throws JSONException {
        JSONArray all = list(name);
        if (on) {
            if (records(name, user, key, id).length() == 0) all.put(new JSONObject().put("userId", user.get("id")).put(key, id));
        } else {
            for (int i = all.length() - 1; i >= 0; i--) {
                if (joins(all.getJSONObject(i), user, key, id)) all.remove(i);
            }
        }
    }

    private static boolean joins(JSONObject record, JSONObject user, String key, String id) {
        return record.optString("userId").equals(user.optString("id")) && record.optString(key).equals(id);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
            request.user = signedInUser(exchange);
            Object answer = null;
            boolean found = false;
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(request.path);
                if (route.method.equals(request.method) && matcher.matches()) {
                    request.match = matcher;
                    answer = route.handler.handle(request);
                    found = true;
                    break;
                }
            }
            if (!found) throw new HttpError(404, "no route " + request.method + " " + request.path);
            body = answer == null ? "{}" : answer.toString();
        } catch (HttpError e) {
            status = e.status;
            body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The user of the sign-in token, or of the guest's id and signature, or null. */
    private JSONObject signedInUser(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        String id = exchange.getRequestHeaders().getFirst("X-User-Id");
        String signature = exchange.getRequestHeaders().getFirst("X-User-Signature");
        JSONArray users = list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (token != null && token.equals(user.optString("token", null))) return user;
            if (id != null && id.equals(user.optString("id")) && signature != null
                    && signature.equals(user.optString("signature", null))) return user;
        }
        return null;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8));
        int port = new StubServer(data).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }
}
