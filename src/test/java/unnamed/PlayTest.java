/*
 * Plays the game screen through the emulator: keys and taps start play, move the crosshair, fire,
 * pause and leave. Reflection reads and sets GameScreen's private fields such as score, level,
 * lives and enemies. One MIDlet is started for the whole class and kept in a static field, and
 * later tests only reset the game, so anything one test leaves behind can reach the next. Name
 * order fixes the sequence and puts the test that returns to the menu last. Every test begins with
 * gameState 2, which its first key or tap changes to 1.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Midlet;

import static main.Emulator.*;
import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    private static Midlet midlet;
    private GameScreen screen;

    /** Plays from the menu: Play leads through the loading screen to the ready state. */
    @Before
    public void play() throws Exception
    {
        // The first test starts the MIDlet and enters play from the menu with fire, which shows a
        // LoadingCanvas before the play canvas. Later tests call resetGame on the same canvas.
        if (midlet == null)
        {
            midlet = start();
            main.GameCanvas.screenState = main.GameCanvas.MENU_STATE;
            key(-5);
            assertTrue(current() instanceof LoadingCanvas);
            waitForCanvas("the play canvas", midlet.cg);
        } else
        {
            midlet.cg.resetGame();
        }
        screen = midlet.cg.gameScreen;
        assertEquals(2, GameCanvas.gameState);
    }

    private static Object field(String name, Object owner) throws Exception
    {
        // Looks the field up on GameScreen only. Pass null as the owner for static fields such as
        // score, highScore and lifeFlags.
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setStatic(String name, int value) throws Exception
    {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    private int lives() throws Exception
    {
        // Lives are the count of true entries in the static lifeFlags array, and a new game shows
        // 10.
        boolean[] flags = (boolean[]) field("lifeFlags", null);
        int lives = 0;
        for (int i = 0; i < flags.length; i++)
        {
            lives += flags[i] ? 1 : 0;
        }
        return lives;
    }

    private static void hold(int keyCode) throws Exception
    {
        // The key is pressed and released with settle() between, so the screen acts while the key
        // is down.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        settle();
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        settle();
    }

    /**
     * Puts an enemy in the middle of the field and taps on it. A shot fired in the same timer run
     * that returns the gun to idle misses, so it tries again.
     */
    private Enemy shootEnemy() throws Exception
    {
        Enemy enemy = ((Enemy[]) field("enemies", screen))[0];
        // Makes at most five attempts. Each tap lands 5 pixels right of and below posX, posY. The
        // enemy is returned even if every attempt misses, so callers check retreating or the score
        // themselves.
        for (int i = 0; i < 5 && !enemy.retreating; i++)
        {
            enemy.posX = ScreenInfo.width / 2;
            enemy.posY = ScreenInfo.height / 2;
            tap(enemy.posX + 5, enemy.posY + 5);
        }
        return enemy;
    }

    @Test
    public void aKeyStartsPlayAndNumberKeysMoveTheCrosshair() throws Exception
    {
        key('1');
        assertEquals(1, GameCanvas.gameState);
        Player player = screen.player;
        int x = player.posX;
        int y = player.posY;
        // 6 moves right, 4 left, 8 down and 2 up. The last settle, with no key held, leaves posX
        // unchanged.
        hold('6');
        assertTrue(player.posX > x);
        x = player.posX;
        hold('4');
        assertTrue(player.posX < x);
        hold('8');
        assertTrue(player.posY > y);
        y = player.posY;
        hold('2');
        assertTrue(player.posY < y);
        x = player.posX;
        settle();
        assertEquals(x, player.posX);
    }

    @Test
    public void aShotOnAnEnemyScoresTwoAndSinksIt() throws Exception
    {
        tap(ScreenInfo.width / 2, ScreenInfo.height / 2);
        assertEquals(1, GameCanvas.gameState);
        Enemy enemy = shootEnemy();
        // One hit takes the score from 0 to 2 and sets the enemy retreating, after which it moves
        // down.
        assertEquals(2, field("score", null));
        assertTrue(enemy.retreating);
        int y = enemy.posY;
        settle();
        assertTrue(enemy.posY > y);

        // The second enemy is at the left edge and the crosshair near the right, so firing with 5
        // hits nothing and the score stays 2.
        Enemy other = ((Enemy[]) field("enemies", screen))[1];
        other.posX = 0;
        other.posY = ScreenInfo.height / 2;
        screen.player.posX = ScreenInfo.width - 20;
        screen.player.posY = ScreenInfo.height / 2;
        key('5');
        assertFalse(other.retreating);
        assertEquals(2, field("score", null));
    }

    @Test
    public void escapedEnemiesCostLivesUntilGameOverAndTheHighScoreIsKept() throws Exception
    {
        key(-5);
        // Scoring 2 before any life is lost makes 2 the high score expected at the end.
        shootEnemy();
        while (GameCanvas.gameState != 4)
        {
            int lives = lives();
            Enemy enemy = ((Enemy[]) field("enemies", screen))[1];
            // Each pass moves enemy 1 to just above the top and waits for a life to go. The
            // assertion accepts no loss only when lives was already 0, on the pass that ends the
            // game.
            enemy.posY = -enemy.sprite.getWidth() + 1;
            waitFor("an escape", () -> lives() < lives || GameCanvas.gameState == 4);
            assertTrue(lives() == lives - 1 || lives == 0);
        }
        // game over is set before the score is stored
        waitFor("the high score 2", () -> ConfigStore.getValue("HIGH_SCORE").equals("2"));
        // After game over, a tap starts a new game with score 0 and 10 lives, while highScore
        // keeps 2.
        tap(ScreenInfo.width / 2, ScreenInfo.height / 2);
        assertEquals(0, field("score", null));
        assertEquals(10, lives());
        assertEquals(2, field("highScore", null));
        dismissAd();
    }

    @Test
    public void everyHundredPointsLevelsUpWithTheNextWaveAndTheMidAd() throws Exception
    {
        key(-5);
        // 98 plus the 2 for one hit makes 100. That sets gameState 3, brings a wave of 3 enemies
        // and the mid ad, and then pauses in state 0 until -6 resumes.
        setStatic("score", 98);
        shootEnemy();
        assertEquals(3, GameCanvas.gameState);
        waitFor("the next wave", () -> GameScreen.enemyCount == 3);
        waitFor("the mid ad", () -> current() instanceof Alert);
        waitFor("the pause", () -> GameCanvas.gameState == 0);
        dismissAd();
        key(-6);
        assertEquals(1, GameCanvas.gameState);

        setStatic("level", 3);
        setStatic("score", 198);
        // From level 3 with 198, one hit makes 200. The new wave is detected by the enemies array
        // being replaced, so the old reference is kept first.
        Object wave = field("enemies", screen);
        shootEnemy();
        waitFor("the level 4 wave", () -> field("enemies", screen) != wave);
        dismissAd();
    }

    @Test
    public void pauseResumeAndLeaving() throws Exception
    {
        key(-5);
        // -6 toggles between 0 and 1, as does a tap in the bottom-left corner.
        key(-6);
        assertEquals(0, GameCanvas.gameState);
        key(-6);
        assertEquals(1, GameCanvas.gameState);
        int bottom = ScreenInfo.height - 2;
        tap(2, bottom);
        assertEquals(0, GameCanvas.gameState);
        tap(2, bottom);
        assertEquals(1, GameCanvas.gameState);

        // Showing a Form in place of the canvas pauses the game. Setting the canvas back restores
        // the display for the next test.
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(new Form(""));
        waitFor("the pause", () -> GameCanvas.gameState == 0);
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(midlet.cg);
        waitFor("the play canvas", () -> current() == midlet.cg);
    }

    @Test
    public void zBackReturnsToTheMenu() throws Exception
    {
        // The z prefix runs this last. -7 leaves for the menu, fire from the menu returns to play,
        // and a tap in the bottom-right corner leaves again.
        key(-5);
        key(-7);
        waitForCanvas("the menu", midlet.cm);
        assertEquals(main.GameCanvas.MENU_STATE, main.GameCanvas.screenState);
        key(-5);
        waitForCanvas("the play canvas", midlet.cg);
        tap(ScreenInfo.width - 2, ScreenInfo.height - 2);
        waitForCanvas("the menu", midlet.cm);
    }
}
