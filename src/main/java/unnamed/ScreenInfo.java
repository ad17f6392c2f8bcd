/*
 * Holds static state shared by both canvases. width and height drive every scaled image and
 * layout; screenOk and warningImage hold the rotation check's result and the image loaded for it;
 * and a single Random backs the number helpers. scaleImage takes, for each target pixel, the
 * source pixel at the proportional position, so it scales up or down with no smoothing. loadSprite
 * builds on it to turn a scaled sheet into equal frames.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen size shared by both canvases, the screen check, and image and random helpers.
 */
public final class ScreenInfo
{
    public static int width;
    public static int height;
    /**
     * False while the screen is turned away from the orientation the images were scaled for.
     */
    public static boolean screenOk = true;
    public static Image warningImage;
    private static Random random = new Random();

    public static void resize(int oldWidth, int oldHeight, int newWidth, int newHeight)
    {
        // Only the orientation counts: going from 240x320 to 320x240 clears screenOk, while going
        // from 240x320 to 480x640 keeps it true.
        screenOk = (newWidth > newHeight) == (oldWidth > oldHeight);
    }

    /**
     * Nearest-pixel scaling that keeps the alpha channel.
     */
    public static Image scaleImage(Image source, int newWidth, int newHeight)
    {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++)
        {
            // Worked out once per row as an offset into the flat array: with a source 100 high and
            // a target 50 high, row y reads source row 2y.
            int row = (y * sourceHeight / newHeight) * sourceWidth;
            for (int x = 0; x < newWidth; x++)
            {
                // Integer division rounds down, so the index stays below sourceWidth; scaling 100
                // wide to 300 wide repeats each source pixel three times.
                pixels[y * newWidth + x] = sourcePixels[row + x * sourceWidth / newWidth];
            }
        }
        return Image.createRGBImage(pixels, newWidth, newHeight, true);
    }

    /**
     * A whole number from min up to, but not including, max.
     */
    public static int randomInt(int min, int max)
    {
        // max must be greater than min, or nextInt throws; (3, 5) returns 3 or 4.
        return min + random.nextInt(max - min);
    }

    /**
     * Fills the given array in place and returns that same array.
     */
    public static int[] fillRandom(int[] values, int min, int max)
    {
        for (int i = 0; i < values.length; i++)
        {
            values[i] = randomInt(min, max);
        }
        return values;
    }

    /**
     * Loads a sheet of rows x cols frames, scaled so that each frame is frameWidth x frameHeight.
     */
    public static Sprite loadSprite(String path, int rows, int cols, int frameWidth, int frameHeight)
    {
        try
        {
            // The sheet is scaled to cols x rows frames of the requested size, so Sprite can split
            // it evenly: 2 rows and 4 cols of 16x16 frames give a 64x32 sheet.
            Image sheet = scaleImage(Image.createImage(path), cols * frameWidth, rows * frameHeight);
            return new Sprite(sheet, frameWidth, frameHeight);
        } catch (IOException ex)
        {
            // A missing sheet becomes an unchecked exception carrying the path, whereas the image
            // loaders elsewhere return or keep null.
            throw new RuntimeException(path);
        }
    }
}
