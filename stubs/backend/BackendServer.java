/*
 * Stand-in for the app's backend hosts (app.example, push-service.example, study-stats.example),
 * which can't be had here. The app's HTTP reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so the code's URLs stay as they are. It answers from its data folder and stores
 * what the app posts there:
 *   GET  /app/appCheck.do                   the highest apk/<versionCode>.apk, or flag 1 when none
 *   GET  any other path                     the file at that path under the data folder
 *   POST /user/appUploadAvator.do           multipart userId + file -> avatars/<userId>.jpg
 *   POST /push/appgetMessage.do             userId -> next file of messages/<userId>/ (taken off), or empty data
 *   POST /user/appUpdateDeviceId.do         id, deviceId -> devices/<id>
 *   POST /push/appupdatePushAlertFlg.do     userId -> alerts/<userId>
 *   POST /userStatists/appinsertStudyMsg.do userId, studyBegin, studyEnd, creatDate -> a line of study/<userId>.log
 * A post without its user id is refused with 400. Run alone: java backend.BackendServer <data folder> <port>.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    private final File dataDir;
    private final HttpServer server;

    public BackendServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("backend stand-in on 127.0.0.1:" + server.getPort() + " serving " + args[0]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                if ("/app/appCheck.do".equals(path)) {
                    answer(exchange, 200, appCheck());
                } else {
                    serveFile(exchange, path);
                }
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> fields = type != null && type.startsWith("multipart/form-data")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : form(body);
            String user = text(fields, "/user/appUpdateDeviceId.do".equals(path) ? "id" : "userId");
            if (user.isEmpty() || user.contains("/") || user.contains("..")) {
                answer(exchange, 400, "{\"code\":1,\"msg\":\"user id required\"}");
                return;
            }
            switch (path) {
                case "/user/appUploadAvator.do":
                    if (!fields.containsKey("file")) {
                        answer(exchange, 400, "{\"code\":1,\"msg\":\"file required\"}");
                        return;
                    }
                    write("avatars/" + user + ".jpg", fields.get("file"), false);
                    answer(exchange, 200, "{\"code\":0,\"data\":\"avatars/" + user + ".jpg\"}");
                    break;
                case "/push/appgetMessage.do":
                    answer(exchange, 200, "{\"code\":0,\"data\":" + nextMessage(user) + "}");
                    break;
                case "/user/appUpdateDeviceId.do":
                    write("devices/" + user, fields.get("deviceId"), false);
                    answer(exchange, 200, "{\"code\":0,\"data\":\"\"}");
                    break;
                case "/push/appupdatePushAlertFlg.do":
                    write("alerts/" + user, "1".getBytes(StandardCharsets.UTF_8), false);
                    answer(exchange, 200, "{\"code\":0,\"data\":\"1\"}");
                    break;
                case "/userStatists/appinsertStudyMsg.do":
                    String line = text(fields, "studyBegin") + "," + text(fields, "studyEnd") + ","
                            + text(fields, "creatDate") + "\n";
                    write("study/" + user + ".log", line.getBytes(StandardCharsets.UTF_8), true);
                    answer(exchange, 200, "{\"code\":0,\"data\":\"\"}");
                    break;
                default:
                    answer(exchange, 404, "{\"code\":1,\"msg\":\"no such call\"}");
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, "{\"code\":1,\"msg\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    /** The highest <versionCode>.apk under apk/ with its download path. */
    private String appCheck() {
        int best = -1;
        String[] names = new File(dataDir, "apk").list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.apk")) {
                best = Math.max(best, Integer.parseInt(name.substring(0, name.length() - 4)));
            }
        }
        if (best < 0) {
            return "{\"code\":0,\"data\":{\"flag\":\"1\"}}";
        }
        return "{\"code\":0,\"data\":{\"flag\":\"0\",\"version\":\"" + best
                + "\",\"path\":\"http://app.example/apk/" + best + ".apk\"}}";
    }

    /** Takes the first queued message file of the user off the queue; an empty string when none. */
    private String nextMessage(String user) throws IOException {
        File[] files = new File(dataDir, "messages/" + user).listFiles();
        if (files == null || files.length == 0) {
            return "\"\"";
        }
        Arrays.sort(files);
        String message = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).trim();
        Files.delete(files[0].toPath());
        return message;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            answer(exchange, 404, "{\"code\":1,\"msg\":\"not found\"}");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private synchronized void write(String name, byte[] content, boolean append) throws IOException {
        File file = new File(dataDir, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content == null ? new byte[0] : content);
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static Map<String, byte[]> form(byte[] body) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by their name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                fields.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
