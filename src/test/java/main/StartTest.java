/*
 * Checks the start-up screens (info, volume, splash and menu) as they are driven by keys, by taps
 * and by the splash timer, and checks the warning shown while the screen is turned. Each test
 * starts the MIDlet and then sets GameCanvas.screenState directly, so no test depends on where
 * start-up stopped. Screen checks compare one painted pixel with colour() of the image expected
 * there.
 */
package main;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ScreenInfo;
import unnamed.SoundControl;

import static main.Emulator.*;
import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
    @Test
    public void appStartsThroughLoadingOnTheInfoScreen() throws Exception
    {
        Midlet midlet = start();
        assertEquals(GameCanvas.INFO_STATE, GameCanvas.screenState);
        assertEquals(colour("/info.png"), pixel(midlet.cm::paint, 1, 1));
    }

    @Test
    public void startUpScreensByKeys() throws Exception
    {
        start();
        GameCanvas.screenState = GameCanvas.INFO_STATE;
        key(-5);
        assertEquals(GameCanvas.VOLUME_STATE, GameCanvas.screenState);
        // On the volume screen, -4 followed by fire turns sound off and moves on to the splash.
        key(-4);
        key(-5);
        assertFalse(SoundControl.soundOn);
        assertEquals(GameCanvas.SPLASH_STATE, GameCanvas.screenState);
        key(-5);
        assertEquals(GameCanvas.MENU_STATE, GameCanvas.screenState);

        GameCanvas.screenState = GameCanvas.VOLUME_STATE;
        // A -3 after -4 moves the choice back, so fire leaves sound on.
        key(-4);
        key(-3);
        key(-5);
        assertTrue(SoundControl.soundOn);
    }

    @Test
    public void startUpScreensByTaps() throws Exception
    {
        start();
        GameCanvas.screenState = GameCanvas.INFO_STATE;
        tap(10, 10);
        assertEquals(GameCanvas.VOLUME_STATE, GameCanvas.screenState);
        // A tap on the right half of the volume screen turns sound off and one on the left half
        // turns it on. The taps also leave Midlet.TouchPad set.
        tap(ScreenInfo.width - 10, ScreenInfo.height / 2);
        assertFalse(SoundControl.soundOn);
        assertEquals(GameCanvas.SPLASH_STATE, GameCanvas.screenState);
        tap(10, 10);
        assertEquals(GameCanvas.MENU_STATE, GameCanvas.screenState);
        assertTrue(Midlet.TouchPad);

        GameCanvas.screenState = GameCanvas.VOLUME_STATE;
        tap(10, ScreenInfo.height / 2);
        assertTrue(SoundControl.soundOn);
    }

    @Test
    public void splashLeavesByItselfAfterOneAndAHalfSeconds() throws Exception
    {
        start();
        GameCanvas.screenState = GameCanvas.MENU_STATE;
        settle();
        GameCanvas.screenState = GameCanvas.SPLASH_STATE;
        // The two sleeps bound the splash timer: the splash is still showing at 1.2 s and the menu
        // is showing by 1.8 s.
        Thread.sleep(1200);
        assertEquals(GameCanvas.SPLASH_STATE, GameCanvas.screenState);
        Thread.sleep(600);
        assertEquals(GameCanvas.MENU_STATE, GameCanvas.screenState);
    }

    @Test
    public void turningTheScreenShowsTheWarningOnEveryScreen() throws Exception
    {
        Midlet midlet = start();
        int w = ScreenInfo.width;
        int h = ScreenInfo.height;
        int[] states = {GameCanvas.MENU_STATE, GameCanvas.SPLASH_STATE, GameCanvas.VOLUME_STATE, GameCanvas.INFO_STATE};
        try
        {
            // Calling sizeChanged with width and height swapped turns the screen. The finally
            // block restores the size even when an assertion fails, so the checks after it and
            // later tests see the normal orientation.
            midlet.cm.sizeChanged(h, w);
            for (int i = 0; i < states.length; i++)
            {
                GameCanvas.screenState = states[i];
                assertEquals(colour("/warning.png"), pixel(midlet.cm::paint, w / 2, h / 2));
            }
            // INFO_STATE was the last state the loop set, so this shows that fire leaves the state
            // unchanged while the warning is up.
            key(-5);
            assertEquals(GameCanvas.INFO_STATE, GameCanvas.screenState);
        } finally
        {
            midlet.cm.sizeChanged(w, h);
        }
        // Once the size is restored, screenOk is true and the info image is painted again in place
        // of the warning.
        assertTrue(ScreenInfo.screenOk);
        assertEquals(colour("/info.png"), pixel(midlet.cm::paint, w / 2, h / 2));
    }
}
