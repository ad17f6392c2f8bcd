/*
 * Both input handlers change no field of their own: they only write the static
 * GameCanvas.screenState shared with the other screens.
 */
package main;

import javax.microedition.lcdui.Image;

/**
 * The help page; any key or tap goes back to the menu.
 */
final class HelpScreen
{
    Image image;

    HelpScreen(GameCanvas canvas)
    {
    }

    final void handleKey()
    {
        GameCanvas.screenState = GameCanvas.MENU_STATE;
    }

    final void handlePointer()
    {
        GameCanvas.screenState = GameCanvas.MENU_STATE;
    }
}
