/*
 * Shows a full-screen background, a "Sound?" prompt above the centre, and two buttons centred at a
 * quarter and at three quarters of the width. yesSelected tracks the highlighted button: left and
 * right keys move it and fire confirms it. A tap chooses by which half of the screen it lands in.
 * Either choice writes the static SoundControl.soundOn and moves the shared screen state to the
 * splash. loadImages must run before draw, and start resets the highlight to Yes.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScreenInfo;
import unnamed.SoundControl;

/**
 * Asks whether sound should be on: Yes on the left, No on the right.
 */
final class VolumeScreen
{
    private Midlet midlet;
    private Image image;
    private Image[] buttonImages = new Image[2];
    private boolean yesSelected;

    VolumeScreen(Midlet midlet)
    {
        this.midlet = midlet;
    }

    final void loadImages()
    {
        try
        {
            image = ScreenInfo.scaleImage(Image.createImage("/volume.png"), ScreenInfo.width, ScreenInfo.height);
            // A button is two font lines high and as wide as "Yes" plus that height: a 20 px font
            // and a 30 px wide "Yes" give 70 x 40. Both labels use this one size.
            int h = 2 * midlet.fontBoldL.getHeight();
            int w = midlet.fontBoldL.stringWidth("Yes") + h;
            // Index 0 holds the green, selected look and index 1 the red, unselected one, as
            // drawChoice picks them.
            buttonImages[0] = ScreenInfo.scaleImage(Image.createImage("/green.png"), w, h);
            buttonImages[1] = ScreenInfo.scaleImage(Image.createImage("/red.png"), w, h);
        } catch (IOException ex)
        {
        }
    }

    final void unloadImages()
    {
        image = null;
        buttonImages[0] = null;
        buttonImages[1] = null;
    }

    final void start()
    {
        yesSelected = true;
    }

    final void draw(Graphics graphics)
    {
        graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(midlet.fontBoldL);
        graphics.setColor(0, 0, 0);
        int y = ScreenInfo.height / 2;
        graphics.drawString("Sound?", ScreenInfo.width / 2, y - 2 * midlet.fontBoldL.getHeight(), Graphics.TOP | Graphics.HCENTER);
        drawChoice(graphics, "Yes", ScreenInfo.width / 4, y, yesSelected);
        drawChoice(graphics, "No", 3 * ScreenInfo.width / 4, y, !yesSelected);
    }

    // Drawn as the menu draws its buttons: black on green when highlighted, white on red when not.
    private void drawChoice(Graphics graphics, String label, int x, int y, boolean selected)
    {
        graphics.drawImage(buttonImages[selected ? 0 : 1], x, y, Graphics.TOP | Graphics.HCENTER);
        if (selected)
        {
            graphics.setColor(0, 0, 0);
        } else
        {
            graphics.setColor(255, 255, 255);
        }
        // The label starts half a line below the button's top, which centres one text line in the
        // two-line-high button.
        graphics.drawString(label, x, y + midlet.fontBoldL.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    final void handleKey(int keyCode)
    {
        // Only -3, -4 and -5 are handled, as left, right and fire; any other key changes nothing.
        if (keyCode == -3)
        {
            yesSelected = true;
        } else if (keyCode == -4)
        {
            yesSelected = false;
        } else if (keyCode == -5)
        {
            choose(yesSelected);
        }
    }

    final void handlePointer(int x, int y)
    {
        // A tap left of the middle means Yes: with width 240, x 119 is Yes and x 120 is No. y is
        // not checked, so a tap anywhere decides.
        choose(x < ScreenInfo.width / 2);
    }

    private void choose(boolean soundOn)
    {
        SoundControl.soundOn = soundOn;
        GameCanvas.screenState = GameCanvas.SPLASH_STATE;
    }
}
