/*
 * Stand-in for the app's backend (ApiConfig.API_BASE_URL) and its analytics host, used because
 * neither is available here. JDK only: run it as
 *   java stubs/server/FenratixServer.java PORT [MEDIA_DIR]
 * or from tests: new FenratixServer(0, mediaDir, 3600).start(), then port() / baseUrl(), stop().
 * Everything is answered from the input: random session tokens, analysis by fetching the given
 * link, jobs that copy the source into a file with measured progress, analytics dedup by eventId.
 * Listens on 127.0.0.1 only. Routes (the API and analytics bases are both http://127.0.0.1:PORT/api/,
 * doubled slashes are accepted):
 *   POST /api/mobile/auth, /api/mobile/refresh
 *   POST /api/download/analyze, /api/download, /api/download/cancel/{id}; GET /api/download/status/{id}
 *   POST /api/analytics/events
 *   GET /media/{name} (MEDIA_DIR), /files/{jobId}/{name} (finished jobs), /thumb/{id}.png
 */
package site.fenratix.app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.net.http.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public class FenratixServer {

    private static final int HEAD_LIMIT = 1 << 20;
    private static final Pattern HEIGHT = Pattern.compile("(?<![0-9])(144|240|360|480|720|1080|1440|2160)p(?![a-z0-9])");
    private static final Pattern BITRATE = Pattern.compile("(?<![0-9])([0-9]{2,4}) ?kb(ps|its|/s)?(?![a-z0-9])");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("mp4", "video/mp4"), Map.entry("m4v", "video/mp4"), Map.entry("webm", "video/webm"),
            Map.entry("mkv", "video/x-matroska"), Map.entry("mov", "video/quicktime"), Map.entry("mp3", "audio/mpeg"),
            Map.entry("m4a", "audio/mp4"), Map.entry("ogg", "audio/ogg"), Map.entry("wav", "audio/wav"),
            Map.entry("html", "text/html"), Map.entry("htm", "text/html"), Map.entry("png", "image/png"),
            Map.entry("jpg", "image/jpeg"), Map.entry("txt", "text/plain"));

    private final int requestedPort;
    private final Path mediaDir;
    private final long tokenExpirySeconds;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Set<String> eventIds = ConcurrentHashMap.newKeySet();
    private final HttpClient http = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(10)).build();
    private HttpServer server;
    private ExecutorService pool;
    private Path filesDir;

    /** port 0 binds an ephemeral port; mediaDir may be null; tokens live tokenExpirySeconds. */
    public FenratixServer(int port, Path mediaDir, long tokenExpirySeconds) {
        this.requestedPort = port;
        this.mediaDir = mediaDir;
        this.tokenExpirySeconds = tokenExpirySeconds;
    }

    public synchronized FenratixServer start() throws IOException {
        filesDir = Files.createTempDirectory("fenratix-server-files");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fenratix-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API and analytics base, ending with "/". */
    public String baseUrl() {
        return root() + "/api/";
    }

    public synchronized void stop() {
        jobs.values().forEach(j -> j.cancelled = true);
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path media = args.length > 1 ? Path.of(args[1]) : null;
        FenratixServer s = new FenratixServer(port, media, 3600).start();
        System.out.println("Fenratix stand-in server on " + s.baseUrl() + (media != null ? " media " + media.toAbsolutePath() : ""));
        Thread.currentThread().join();
    }

    private String root() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/")) {
                api(ex, method, path.substring(5).replaceAll("/$", ""));
            } else if (method.equals("GET") && path.startsWith("/media/") && mediaDir != null) {
                serveFile(ex, safeChild(mediaDir, decode(path.substring(7))), null);
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                String[] parts = path.substring(7).split("/", 2);
                Job job = jobs.get(parts[0]);
                serveFile(ex, job != null && "completed".equals(job.status) ? job.file : null, job != null ? job.type : null);
            } else if (method.equals("GET") && path.matches("/thumb/[A-Za-z0-9]+\\.png")) {
                send(ex, 200, "image/png", png(path.substring(7, path.length() - 4)));
            } else {
                json(ex, 404, error("Not found"));
            }
        } catch (Exception e) {
            json(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String p) throws IOException {
        boolean post = method.equals("POST");
        if (post && p.equals("mobile/auth")) {
            Map<String, Object> body = body(ex);
            if (text(body.get("app_id")).isEmpty() || text(body.get("device_id_hash")).isEmpty()) {
                json(ex, 400, error("app_id and device_id_hash are required"));
            } else {
                json(ex, 200, session());
            }
        } else if (post && p.equals("mobile/refresh")) {
            String old = refreshTokens.remove(text(body(ex).get("refresh_token")));
            if (old == null) {
                json(ex, 401, error("Unknown refresh token"));
            } else {
                accessTokens.remove(old);
                json(ex, 200, session());
            }
        } else if (post && p.equals("analytics/events")) {
            int accepted = 0, duplicates = 0;
            Object events = body(ex).get("events");
            for (Object e : events instanceof List ? (List<?>) events : List.of()) {
                String id = e instanceof Map ? text(((Map<?, ?>) e).get("eventId")) : "";
                if (id.isEmpty()) continue;
                if (eventIds.add(id)) accepted++; else duplicates++;
            }
            json(ex, 200, map("success", true, "data", map("accepted", accepted, "duplicates", duplicates)));
        } else if (p.equals("download") || p.startsWith("download/")) {
            if (!authorized(ex)) {
                json(ex, 401, error("Missing or expired access token"));
            } else if (post && p.equals("download/analyze")) {
                analyze(ex, text(body(ex).get("url")));
            } else if (post && p.equals("download")) {
                create(ex, body(ex));
            } else if (method.equals("GET") && p.startsWith("download/status/")) {
                Job job = jobs.get(p.substring(16));
                if (job == null) json(ex, 404, error("Unknown job")); else json(ex, 200, job.statusJson());
            } else if (post && p.startsWith("download/cancel/")) {
                Job job = jobs.get(p.substring(16));
                if (job == null) {
                    json(ex, 404, error("Unknown job"));
                } else {
                    job.cancel();
                    json(ex, 200, map("success", true, "jobId", job.id, "status", job.status));
                }
            } else {
                json(ex, 404, error("Not found"));
            }
        } else {
            json(ex, 404, error("Not found"));
        }
    }

    // ---------------------------------------------------------------- auth

    private Map<String, Object> session() {
        String access = token(), refresh = token();
        accessTokens.put(access, System.currentTimeMillis() + tokenExpirySeconds * 1000);
        refreshTokens.put(refresh, access);
        return map("success", true, "data", map("tokenType", "Bearer", "accessToken", access,
                "refreshToken", refresh, "expiresIn", tokenExpirySeconds, "plan", "free", "sessionId", token().substring(0, 16)));
    }

    private boolean authorized(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return false;
        Long expiry = accessTokens.get(h.substring(7).trim());
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---------------------------------------------------------------- analysis

    /** What a GET of the link gave: name from the path, media type, size and the first bytes. */
    private record Source(String name, String type, String ext, long size, byte[] head) {
        boolean video() { return type.startsWith("video/"); }
        boolean audio() { return type.startsWith("audio/"); }
    }

    private HttpResponse<InputStream> open(String url) throws IOException, InterruptedException {
        HttpResponse<InputStream> r = http.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).build(),
                HttpResponse.BodyHandlers.ofInputStream());
        if (r.statusCode() >= 400) {
            r.body().close();
            throw new IOException("HTTP " + r.statusCode());
        }
        return r;
    }

    private Source probe(String url) throws IOException, InterruptedException {
        HttpResponse<InputStream> r = open(url);
        String name = fileName(r), ext = ext(name);
        String type = r.headers().firstValue("Content-Type").map(t -> t.split(";")[0].trim().toLowerCase(Locale.ROOT))
                .filter(t -> !t.isEmpty() && !t.equals("application/octet-stream")).orElse(TYPES.getOrDefault(ext, "application/octet-stream"));
        if (ext.isEmpty() || !TYPES.getOrDefault(ext, type).equals(type)) {
            ext = TYPES.entrySet().stream().filter(e -> e.getValue().equals(type)).map(Map.Entry::getKey).sorted().findFirst().orElse(ext.isEmpty() ? "bin" : ext);
        }
        try (InputStream in = r.body()) {
            byte[] head = in.readNBytes(HEAD_LIMIT);
            long rest = in.transferTo(OutputStream.nullOutputStream());
            long size = r.headers().firstValueAsLong("Content-Length").orElse(head.length + rest);
            return new Source(name, type, ext, size, head);
        }
    }

    private void analyze(HttpExchange ex, String url) throws IOException {
        if (!isHttp(url)) {
            json(ex, 400, error("Not an http(s) link"));
            return;
        }
        Source s;
        try {
            s = probe(url);
        } catch (Exception e) {
            json(ex, 422, error("Could not fetch the link: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage())));
            return;
        }
        String id = sha256(url).substring(0, 12);
        String title = stem(s.name);
        if (s.type.equals("text/html")) {
            Matcher m = TITLE.matcher(new String(s.head, StandardCharsets.UTF_8));
            if (m.find()) title = unescape(m.group(1).replaceAll("\\s+", " ").trim());
        }
        String lower = s.name.toLowerCase(Locale.ROOT);
        Matcher h = HEIGHT.matcher(lower), b = BITRATE.matcher(lower);
        boolean hasAudio = s.video() || s.audio();
        Map<String, Object> video = map("formatId", "source", "container", s.ext, "fileSize", s.size,
                "hasVideo", s.video(), "hasAudio", hasAudio, "needsMux", false);
        if (h.find()) {
            video.put("qualityLabel", h.group(1) + "p");
            video.put("height", Long.parseLong(h.group(1)));
        }
        Map<String, Object> audio = map("formatId", "source-audio", "container", s.ext, "fileSize", s.size,
                "hasVideo", false, "hasAudio", hasAudio, "needsMux", false);
        if (b.find()) audio.put("qualityLabel", Integer.parseInt(b.group(1)) + " kb/s");
        URI u = URI.create(url);
        json(ex, 200, map("success", true, "data", map("id", id, "url", url, "title", title.isEmpty() ? u.getHost() : title,
                "thumbnailUrl", root() + "/thumb/" + id + ".png", "uploader", u.getHost(),
                "platform", u.getHost(), "durationSec", mp4Duration(s.head), "formats", List.of(video, audio))));
    }

    /** Seconds from an MP4/MOV "mvhd" box within the first bytes, else null. */
    private static Long mp4Duration(byte[] b) {
        for (int i = 4; i + 40 < b.length; i++) {
            if (b[i] != 'm' || b[i + 1] != 'v' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
            ByteBuffer buf = ByteBuffer.wrap(b, i + 4, b.length - i - 4);
            int version = buf.get() & 0xff;
            buf.position(buf.position() + 3 + (version == 1 ? 16 : 8));
            long scale = buf.getInt() & 0xffffffffL;
            long duration = version == 1 ? buf.getLong() : buf.getInt() & 0xffffffffL;
            return scale > 0 ? duration / scale : null;
        }
        return null;
    }

    // ---------------------------------------------------------------- jobs

    private void create(HttpExchange ex, Map<String, Object> body) throws IOException {
        String url = text(body.get("url"));
        if (!isHttp(url) || text(body.get("format_id")).isEmpty()) {
            json(ex, 400, error("url and format_id are required"));
            return;
        }
        Job job = new Job(token().substring(0, 20), url, Boolean.TRUE.equals(body.get("is_audio_only")));
        jobs.put(job.id, job);
        pool.submit(job::run);
        json(ex, 201, map("success", true, "jobId", job.id, "status", job.status, "message", "Job created"));
    }

    private final class Job {
        final String id, url;
        final boolean audioOnly;
        volatile String status = "queued", phase = "queued", error, type = "application/octet-stream", name, title;
        volatile long done, total = -1, startedAt, endedAt;
        volatile boolean cancelled;
        volatile Path file;

        Job(String id, String url, boolean audioOnly) {
            this.id = id;
            this.url = url;
            this.audioOnly = audioOnly;
        }

        void run() {
            try {
                HttpResponse<InputStream> r = open(url);
                name = fileName(r).replaceAll("[^A-Za-z0-9._-]", "_");
                if (name.isEmpty() || name.startsWith(".")) name = id + name;
                title = stem(name);
                type = r.headers().firstValue("Content-Type").map(t -> t.split(";")[0].trim()).orElse(TYPES.getOrDefault(ext(name), type));
                total = r.headers().firstValueAsLong("Content-Length").orElse(-1);
                Path target = Files.createDirectories(filesDir.resolve(id)).resolve(name);
                startedAt = System.currentTimeMillis();
                synchronized (this) {
                    if (cancelled) return;
                    status = "downloading";
                    phase = "downloading";
                }
                int chunk = (int) Math.max(1024, Math.min(1 << 20, total > 0 ? total / 20 : 64 * 1024));
                byte[] buf = new byte[chunk];
                try (InputStream in = r.body(); OutputStream out = Files.newOutputStream(target)) {
                    for (int n, rounds = 0; !cancelled && (n = in.readNBytes(buf, 0, chunk)) > 0; rounds++) {
                        out.write(buf, 0, n);
                        done += n;
                        // Bounded throttle (20 rounds of 100 ms at most) so progress can be watched.
                        if (rounds < 20) Thread.sleep(100);
                    }
                }
                synchronized (this) {
                    if (cancelled) {
                        Files.deleteIfExists(target);
                        return;
                    }
                    total = done;
                    endedAt = System.currentTimeMillis();
                    file = target;
                    status = "completed";
                    phase = "ready";
                }
            } catch (Exception e) {
                synchronized (this) {
                    if (cancelled) return;
                    endedAt = System.currentTimeMillis();
                    error = "Download failed: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                    status = "failed";
                    phase = "failed";
                }
            }
        }

        synchronized void cancel() {
            if (status.equals("completed") || status.equals("failed")) return;
            cancelled = true;
            endedAt = System.currentTimeMillis();
            status = "cancelled";
            phase = "cancelled";
        }

        synchronized Map<String, Object> statusJson() {
            long elapsed = (endedAt > 0 ? endedAt : System.currentTimeMillis()) - startedAt;
            double bps = startedAt > 0 && elapsed > 0 && done > 0 ? done * 1000.0 / elapsed : 0;
            double progress = status.equals("completed") ? 100 : total > 0 ? Math.min(100, done * 100.0 / total) : 0;
            Map<String, Object> m = map("success", true, "jobId", id, "status", status, "phase", phase,
                    "progress", Math.round(progress * 10) / 10.0, "speed", bps > 0 ? bytes((long) bps) + "/s" : null,
                    "totalSize", total > 0 ? bytes(total) : null, "fileSize", total > 0 ? total : null,
                    "eta", status.equals("completed") ? "0 s" : status.equals("downloading") && total > 0 && bps > 0 ? eta((long) ((total - done) / bps)) : null,
                    "title", title, "error", error);
            if (file != null) {
                String link = root() + "/files/" + id + "/" + name;
                m.put("downloadUrl", link);
                m.put(audioOnly ? "audioUrl" : "videoUrl", link);
            }
            return m;
        }
    }

    private static String bytes(long b) {
        if (b < 1024) return b + " B";
        if (b < 1 << 20) return String.format(Locale.ROOT, "%.1f KB", b / 1024.0);
        if (b < 1 << 30) return String.format(Locale.ROOT, "%.2f MB", b / 1048576.0);
        return String.format(Locale.ROOT, "%.2f GB", b / 1073741824.0);
    }

    private static String eta(long s) {
        return s < 60 ? s + " s" : s < 3600 ? s / 60 + " min" : s / 3600 + " h " + (s % 3600) / 60 + " min";
    }

    // ---------------------------------------------------------------- files and thumbnails

    private static Path safeChild(Path dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        return dir.resolve(name);
    }

    private void serveFile(HttpExchange ex, Path file, String type) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            json(ex, 404, error("No such file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type != null ? type : TYPES.getOrDefault(ext(file.getFileName().toString()), "application/octet-stream"));
        ex.sendResponseHeaders(200, Files.size(file) == 0 ? -1 : Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    /** A 320x180 PNG in one colour taken from the id's hash, written by hand. */
    static byte[] png(String id) throws IOException {
        byte[] h = sha256Bytes(id);
        int w = 320, ht = 180;
        byte[] raw = new byte[(w * 3 + 1) * ht];
        for (int y = 0; y < ht; y++) {
            for (int x = 0; x < w; x++) System.arraycopy(h, 0, raw, y * (w * 3 + 1) + 1 + x * 3, 3);
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(ht).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isHttp(String url) {
        try {
            URI u = URI.create(url.trim());
            return ("http".equalsIgnoreCase(u.getScheme()) || "https".equalsIgnoreCase(u.getScheme())) && u.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static String fileName(HttpResponse<?> r) {
        return r.uri().getRawPath() == null ? "" : decode(r.uri().getRawPath().replaceAll(".*/", ""));
    }

    private static String ext(String name) {
        return name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static String stem(String name) {
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static byte[] sha256Bytes(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        return HexFormat.of().formatHex(sha256Bytes(s));
    }

    private static String text(Object o) {
        return o instanceof String ? ((String) o).trim() : "";
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> error(String message) {
        return map("success", false, "error", message);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Object o = new Json(s).value();
            return o instanceof Map ? (Map<String, Object>) o : Map.of();
        } catch (RuntimeException e) {
            return Map.of();
        }
    }

    private static void json(HttpExchange ex, int code, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        send(ex, code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getValue() == null) continue;
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    /** Just enough JSON for the request bodies the app sends: objects, arrays, strings, numbers, literals. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("bad object");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("bad array");
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                int k = "nrtbf".indexOf(e);
                if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
            }
            return sb.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
