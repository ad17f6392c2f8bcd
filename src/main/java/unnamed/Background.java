/*
 * Holds one full-screen image, read from /bg<layer>.png and scaled to the screen, which paint
 * draws at the top-left corner. load must run before paint, and unload drops the image again. The
 * GameScreen argument is not kept.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen layer: 1 is drawn behind the enemies, 2 in front of them.
 */
public final class Background
{
    private int layer;
    private Image image;

    public Background(GameScreen gameScreen, int layer)
    {
        this.layer = layer;
    }

    final void load()
    {
        try
        {
            // Layer 2 reads /bg2.png; a failed read leaves image as it was.
            image = ScreenInfo.scaleImage(Image.createImage(new StringBuffer().append("/bg").append(layer).append(".png").toString()), ScreenInfo.width, ScreenInfo.height);
        } catch (IOException ex)
        {
        }
    }

    final void unload()
    {
        image = null;
    }

    final void paint(Graphics graphics)
    {
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
