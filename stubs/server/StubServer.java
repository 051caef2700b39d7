/*
 * Stand-in for the app's servers (api, pictures, apps, login, videos, resupgrade and the public-IP services):
 * one small JDK HttpServer that answers the paths the app requests from the data files in stubs/server/data.
 * Run: java stubs/server/StubServer.java PORT   (the app reaches it through -Dyingyu100k.server=http://127.0.0.1:PORT)
 * Tests start it in-process with StubServer.start(0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** One answer of the server: status, content type and body. */
    interface Handler {
        void handle(HttpExchange exchange, Map<String, String> query) throws IOException;
    }

    private final HttpServer server;
    private final File data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private StubServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        registerRoutes();
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port, new File(System.getProperty("stub.data", "stubs/server/data")));
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on " + stub.url());
    }

    private void registerRoutes() {
        // The paths by area of the app.
        // --- shell ---
        // The end prompt's download (/client/dispatch.do?resource=kkpoem) is the downloads route's package
        // dispatch below; its file is data/downloads/kkpoem.
        // --- books ---
        routes.put("/api/press/ignored.do", this::pressIgnored);
        routes.put("/api.php", this::callerAddress);
        routes.put("/getip.aspx", this::callerAddress);
        routes.put("/ic.asp", this::callerAddress);
        routes.put("/ip", this::callerAddress);
        // --- downloads ---
        routes.put("/client/dispatch.do", this::dispatchPackage);
        // --- picture books ---
        routes.put("/api/pictureBook/list.do", this::pictureBookList);
        // --- textbook reader ---
        routes.put("/api/word/query.do", this::queryWord);
        // --- videos ---
        routes.put("/api/primaryVideo/list.do", this::videoList);
        routes.put("/api/primaryVideo/catalogDetail.do", this::videoCatalogDetail);
        routes.put("/api/primaryVideo/gradeConfig.do", this::videoGradeConfig);
        for (String folder : new String[] {"files", "covers"}) {
            File[] files = new File(data, "videos/" + folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                routes.put("/videos/" + folder + "/" + file.getName(), (exchange, query) -> sendFile(exchange, file));
            }
        }
        // --- login and apps ---
        routes.put("/api/profile/loginByThird.do", this::loginByThird);
        routes.put("/api/profile/login.do", this::accountLogin);
        routes.put("/appRecommend/list.do", this::appRecommendList);
    }

    // --- books ---
    /**
     * /api/press/ignored.do?channel=C&platform=android: the press ids shielded for channel C, as listed in
     * data/books/press_ignored.properties (C=id,id,...), as {"status":200,"data":[id,...]}; none for other channels.
     */
    private void pressIgnored(HttpExchange exchange, Map<String, String> query) throws IOException {
        java.util.Properties shields = new java.util.Properties();
        shields.load(new java.io.StringReader(readData("books/press_ignored.properties")));
        StringBuilder ids = new StringBuilder();
        for (String id : shields.getProperty(query.getOrDefault("channel", ""), "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.append(ids.length() == 0 ? "" : ",").append(Integer.parseInt(id.trim()));
            }
        }
        sendJson(exchange, "{\"status\":200,\"data\":[" + ids + "]}");
    }

    /** The public-IP services (api.php, getip.aspx, ic.asp, ip): the caller's address as plain text. */
    private void callerAddress(HttpExchange exchange, Map<String, String> query) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        send(exchange, 200, "text/plain; charset=utf-8", ("IP: " + address).getBytes(StandardCharsets.UTF_8));
    }

    // --- downloads ---
    /**
     * /client/dispatch.do?app=&resource=NAME&channel=&versionCode=: the package NAME, the file
     * data/downloads/NAME.zip (or data/downloads/NAME as it is), with Range for resumed downloads.
     */
    private void dispatchPackage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String name = new File(query.getOrDefault("resource", "")).getName();
        File file = new File(data, "downloads/" + name + ".zip");
        sendFile(exchange, file.isFile() ? file : new File(data, "downloads/" + name));
    }

    // --- picture books ---
    private static final int PICTURE_PAGE_SIZE = 9;

    /**
     * /api/pictureBook/list.do[?grade=3|6][&page=N]: the books of data/picture/list.json (one JSON object a
     * line, each with its "grade" 1..6), all of them or those of the low (grade=3: 1-3) or high (grade=6: 4-6)
     * grades, PICTURE_PAGE_SIZE a page (page from 1); a page past the end is an empty list.
     */
    private void pictureBookList(HttpExchange exchange, Map<String, String> query) throws IOException {
        String grade = query.getOrDefault("grade", "");
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        java.util.List<String> books = new java.util.ArrayList<>();
        for (String book : readData("picture/list.json").split("\n")) {
            if (book.trim().isEmpty()) {
                continue;
            }
            int bookGrade = Integer.parseInt(jsonField(book, "grade"));
            if (grade.isEmpty() || ("3".equals(grade) && bookGrade <= 3) || ("6".equals(grade) && bookGrade > 3)) {
                books.add(book.trim());
            }
        }
        int from = Math.min(books.size(), (page - 1) * PICTURE_PAGE_SIZE);
        int to = Math.min(books.size(), from + PICTURE_PAGE_SIZE);
        sendJson(exchange, "{\"data\":{\"list\":[" + String.join(",", books.subList(from, to)) + "]}}");
    }

    // --- textbook reader ---
    /**
     * /api/word/query.do?word=W: the word W (any case) from data/reader/words.txt (one word a line: word TAB
     * British phonetic TAB American phonetic TAB meanings split by |) as {"data":{"list":[...]}}; an unknown
     * word gives an empty list. The sentence audio a textbook package lacks is served as a plain file,
     * data/files/client/audio/RESNAME/FILE.
     */
    private void queryWord(HttpExchange exchange, Map<String, String> query) throws IOException {
        String word = query.getOrDefault("word", "").trim();
        StringBuilder list = new StringBuilder();
        for (String line : readData("reader/words.txt").split("\n")) {
            String[] fields = line.split("\t");
            if (fields.length == 4 && fields[0].equalsIgnoreCase(word)) {
                StringBuilder means = new StringBuilder();
                for (String mean : fields[3].split("\\|")) {
                    means.append(means.length() == 0 ? "" : ",").append(jsonQuote(mean));
                }
                list.append("{\"word\":").append(jsonQuote(fields[0]))
                        .append(",\"phoneticEn\":").append(jsonQuote(fields[1]))
                        .append(",\"phoneticAm\":").append(jsonQuote(fields[2]))
                        .append(",\"means\":[").append(means).append("]}");
                break;
            }
        }
        sendJson(exchange, "{\"data\":{\"list\":[" + list + "]}}");
    }

    // --- videos ---
    private static final int VIDEO_PAGE_SIZE = 6;

    /** The videos of data/videos/list.json, one JSON object a line. */
    private java.util.List<String> videoLines() throws IOException {
        java.util.List<String> videos = new java.util.ArrayList<>();
        for (String line : readData("videos/list.json").split("\n")) {
            if (!line.trim().isEmpty()) {
                videos.add(line.trim());
            }
        }
        return videos;
    }

    /** A number field of one JSON line; -1 when absent. */
    private static int videoField(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":\\s*(-?\\d+)").matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /**
     * /api/primaryVideo/list.do[?grade=3|6][&page=N]: the videos of the low (grade=3: 1-3) or high (grade=6 or
     * no grade: 4-6) grades, VIDEO_PAGE_SIZE a page (page from 1), as {"data":{"list":[...]}}.
     */
    private void videoList(HttpExchange exchange, Map<String, String> query) throws IOException {
        String grade = query.getOrDefault("grade", "");
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        java.util.List<String> videos = new java.util.ArrayList<>();
        for (String video : videoLines()) {
            int videoGrade = videoField(video, "grade");
            if (("3".equals(grade) && videoGrade <= 3) || (("6".equals(grade) || grade.isEmpty()) && videoGrade > 3)) {
                videos.add(video);
            }
        }
        int from = Math.min(videos.size(), (page - 1) * VIDEO_PAGE_SIZE);
        int to = Math.min(videos.size(), from + VIDEO_PAGE_SIZE);
        sendJson(exchange, "{\"data\":{\"list\":[" + String.join(",", videos.subList(from, to)) + "]}}");
    }

    /** /api/primaryVideo/catalogDetail.do?id=N: the videos whose "catalog" is N, as {"data":{"list":[...]}}. */
    private void videoCatalogDetail(HttpExchange exchange, Map<String, String> query) throws IOException {
        int catalog = Integer.parseInt(query.getOrDefault("id", "-1"));
        java.util.List<String> videos = new java.util.ArrayList<>();
        for (String video : videoLines()) {
            if (videoField(video, "catalog") == catalog) {
                videos.add(video);
            }
        }
        sendJson(exchange, "{\"status\":200,\"data\":{\"list\":[" + String.join(",", videos) + "]}}");
    }

    /**
     * /api/primaryVideo/gradeConfig.do?type=T&grade=G: the line of data/videos/grade_config.json for grade G as
     * {"status":200,"data":{...}}; {"status":404} for a grade it does not list.
     */
    private void videoGradeConfig(HttpExchange exchange, Map<String, String> query) throws IOException {
        int grade = Integer.parseInt(query.getOrDefault("grade", "0"));
        for (String line : readData("videos/grade_config.json").split("\n")) {
            if (!line.trim().isEmpty() && videoField(line, "grade") == grade) {
                sendJson(exchange, "{\"status\":200,\"data\":" + line.trim() + "}");
                return;
            }
        }
        sendJson(exchange, "{\"status\":404}");
    }

    // --- login and apps ---
    /** Third-party users: "thirdType:thirdUserId" -> uid, nickname, token. */
    private final Map<String, String[]> thirdPartyUsers = new java.util.HashMap<>();
    private int nextThirdPartyUid = 10001;

    /**
     * /api/profile/loginByThird.do?thirdType=&accessToken=&thirdUserId=: a grant for an id not seen before
     * makes a new user (status 508), one seen before is that user again (status 200); a grant without
     * provider, token or id is refused (status 400).
     */
    private synchronized void loginByThird(HttpExchange exchange, Map<String, String> query) throws IOException {
        String thirdType = query.getOrDefault("thirdType", "");
        String token = query.getOrDefault("accessToken", "");
        String thirdUserId = query.getOrDefault("thirdUserId", "");
        String provider = "qq".equals(thirdType) ? "QQ" : "sina".equals(thirdType) ? "微博"
                : "weixin".equals(thirdType) ? "微信" : null;
        if (provider == null || token.isEmpty() || thirdUserId.isEmpty()) {
            sendJson(exchange, "{\"status\":400,\"msg\":\"bad grant\"}");
            return;
        }
        String[] user = thirdPartyUsers.get(thirdType + ":" + thirdUserId);
        int status = 200;
        if (user == null) {
            int uid = nextThirdPartyUid++;
            user = new String[] {String.valueOf(uid), provider + "用户" + uid, Long.toHexString(new java.util.Random().nextLong())};
            thirdPartyUsers.put(thirdType + ":" + thirdUserId, user);
            status = 508;
        }
        sendJson(exchange, "{\"status\":" + status + ",\"uid\":" + user[0] + ",\"name\":\"\",\"thirdparty\":" + jsonQuote(user[1])
                + ",\"image\":\"https://login.example/login/portrait.png\",\"token\":\"" + user[2]
                + "\",\"thirdtype\":" + jsonQuote(thirdType) + "}");
    }

    /**
     * /api/profile/login.do?phone=&password=: the accounts in data/login/accounts.json (one JSON object a line);
     * a wrong or missing phone or password is refused (status 401).
     */
    private void accountLogin(HttpExchange exchange, Map<String, String> query) throws IOException {
        for (String account : readData("login/accounts.json").split("\n")) {
            if (!account.trim().isEmpty() && jsonField(account, "phone").equals(query.get("phone"))
                    && jsonField(account, "password").equals(query.get("password"))) {
                sendJson(exchange, "{\"status\":200,\"uid\":" + jsonField(account, "uid") + ",\"name\":" + jsonQuote(jsonField(account, "phone"))
                        + ",\"nickname\":" + jsonQuote(jsonField(account, "nickname")) + ",\"image\":" + jsonQuote(jsonField(account, "image"))
                        + ",\"token\":\"" + Long.toHexString(new java.util.Random().nextLong()) + "\"}");
                return;
            }
        }
        sendJson(exchange, "{\"status\":401,\"msg\":\"手机号或密码错误\"}");
    }

    /** /appRecommend/list.do?startIndex=&limit=&type=: the apps of data/login/apps.json (one a line) of that type, one page. */
    private void appRecommendList(HttpExchange exchange, Map<String, String> query) throws IOException {
        int start = Integer.parseInt(query.getOrDefault("startIndex", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        java.util.List<String> page = new java.util.ArrayList<>();
        int index = 0;
        for (String app : readData("login/apps.json").split("\n")) {
            if (!app.trim().isEmpty() && jsonField(app, "type").equals(query.get("type"))) {
                if (index >= start && page.size() < limit) {
                    page.add(app.trim());
                }
                index++;
            }
        }
        sendJson(exchange, "{\"status\":200,\"data\":[" + String.join(",", page) + "]}");
    }

    /** The value of a plain field of a one-line JSON object ("" when absent). */
    static String jsonField(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|([-0-9.]+))").matcher(json);
        return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(3);
    }

    static String jsonQuote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            // The raw form: a path starting "//" (e.g. "//api/...") would otherwise be read as a host.
            String path = exchange.getRequestURI().toString().split("[?#]")[0].replaceAll("/+", "/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Handler handler = routes.get(path);
            if (handler != null) {
                handler.handle(exchange, query);
            } else {
                sendFile(exchange, new File(data, "files" + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                out.put(key, value);
            }
        }
        return out;
    }

    String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a data file, honouring a "Range: bytes=N-" header so that downloads can resume. */
    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Long.parseLong(start), length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        long count = length - from;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
