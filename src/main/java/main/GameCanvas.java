/*
 * Full-screen menu canvas that draws a background, four stacked menu buttons and two ad bands, and
 * hands painting and input to the help, splash, volume and info screens according to the static
 * screenState. loadImages must succeed before anything is painted, because paint draws only while
 * loading is false; start then highlights Play and starts a Timer that runs MainTimerTask. In the
 * menu, key and pointer releases change the selection array, whose six slots are the top ad, the
 * four buttons and the bottom ad, and at most one slot is ever true. activateSelection turns the
 * highlighted slot into a call on the midlet or a change of state.
 */
package main;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ScreenInfo;
import unnamed.SoundControl;

public final class GameCanvas extends Canvas
{

    private Midlet midlet;

    /**
     * Current screen, compared against the *_STATE constants in paint, keyReleased and
     * pointerReleased; it is changed here by activateSelection and by a tap on the splash screen.
     */
    public static int screenState;
    public static int MENU_STATE = 1;
    private static int HELP_STATE = 2;
    public static int SPLASH_STATE = 3;
    public static int VOLUME_STATE = 4;
    public static int INFO_STATE = 5;

    /**
     * Milliseconds between MainTimerTask runs; it is read only when startTimer creates the Timer,
     * so a new value takes effect only after stopTimer and startTimer.
     */
    public int timerPeriod = 100;

    public static Image backgroundImage;

    private final HelpScreen helpScreen;
    private SplashScreen splashScreen;
    private VolumeScreen volumeScreen;
    private InfoScreen infoScreen;

    private Timer timer;

    /**
     * Direction codes accepted by moveSelection.
     */
    private int upDirection = 1;
    private int downDirection = 2;
    private int menuItemCount = 4;
    /**
     * Slot numbers in selection: 0 is the top ad, 1 to 4 are the buttons in menuLabels order, and
     * 5 is the bottom ad; menu button i is drawn from slot i+1.
     */
    private int adIndex = 0;
    private int playIndex = 1;
    private int infoIndex = 2;
    private int exitIndex = 3;
    private int volumeIndex = 4;
    private int bottomAdIndex = 5;

    /**
     * One slot for each index from 0 through bottomAdIndex, six in all.
     */
    private boolean[] selection = new boolean[bottomAdIndex+1];

    /**
     * Static gate for paint: true until loadImages reaches the end of its try block, and true
     * again after unloadImages.
     */
    private static  boolean loading = true;

    /**
     * Buttons from top to bottom; index 3 is the Volume label, which is drawn red while sound is
     * off.
     */
    private String[] menuLabels = {"Play", "Info", "Exit", "Volume"};
    /**
     * Index 0 holds the green image for the highlighted button and index 1 the red image for the
     * others.
     */
    private Image[] buttonImages = new Image[2];

    protected final void sizeChanged(int w, int h)
    {
        // Passes the old size kept in ScreenInfo and the new size given by the platform.
        ScreenInfo.resize(ScreenInfo.width, ScreenInfo.height, w, h);
    }

    /**
     * Moves the highlight one slot and wraps between the two ads. The up loop walks forward, so
     * the slot it sets at iterator-1 has already been passed and is not cleared again; the down
     * loop walks backward for the same reason. Example: with slot 2 (Info) highlighted, up gives
     * slot 1 (Play), and slot 5 with down gives slot 0. If no slot is set, none becomes set.
     */
    private void moveSelection(int it)
    {
        if (it == upDirection)
        {
            for (int iterator = 0; iterator <= bottomAdIndex; iterator++)
            {
                if (selection[iterator])
                {//if it's selected
                    selection[iterator] = false;//deselect it
                    if(iterator != 0)//if it's not the upper ad
                    {
                        selection[iterator - 1] = true;//select item next to it or
                    }else
                    {
                        // Pushes the index past the end so the loop stops and slot 5 is not moved
                        // again on the same pass.
                        iterator = bottomAdIndex + 1;
                        selection[bottomAdIndex] = true;//the bottom ad
                    }
                }else
                {
                    selection[iterator] = false;
                }
            }
        }
        if (it == downDirection)
        {
            // Walks from the bottom so that the slot set at iterator+1 lies behind the loop and is
            // not cleared.
            for (int iterator = bottomAdIndex; iterator >= 0; iterator--)
            {
                if (selection[iterator])
                {
                    selection[iterator] = false;
                    if(iterator != bottomAdIndex)//if it's not the bottom ad
                    {
                        selection[iterator + 1] = true;
                    }else
                    {
                        //move down to the top ad button
                        iterator = -1;
                        selection[0] = true;
                    }
                }else
                {
                    selection[iterator] = false;
                }
            }
        }
    }

    /**
     * Highlights slot it and clears every other slot; an index outside 0 to 5 leaves all slots
     * cleared.
     */
    public final void setSelection(int it)
    {
        for (int i = 0;i<selection.length; i++)
        {
            if (i == it)
            {
                selection[i] = true;
            }else
            {
                selection[i] = false;
            }
        }
    }
    
    public GameCanvas(Midlet instance)
    {
        // Full-screen mode is set before getWidth and getHeight are read, so ScreenInfo records
        // the canvas size in that mode.
        setFullScreenMode(true);
        this.midlet = instance;
        // The help screen is given this canvas, while the other three screens are given the
        // midlet.
        helpScreen = new HelpScreen(this);
        this.splashScreen = new SplashScreen(instance);
        this.volumeScreen = new VolumeScreen(instance);
        this.infoScreen = new InfoScreen(instance);
        ScreenInfo.width = getWidth();
        ScreenInfo.height = getHeight();
    }

    /**
     * Loads and scales every image. loading is cleared only on the last line of the outer try, so
     * an IOException on the background, ad or button image keeps paint drawing nothing. Any
     * failure on the help image is swallowed and leaves helpScreen.image null; a splash failure is
     * printed and leaves splashScreen.unloaded as it was.
     */
    public final void loadImages()
    {
        try
        {
            Image backgroundTemp = Image.createImage("/background.png");
            backgroundImage = ScreenInfo.scaleImage(backgroundTemp, ScreenInfo.width, ScreenInfo.height);

            Image adTemp = Image.createImage("/inHouseAd.png");
            Image adPic = ScreenInfo.scaleImage(adTemp, ScreenInfo.height, Midlet.AdHeight);

            Image buttonTemp = Image.createImage("/green.png");
            //button size: ("VOLUME" width + 2 * font height) x (2 * font height)
            int buttonW = midlet.fontBoldL.stringWidth("VOLUME") + 2 * midlet.fontBoldL.getHeight();
            int h = 2 * midlet.fontBoldL.getHeight();
            // Example: a font 15 px high and a "VOLUME" width of 60 px give 90 by 30 buttons,
            // which leaves one font height of margin on each side of the longest label.
            buttonImages[0] = ScreenInfo.scaleImage(buttonTemp, buttonW, h);
            buttonTemp = Image.createImage("/red.png");
            buttonImages[1] = ScreenInfo.scaleImage(buttonTemp, buttonW, h);

            Sprite adSprite = new Sprite(adPic);

            try
            {
                helpScreen.image = ScreenInfo.scaleImage(Image.createImage("/help1.png"), ScreenInfo.width, ScreenInfo.height);
            }catch (Exception ex)
            {
            }
            try
            {
                splashScreen.image = ScreenInfo.scaleImage(Image.createImage("/splash.png"), ScreenInfo.width, ScreenInfo.height);
                // Cleared only after the image is set, so unloaded keeps its old value when the
                // load fails.
                splashScreen.unloaded = false;
            }catch (IOException ex)
            {
                ex.printStackTrace();
            }
            volumeScreen.loadImages();
            infoScreen.loadImages();

            loading = false;
        }catch (IOException ex)
        {
        }
    }

    public final void unloadImages()
    {
        // Set first so that paint stops drawing before the images it uses are dropped.
        loading = true;
        helpScreen.image = null;
        splashScreen.unloaded = true;
        splashScreen.image = null;
        volumeScreen.unloadImages();
        infoScreen.unloadImages();
    }

    public final void start()
    {
        setSelection(playIndex);//set the focus on Play
        volumeScreen.start();
        infoScreen.start();
        startTimer();
    }

    /*
     * TASKS PROCESSED EVERY "TIMERPERIOD"
     */
    public final void startTimer()
    {
        //menu timer
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(new MainTimerTask(this, splashScreen), 50, timerPeriod);
        }
    }

    public final void stopTimer()
    {
        if (timer != null)
        {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
            // startTimer builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    protected final void paint(Graphics graphics)
    {
        // While loading, nothing is drawn, not even the white fill.
        if (!loading)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            
            if (ScreenInfo.screenOk)
            {
                graphics.drawImage(backgroundImage, ScreenInfo.width/2, ScreenInfo.height/2, Graphics.HCENTER|Graphics.VCENTER);
            }
            
            if (ScreenInfo.screenOk)
            {//draw menu screen
                if (screenState == MENU_STATE)
                {
                    // Buttons sit flush with the right edge. The start y centres a block of four
                    // buttons separated by three gaps of adSelected height. Example: height 320,
                    // button 30 and gap 10 give 160-60-10-5 = 85, then 125, 165 and 205; the block
                    // ends at 235, and 85 and 235 are both 75 from the centre at 160.
                    int x = ScreenInfo.width - buttonImages[0].getWidth();
                    int y = ScreenInfo.height / 2 - 2 * buttonImages[0].getHeight() - midlet.adSelected.getHeight()
                            - midlet.adSelected.getHeight() / 2;
                    //draw the menu
                    for (int i = 0; i < menuItemCount; i++)
                    {
                        if (selection[i+1])
                        {
                            graphics.drawImage(buttonImages[0], x, y, 0);
                        }else
                        {
                            graphics.drawImage(buttonImages[1], x, y, 0);
                        }
                        if (selection[i+1])
                        {
                            graphics.setColor(0, 0, 0);
                        }else
                        {
                            graphics.setColor(255, 255, 255);
                        }
                        if (!SoundControl.soundOn && i == 3)//4th item is volume
                        {
                            // Overrides the black or white label colour on Volume while sound is
                            // off.
                            graphics.setColor(255, 0, 0);
                        }
                        graphics.setFont(midlet.fontBoldL);
                        
                        // Centres the label on the button using the font's string width and
                        // height.
                        graphics.drawString(menuLabels[i],
                                x + buttonImages[0].getWidth() / 2 - midlet.fontBoldL.stringWidth(menuLabels[i]) / 2,
                                y + buttonImages[0].getHeight() / 2 - midlet.fontBoldL.getHeight() / 2,
                                0);
                        
                        // The next button starts one button height plus one adSelected height
                        // lower.
                        y = y + buttonImages[0].getHeight() + midlet.adSelected.getHeight();
                    }

                    //draw the ads
                    midlet.ShowAd(graphics, 0);
                    midlet.ShowAd(graphics, 2);
                    //draw highlighters
                    if (selection[adIndex])
                    {
                        // The top highlight has its bottom edge on the lower edge of the top ad
                        // band; the bottom highlight hangs from the upper edge of the bottom band.
                        graphics.drawImage(midlet.adSelected, ScreenInfo.width/2, Midlet.AdHeight, Graphics.BOTTOM|Graphics.HCENTER);
                    }
                    //bottom ad
                    if (selection[bottomAdIndex])
                    {
                        graphics.drawImage(midlet.adSelected, ScreenInfo.width/2, ScreenInfo.height - Midlet.AdHeight, Graphics.TOP|Graphics.HCENTER);
                    }
                }
                
                if (screenState == HELP_STATE)
                {
                    graphics.drawImage(helpScreen.image, 0, 0, 0);
                }
                if (screenState == SPLASH_STATE)
                {
                    splashScreen.draw(graphics);
                }
                if (screenState == VOLUME_STATE)
                {
                    volumeScreen.draw(graphics);
                }
                if (screenState == INFO_STATE)
                {
                    infoScreen.draw(graphics);
                }
            }else
            {
                // When ScreenInfo reports the screen unusable, only the warning image on black is
                // shown, whatever the state.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(ScreenInfo.warningImage, ScreenInfo.width/2, ScreenInfo.height/2, Graphics.HCENTER|Graphics.VCENTER);
            }
        }
    }

    /**
     * Presses are ignored, and all key handling happens on release.
     */
    protected final void keyPressed(int keyCode)
    {
    }

    protected final void keyReleased(int keyCode)
    {
        if (ScreenInfo.screenOk)
        {
            if (screenState == MENU_STATE)
            {
                // In the menu, -1 moves the highlight up, -2 moves it down and -5 runs it; -3, -4,
                // -7 and any other code do nothing.
                switch (keyCode)
                {
                    case -1:
                        moveSelection(upDirection);
                        return;

                    case -2:
                        moveSelection(downDirection);
                        break;

                    case -3:
                        break;

                    case -4:
                        break;

                    case -5:
                        activateSelection();
                        break;

                    case -7:
                        break;

                    default:
                        break;
                }
                return;
            }
            if (screenState == HELP_STATE)
            {
                // The help screen receives no key code, while the other screens are given the
                // code.
                helpScreen.handleKey();
                return;
            }
            if (screenState == SPLASH_STATE)
            {
                splashScreen.handleKey(keyCode);
                return;
            }
            if (screenState == VOLUME_STATE)
            {
                volumeScreen.handleKey(keyCode);
                return;
            }
            if (screenState == INFO_STATE)
            {
                infoScreen.handleKey(keyCode);
            }
        }
    }

    /**
     * Runs the action of the first true slot. Either ad slot calls ClickAd, Play passes 2 to
     * Display_Canvas_MemoryCleaner, Info switches to HELP_STATE and shows a billboard, Exit calls
     * exitApp, and Volume toggles sound. With no slot true, nothing happens.
     */
    private void activateSelection()
    {
        if (selection[0])
        {
            midlet.ClickAd();
        }else if (selection[playIndex])
        {
            midlet.Display_Canvas_MemoryCleaner(2);
        }else if (selection[infoIndex])
        {
            screenState = HELP_STATE;
            //show billboard ad on the help screen
            midlet.showMidBillboard();
        }else if (selection[exitIndex])
        {
            midlet.exitApp();
        }else if (selection[volumeIndex])
        {
            SoundControl.toggleSound();
        }else if(selection[bottomAdIndex])
        {
            midlet.ClickAd();
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        // A press only repaints; actions happen on release.
        refresh();
    }

    protected final void pointerReleased(int x, int y)
    {
        if (ScreenInfo.screenOk)
        {
            if (screenState == MENU_STATE)
            {                
                // A tap within AdHeight of the top or bottom edge counts as an ad click before any
                // button is tested.
                if (y < Midlet.AdHeight)
                {
                    midlet.ClickAd();
                }else
                    if (y > ScreenInfo.height - Midlet.AdHeight)
                {
                    midlet.ClickAd();
                }else
                {
                    // Same layout as paint, so a tap hits the button drawn under it.
                    int x1 = ScreenInfo.width - buttonImages[0].getWidth();
                    int y1 = ScreenInfo.height / 2 - 2 * buttonImages[0].getHeight() - midlet.adSelected.getHeight()
                            - midlet.adSelected.getHeight()/2;
                    for (int index = 0; index < menuItemCount; index++)
                    {
                        // No right bound is tested, since the buttons end at the screen edge, so
                        // any x from x1 on counts. A hit highlights that button's slot and runs it
                        // at once.
                        if (x >= x1 && y >= y1 && y <= y1 + buttonImages[0].getHeight())
                        {
                            setSelection(index + 1);
                            activateSelection();
                        }
                        y1 = y1 + buttonImages[0].getHeight() + midlet.adSelected.getHeight();
                    }
                }
                
            }else
            {
                if (screenState == HELP_STATE)
                {
                    helpScreen.handlePointer();
                }else
                {
                    if (screenState == SPLASH_STATE)
                    {
                        // A tap on the splash screen sets TouchPad on the midlet and goes straight
                        // to the menu without calling splashScreen.
                        Midlet.TouchPad = true;
                        screenState = MENU_STATE;
                    }else
                    {
                        if (screenState == VOLUME_STATE)
                        {
                            volumeScreen.handlePointer(x, y);
                        }else
                        {
                            if (screenState == INFO_STATE)
                            {
                                infoScreen.handlePointer(x, y);
                            }
                        }
                    }
                }
            }
            // Repaints at once after any tap while the screen is usable.
            refresh();
        }
    }

    protected final void hideNotify()
    {
        super.hideNotify();
    }

    public final void refresh()
    {
        repaint();
        // serviceRepaints blocks until the requested paint has run, so the screen is up to date
        // when refresh returns.
        serviceRepaints();
    }
}
