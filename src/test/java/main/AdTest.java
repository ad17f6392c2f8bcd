/*
 * Starts the MIDlet once in a headless emulator, with a temporary JAD that points the ad
 * attributes at a loopback HTTP server, and then drives it by keys and taps. The server logs every
 * request as method, path, query and body into requests. Its answers are steered by the static
 * answer, status and chunked fields, which each test sets. Links the MIDlet opens are caught from
 * the emulator's messages into platformRequests. Tests run in name order and share one MIDlet,
 * server and set of logs, so counts and list indices carry over from one test to the next.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

import unnamed.AdManager;
import unnamed.ScreenInfo;

import static main.Emulator.*;
import static org.junit.Assert.*;

/**
 * The game's ad code against a small ad server of the test's own, named by the JAD settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest
{
    private static HttpServer server;
    private static int port;
    /**
     * Synchronized because the server thread appends while the test thread counts; count also
     * locks the list for its whole loop.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * URLs the emulator reports opening, in order, so the indices the tests check depend on the
     * order of the test methods.
     */
    private static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    private static volatile String answer = "";
    /** How the server answers an ad request: 200, 404, or 302 to /next; chunked with no length. */
    private static volatile int status = 200;
    private static volatile boolean chunked;
    private static Midlet midlet;

    @BeforeClass
    public static void startGame() throws Exception
    {
        // Port 0 lets the system pick a free port, and serve stores it in port before the JAD is
        // written with it.
        serve(0);
        File jad = File.createTempFile("ads", ".jad");
        jad.deleteOnExit();
        try (FileWriter writer = new FileWriter(jad))
        {
            // The format=banner query rides in the server URL, and the in-house link points back
            // at this server so its opening can be seen.
            writer.write("MIDlet-1: Shooter, , main.Midlet\nMIDlet-Name: Shooter\n"
                    + "Ad-Server-URL: http://localhost:" + port + "/ad?format=banner\n"
                    + "Ad-App-Id: 111111111111111111111111\nAd-Zone-Id: 222222222222222222222222\n"
                    + "Ad-InHouse-Link: http://localhost:" + port + "/inhouse\n");
        }
        // Keeps only the text after the marker, which is the URL the emulator reports for a
        // platform request.
        Message.addListener((level, title, text, error) -> {
            String marker = "following URL: ";
            if (text != null && text.indexOf(marker) >= 0)
            {
                platformRequests.add(text.substring(text.indexOf(marker) + marker.length()));
            }
        });
        midlet = start("--propertiesjad", jad.getPath());
        // Forced to the menu so that the tests start from the menu canvas whatever the splash
        // timing.
        GameCanvas.screenState = GameCanvas.MENU_STATE;
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    private static void serve(int onPort) throws Exception
    {
        // onPort 0 takes any free port, while a second call can pass the old port so the URL
        // written into the JAD works again.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), onPort), 0);
        port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            // Logged as "METHOD path?query body", so a banner post matches "POST /ad?"; a request
            // with no query logs "?null".
            requests.add(exchange.getRequestMethod() + " " + path + "?" + exchange.getRequestURI().getQuery() + " " + new String(body));
            byte[] reply = new byte[0];
            // Any POST not sent to /next gets the chosen non-200 status, a Location pointing at
            // /next and no body; the POST repeated at /next then gets the answer.
            if (exchange.getRequestMethod().equals("POST") && status != 200 && !path.equals("/next"))
            {
                exchange.getResponseHeaders().add("Location", "http://localhost:" + port + "/next?moved");
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            } else if (exchange.getRequestMethod().equals("POST"))
            {
                reply = answer.getBytes();
            } else if (path.equals("/ad.png"))
            {
                reply = read(AdTest.class.getResourceAsStream("/warning.png"));
            }
            // -1 means no body, 0 means chunked with no length, and any other value is the exact
            // length.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : chunked ? 0 : reply.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(reply);
            }
        });
        server.start();
    }

    private static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the end of the stream, so the whole body is read.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The ad lines AdLoader reads: 0 type, 1 image, 2 action, 4 text, 7 and 8 trackers. */
    private static String ad(String type, String action)
    {
        String base = "http://localhost:" + port;
        return type + "\n" + base + "/ad.png\n" + action + "\n\nServed text\n\n\n" + base + "/impression\n" + base + "/t1," + base + "/t2";
    }

    private static int count(String part)
    {
        // Counts the log lines that contain part anywhere, so a request matching part is counted
        // once however often it appears in that line.
        int n = 0;
        synchronized (requests)
        {
            for (int i = 0; i < requests.size(); i++)
            {
                n += requests.get(i).indexOf(part) >= 0 ? 1 : 0;
            }
        }
        return n;
    }

    private static int stripColour(int y)
    {
        // Paints the menu canvas into an off-screen image and reads the colour in the centre
        // column at height y.
        return pixel(midlet.cm::paint, ScreenInfo.width / 2, y);
    }

    private static AdManager adManager() throws Exception
    {
        // Reflection reaches the private AdManager, so a test can call reloadAd without waiting
        // for its periodic reload.
        Field field = Midlet.class.getDeclaredField("adManager");
        field.setAccessible(true);
        return (AdManager) field.get(midlet);
    }

    /** Asks for a new banner now, as PollTask does, and waits for it to be taken in. */
    private static void reload() throws Exception
    {
        // A GET of the impression URL marks a served ad as taken in; the wait ends at the first
        // new one.
        int before = count("/impression");
        adManager().reloadAd();
        waitFor("the new ad", () -> count("/impression") > before);
    }

    @Test
    public void aEmptyAnswerLeavesTheInHouseAdAndTheStartInterstitialIsAsked() throws Exception
    {
        // The banner and the start interstitial both post to the JAD's server URL, so each carries
        // format=banner; exactly two are expected at this point.
        waitFor("the banner request", () -> count("POST /ad?") >= 2);
        assertTrue(count("showAt=start") >= 1);
        assertEquals(2, count("format=banner"));
        // The zone id from the JAD must appear as a query pair, either leading or after another
        // pair.
        assertTrue(count("zoneId=22222222&") + count("&zoneId=22222222") > 0);
        settle();
        // With an empty answer no banner replaces the in-house image, so both strips show its
        // colour.
        assertEquals(colour("/inHouseAd.png"), stripColour(Midlet.AdHeight / 2));
        assertEquals(colour("/inHouseAd.png"), stripColour(ScreenInfo.height - Midlet.AdHeight / 2));
    }

    @Test
    public void bServerDownLeavesTheInHouseAd() throws Exception
    {
        // With the server stopped the reload fails; the same port is served again at the end so
        // the later tests can reach it.
        server.stop(0);
        adManager().reloadAd();
        settle();
        // Still null because no ad has been served in an earlier test.
        assertNull(AdManager.t_adImage);
        assertEquals(colour("/inHouseAd.png"), stripColour(Midlet.AdHeight / 2));
        serve(port);
    }

    @Test
    public void dPollTaskReloadsAndBothStripsShowTheServedImage() throws Exception
    {
        // Waits for AdManager's own periodic reload instead of calling reloadAd, allowing 15 s for
        // a 12 s period.
        answer = ad("image", "http://localhost:" + port + "/clicked");
        int before = count("POST /ad?");
        waitFor("the 12 s reload", 15, () -> count("POST /ad?") > before);
        // The impression and both comma-joined trackers are fetched by GET once the ad is taken
        // in.
        waitFor("the trackers", () -> count("GET /t2?") > 0 && count("GET /t1?") > 0 && count("GET /impression?") > 0);
        settle();
        // The served image is the test's copy of /warning.png, so both strips now show its colour.
        assertEquals(colour("/warning.png"), stripColour(Midlet.AdHeight / 2));
        assertEquals(colour("/warning.png"), stripColour(ScreenInfo.height - Midlet.AdHeight / 2));
    }

    @Test
    public void eAdClickRunsTheAdsActionOrTheInHouseLink() throws Exception
    {
        answer = ad("image", "http://localhost:" + port + "/clicked");
        reload();
        // Firing on menu selection 0 makes the first link request and the tap near the bottom edge
        // makes the second, so index 1 holds the ad's action.
        midlet.cm.setSelection(0);
        key(-5);
        tap(ScreenInfo.width / 2, ScreenInfo.height - 2);
        waitFor("two link requests", () -> platformRequests.size() == 2);
        assertEquals("http://localhost:" + port + "/clicked", platformRequests.get(1));

        // An action that is not an http URL is passed on as it stands.
        answer = ad("image", "tel:5550100");
        reload();
        tap(ScreenInfo.width / 2, 2);
        waitFor("the call", () -> platformRequests.size() == 3);
        assertEquals("tel:5550100", platformRequests.get(2));

        // An empty action falls back to the JAD's in-house link.
        answer = ad("image", "");
        reload();
        tap(ScreenInfo.width / 2, 2);
        waitFor("the in-house link", () -> platformRequests.size() == 4);
        assertEquals("http://localhost:" + port + "/inhouse", platformRequests.get(3));
    }

    // MicroEmulator's alert timer closes whichever alert is current when it runs out, so this
    // runs before the start interstitial's 30 s are up.
    @Test
    public void cInterstitialShowsTheServedTextForItsTimeThenTheScreenReturns() throws Exception
    {
        answer = ad("text", "");
        // Selection 2 followed by fire brings up the mid interstitial, and the assertion below
        // expects a 15 s timeout.
        midlet.cm.setSelection(2);
        key(-5);
        waitFor("the mid interstitial", () -> current() instanceof Alert);
        Alert alert = (Alert) current();
        assertEquals(15000, alert.getTimeout());
        waitFor("its text", () -> "Served text".equals(alert.getString()));
        assertEquals(1, count("showAt=mid"));
        // After 13 s the same alert must still be current, before the wait for the menu canvas to
        // return.
        Thread.sleep(13000);
        assertSame(alert, current());
        waitFor("the help screen", () -> current() == midlet.cm);
        // A key press returns the screen state to the menu before the next test.
        key(-5);
    }

    /**
     * Scans every live thread's stack for AdLoader.run, which shows whether a loader thread is
     * still working.
     */
    private static boolean adLoaderRunning()
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                if (frame.getClassName().equals("unnamed.AdLoader") && frame.getMethodName().equals("run"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void fErrorStatusEndsTheLoaderWhileRedirectsAndUnsizedAnswersLoad() throws Exception
    {
        // On a 404 the loader must end, and the log must show that the post was made.
        status = 404;
        int before = count("POST /ad?");
        adManager().reloadAd();
        waitFor("the request", () -> count("POST /ad?") > before);
        waitFor("the loader to stop", () -> !adLoaderRunning());

        answer = ad("image", "");
        // On a 302 to /next the post must be repeated there, as the count of POST /next?moved
        // checks.
        status = 302;
        reload();
        assertTrue(count("POST /next?moved") > 0);

        status = 200;
        // A chunked answer with no length must still be read in full, which the tap proves by
        // reaching this ad's own link.
        chunked = true;
        answer = ad("image", "http://localhost:" + port + "/chunked");
        reload();
        tap(ScreenInfo.width / 2, 2);
        waitFor("the ad's link", () -> platformRequests.contains("http://localhost:" + port + "/chunked"));
        // Reset so that any later test gets answers with a length.
        chunked = false;
    }

    @Test
    public void zExitAsksForTheEndInterstitial() throws Exception
    {
        // Named to sort last, because this test exits and so ends the shared MIDlet; exactly one
        // showAt=end request is expected.
        midlet.cm.setSelection(3);
        key(-5);
        waitFor("the end interstitial request", () -> count("showAt=end") == 1);
    }
}
