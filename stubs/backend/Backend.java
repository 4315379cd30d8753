/*
 * Stand-in for the app's backend server, which can't be had here. It answers the paths the app
 * calls over HTTP on 127.0.0.1, in the app's envelope {code, msg, data}: code "1" success, "2"
 * login required, "0" an error with its msg. Its state lives in memory and every reply is
 * computed from the request and that state; payment paths answer unpaid. Point the app at it with
 * the system property rancher.server (RetrofitUtil.serverUrl). Its pictures of goods, banners,
 * icons, projects and adverts are the one placeholder it ships (stubs/backend/placeholder.png),
 * served at picture.png.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {

    /** Answers one path; returns the reply's data or throws a Failure. */
    public interface Handler {
        Object handle(Request request) throws Failure;
    }

    /** A reply other than success: code "2" (login required) or "0" with a message. */
    public static final class Failure extends Exception {
        final String code;
        final Object data;

        Failure(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply sent as it is, outside the envelope (e.g. a captcha image). */
    public static final class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static Failure loginRequired() {
        return new Failure("2", "请先登录", null);
    }

    public static Failure error(String msg) {
        return new Failure("0", msg, null);
    }

    public static Failure error(String msg, Object data) {
        return new Failure("0", msg, data);
    }

    public static final class User {
        public final String phone;
        public String password;
        public String nickname;
        public String token;
        public int failures;

        User(String phone, String password, String nickname) {
            this.phone = phone;
            this.password = password;
            this.nickname = nickname;
        }
    }

    public final class Request {
        public final String method;
        public final String path;
        /** Query, JSON or form body and multipart text fields, in that order (later wins). */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Multipart file parts: field name to bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public User user() {
            return users.get(tokens.getOrDefault(param("token"), ""));
        }

        public User requireUser() throws Failure {
            User user = user();
            if (user == null) {
                throw loginRequired();
            }
            return user;
        }
    }

    private static Backend running;

    /** Starts the one server of this process (on a free port), or returns it. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                running = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token -> phone */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The cattle part: projects, orders, payments, red packets (see Cattle). */
    public final Cattle cattle;
    /** The last request served, for a look at what the app sent. */
    public volatile Request lastRequest;

    private Backend() throws IOException {
        // bound first, so the parts can name its address as they register
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        addUser("13800000000", "123456", "牧场主");
        Accounts.register(this);
        cattle = Cattle.register(this);
        Home.register(this);
        Shop.register(this);
        Web.register(this);
        Adverts.register(this);
        route("picture.png", request -> {
            try {
                return new Raw("image/png", Files.readAllBytes(Paths.get("stubs", "backend", "placeholder.png")));
            } catch (IOException e) {
                throw error("图片不存在");
            }
        });
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The address of a picture of the stand-in's: each is the placeholder it ships (stubs/backend/placeholder.png). */
    public String picture(String name) {
        return url() + "picture.png?name=" + name;
    }

    public User addUser(String phone, String password, String nickname) {
        User user = new User(phone, password, nickname);
        users.put(phone, user);
        return user;
    }

    public String login(User user) {
        user.token = UUID.randomUUID().toString();
        tokens.put(user.token, user.phone);
        return user.token;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler now answering path (null if none), for a part that answers only some of its requests. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Request request = new Request(exchange.getRequestMethod(), path);
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    request.params.put(e.getKey(), e.getValue().isJsonNull() ? ""
                            : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        lastRequest = request;
        JsonObject reply = new JsonObject();
        Handler handler = routes.get(path);
        try {
            if (handler == null) {
                throw error("未知接口: " + path);
            }
            Object data = handler.handle(request);
            if (data instanceof Raw) {
                send(exchange, ((Raw) data).type, ((Raw) data).bytes);
                return;
            }
            reply.addProperty("code", "1");
            reply.addProperty("msg", "success");
            reply.add("data", gson.toJsonTree(data));
        } catch (Failure f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
            reply.add("data", gson.toJsonTree(f.data));
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart body on its boundary; parts with a filename go to files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String> parts = new ArrayList<>();
        for (String part : text.split("--" + boundary)) {
            if (part.startsWith("\r\n")) {
                parts.add(part.substring(2, Math.max(2, part.length() - 2)));
            }
        }
        for (String part : parts) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }
}
