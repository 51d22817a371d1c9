/*
 * STAND-IN, not part of MiM: a small local replacement for the two servers MiM calls and that can't
 * be had here, the messenger gateway servlet and the content server. It listens on 127.0.0.1 and is
 * reached as the HTTP proxy of MicroEmulator's JVM (http.proxyHost / http.proxyPort), so the URLs in
 * MiM stay as they are. Written from what MiM sends and reads:
 *  - POST .../MSNServlet/MSNServlet: the gateway. Header "peticion" names the command, "username"
 *    and "pwd" the account; the answer header "respuesta" is OK (or NO); "getb" answers the lines
 *    queued for the user, each parameter followed by one space, each line ended by '\n'. Accounts
 *    come from accounts.txt; nicknames and texts stay %NN-coded, as the client sent them, and the
 *    client decodes them.
 *  - GET any other path: the file of that path under content/ (e.g. content/galeria/uk/Galeria/...),
 *    or 404.
 * A line typed on standard input as "<address> <line>" is queued for that user as it is. Each
 * request but the polls (getb) is printed on standard output.
 *
 * Run: java stubs/StandIn.java <port> [<folder holding accounts.txt and content/>]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandIn {

    static class User {
        String address, password, nickname, status = "FLN";
        boolean session;
        Set<String> contacts = new LinkedHashSet<>();
        Set<String> blocked = new LinkedHashSet<>();
        List<String> queue = new ArrayList<>();
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static Path content;
    static int nextMessageId = 1;
    /** Command headers printed for each request (all but getb), so the traffic can be followed. */
    static final String[] LOGGED = {"estado", "lang", "country", "phone", "umsn", "msg", "usrd", "usr", "nombre", "major", "minor", "final"};

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs");
        content = folder.resolve("content").toAbsolutePath().normalize();
        for (String line : Files.readAllLines(folder.resolve("accounts.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3 || f[0].startsWith("#")) continue;
            User u = new User();
            u.address = f[0];
            u.password = f[1];
            u.nickname = f[2];
            for (int i = 3; i < f.length; i++) u.contacts.add(f[i]);
            users.put(u.address, u);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandIn::handle);
        server.start();
        System.out.println("stand-in listening on 127.0.0.1:" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split(" ", 2);
            User u = users.get(f[0]);
            if (u != null && f.length == 2) {
                synchronized (StandIn.class) { queue(u, f[1].trim().split("\\s+")); }
            }
        }
    }

    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            if (path.endsWith("/MSNServlet/MSNServlet")) {
                byte[] body;
                String answer;
                String command = x.getRequestHeaders().getFirst("peticion");
                synchronized (StandIn.class) {
                    StringBuilder lines = new StringBuilder();
                    answer = command(command, x, lines);
                    body = lines.toString().getBytes(StandardCharsets.ISO_8859_1);
                }
                if (!"getb".equals(command)) {
                    StringBuilder log = new StringBuilder(x.getRequestHeaders().getFirst("username") + " " + command);
                    for (String p : LOGGED) {
                        String v = x.getRequestHeaders().getFirst(p);
                        if (v != null) log.append(' ').append(p).append('=').append(v);
                    }
                    System.out.println(log.append(" -> ").append(answer));
                }
                x.getResponseHeaders().set("respuesta", answer);
                send(x, 200, body);
            } else {
                Path file = content.resolve(path.substring(1)).normalize();
                if (file.startsWith(content) && Files.isRegularFile(file)) {
                    send(x, 200, Files.readAllBytes(file));
                } else {
                    send(x, 404, new byte[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    static void send(HttpExchange x, int code, byte[] body) throws Exception {
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = x.getResponseBody()) { out.write(body); }
        }
    }

    /** Runs one gateway command for the user named in the headers; returns the "respuesta" value. */
    static String command(String command, HttpExchange x, StringBuilder body) {
        User u = users.get(x.getRequestHeaders().getFirst("username"));
        if (command == null || u == null || !u.password.equals(x.getRequestHeaders().getFirst("pwd"))) return "NO";
        if (!command.equals("isn") && !u.session) return "NO";
        boolean m = command.endsWith("m") && !command.equals("ismsn");
        String kind = m ? "M" : "";
        String name = m ? command.substring(0, command.length() - 1) : command;
        String usr = x.getRequestHeaders().getFirst("usr");
        User other = usr == null ? null : users.get(usr);
        switch (name) {
            case "isn":
                u.session = true;
                break;
            case "ismsn":
                if (!u.address.equals(x.getRequestHeaders().getFirst("umsn"))
                        || !u.password.equals(x.getRequestHeaders().getFirst("pmsn"))) {
                    queue(u, "ERR", "0MSN");
                    break;
                }
                u.status = x.getRequestHeaders().getFirst("estado");
                queue(u, "ERR", "1MSN");
                queue(u, "NICKM", u.nickname);
                for (String c : u.contacts) queue(u, contactLine("CEM", u, users.get(c)));
                tellWatchers(u);
                break;
            case "getb":
                while (!u.queue.isEmpty()) body.append(u.queue.remove(0));
                break;
            case "msg":
                String usrd = x.getRequestHeaders().getFirst("usrd");
                User to = users.get(usrd);
                String text = x.getRequestHeaders().getFirst("msg");
                if (u.status.equals("FLN")) {
                    queue(u, "ALERT", "200");
                } else if (to == null || !to.session || to.status.equals("FLN")) {
                    queue(u, "ALERT", "201", usrd);
                } else if (to.blocked.contains(u.address)) {
                    queue(u, "ALERT", "202", to.address);
                } else {
                    queue(to, "MSG", u.address, String.valueOf(nextMessageId++), text);
                }
                break;
            case "addc":
                if (other == null) {
                    queue(u, "ALERT", "203", usr);
                } else {
                    u.contacts.add(usr);
                    queue(u, contactLine("CE" + kind, u, other));
                    queue(other, "ADD" + kind, u.address);
                }
                break;
            case "remc":
                if (u.contacts.remove(usr)) queue(u, "DEL" + kind, usr);
                break;
            case "block":
            case "grant":
                if (name.equals("block")) u.blocked.add(usr); else u.blocked.remove(usr);
                if (other != null && u.contacts.contains(usr)) queue(u, contactLine("CE" + kind, u, other));
                break;
            case "ren":
                u.nickname = x.getRequestHeaders().getFirst("nombre");
                queue(u, "NICK" + kind, u.nickname);
                tellWatchers(u);
                break;
            case "che":
                u.status = x.getRequestHeaders().getFirst("estado");
                queue(u, "ESTADO" + kind, u.status);
                tellWatchers(u);
                break;
            case "bye":
                if (!m) {
                    u.session = false;
                    u.queue.clear();
                }
                u.status = "FLN";
                tellWatchers(u);
                break;
            case "ping":
            case "ver":
                break;
            default:
                return "NO";
        }
        return "OK";
    }

    /** The CE/CEM line that shows the contact to the viewer: blocked contacts as BLKN/BLKF. */
    static String[] contactLine(String line, User viewer, User contact) {
        String status = contact.status;
        if (viewer.blocked.contains(contact.address)) status = status.equals("FLN") ? "BLKF" : "BLKN";
        return new String[]{line, contact.address, status, contact.nickname};
    }

    /** Queues the user's current status and nickname for every online user who lists them. */
    static void tellWatchers(User u) {
        for (User w : users.values()) {
            if (w != u && w.session && w.contacts.contains(u.address)) queue(w, contactLine("CEM", w, u));
        }
    }

    static void queue(User u, String... params) {
        StringBuilder line = new StringBuilder();
        for (String p : params) line.append(p).append(' ');
        u.queue.add(line.append('\n').toString());
    }
}
