package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

/**
 * Test helper: runs the stand-in (stubs/StandIn.java) on a free loopback port as this JVM's HTTP
 * proxy, reads what it prints, types lines on its input, and speaks for a second user through it.
 */
public final class Gateway {

    public static final String SERVLET = "http://servlet.example:8080/MSNServlet/MSNServlet";
    private static Process process;
    private static final List<String> log = new ArrayList<String>();

    public static synchronized void start() throws Exception {
        // The gateway starts once per JVM, so a proxy port changed later is kept.
        if (process != null) return;
        // Port 0 picks a free port, which is released again so the child process can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Every HttpURLConnection in this JVM, the app's and peer()'s alike, goes through this
        // proxy, so the SERVLET host never has to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The stubs directory and the port are passed to the child, and merged stderr means its
        // errors reach the log too.
        process = new ProcessBuilder("java", "stubs/StandIn.java", String.valueOf(port), "stubs").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        System.out.println("stand-in: " + line);
                        // The reader thread appends while tests scan, so every access to log holds
                        // its lock.
                        synchronized (log) { log.add(line); }
                    }
                } catch (Exception e) { }
            }
        }).start();
        // The child process is destroyed when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() { process.destroy(); }
        }));
        // start returns only after the child reports that it is listening.
        waitForLog("listening");
    }

    /** Waits until the stand-in prints a line holding every part; returns it. */
    public static String waitForLog(String... parts) throws Exception {
        // The log is never cleared, so a line printed during an earlier test also matches and
        // returns at once.
        String found = Emulator.until(20, () -> {
            synchronized (log) {
                for (String line : log) {
                    boolean all = true;
                    // Every part must appear in the same line, in any order.
                    for (String part : parts) all &= line.indexOf(part) >= 0;
                    if (all) return line;
                }
            }
            return null;
        });
        if (found == null) fail("stand-in never printed " + java.util.Arrays.toString(parts) + " in " + log);
        return found;
    }

    public static boolean logged(String part) {
        synchronized (log) {
            for (String line : log) if (line.indexOf(part) >= 0) return true;
        }
        return false;
    }

    /** Types a line on the stand-in's input: "<address> <line>" queues the line for that user. */
    public static void say(String line) throws Exception {
        OutputStream in = process.getOutputStream();
        // ISO-8859-1 writes one byte per character.
        in.write((line + "\n").getBytes("ISO-8859-1"));
        in.flush();
    }

    /** A gateway request by another user (headers in name, value pairs); returns the body. */
    public static String peer(String user, String command, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVLET).openConnection();
        c.setRequestMethod("POST");
        // The command, user and password all travel as request headers.
        c.setRequestProperty("peticion", command);
        c.setRequestProperty("username", user);
        c.setRequestProperty("pwd", password(user));
        // Headers come in name and value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        StringBuffer body = new StringBuffer();
        InputStream in = c.getInputStream();
        // Each byte becomes one char, which suits one-byte text only.
        for (int b; (b = in.read()) != -1; ) body.append((char) b);
        in.close();
        return body.toString();
    }

    /** The password of an account in stubs/accounts.txt: its name before '@' and "pw". */
    private static String password(String user) {
        return user.substring(0, user.indexOf('@')) + "pw";
    }

    /** Logs another user in to the gateway and Messenger, online. */
    public static void peerOnline(String user) throws Exception {
        // The order is gateway login, then Messenger login, then a first fetch.
        peer(user, "isn", "estado", "NLN");
        peer(user, "ismsn", "estado", "NLN", "umsn", user, "pmsn", password(user));
        peer(user, "getb");
    }

    /** Saves the account in the record store as Settings does. */
    public static void saveAccount(String user, String password, int country) throws Exception {
        Emulator.start();
        AccountSettings settings = AccountSettings.getInstance();
        settings.user = user;
        settings.password = password;
        settings.countryIndex = country;
        settings.phone = "5550100";
        settings.save();
    }

    /** Saves the account, then logs in from the menu; returns the contact list. */
    public static ContactListScreen login(String user, String password, int country) throws Exception {
        start();
        saveAccount(user, password, country);
        // Menu item 0 starts the login with the saved account.
        Emulator.open(0);
        return (ContactListScreen) Emulator.waitFor(ContactListScreen.class);
    }

    /** With Bob online, logs Ann in and opens her chat with Bob. */
    public static ChatForm annChatsWithBob() throws Exception {
        start();
        peerOnline("bob@example.com");
        login("ann@example.com", "annpw", 9);
        waitForRow("Bob");
        Emulator.select("Bob");
        return (ChatForm) Emulator.waitFor(ChatForm.class);
    }

    /** Waits until the current screen is a list whose rows show the text. */
    public static ContactListScreen waitForRow(String row) throws Exception {
        // Only a ContactListScreen counts, and the row text may appear anywhere in a row.
        ContactListScreen found = Emulator.until(20, () -> {
            Displayable d = Emulator.current();
            return d instanceof ContactListScreen && Emulator.indexOf((ContactListScreen) d, row) >= 0 ? (ContactListScreen) d : null;
        });
        if (found == null) fail("no row " + row + " in " + Emulator.text(Emulator.current()));
        return found;
    }
}
