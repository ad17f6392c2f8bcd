/*
 * Builds everything once in startApp: the shared font, the sound, both canvases, images scaled
 * from the screen size and AdHeight, and the level and mode locks; it then shows the loading
 * canvas and creates the banner and interstitial objects. Screen changes go through
 * Display_Canvas_MemoryCleaner, which stops both canvas timers and restarts the loading canvas
 * with a target screen. Display_Canvas_Menu and Display_Canvas_Game then make a canvas current and
 * start it. JAD attributes are read through property, so a missing attribute gives the caller's
 * fallback instead of null.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdManager;
import unnamed.InterstitialAd;
import unnamed.LevelLocks;
import unnamed.LoadingCanvas;
import unnamed.ScreenInfo;
import unnamed.SoundControl;

/**
 * Starts the loading canvas, which leads to the menu canvas cm; Play leads through it to the play
 * canvas cg. Ads fill a strip of AdHeight at the top and at the bottom of both canvases.
 */
public final class Midlet extends MIDlet
{
    // What the ad ids fall back to without a JAD: the same placeholder the JAD carries.
    private static final String PLACEHOLDER_ID = "000000000000000000000000";

    /**
     * Set in startApp to a tenth of the screen height, e.g. 32 px on a 320 px screen; the ad
     * strips and the back and pause buttons are sized from it.
     */
    public static int AdHeight;
    public static boolean TouchPad;

    public Font fontBoldL;
    public Image adSelected;
    public Image backButton;
    public Image imagePause;
    public Image I_loading;
    public SoundControl sound;
    public GameCanvas cm;
    public unnamed.GameCanvas cg;

    private LoadingCanvas loadingCanvas;
    private Image inHouseAd;
    private AdManager adManager;
    private InterstitialAd interstitialAd;

    protected final void startApp()
    {
        // MIDP calls startApp again after a pause: everything is built once.
        if (cm != null)
        {
            return;
        }
        fontBoldL = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        sound = new SoundControl(this);
        cm = new GameCanvas(this);
        cg = new unnamed.GameCanvas(this);
        AdHeight = ScreenInfo.height / 10;
        // The selection bar spans the full width and is 4 px high.
        adSelected = loadImage("/adSelected.png", ScreenInfo.width, 4);
        backButton = loadImage("/back.png", AdHeight, AdHeight);
        imagePause = loadImage("/pause.png", AdHeight, AdHeight);
        I_loading = loadImage("/loading.png", ScreenInfo.width / 2, ScreenInfo.width / 2);
        inHouseAd = loadImage("/inHouseAd.png", ScreenInfo.width, AdHeight);
        ScreenInfo.warningImage = loadImage("/warning.png", ScreenInfo.width / 2, ScreenInfo.width / 2);
        LevelLocks.loadLevelLocks();
        LevelLocks.loadModeLocks();
        loadingCanvas = new LoadingCanvas(this);
        Display.getDisplay(this).setCurrent(loadingCanvas);
        loadingCanvas.startTimer();
        adManager = new AdManager(this, 0x000000, property("Ad-App-Id", PLACEHOLDER_ID), 120);
        interstitialAd = new InterstitialAd(this, ScreenInfo.width, property("Ad-Zone-Id", PLACEHOLDER_ID), 0);
    }

    /**
     * Returns null instead of throwing when the resource can't be read.
     */
    private Image loadImage(String path, int width, int height)
    {
        try
        {
            return ScreenInfo.scaleImage(Image.createImage(path), width, height);
        } catch (IOException ex)
        {
            return null;
        }
    }

    /**
     * A JAD attribute, or the fallback where the MIDlet was started without one.
     */
    final String property(String key, String fallback)
    {
        String value = getAppProperty(key);
        return value == null ? fallback : value;
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
        // Expects startApp to have run, because cm, cg and sound are created there.
        cm.stopTimer();
        cg.stopTimer();
        sound.stop();
    }

    /**
     * Shows the loading canvas while the other canvas drops its images and screen (1 menu, 2 game)
     * loads its own.
     */
    public final void Display_Canvas_MemoryCleaner(int screen)
    {
        // Both timers stop first, so neither canvas's timer keeps running while the loading canvas
        // is current.
        cm.stopTimer();
        cg.stopTimer();
        Display.getDisplay(this).setCurrent(loadingCanvas);
        loadingCanvas.setScreen(screen);
        loadingCanvas.startTimer();
    }

    public final void Display_Canvas_Menu()
    {
        Display.getDisplay(this).setCurrent(cm);
        cm.start();
    }

    public final void Display_Canvas_Game()
    {
        Display.getDisplay(this).setCurrent(cg);
        // The game is reset before its timer starts, so the first tick sees a fresh game.
        cg.resetGame();
        cg.startTimer();
    }

    /**
     * Draws the loaded banner, or the in-house ad, centred in the top (0) or bottom (2) strip.
     */
    public final void ShowAd(Graphics g, int position)
    {
        // AdManager.t_adImage is static, so the banner loaded last shows on both canvases; while
        // it is null, the in-house image is used.
        Image ad = AdManager.t_adImage != null ? AdManager.t_adImage : inHouseAd;
        // Position 0 centres on AdHeight/2 and any other value uses the bottom strip: with height
        // 320 and AdHeight 32, y is 16 or 304.
        int y = position == 0 ? AdHeight / 2 : ScreenInfo.height - AdHeight / 2;
        g.drawImage(ad, ScreenInfo.width / 2, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void ClickAd()
    {
        // Hands AdManager.openLink the in-house link, or an empty string if the JAD has none.
        adManager.openLink(property("Ad-InHouse-Link", ""));
    }

    public final void showMidBillboard()
    {
        interstitialAd.showMidAd();
    }

    public final void exitApp()
    {
        // The end interstitial is asked for before the timers and sound stop and the MIDlet is
        // destroyed.
        interstitialAd.showEndAd();
        destroyApp(true);
        notifyDestroyed();
    }
}
