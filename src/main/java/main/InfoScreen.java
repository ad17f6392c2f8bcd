/*
 * Draws a full-screen background with the MIDlet's name, version and vendor stacked and centred on
 * it, and moves on to the sound question on any input. loadImages must run before draw, because
 * draw uses the scaled image. start fills the lines from the JAD attributes, and each missing
 * attribute becomes an empty string. Until start runs, lines is empty and draw shows only the
 * background.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScreenInfo;

/**
 * The first screen after loading: name, version and vendor of the MIDlet.
 */
final class InfoScreen
{
    private Midlet midlet;
    private Image image;
    private String[] lines = {};

    InfoScreen(Midlet midlet)
    {
        this.midlet = midlet;
    }

    final void loadImages()
    {
        try
        {
            // A resource that can't be read leaves image as it was, because the exception is
            // swallowed.
            image = ScreenInfo.scaleImage(Image.createImage("/info.png"), ScreenInfo.width, ScreenInfo.height);
        } catch (IOException ex)
        {
        }
    }

    final void unloadImages()
    {
        image = null;
    }

    final void start()
    {
        lines = new String[] {midlet.property("MIDlet-Name", ""), midlet.property("MIDlet-Version", ""),
                midlet.property("MIDlet-Vendor", "")};
    }

    final void draw(Graphics graphics)
    {
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(midlet.fontBoldL);
        graphics.setColor(0, 0, 0);
        int lineHeight = midlet.fontBoldL.getHeight();
        // Centres the block vertically: with height 320 and three lines of 20 px, y = 160 - 30 =
        // 130, so the lines sit at 130, 150 and 170.
        int y = ScreenInfo.height / 2 - lines.length * lineHeight / 2;
        for (int i = 0; i < lines.length; i++)
        {
            graphics.drawString(lines[i], ScreenInfo.width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
    }

    final void handleKey(int keyCode)
    {
        // The key code is not read, so any key moves on.
        GameCanvas.screenState = GameCanvas.VOLUME_STATE;
    }

    final void handlePointer(int x, int y)
    {
        GameCanvas.screenState = GameCanvas.VOLUME_STATE;
    }
}
