// Stands in for the Google Drive v3 server, which can't be had here: a small HTTP server on the
// loopback doing for real what MainActivity.putFile and pullFile ask of it: an upload (multipart or
// resumable) with metadata and content, a list filtered by q and spaces, ordered by
// modifiedTime when orderBy asks, paged by pageSize, and a file's
// metadata or content (alt=media, also under download/). Each bearer token has its own files. Runs and tests point
// MainActivity.driveRootUrl at rootUrl(). Start command:
// java -cp target/classes:GSON_JAR standin.DriveServer [PORT] prints the root URL and serves until
// killed; port 0 (the default) takes a free one.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer implements Closeable {
    private static final Gson GSON = new Gson();
    private static final Pattern FIELD = Pattern.compile("(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");

    private static final class DriveFile {
        String id;
        String name;
        String mimeType;
        List<String> parents;
        byte[] content;
        long modified;
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    /** Files by bearer token. */
    private final Map<String, List<DriveFile>> files = new HashMap<>();
    /** Resumable uploads started and not yet sent: metadata by upload id. */
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private long clock;

    private DriveServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0: a free port). */
    public static DriveServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DriveServer drive = new DriveServer(server);
        server.createContext("/", drive::handle);
        server.start();
        return drive;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The root URL for the Drive client (Drive.Builder.setRootUrl), ending with "/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            reply = route(ex);
        } catch (HttpError e) {
            code = e.code;
            reply = Map.of("error", Map.of("code", e.code, "message", e.getMessage()));
        } catch (RuntimeException e) {
            code = 400;
            reply = Map.of("error", Map.of("code", 400, "message", String.valueOf(e.getMessage())));
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            // Content for alt=media is always sent as application/octet-stream. Drive sends it
            // with the file's stored mimeType.
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private synchronized Object route(HttpExchange ex) throws IOException, HttpError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) throw new HttpError(401, "Login Required.");
        // Any string after "Bearer " is accepted without checking, unlike Drive, which answers 401
        // to a token it does not know. A new token starts with no files. Files live only in memory
        // and are lost when the server stops.
        List<DriveFile> mine = files.computeIfAbsent(auth.substring(7), k -> new ArrayList<>());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = body(ex);
        if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
            String type = query.getOrDefault("uploadType", "");
            if (type.equals("multipart")) {
                Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                JsonObject meta = GSON.fromJson(text(parts.get("meta")), JsonObject.class);
                return fields(create(mine, meta, parts.get("mediaType"), parts.get("media")), query.get("fields"));
            }
            if (type.equals("resumable")) {
                JsonObject meta = body.length == 0 ? new JsonObject() : GSON.fromJson(text(body), JsonObject.class);
                String contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                if (contentType != null && !meta.has("mimeType")) meta.addProperty("mimeType", contentType);
                String id = UUID.randomUUID().toString();
                uploads.put(id, meta);
                String fields = query.containsKey("fields") ? "&fields=" + query.get("fields") : "";
                ex.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + id + fields);
                return new LinkedHashMap<>();
            }
            throw new HttpError(400, "Invalid uploadType: " + type);
        }
        if (path.equals("/upload/drive/v3/files") && method.equals("PUT")) {
            JsonObject meta = uploads.remove(query.getOrDefault("upload_id", ""));
            if (meta == null) throw new HttpError(404, "No such upload.");
            // A single PUT with the whole content always finishes the upload. Drive's chunked
            // uploads with Content-Range and its 308 answers for unfinished uploads are not
            // handled here.
            return fields(create(mine, meta, null, body), query.get("fields"));
        }
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            // The list ignores the fields parameter. Each file always comes with kind, id, name
            // and mimeType. Drive trims its reply to the fields asked for.
            return list(mine, query);
        }
        if (path.matches("/(download/)?drive/v3/files/[^/]+") && method.equals("GET")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            for (DriveFile f : mine) {
                if (f.id.equals(id)) {
                    return "media".equals(query.get("alt")) ? f.content : fields(f, query.get("fields"));
                }
            }
            throw new HttpError(404, "File not found: " + id + ".");
        }
        throw new HttpError(404, "Not Found: " + method + " " + path);
    }

    private DriveFile create(List<DriveFile> mine, JsonObject meta, byte[] mediaType, byte[] content) {
        DriveFile f = new DriveFile();
        f.id = UUID.randomUUID().toString().replace("-", "");
        f.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
        f.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString()
                : mediaType != null ? text(mediaType) : "application/octet-stream";
        f.parents = new ArrayList<>();
        if (meta.has("parents")) meta.getAsJsonArray("parents").forEach(p -> f.parents.add(p.getAsString()));
        f.content = content == null ? new byte[0] : content;
        f.modified = ++clock;
        mine.add(f);
        return f;
    }

    /** files.list: the caller's files in the spaces asked for that match q, in the order they were made or by modifiedTime [desc]. */
    private Map<String, Object> list(List<DriveFile> mine, Map<String, String> query) throws HttpError {
        List<String> spaces = List.of(query.getOrDefault("spaces", "drive").split(","));
        String q = query.getOrDefault("q", "");
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile f : mine) {
            String space = f.parents.contains("appDataFolder") ? "appDataFolder" : "drive";
            if (spaces.contains(space) && matches(f, q)) found.add(f);
        }
        String orderBy = query.getOrDefault("orderBy", "");
        // Only modifiedTime is honoured here, and any other orderBy key keeps the files in the
        // order they were made. modified is a counter bumped by each upload, not a time, and no
        // modifiedTime field is ever returned.
        if (orderBy.startsWith("modifiedTime")) found.sort((a, b) -> (orderBy.endsWith(" desc") ? -1 : 1) * Long.compare(a.modified, b.modified));
        int size = Math.min(Integer.parseInt(query.getOrDefault("pageSize", "100")), 1000);
        // The page token is just the start index as text, unlike Drive's opaque tokens. For
        // example, pageSize 2 over 5 matching files gives nextPageToken "2", then "4", then none.
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + size); i++) page.add(fields(found.get(i), null));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("kind", "drive#fileList");
        if (from + size < found.size()) reply.put("nextPageToken", String.valueOf(from + size));
        reply.put("incompleteSearch", false);
        reply.put("files", page);
        return reply;
    }

    /** The q terms joined by "and": name or mimeType =, != or contains; 'id' in parents; trashed. */
    private static boolean matches(DriveFile f, String q) throws HttpError {
        for (String term : splitAnd(q)) {
            Matcher m;
            if ((m = FIELD.matcher(term)).matches()) {
                String have = m.group(1).equals("name") ? f.name : f.mimeType;
                String want = unescape(m.group(3));
                boolean ok = m.group(2).equals("=") ? have.equals(want)
                        : m.group(2).equals("!=") ? !have.equals(want) : have.contains(want);
                if (!ok) return false;
            } else if ((m = IN_PARENTS.matcher(term)).matches()) {
                if (!f.parents.contains(unescape(m.group(1)))) return false;
            } else if ((m = TRASHED.matcher(term)).matches()) {
                // Nothing is ever trashed here. So trashed = true matches no file, and trashed =
                // false matches every file.
                if (m.group(1).equals("true")) return false;
            } else {
                // Terms can only be joined by "and". A term with "or", "not" or a field other than
                // name, mimeType, parents or trashed (such as modifiedTime) gives 400 here, though
                // Drive accepts such queries.
                throw new HttpError(400, "Invalid Value: q: " + term);
            }
        }
        return true;
    }

    private static List<String> splitAnd(String q) {
        List<String> terms = new ArrayList<>();
        StringBuilder term = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && quoted && i + 1 < q.length()) {
                term.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') quoted = !quoted;
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                terms.add(term.toString().trim());
                term.setLength(0);
                i += 4;
                continue;
            }
            term.append(c);
        }
        if (term.toString().trim().length() > 0) terms.add(term.toString().trim());
        return terms;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    /** A file's resource: the given top-level fields, else Drive's default ones. */
    private static Map<String, Object> fields(DriveFile f, String fields) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("kind", "drive#file");
        all.put("id", f.id);
        all.put("name", f.name);
        all.put("mimeType", f.mimeType);
        if (fields == null) return all;
        all.put("parents", f.parents);
        all.put("size", String.valueOf(f.content.length));
        Map<String, Object> some = new LinkedHashMap<>();
        for (String name : fields.replaceAll("\\(.*?\\)", "").split(",")) {
            if (all.containsKey(name.trim())) some.put(name.trim(), all.get(name.trim()));
        }
        return some;
    }

    /** The metadata part ("meta"), the media part ("media") and its type ("mediaType"). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws HttpError {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new HttpError(400, "Missing multipart boundary.");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = all.split("(?:\r\n)?--" + Pattern.quote(b.group(1)));
        List<String[]> parts = new ArrayList<>();
        for (String chunk : chunks) {
            if (chunk.isEmpty() || chunk.startsWith("--")) continue;
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = chunk.substring(0, split);
            Matcher t = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
            parts.add(new String[] {t.find() ? t.group(1).trim() : "", chunk.substring(split + 4)});
        }
        if (parts.size() != 2) throw new HttpError(400, "Expected metadata and media parts.");
        Map<String, byte[]> out = new HashMap<>();
        out.put("meta", parts.get(0)[1].getBytes(StandardCharsets.ISO_8859_1));
        out.put("mediaType", parts.get(1)[0].getBytes(StandardCharsets.ISO_8859_1));
        out.put("media", parts.get(1)[1].getBytes(StandardCharsets.ISO_8859_1));
        return out;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).rootUrl());
    }
}
