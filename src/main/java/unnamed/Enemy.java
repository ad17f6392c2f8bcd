/*
 * Moves one enemy sprite up the screen while bouncing it between the side edges, and sends it back
 * down once retreating is set. Each update call moves it one step. An enemy that passes the top is
 * respawned below the screen and GameScreen.enemyEscaped is called, while a retreating enemy that
 * passes the bottom is respawned without that call. spawn resets position, direction and animation
 * state, and picks a sprite from GameScreen.enemySprites.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Enemy
{

    private int screenHeight;
    private int screenWidth;
    private int movingLeft;
    private int movingRight;
    private int direction;
    public int posX;
    public int posY;
    private GameScreen owner;
    Sprite sprite;
    public boolean retreating;
    int frames[][] =
    {
        {
            0, 1, 2
        }, {
            3, 4, 5
        }, {
            6, 7, 8
        }
    };
    int animState;
    int stepCounter;

    public Enemy(GameScreen owner)
    {
        this.movingLeft = 1;
        this.movingRight = 2;
        this.direction = 0;
        this.animState = 0;
        this.stepCounter = 0;
        this.screenHeight = ScreenInfo.height;
        this.screenWidth = ScreenInfo.width;
        this.owner = owner;
        this.sprite = GameScreen.enemySprites[0];
    }

    final void spawn(int x, int y)
    {
        retreating = false;
        posX = x;
        posY = y;
        animState = 0;
        stepCounter = 0;
        // The starting direction follows the parity of x: an even x moves left with animState 0,
        // an odd x moves right with animState 1.
        if (x % 2 == 0)
        {
            direction = movingLeft;
            animState = 0;
        } else
        {
            direction = movingRight;
            animState = 1;
        }
        int spriteIndex = ScreenInfo.randomInt(0, 3);
        sprite = GameScreen.enemySprites[spriteIndex];
    }

    private void respawn()
    {
        int x[] = new int[GameScreen.enemyCount];
        int y[] = new int[GameScreen.enemyCount];
        x = ScreenInfo.fillRandom(x, 0, screenWidth - sprite.getWidth());
        // y is drawn with bounds of screenHeight and 2 * screenHeight, and x keeps the sprite
        // inside the width.
        y = ScreenInfo.fillRandom(y, screenHeight, 2 * screenHeight);
        spawn(x[0], y[0]);
    }

    public final void update()
    {
        if (!retreating)
        {
            if (direction == movingLeft)
            {
                posX -= GameScreen.speed;
                if (posX <= 0)
                {
                    direction = movingRight;
                    animState = 1;
                }
            } else
                if (direction == movingRight)
            {
                posX += GameScreen.speed;
                if (posX + sprite.getWidth() > screenWidth)
                {
                    direction = movingLeft;
                    animState = 0;
                }
            }
            // Vertical speed is one more than horizontal speed. Example: with speed 3, posX 2
            // moving left becomes -1, which turns the enemy right, while posY drops by 4.
            posY -= GameScreen.speed + 1;
            if (posY < -sprite.getWidth())
            {
                respawn();
                owner.enemyEscaped();
            }
        } else
            if (retreating)
        {
            // animState 2 marks a retreat, and the enemy sinks at the same rate it rose.
            animState = 2;
            posY += GameScreen.speed + 1;
            if (posY > screenHeight)
            {
                respawn();
            }
        }
    }
}
