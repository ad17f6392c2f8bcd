/*
 * Drives the menu canvas with the emulator's keys and taps, and checks the result through the
 * screen state, the canvas's private selection array, the sound flag and painted pixels. Each test
 * restarts the MIDlet and forces the menu with slot 1 selected, so every key sequence starts from
 * the same place. Name order runs the exit test last.
 */
package main;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.ScreenInfo;
import unnamed.SoundControl;

import static main.Emulator.*;
import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    private Midlet midlet;

    @Before
    public void showMenu() throws Exception
    {
        midlet = start();
        // Setting the state and slot after start() means no test depends on where start-up left
        // the canvas.
        GameCanvas.screenState = GameCanvas.MENU_STATE;
        midlet.cm.setSelection(1);
    }

    private int selected() throws Exception
    {
        // Reads the private selection array by reflection. The assertion inside the loop fails if
        // two slots are set, and -1 comes back when none is.
        Field field = GameCanvas.class.getDeclaredField("selection");
        field.setAccessible(true);
        boolean[] selection = (boolean[]) field.get(midlet.cm);
        int found = -1;
        for (int i = 0; i < selection.length; i++)
        {
            if (selection[i])
            {
                assertEquals("one slot selected", -1, found);
                found = i;
            }
        }
        return found;
    }

    /** The centre of menu button i (0 Play to 3 Volume), as paint lays them out. */
    private int buttonY(int i)
    {
        // With a bold font height of 20, an ad image height of 30 and a screen height of 320, b is
        // 40 and g is 30. That gives 160 - 80 - 30 - 15 + 20 = 55 for button 0 and 55 + 3 * 70 =
        // 265 for button 3.
        int b = 2 * midlet.fontBoldL.getHeight();
        int g = midlet.adSelected.getHeight();
        return ScreenInfo.height / 2 - 2 * b - g - g / 2 + i * (b + g) + b / 2;
    }

    @Test
    public void arrowsMoveTheSelectionAndWrap() throws Exception
    {
        // From slot 1, each -2 press moves one slot on and wraps from 5 to 0. The two -1 presses
        // then step from 1 to 0 and back round to 5.
        int[] down = {2, 3, 4, 5, 0, 1};
        for (int i = 0; i < down.length; i++)
        {
            key(-2);
            assertEquals(down[i], selected());
        }
        key(-1);
        key(-1);
        assertEquals(5, selected());
    }

    @Test
    public void infoShowsHelpAndKeyOrTapReturns() throws Exception
    {
        key(-2);
        // One -2 press from slot 1 reaches slot 2, where fire opens state 2, the same state a tap
        // on button 1 opens.
        key(-5);
        assertEquals(2, GameCanvas.screenState);
        dismissAd();
        assertEquals(colour("/help1.png"), pixel(midlet.cm::paint, ScreenInfo.width / 2, ScreenInfo.height / 2));
        key(-5);
        assertEquals(GameCanvas.MENU_STATE, GameCanvas.screenState);

        tap(ScreenInfo.width - 5, buttonY(1));
        assertEquals(2, GameCanvas.screenState);
        dismissAd();
        tap(5, 5);
        assertEquals(GameCanvas.MENU_STATE, GameCanvas.screenState);
    }

    @Test
    public void volumeTogglesSoundAndTurnsItsLabelRed() throws Exception
    {
        // Sound is forced on so that the tap has a known state to toggle.
        SoundControl.soundOn = true;
        tap(ScreenInfo.width - 5, buttonY(3));
        assertFalse(SoundControl.soundOn);
        assertTrue(labelShows(0xff0000));
        key(-5);
        assertTrue(SoundControl.soundOn);
        assertFalse(labelShows(0xff0000));
    }

    private boolean labelShows(int rgb)
    {
        // Scans one row at the label's centre, across the width of VOLUME measured back from the
        // right edge, and stops at the first pixel that equals rgb exactly.
        int x = ScreenInfo.width - midlet.fontBoldL.stringWidth("VOLUME");
        for (int dx = 0; dx < midlet.fontBoldL.stringWidth("VOLUME"); dx++)
        {
            if (pixel(midlet.cm::paint, x + dx, buttonY(3)) == rgb)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void zExitEndsTheMidlet() throws Exception
    {
        // Two -2 presses from slot 1 reach slot 3, where fire ends the MIDlet. The wait polls
        // until the bridge reports another current MIDlet.
        key(-2);
        key(-2);
        key(-5);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
