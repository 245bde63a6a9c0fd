// Stand-in for the outside servers the app calls (none can be had here): one small HTTP server on loopback
// (the JDK's HttpServer) serving, under the base URL that start() returns:
//   GET  config/updateAppApi                  -> the update config list (updateConfig: stubs/update-config.json, "{BASE}" = base URL)
//   POST backend/api/v1/translator/text       -> {"trans": ..., "dict": [{"pos": ..., "entry": [{"word": ...}]}]}
//        (header x-aibit-key required, body {"from", "to", "text"})
//   GET  translate_a/single?client=gtx&sl&tl&dt&q&ie&oe -> Google's nested array [[["<out>","<in>"],...],null,"<sl>"]
//   GET  mymemory/get?q&langpair=<sl>|<tl>&de -> {"responseData": {"translatedText": ...}, ...}
//   GET  tessdata/<code>.traineddata          -> /usr/share/tesseract-ocr/5/tessdata/<code>.traineddata (404 if absent)
// Translations go word by word with stubs/words.txt, keeping unknown words. pointHawkAt(base) points every
// address setting (see ADDRESS_KEYS) at the server; Hawk must be built first (MainApplication does it).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.orhanobut.hawk.Hawk;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServers {

    /** Hawk address settings and the path under the base URL each one is pointed at. */
    public static final String[][] ADDRESS_KEYS = {
            {"urlUpdateConfig", "config/"},
            {"urlGoogle", "translate_a/"},
            {"urlMyMemory", "mymemory/"},
            {"urlTranslate", "backend/"},
            {"urlBackendDefault", "backend/"},
            {"urlTessData", "tessdata/"},
    };

    public static final File STUBS_DIR = new File(System.getProperty("stubs.dir", "stubs"));
    /** The update config list served (tests may point it at their own copy). */
    public static volatile File updateConfig = new File(STUBS_DIR, "update-config.json");
    public static final File TESSDATA_DIR = new File("/usr/share/tesseract-ocr/5/tessdata");

    /** Paths requested so far, oldest first (tests read which endpoint answered). */
    public static final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    /** While set, answers wait (up to 10 s) until it is counted down, like a network slower than the screen. */
    public static volatile java.util.concurrent.CountDownLatch hold;

    private static HttpServer server;
    private static List<String[]> words;

    private LocalServers() {
    }

    /** Starts the server once (port chosen by the system) and returns its base URL, e.g. "http://127.0.0.1:4711/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalServers::handle);
            server.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Points every Hawk address setting at base (a URL ending in "/"). */
    public static void pointHawkAt(String base) {
        for (String[] key : ADDRESS_KEYS) {
            Hawk.put(key[0], base + key[1]);
        }
    }

    /** start() then pointHawkAt(the base URL); returns the base URL. */
    public static String startAndPointHawk() throws IOException {
        String base = start();
        pointHawkAt(base);
        return base;
    }

    // ================= HANDLERS =================

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            java.util.concurrent.CountDownLatch wait = hold;
            if (wait != null && !wait.await(10, java.util.concurrent.TimeUnit.SECONDS)) throw new IllegalStateException("held too long");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.endsWith("/updateAppApi")) {
                String list = new String(Files.readAllBytes(updateConfig.toPath()), StandardCharsets.UTF_8);
                send(exchange, 200, list.replace("{BASE}", baseUrl()));
            } else if (method.equals("POST") && path.endsWith("/api/v1/translator/text")) {
                if (exchange.getRequestHeaders().getFirst("x-aibit-key") == null) {
                    send(exchange, 401, "{\"error\":\"missing x-aibit-key\"}");
                    return;
                }
                JsonObject body = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                String from = body.get("from").getAsString(), to = body.get("to").getAsString(), text = body.get("text").getAsString();
                JsonObject out = new JsonObject();
                out.addProperty("trans", translateWords(text, from, to));
                out.add("dict", dictionary(text, from, to));
                send(exchange, 200, out.toString());
            } else if (method.equals("GET") && path.endsWith("/single") && "gtx".equals(query.get("client"))) {
                String sl = query.get("sl"), tl = query.get("tl");
                String[] lines = query.getOrDefault("q", "").split("\n", -1);
                JsonArray segments = new JsonArray();
                for (int i = 0; i < lines.length; i++) {
                    String end = i < lines.length - 1 ? "\n" : "";
                    JsonArray segment = new JsonArray();
                    segment.add(new JsonPrimitive(translateWords(lines[i], sl, tl) + end));
                    segment.add(new JsonPrimitive(lines[i] + end));
                    segments.add(segment);
                }
                JsonArray out = new JsonArray();
                out.add(segments);
                out.add(JsonNull.INSTANCE);
                // sl is echoed back, so "auto" comes back as "auto"; the real endpoint reports the
                // language it detected in this place.
                out.add(new JsonPrimitive(sl));
                send(exchange, 200, out.toString());
            } else if (method.equals("GET") && path.endsWith("/get") && query.containsKey("langpair")) {
                String[] pair = query.get("langpair").split("\\|");
                JsonObject data = new JsonObject();
                data.addProperty("translatedText", translateWords(query.getOrDefault("q", ""), pair[0], pair.length > 1 ? pair[1] : ""));
                data.addProperty("match", 1);
                JsonObject out = new JsonObject();
                out.add("responseData", data);
                out.addProperty("quotaFinished", false);
                out.addProperty("responseDetails", "");
                out.addProperty("responseStatus", 200);
                send(exchange, 200, out.toString());
            } else if (method.equals("GET") && path.matches(".*/[A-Za-z0-9_]+\\.traineddata")) {
                File file = new File(TESSDATA_DIR, path.substring(path.lastIndexOf('/') + 1));
                if (!file.isFile()) {
                    send(exchange, 404, "not found");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream os = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), os);
                }
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException | InterruptedException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ================= WORD LIST =================

    /** The word list: the header row (pos, then language codes) first, then one row per word. */
    private static synchronized List<String[]> words() {
        if (words == null) {
            List<String[]> rows = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(new File(STUBS_DIR, "words.txt").toPath(), StandardCharsets.UTF_8)) {
                    if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|"));
                }
            } catch (IOException e) {
                throw new IllegalStateException("word list missing: " + new File(STUBS_DIR, "words.txt").getAbsolutePath(), e);
            }
            words = rows;
        }
        return words;
    }

    /** Column of a language code ("fr", "fr-FR", "zh_CN" ... by its first part), or -1. */
    private static int column(String code) {
        String lang = code == null ? "" : code.toLowerCase(Locale.ROOT).split("[-_]")[0];
        String[] header = words().get(0);
        for (int c = 1; c < header.length; c++) {
            if (header[c].equals(lang)) return c;
        }
        return -1;
    }

    /** Word-list rows found in text, with the column they were found in (all columns when from is unknown, e.g. "auto"). */
    private static List<int[]> matches(String text, String from) {
        List<int[]> hits = new ArrayList<>();
        int fromColumn = column(from);
        List<String[]> rows = words();
        for (int r = 1; r < rows.size(); r++) {
            for (int c = 1; c < rows.get(r).length; c++) {
                if (fromColumn > 0 && c != fromColumn) continue;
                Matcher m = Pattern.compile("(?<!\\p{L})" + Pattern.quote(rows.get(r)[c]) + "(?!\\p{L})",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
                if (m.find()) {
                    hits.add(new int[]{r, c});
                    break;
                }
            }
        }
        return hits;
    }

    /** Translates text word by word from language from to language to; unknown words stay as they are. */
    public static String translateWords(String text, String from, String to) {
        int toColumn = column(to);
        if (text == null || toColumn < 0) return text;
        List<String[]> rows = words();
        // Longest entries first, so a phrase such as "xin chào" wins over its words.
        List<int[]> hits = matches(text, from);
        hits.sort((a, b) -> rows.get(b[0])[b[1]].length() - rows.get(a[0])[a[1]].length());
        StringBuilder pattern = new StringBuilder();
        Map<String, String> map = new HashMap<>();
        for (int[] hit : hits) {
            String word = rows.get(hit[0])[hit[1]].toLowerCase(Locale.ROOT);
            if (map.containsKey(word)) continue;
            map.put(word, rows.get(hit[0])[toColumn]);
            pattern.append(pattern.length() == 0 ? "" : "|").append(Pattern.quote(word));
        }
        if (map.isEmpty()) return text;
        Matcher m = Pattern.compile("(?<!\\p{L})(" + pattern + ")(?!\\p{L})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String word = map.get(m.group(1).toLowerCase(Locale.ROOT));
            if (Character.isUpperCase(m.group(1).charAt(0))) word = word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
            m.appendReplacement(out, Matcher.quoteReplacement(word));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The backend's "dict": one meaning (part of speech, translated word) per word-list word in text. */
    private static JsonArray dictionary(String text, String from, String to) {
        JsonArray dict = new JsonArray();
        int toColumn = column(to);
        if (toColumn < 0) return dict;
        for (int[] hit : matches(text, from)) {
            String[] row = words().get(hit[0]);
            JsonObject word = new JsonObject();
            word.addProperty("word", row[toColumn]);
            JsonArray entry = new JsonArray();
            entry.add(word);
            JsonObject meaning = new JsonObject();
            meaning.addProperty("pos", row[0]);
            meaning.add("entry", entry);
            dict.add(meaning);
        }
        return dict;
    }
}
