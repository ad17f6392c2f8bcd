/*
 * Keeps a single MIDlet for the whole JVM. The first call to start runs the emulator's headless
 * main on a daemon thread and waits until the Midlet exists, its menu canvas is built and the
 * loading canvas has finished; later calls just return the same instance. Input helpers push key
 * and pointer events through the emulator's display access and then sleep briefly. waitFor polls a
 * condition every 20 ms until it holds or the time runs out. pixel and colour read single pixels
 * so that tests can compare what is drawn.
 */
package main;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.LoadingCanvas;
import unnamed.ScreenInfo;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet headless in this JVM (one per test class) and drives it as a user would.
 */
public final class Emulator
{
    /**
     * Set once by start, so the options passed to later calls are ignored.
     */
    private static Midlet midlet;

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    public static synchronized Midlet start(String... options) throws Exception
    {
        if (midlet == null)
        {
            // The caller's options go first, then the in-memory record store and the system class
            // loader, with the MIDlet class name last.
            String[] args = new String[options.length + 5];
            System.arraycopy(options, 0, args, 0, options.length);
            System.arraycopy(new String[] {"--rms", "memory", "--appclassloader", "system", "main.Midlet"}, 0, args, options.length, 5);
            Thread thread = new Thread(() -> Headless.main(args));
            // A daemon thread, so the emulator does not keep the JVM alive once the tests end.
            thread.setDaemon(true);
            thread.start();
            // cm is assigned in startApp, so a non-null cm means startApp has got past building
            // the canvases.
            waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Midlet
                    && ((Midlet) MIDletBridge.getCurrentMIDlet()).cm != null);
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
            waitForCanvas("the menu canvas", midlet.cm);
        }
        return midlet;
    }

    public static void waitFor(String what, Condition condition) throws Exception
    {
        waitFor(what, 10, condition);
    }

    public static void waitFor(String what, int seconds, Condition condition) throws Exception
    {
        // 10 s gives a deadline 10000 ms ahead; the condition is checked first, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.holds())
        {
            // A timeout fails the test through assertTrue, with the description in the message.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the loading canvas has shown the given canvas and its last run has ended, so
     * that input no longer races the canvas's own start.
     */
    public static void waitForCanvas(String what, Displayable canvas) throws Exception
    {
        Field field = Midlet.class.getDeclaredField("loadingCanvas");
        field.setAccessible(true);
        // A null timer is taken to mean the loading canvas has finished its run.
        waitFor(what, () -> current() == canvas && ((LoadingCanvas) field.get(midlet)).timer == null);
    }

    public static Displayable current()
    {
        // Asks the display of whichever MIDlet the emulator reports as current, not the cached
        // field.
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Press and release, as a key on the keypad. */
    public static void key(int keyCode) throws Exception
    {
        // Press, then release, then settle, so the handler has had time to run before the caller
        // checks anything.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /** Waits for an interstitial and closes it with its Dismiss command, as the soft key would. */
    public static void dismissAd() throws Exception
    {
        waitFor("an interstitial", () -> current() instanceof Alert);
        // Sends the Dismiss command straight to the current alert.
        display().commandAction(Alert.DISMISS_COMMAND, current());
        waitFor("the interstitial to close", () -> !(current() instanceof Alert));
    }

    public static void tap(int x, int y) throws Exception
    {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Lets the event thread and one timer run deliver what was sent. */
    public static void settle() throws Exception
    {
        // A fixed 250 ms pause that checks no condition.
        Thread.sleep(250);
    }

    /** The colour a canvas shows at x, y, as its own paint draws it. */
    public static int pixel(Painter painter, int x, int y)
    {
        // A fresh mutable image the size of the screen, so the painter draws off screen.
        Image image = Image.createImage(ScreenInfo.width, ScreenInfo.height);
        painter.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, leaving 0xRRGGBB to compare with colour.
        return rgb[0] & 0xffffff;
    }

    /** The plain colour of a placeholder image. */
    public static int colour(String path) throws Exception
    {
        int[] rgb = new int[1];
        // Only the top-left pixel is read, which stands for the whole image when the image is a
        // single colour.
        Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public interface Painter
    {
        void paint(javax.microedition.lcdui.Graphics graphics);
    }
}
