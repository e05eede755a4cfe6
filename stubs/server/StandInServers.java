// Stand-in for the quiz app's web site (one HTTPS site for every host name, port 443) and its
// game socket server (ports 2324 and 4334). State lives in memory, loaded from stubs/server/data.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServers {
    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = 443;
    public static final int[] GAME_PORTS = {2324, 4334};

    // one user of the site
    static class User {
        String name, key;
        LinkedHashMap<String, Integer> levels = new LinkedHashMap<>();

        int rating() {
            int r = 0;
            for (int l : levels.values()) r += l;
            return r;
        }
    }

    static LinkedHashMap<String, User> users;      // name -> user, in file order
    static List<Map<String, Character>> tables;    // cryptodikar tables reversed: code -> char
    static HttpsServer https;
    static ExecutorService pool;
    static List<ServerSocket> gameSockets = new ArrayList<>();

    // ---- life cycle ----

    public static synchronized void start() {
        if (!home()) { call("start"); return; }
        if (https != null) return;
        if (users == null) load();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-https");
            t.setDaemon(true);
            return t;
        });
        try {
            for (int port : GAME_PORTS) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
                gameSockets.add(ss);
                daemon("stand-in-game-" + port, () -> acceptLoop(ss));
            }
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        route(ex);
                    } catch (Exception e) {
                        send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
                    } finally {
                        ex.close();
                    }
                }
            });
            https.setExecutor(pool);
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread t = daemon("stand-in-https-start", https::start);
            t.join();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in servers failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (!home()) { call("stop"); return; }
        if (https != null) https.stop(0);
        https = null;
        for (ServerSocket ss : gameSockets) {
            try { ss.close(); } catch (IOException ignored) { }
        }
        gameSockets.clear();
        if (pool != null) pool.shutdownNow();
        pool = null;
    }

    // reload the users from the data file, forgetting changes
    public static synchronized void reset() {
        if (!home()) { call("reset"); return; }
        load();
    }

    // Under Robolectric this class may be loaded again by a sandbox class loader; such copies
    // hand their calls to the system class loader's copy so one set of servers and state exists.
    static boolean home() {
        try {
            return Class.forName(StandInServers.class.getName(), false, ClassLoader.getSystemClassLoader())
                    == StandInServers.class;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    static void call(String method) {
        try {
            Class.forName(StandInServers.class.getName(), true, ClassLoader.getSystemClassLoader())
                    .getMethod(method).invoke(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable c = e.getCause();
            throw c instanceof RuntimeException ? (RuntimeException) c : new IllegalStateException(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) throw new IllegalStateException("system property javax.net.ssl.trustStore not set");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- data ----

    static File stubsDir() {
        return new File(System.getProperty("stubs.dir", "stubs")).getAbsoluteFile();
    }

    static File dataDir() {
        return new File(stubsDir(), "server/data");
    }

    static synchronized void load() {
        try {
            LinkedHashMap<String, User> m = new LinkedHashMap<>();
            JSONArray a = new JSONArray(read(new File(dataDir(), "users.json")));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                User u = new User();
                u.name = o.getString("name");
                u.key = o.getString("key");
                JSONObject lv = o.optJSONObject("levels");
                if (lv != null) {
                    for (Iterator<String> it = lv.keys(); it.hasNext(); ) {
                        String q = it.next();
                        u.levels.put(q, lv.getInt(q));
                    }
                }
                m.put(u.name, u);
            }
            // the cipher tables sit in the app's assets, beside the stubs folder
            File crypto = new File(stubsDir().getParentFile(), "src/main/assets/cryptodikar.json");
            List<Map<String, Character>> t = new ArrayList<>();
            JSONArray enc = new JSONObject(read(crypto)).getJSONArray("encryption");
            for (int i = 0; i < enc.length(); i++) {
                JSONObject o = enc.getJSONObject(i);
                Map<String, Character> rev = new HashMap<>();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String ch = it.next();
                    rev.put(o.getString(ch), ch.charAt(0));
                }
                t.add(rev);
            }
            users = m;
            tables = t;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load stand-in server data: " + e, e);
        }
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // users best first (ties keep file order)
    static synchronized List<User> ranking() {
        List<User> l = new ArrayList<>(users.values());
        l.sort((x, y) -> Integer.compare(y.rating(), x.rating()));
        return l;
    }

    // record a level when the key matches; true if recorded
    static synchronized boolean recordLevel(String name, String key, String quiz, int level) {
        User u = users.get(name);
        if (u == null || !u.key.equals(key) || quiz.isEmpty()) return false;
        u.levels.put(quiz, level);
        return true;
    }

    static synchronized boolean deleteUser(String name, String key) {
        User u = users.get(name);
        if (u == null || !u.key.equals(key)) return false;
        users.remove(name);
        return true;
    }

    // decode pairs of characters with table n; null when it cannot
    static synchronized String decode(String text, int n) {
        if (n < 0 || n >= tables.size() || text.length() % 2 != 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += 2) {
            Character c = tables.get(n).get(text.substring(i, i + 2));
            if (c == null) return null;
            sb.append(c);
        }
        return sb.toString();
    }

    // ---- HTTPS site ----

    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (!"GET".equals(ex.getRequestMethod())) {
            notFound(ex);
        } else if (path.equals("/rating/give_table")) {
            send(ex, 200, JSON, utf8(giveTable()));
        } else if (path.startsWith("/rating/get_user_rating/")) {
            String name = path.substring("/rating/get_user_rating/".length());
            String body = userRating(name);
            if (body == null) notFound(ex);
            else send(ex, 200, JSON, utf8(body));
        } else if (path.equals("/media/uploads/testshop.json")) {
            sendFile(ex, new File(dataDir(), "testshop.json"), JSON);
        } else if (path.startsWith("/media/uploads/tests/") && path.endsWith(".zip")) {
            String id = path.substring("/media/uploads/tests/".length(), path.length() - 4);
            byte[] zip = safe(id) ? quizZip(id) : null;
            if (zip == null) notFound(ex);
            else send(ex, 200, "application/zip", zip);
        } else if (path.startsWith("/media/uploads/question_pic/achiv/")) {
            String name = path.substring("/media/uploads/question_pic/achiv/".length());
            if (safe(name)) sendFile(ex, new File(dataDir(), "achiv/" + name), "image/png");
            else notFound(ex);
        } else if (path.startsWith("/update_quiz_level/")) {
            String[] p = path.substring("/update_quiz_level/".length()).split("/", -1);
            int code = p.length == 5 ? updateLevel(p[0], p[1], p[2], p[3], p[4]) : 404;
            send(ex, code, TEXT, utf8(code == 200 ? "ok" : code == 403 ? "forbidden" : code == 400 ? "bad request" : "not found"));
        } else {
            notFound(ex);
        }
    }

    // top ten as {"name": rating, ...}, best first; built by hand to keep the order
    static synchronized String giveTable() {
        StringBuilder sb = new StringBuilder("{");
        List<User> l = ranking();
        for (int i = 0; i < l.size() && i < 10; i++) {
            if (i > 0) sb.append(", ");
            sb.append(JSONObject.quote(l.get(i).name)).append(": ").append(l.get(i).rating());
        }
        return sb.append("}").toString();
    }

    static synchronized String userRating(String name) {
        List<User> l = ranking();
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).name.equals(name)) {
                return "{\"place\": " + (i + 1) + ", \"rating\": " + l.get(i).rating() + "}";
            }
        }
        return null;
    }

    static int updateLevel(String table, String encName, String encKey, String quiz, String level) {
        int n, lv;
        try {
            n = Integer.parseInt(table);
            lv = Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 400;
        }
        if (n < 0 || n > 3) return 400;
        String name = decode(encName, n), key = decode(encKey, n);
        if (name == null || key == null) return 403;
        return recordLevel(name, key, quiz, lv) ? 200 : 403;
    }

    // zip of data/quizzes/<id>/ with entries <id>/<file>
    static byte[] quizZip(String id) throws IOException {
        File dir = new File(dataDir(), "quizzes/" + id);
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length == 0) return null;
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(id + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static boolean safe(String name) {
        return name.matches("[A-Za-z0-9_.-]+") && !name.contains("..");
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) send(ex, 200, type, Files.readAllBytes(f.toPath()));
        else notFound(ex);
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, TEXT, utf8("not found"));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- game socket server ----

    static void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                daemon("stand-in-game-conn", () -> serve(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // one message per read(): "quizlevel" / "delete" -> "lets_do_it" -> the data message
    static void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60_000);
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            byte[] buf = new byte[1024];
            String mode = null;
            int n;
            while ((n = in.read(buf)) > 0) {
                String msg = new String(buf, 0, n, StandardCharsets.UTF_8).trim();
                if (mode == null) {
                    if (msg.equals("quizlevel") || msg.equals("delete")) {
                        mode = msg;
                        out.write(utf8("lets_do_it"));
                        out.flush();
                    }
                    continue;
                }
                String[] p = msg.split(",", -1);
                if (mode.equals("quizlevel") && p.length == 4) {
                    try {
                        recordLevel(p[2].trim(), p[3].trim(), p[0].trim(), Integer.parseInt(p[1].trim()));
                    } catch (NumberFormatException ignored) { }
                } else if (mode.equals("delete") && p.length == 2) {
                    deleteUser(p[0].trim(), p[1].trim());
                }
                mode = null;
            }
        } catch (IOException e) {
            // client closed or went quiet: nothing to do
        }
    }
}
