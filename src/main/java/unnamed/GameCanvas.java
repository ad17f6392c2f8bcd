/*
 * A full-screen canvas that draws the game screen between two ad banners and routes key and touch
 * input. A three-slot selection (top banner, game, bottom banner) decides what the select key
 * does. Moving the selection onto a banner pauses the game, and moving it back to the centre
 * resumes it. The static gameState drives the overlay drawn in paint and which inputs take effect.
 * A Timer runs GameTimerTask every timerPeriod milliseconds once startTimer is called.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Midlet;

public final class GameCanvas extends Canvas
{
    private int screenHeight = ScreenInfo.height;
    private int screenWidth = ScreenInfo.width;
    public Midlet midlet;
    private static Image pauseImage;
    private static Image readyImage;
    public static Image gameOverImage;
    private static Image levelUpImage;
    
    public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * As drawn in paint, 0 shows the pause image, 1 draws no overlay (play), 2 shows the ready
     * image, 3 shows the level-up image and 4 shows the game-over image. 2 is the start state.
     */
    public static int gameState = 2;
    private int timerPeriod = 50;
    
    /**
     * Slot indexes into buttonSelected. upIndex and downIndex are only direction codes for
     * shiftSelection, even though they share values with centerIndex and bottomIndex.
     */
    private int topIndex = 0;
    private int centerIndex = 1;
    private int bottomIndex = 2;
    private int upIndex = 1;
    private int downIndex = 2;
    
    /**
     * Every slot is false until the first selectButton call, usually made in resetGame. After that
     * exactly one slot is true.
     */
    private boolean[] buttonSelected = new boolean[bottomIndex + 1];
    
    /**
     * Only mode 1 draws anything or handles game input; mode 3 only plays a sound on input.
     */
    private static int screenMode = 1;
    
    int frameRate = 30;
    private int minSide;
    private int maxSide;
    
    GameScreen gameScreen;
    
    /**
     * Set in the constructor and in sizeChanged, and it gates paint and all input.
     */
    private boolean sized;
    
    private Timer timer;
    
    // Moves the selection one slot up or down, wrapping around at the ends.
    private void shiftSelection(int direction) {
	if (direction == upIndex) {
	    for (int i = 0; i <= bottomIndex; i++) {
		if (buttonSelected[i]) {
		    buttonSelected[i] = false;
		    if (i != topIndex) {
			buttonSelected[i - 1] = true;
		    } else {
			// Jumping past the end stops the loop. Without it the scan would reach the newly set
			// bottom slot and move it up to the centre.
			i = bottomIndex + 1;
			buttonSelected[bottomIndex] = true;
		    }
		} else {
		    buttonSelected[i] = false;
		}
	    }
	}
	if (direction == downIndex) {
	    for (int i = bottomIndex; i >= 0; i--) {
		if (buttonSelected[i]) {
		    buttonSelected[i] = false;
		    if (i != bottomIndex) {
			buttonSelected[i + 1] = true;
		    } else {
			// Stops the scan for the same reason, so the top slot that wraps from bottom stays
			// selected.
			i = -1;
			buttonSelected[topIndex] = true;
		    }
		} else {
		    buttonSelected[i] = false;
		}
	    }
	}
    }
    
    private void selectButton(int buttonIndex) {
	for (int i = 0; i < buttonSelected.length; i++) {
	    if (i == buttonIndex) {
		buttonSelected[i] = true;
	    } else {
		buttonSelected[i] = false;
	    }
	}
    }
    
    /**
     * Reads the real size only after full-screen mode is set and publishes it through ScreenInfo.
     * The shorter and longer sides feed the image scaling below. A height of 220 or more selects
     * the large font.
     */
    public GameCanvas(Midlet midlet) {
	setFullScreenMode(true);
	this.midlet = midlet;
	sized = true;
	screenWidth = getWidth();
	screenHeight = getHeight();
	ScreenInfo.width = screenWidth;
	ScreenInfo.height = screenHeight;
	if (screenWidth < screenHeight) {
	    minSide = screenWidth;
	    maxSide = screenHeight;
	} else {
	    minSide = screenHeight;
	    maxSide = screenWidth;
	}
	if (ScreenInfo.height < 220){
	    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	else {
	    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}
	gameScreen = new GameScreen(this);
    }
    
    protected final void sizeChanged(int width, int height) {
	sized = true;
    }
    
    public final void releaseResources()
    {
	pauseImage = null;
	gameOverImage = null;
	gameScreen.unloadImages();
    }
    
    public final void loadImages()
    {
	try {
	    // Overlays are scaled to 5/6 of the short side by 5/16 of the long side, for example 200
	    // by 100 on a 240 by 320 screen. A missing resource is caught and leaves the field as it
	    // was.
	    pauseImage = ScreenInfo.scaleImage(Image.createImage("/pauseSmall.png"), (int)(0.8333333333333334D * minSide), (int)(0.3125D * maxSide));
	}
	catch (IOException e) {}
	try
	{
	    // The ready image fills a square the size of the short side.
	    readyImage = ScreenInfo.scaleImage(Image.createImage("/ready.png"), minSide, minSide);
	}
	catch (IOException e) {}
	try
	{
	    gameOverImage = ScreenInfo.scaleImage(Image.createImage("/game_over.png"), (int)(0.8333333333333334D * minSide), (int)(0.3125D * maxSide));
	}
	catch (IOException e) {}
	try
	{
	    levelUpImage = ScreenInfo.scaleImage(Image.createImage("/level_up.png"), (int)(0.8333333333333334D * minSide), (int)(0.3125D * maxSide));
	}
	catch (IOException e) {}
	gameScreen.loadImages();
    }

    /**
     * Returns to the ready state with the centre slot selected and reinitialises the game screen.
     */
    public final void resetGame()
    {
        selectButton(centerIndex);
        gameState = 2;
        screenMode = 1;
        gameScreen.init();
    }
    
    /**
     * Called when the canvas is hidden: a running game is paused, but a finished one keeps its
     * game-over state. Sound stops either way.
     */
    protected final void hideNotify()
    {
        super.hideNotify();
        if (gameState != 4) {
            pauseGame();
        }
        midlet.sound.stop();
    }
    
    /**
     * Drawn in order: game, banners, highlight on the selected banner, the two soft buttons, then
     * the state overlay, so the overlay is always on top.
     */
    protected final void paint(Graphics g) {
        if ((sized) && (screenMode == 1)) {
            gameScreen.paint(g);
            midlet.ShowAd(g,0);
            midlet.ShowAd(g,2);
            
            if (buttonSelected[topIndex]) {
                g.drawImage(midlet.adSelected, ScreenInfo.width / 2, Midlet.AdHeight, Graphics.BOTTOM|Graphics.HCENTER);
            }
            if (buttonSelected[bottomIndex]) {
                g.drawImage(midlet.adSelected, ScreenInfo.width / 2, ScreenInfo.height - Midlet.AdHeight, Graphics.TOP|Graphics.HCENTER);
            }
            // Back sits bottom right and pause sits bottom left. The pointer hit tests use the
            // same corners.
            g.drawImage(midlet.backButton, screenWidth, screenHeight - midlet.backButton.getHeight(), Graphics.RIGHT | Graphics.TOP);
            g.drawImage(midlet.imagePause, 0, screenHeight - midlet.imagePause.getHeight(), Graphics.LEFT | Graphics.TOP);
            if (gameState == 2) {
                g.drawImage(readyImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (gameState == 0) {
                g.drawImage(pauseImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (gameState == 3) {
                g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (gameState == 4) {
                g.setColor(255, 255, 255);
                g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    /**
     * Game over is final here; only resetGame leaves state 4.
     */
    private void pauseGame() {
        if (gameState != 4) {
            gameState = 0;
            midlet.sound.stop();
        }
    }
    
    /**
     * Only a paused or ready game can start, and starting always returns the selection to the
     * centre.
     */
    private void playGame() {
        if ((gameState == 0) || (gameState == 2)) {
            selectButton(centerIndex);
            gameState = 1;
            midlet.sound.play(2);
        }
    }
    
    /**
     * In the ready state any key starts play and is consumed. Otherwise -1 and -2 move the
     * selection, the digits 2, 4, 6 and 8 move the player, 5 fires, -6 toggles pause, -7 exits and
     * -5 acts on the selection.
     */
    public final void keyPressed(int keyCode) {
        if (sized) {
            if (screenMode == 1) {
                if (gameState == 2) {
                    gameState = 1;
                    midlet.sound.play(2);
                    return;
                }
                
                switch (keyCode) {
                case -1:
                    shiftSelection(upIndex);
                    if ((buttonSelected[topIndex]) || (buttonSelected[bottomIndex])) {
                        pauseGame();
                    }
                    if (buttonSelected[centerIndex]) {
                        playGame();
                    }
                    return;
                case -2:
                    shiftSelection(downIndex);
                    if ((buttonSelected[topIndex]) || (buttonSelected[bottomIndex])) {
                        pauseGame();
                    }
                    if (buttonSelected[centerIndex]) {
                        playGame();
                    }
                    return;
                case '4':
                    Player.moveLeft();
                    return;
                case '6':
                    Player.moveRight();
                    return;
                case '2':
                    Player.moveUp();
                    return;
                case '8':
                    Player.moveDown();
                    return;
                case '5':
                    fire();
                    return;
                    
                case -7:
                    exitGame();
                    return;
                case -6:
                    togglePause();
                    return;
                case -5:
                    midlet.sound.vibrate(20);
                    
                    // Select on a banner clicks that ad and pauses. Select on the centre restarts
                    // after game over and otherwise resumes play.
                    if (buttonSelected[topIndex]) {
                        midlet.ClickAd();
                        pauseGame();
                    }
                    else if (buttonSelected[bottomIndex]) {
                        midlet.ClickAd();
                        pauseGame();
                    }
                    else if (buttonSelected[centerIndex]) {
                        if (gameState == 4) {
                            resetGame();
                        }
                        else {
                            playGame();
                        }
                    }
                    return;
                // These codes are accepted but do nothing.
                case -3:
                case -4:
                }
                return;
            }
            if (screenMode == 3) {
                midlet.sound.play(1);
            }
        }
    }
    
    public final void keyReleased(int keyCode)
    {
        // Any key release stops the player while the game is running.
        if ((sized) && (screenMode == 1) && (gameState == 1)) {
            Player.stopMoving();
        }
    }
    
    private void togglePause()
    {
        if (gameState == 0) {
            playGame();
        }
        else {
            pauseGame();
        }
    }
    
    private void fire()
    {
        gameScreen.player.shoot();
    }
    
    /**
     * Taps are tested in order: pause corner, back corner, top banner strip, bottom banner strip,
     * then the play area. A banner tap selects its slot and reuses the -5 key path, so it behaves
     * like pressing select. A tap in the play area starts play, moves the player sprite under the
     * tap and fires.
     */
    public final void pointerPressed(int x, int y)
    {
        if (sized) {
            midlet.sound.vibrate(20);
            if (screenMode == 1) {
                if (gameState == 2) {
                    gameState = 1;
                    midlet.sound.play(2);
                    return;
                }
                if ((x < midlet.imagePause.getWidth()) && (y > screenHeight - midlet.backButton.getHeight())) {
                    togglePause();
                } else if ((x > screenWidth - midlet.backButton.getWidth()) && (y > screenHeight - midlet.backButton.getHeight())) {
                    // the back button is handled in pointerReleased
                } else if (y < Midlet.AdHeight) {
                    selectButton(topIndex);
                    keyPressed(-5);
                } else if (y >= screenHeight - Midlet.AdHeight) {
                    selectButton(bottomIndex);
                    keyPressed(-5);
                } else if (gameState == 4) {
                    // After game over, a tap restarts the game and shows the mid-game billboard.
                    resetGame();
                    midlet.showMidBillboard();
                } else {
                    playGame();
                    gameScreen.player.posX = x -gameScreen.player.playerSprite.getWidth() / 2;
                    gameScreen.player.posY = y -gameScreen.player.playerSprite.getWidth() / 2;
                    fire();
                    selectButton(centerIndex);
                }
                return;
            }
            if (screenMode == 3) {
                midlet.sound.play(1);
            }
        }
    }
    
    /**
     * Back acts on release, not on press, so the press handler deliberately ignores that corner.
     */
    public final void pointerReleased(int x, int y) {
        if ((sized) && (screenMode == 1)){
            if ((x > screenWidth - midlet.backButton.getWidth()) && (y > screenHeight - midlet.backButton.getHeight())) {
                exitGame();
            }
            }
    }
    
    protected final void pointerDragged(int x, int y) {}
    
    /**
     * The timer is stopped first so that no game ticks run after the canvas is left.
     */
    private void exitGame()
    {
        stopTimer();
        gameState = 0;
        midlet.sound.stop();
        midlet.Display_Canvas_MemoryCleaner(1);
    }
    
    /**
     * A cancelled Timer cannot be reused, so the field is cleared and startTimer builds a new one.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Calling it twice has no extra effect; the first tick comes after 50 ms, then every
     * timerPeriod.
     */
    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new GameTimerTask(this), 50, timerPeriod);
        }
    }
    
    
}
