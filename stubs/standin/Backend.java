// Stand-in for the app's backend, a server these machines lack: one HTTP server on 127.0.0.1:80 for
// service.example (the app's API under /1/api/) and static.example (the files under stubs/static/,
// or the folder the property backend.static names); both also over https, on LocalServers' port
// 443, where the app signs in. Each group of endpoints is a class beside this
// one that registers its Routes by path (AccountRoutes: SMS code and log-in; StudyRoutes: the
// study flow) and is listed in start(). A request's parameters come from its query, form or JSON
// body; its user from the access_token it carries (Cookie, Authorization header, or parameter
// access_token or at). A token that a later log-in of the same user replaced is answered with
// ret 3, which the app reads as "logged in elsewhere".
// What endpoints are sent is kept per user in store(userId) while the server runs.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {
    public static final int PORT = 80;
    public static final int RET_OK = 0;
    public static final int RET_FAILED = 1;
    public static final int RET_LOGIN_TAKEN = 3;

    /** One endpoint: answers a call with the object sent back as JSON (see ok and fail). */
    public interface Route {
        Object answer(Call call) throws IOException;
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> currentTokens = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();

    private Backend() {
    }

    /**
     * Serves the routes on port 80. The server is kept in the system properties, so every class
     * loader of this class in the JVM (plain and Robolectric tests) shares the one port; the latest
     * start's routes and state answer.
     */
    public static synchronized void start() throws IOException {
        AccountRoutes.register();
        TextbookRoutes.register();
        UpdateRoutes.register();
        StudyRoutes.register();
        BookRoutes.register();
        MeRoutes.register();
        Object shared = System.getProperties().get("standin.http." + PORT);
        HttpServer server = shared instanceof HttpServer ? (HttpServer) shared : null;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put("standin.http." + PORT, server);
        } else {
            server.removeContext("/1/api/");
            server.removeContext("/");
        }
        server.createContext("/1/api/", Backend::api);
        server.createContext("/", Backend::staticFile);
        LocalServers.serve(443, "/", Backend::staticFile);
        LocalServers.serve(443, "/1/api/", Backend::api);
    }

    /** A path ending in "/" takes every path under it that has no route of its own. */
    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** An answer sent as it is (a page, audio) rather than as JSON. */
    public static final class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** {"ret":0,"msg":"ok","result":result} */
    public static Map<String, Object> ok(Object result) {
        Map<String, Object> answer = fail(RET_OK, "ok");
        answer.put("result", result);
        return answer;
    }

    public static Map<String, Object> fail(int ret, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("msg", msg);
        answer.put("toast", msg);
        return answer;
    }

    /** A new token for the user; tokens handed out before it now answer RET_LOGIN_TAKEN. */
    public static String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUsers.put(token, userId);
        currentTokens.put(userId, token);
        return token;
    }

    /** What a user's requests have stored, by the endpoints' own keys. */
    public static Map<String, Object> store(String userId) {
        return stores.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    /** One request to an endpoint, and the cookies its answer sets. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;
        /** The caller's user id, or null when it sent no current token. */
        public final String userId;
        private final List<String> cookies = new ArrayList<>();

        Call(String path, Map<String, String> params, String userId) {
            this.path = path;
            this.params = params;
            this.userId = userId;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        public void setCookie(String name, String value) {
            cookies.add(name + "=" + value + "; Path=/");
        }
    }

    private static void api(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            String token = token(exchange, params);
            String user = token == null ? null : tokenUsers.get(token);
            Route route = routes.get(path);
            if (route == null) {
                route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (route == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            Call call = new Call(path, params, user);
            if (user != null && !token.equals(currentTokens.get(user))) {
                answer = fail(RET_LOGIN_TAKEN, "账号已在其他设备上登录");
            } else {
                answer = route.answer(call);
            }
            for (String cookie : call.cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            if (answer instanceof Raw) {
                send(exchange, 200, ((Raw) answer).type, ((Raw) answer).body);
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String token(HttpExchange exchange, Map<String, String> params) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("access_token")) {
                    return pair[1];
                }
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            return authorization;
        }
        return params.containsKey("access_token") ? params.get("access_token") : params.get("at");
    }

    private static void staticFile(HttpExchange exchange) throws IOException {
        File root = new File(System.getProperty("backend.static", "stubs/static"));
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
