/*
 * Holds the player's position, sprites and gun frame for GameScreen. Static methods set a shared
 * movement code (1 up, 2 down, 3 right, 4 left, 0 stop), and update applies it one step at a time
 * inside the band between the top and bottom ads. shoot shows gun frame 1 and plays sound 5, and
 * resetGunFrame puts frame 0 back only while gameState is 1. loadSprites must run before drawing,
 * and before update while a direction is set, because both use the sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import main.Midlet;

public final class Player
{

    private int screenHeight;
    private int screenWidth;
    private int minDimension;
    public int posX;
    public int posY;
    /**
     * Static, so the direction set through the static methods applies to whichever Player is
     * updated.
     */
    private static int moveDirection = 0;
    public Sprite playerSprite;
    private Sprite gunSprite;
    public static int gunFrame = 0;
    private GameScreen owner;

    public Player(GameScreen gameScreen)
    {
        screenHeight = ScreenInfo.height;
        screenWidth = ScreenInfo.width;
        owner = gameScreen;
        minDimension = (screenWidth < screenHeight ? screenWidth : screenHeight);
    }

    public final void reset()
    {
        moveDirection = 0;
        posX = 10;
        posY = screenHeight / 2;
        gunFrame = 0;
    }

    final void loadSprites()
    {
        // Sizes scale with the smaller screen side: on a 240 by 320 screen the player is 24 px
        // square and the gun 75 px.
        playerSprite = ScreenInfo.loadSprite("/player.png", 1, 1, (int) (minDimension * 0.1), (int) (minDimension * 0.1));
        gunSprite = ScreenInfo.loadSprite("/gun.png", 1, 2, (int) (minDimension * 0.3125), (int) (minDimension * 0.3125));
    }

    final void unloadSprites()
    {
        playerSprite = null;
        gunSprite = null;
    }

    public final void drawPlayer(Graphics graphics)
    {
        playerSprite.setFrame(0);
        playerSprite.setPosition(posX, posY);
        playerSprite.paint(graphics);
    }

    public final void drawGun(Graphics graphics)
    {
        gunSprite.setFrame(gunFrame);
        // The gun's right edge lines up at minDimension, and its bottom sits on the top of the
        // bottom ad band.
        gunSprite.setPosition(minDimension - gunSprite.getWidth(), screenHeight - Midlet.AdHeight - gunSprite.getHeight());
        gunSprite.paint(graphics);
    }

    public final void update()
    {
        if (moveDirection == 1)
        {
            // Bounds are checked before the step, so from posY equal to AdHeight one more step of
            // speed + 1 is still taken.
            if (posY >= Midlet.AdHeight)
            {
                posY -= GameScreen.speed + 1;
                return;
            }
        } else
        if (moveDirection == 2)
        {
            if (posY + playerSprite.getHeight() <= screenHeight - Midlet.AdHeight)
            {
                posY += GameScreen.speed + 1;
                return;
            }
        } else
        if (moveDirection == 4)
        {
            if (posX >= 0)
            {
                posX -= GameScreen.speed + 1;
                return;
            }
        } else
        if (moveDirection == 3 && posX + playerSprite.getHeight() <= screenWidth)
        {
            posX += GameScreen.speed + 1;
            return;
        }
    }

    public static void resetGunFrame()
    {
        // Outside gameState 1, the gun keeps frame 1.
        if (GameCanvas.gameState == 1 && gunFrame == 1)
        {
            gunFrame = 0;
            return;
        }
    }

    public static void moveLeft()
    {
        moveDirection = 4;
    }

    public static void moveRight()
    {
        moveDirection = 3;
    }

    public static void moveUp()
    {
        moveDirection = 1;
    }

    public static void moveDown()
    {
        moveDirection = 2;
    }

    public final void shoot()
    {
        gunFrame = 1;
        owner.game.midlet.sound.play(5);
    }

    public static void stopMoving()
    {
        moveDirection = 0;
    }
}
