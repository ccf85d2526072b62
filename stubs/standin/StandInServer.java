/*
 * Stand-in for the app's content services (CMS pages, modules and objects, search and
 * autocomplete, like counts and like posts, text moderation, submission upload) and the plain
 * files their data links to. One small HTTP server on this machine; the app reaches it through the
 * fun.server setting, which keeps each request's path and query. Answers are computed from the
 * sample catalogue in stubs/standin/data/ (see Catalogue) and from the request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    /** The catalogue, relative to the project root (the working directory of mvn). */
    private static final String DATA_DIR = "stubs/standin/data";
    private static final int SEARCH_LIMIT = 30;
    private static final long UPLOAD_SIZE_MAX = 10L * 1024 * 1024;

    /**
     * A stored submission: what the prepare step was told and the file the upload step sent.
     */
    public static final class Upload {
        public final String campaignId;
        /** The prepare request's metadata, as JSON text. */
        public final String metadata;
        public final String fileName;
        public final File file;

        Upload(String campaignId, String metadata, String fileName, File file) {
            this.campaignId = campaignId;
            this.metadata = metadata;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private static final class Prepared {
        final String campaignId;
        final String metadata;

        Prepared(String campaignId, String metadata) {
            this.campaignId = campaignId;
            this.metadata = metadata;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;
    private final File filesDir;
    private final File uploadsDir;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Integer> likes = new ConcurrentHashMap<>();
    private final Map<String, Prepared> prepared = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUpload = new AtomicInteger(1);

    private StandInServer(int port) throws IOException {
        File dataDir = new File(DATA_DIR);
        catalogue = Catalogue.load(dataDir);
        filesDir = new File(dataDir, "files");
        uploadsDir = Files.createTempDirectory("standin-uploads").toFile();
        uploadsDir.deleteOnExit();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();

        server.createContext("/frontend/", handler(this::cms));
        server.createContext("/network/activitystream/v2/search/microcontent", handler(this::search));
        server.createContext("/network/activitystream/v2/search/autocomplete/microcontent", handler(this::autocomplete));
        server.createContext("/network/rankings/v1/count/like_lol", handler(this::likeCount));
        server.createContext("/network/activitystream/v2/publish/anonymous/lol/like/", handler(this::like));
        server.createContext("/mix/moderation/proxy/text", handler(this::moderate));
        server.createContext("/campaigns/", handler(this::prepareUpload));
        server.createContext("/uploads/", handler(this::upload));
        server.createContext("/files/", handler(this::file));
    }

    public static StandInServer start(int port) {
        try {
            StandInServer standIn = new StandInServer(port);
            SignInService.mount(standIn.server);
            standIn.server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Likes posted so far for an object id of the form microcontent://{videos|images|swipelists}/{id}.
     */
    public int likeCount(String objectId) {
        Integer count = likes.get(objectId);
        return count == null ? 0 : count;
    }

    public List<Upload> uploads() {
        return Collections.unmodifiableList(new ArrayList<>(uploads));
    }

    public static void main(String[] args) {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.baseUrl());
    }

    // ---- handlers

    interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    static HttpHandler handler(final Handler h) {
        return exchange -> {
            try {
                h.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendText(exchange, 500, "server error: " + e);
            } finally {
                exchange.close();
            }
        };
    }

    /**
     * GET /frontend/{country}/page.json?path=..., /frontend/{country}/module.json?path=...&mod=&offset=&limit=
     * and /frontend/{country}/objects/{id}.json.
     */
    private void cms(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "method not allowed");
            return;
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "frontend", country, then page.json | module.json | objects, id.json
        Map<String, String> query = query(exchange);
        JsonElement answer = null;
        if (parts.length == 4 && "page.json".equals(parts[3])) {
            answer = catalogue.page(query.get("path"));
        } else if (parts.length == 4 && "module.json".equals(parts[3])) {
            answer = catalogue.module(query.get("path"), intParam(query, "mod", -1), intParam(query, "offset", 0), intParam(query, "limit", 30));
        } else if (parts.length == 5 && "objects".equals(parts[3]) && parts[4].endsWith(".json")) {
            JsonObject item = catalogue.object(parts[4].substring(0, parts[4].length() - ".json".length()));
            if (item != null) {
                JsonObject result = new JsonObject();
                result.addProperty("total_found", 1);
                result.add("object", item);
                answer = result;
            }
        }
        if (answer == null) {
            sendText(exchange, 404, "not found");
        } else {
            sendJson(exchange, 200, answer);
        }
    }

    /** GET ...search/microcontent?fl=object&facet=false&limit=30&q=&mod=&offset= */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        sendJson(exchange, 200, catalogue.search(query.get("q"), intParam(query, "offset", 0), intParam(query, "limit", SEARCH_LIMIT)));
    }

    /** GET ...search/autocomplete/microcontent?q= */
    private void autocomplete(HttpExchange exchange) throws IOException {
        sendJson(exchange, 200, catalogue.autocomplete(query(exchange).get("q")));
    }

    /** GET /network/rankings/v1/count/like_lol?object_id=microcontent://{kind}/{id} */
    private void likeCount(HttpExchange exchange) throws IOException {
        String objectId = query(exchange).get("object_id");
        if (objectId == null) {
            sendText(exchange, 400, "object_id missing");
            return;
        }
        JsonObject count = new JsonObject();
        count.addProperty("object.id", objectId);
        count.addProperty("count", (double) likeCount(objectId));
        JsonArray counts = new JsonArray();
        counts.add(count);
        JsonObject result = new JsonObject();
        result.add("counts", counts);
        sendJson(exchange, 200, result);
    }

    /** POST .../lol/like/{image|video|swipelist}; the body names the liked item. */
    private void like(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "method not allowed");
            return;
        }
        String kind = exchange.getRequestURI().getPath().substring("/network/activitystream/v2/publish/anonymous/lol/like/".length());
        String idKey;
        String plural;
        if ("image".equals(kind)) {
            idKey = "imageId";
            plural = "images";
        } else if ("video".equals(kind)) {
            idKey = "videoId";
            plural = "videos";
        } else if ("swipelist".equals(kind)) {
            idKey = "swipelistId";
            plural = "swipelists";
        } else {
            sendText(exchange, 404, "not found");
            return;
        }
        JsonObject body = jsonBody(exchange);
        if (body == null || !body.has(idKey) || body.get(idKey).isJsonNull()) {
            sendText(exchange, 400, idKey + " missing");
            return;
        }
        likes.merge("microcontent://" + plural + "/" + body.get(idKey).getAsString(), 1, Integer::sum);
        exchange.sendResponseHeaders(204, -1);
    }

    /** PUT /mix/moderation/proxy/text with {"Text": ...}; answers {"Text": masked}. */
    private void moderate(HttpExchange exchange) throws IOException {
        if (!"PUT".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "method not allowed");
            return;
        }
        JsonObject body = jsonBody(exchange);
        String text = body != null && body.has("Text") && !body.get("Text").isJsonNull() ? body.get("Text").getAsString() : null;
        JsonObject result = new JsonObject();
        result.addProperty("Text", catalogue.moderate(text));
        sendJson(exchange, 200, result);
    }

    /**
     * POST /campaigns/{campaign}/submissions with {mediaType, metadata}; answers the address to PUT
     * the file to.
     */
    private void prepareUpload(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "campaigns", campaign, "submissions"
        if (parts.length != 4 || !"submissions".equals(parts[3])) {
            sendText(exchange, 404, "not found");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "method not allowed");
            return;
        }
        JsonObject body = jsonBody(exchange);
        if (body == null) {
            sendText(exchange, 400, "body missing");
            return;
        }
        String metadata = body.has("metadata") ? gson.toJson(body.get("metadata")) : "{}";
        String token = String.valueOf(nextUpload.getAndIncrement());
        prepared.put(token, new Prepared(parts[2], metadata));

        JsonObject constraints = new JsonObject();
        constraints.addProperty("uploadSizeMax", UPLOAD_SIZE_MAX);
        constraints.addProperty("uploadSize", (UPLOAD_SIZE_MAX / (1024 * 1024)) + "mb");
        JsonObject result = new JsonObject();
        result.addProperty("uploadURL", baseUrl + "/uploads/" + token);
        result.add("constraints", constraints);
        result.addProperty("metadata", metadata);
        sendJson(exchange, 201, result);
    }

    /** PUT /uploads/{token}, multipart: "filename" (text) and "upload" (the file). */
    private void upload(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestURI().getPath().substring("/uploads/".length());
        Prepared prep = prepared.get(token);
        if (prep == null) {
            sendText(exchange, 404, "no such upload");
            return;
        }
        if (!"PUT".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "method not allowed");
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            sendText(exchange, 400, "multipart body expected");
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        Map<String, byte[]> partBodies = new HashMap<>();
        Map<String, String> partFileNames = new HashMap<>();
        parseMultipart(readAll(exchange.getRequestBody()), boundary, partBodies, partFileNames);
        byte[] file = partBodies.get("upload");
        if (file == null) {
            sendText(exchange, 400, "upload part missing");
            return;
        }
        String fileName = partBodies.containsKey("filename")
                ? new String(partBodies.get("filename"), StandardCharsets.UTF_8)
                : partFileNames.get("upload");
        File stored = new File(uploadsDir, token + "-" + new File(fileName == null ? "upload" : fileName).getName());
        Files.write(stored.toPath(), file);
        stored.deleteOnExit();
        prepared.remove(token);
        uploads.add(new Upload(prep.campaignId, prep.metadata, fileName, stored));

        JsonObject result = new JsonObject();
        result.addProperty("id", token);
        result.addProperty("size", file.length);
        sendJson(exchange, 200, result);
    }

    /** GET /files/{name}: the placeholder images, sound and video; any query is ignored. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            sendText(exchange, 404, "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- helpers

    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> bodies, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            // The part's content ends before the CRLF that precedes the next delimiter.
            int contentEnd = Math.max(contentStart, next - 2);
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                bodies.put(name, content);
                String fileName = headerParam(headers, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    /** A quoted parameter of the Content-Disposition header, e.g. name="upload". */
    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String piece : line.split(";")) {
                    String p = piece.trim();
                    if (p.startsWith(param + "=")) {
                        return p.substring(param.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                result.put(key, value);
            }
        }
        return result;
    }

    private static int intParam(Map<String, String> query, String key, int fallback) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        String text = gson.toJson(json).replace("{base}", baseUrl);
        send(exchange, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
    }
}
