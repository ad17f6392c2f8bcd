/*
 * Draws its image only once unloaded is false. handleKey is called by input or by MainTimerTask
 * with key 0, and it sets the menu state whatever the key.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown after the sound question; a key, a tap or MainTimerTask after 1.5 s leads to the menu.
 */
final class SplashScreen
{
    Image image;
    /**
     * Starts true, so draw paints nothing until this is cleared.
     */
    boolean unloaded = true;

    SplashScreen(Midlet midlet)
    {
    }

    final void draw(Graphics graphics)
    {
        if (!unloaded)
        {
            graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    final void handleKey(int keyCode)
    {
        GameCanvas.screenState = GameCanvas.MENU_STATE;
    }
}
