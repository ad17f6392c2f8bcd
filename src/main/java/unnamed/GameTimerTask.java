package unnamed;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask
{

    private GameCanvas canvas;
    /**
     * Counters keep their values across state changes.
     */
    private int animationTicks;
    private int gameOverTicks;
    private int levelUpTicks;
    private int animationTickLimit;
    private int gameOverTickLimit;
    private int levelUpTickLimit;

    GameTimerTask(GameCanvas gameCanvas)
    {
        animationTicks = 0;
        gameOverTicks = 0;
        levelUpTicks = 0;
        canvas = gameCanvas;
        // Limits are counts of runs. 200 / frameRate with frameRate 30 gives 6, so update
        // runs every 6th run. frameRate must not be zero.
        animationTickLimit = 200 / canvas.frameRate;
        gameOverTickLimit = 1500 / canvas.frameRate;
        levelUpTickLimit = 1500 / canvas.frameRate;
    }

    public final void run()
    {
        if (GameCanvas.gameState == 1)
        {
            canvas.gameScreen.move();
            animationTicks++;
            if (animationTicks >= animationTickLimit)
            {
                animationTicks = 0;
                canvas.gameScreen.update();
            }
        }

        if (GameCanvas.gameState == 3)
        {
            // The next wave is made on the third run in state 3, after two repaints.
            if (levelUpTicks == 2)
            {
                canvas.gameScreen.nextLevel();
            }
            levelUpTicks++;
            if (levelUpTicks >= levelUpTickLimit)
            {
                levelUpTicks = 0;
                canvas.gameScreen.game.midlet.showMidBillboard();
            }
        }

        if (GameCanvas.gameState == 4)
        {
            gameOverTicks++;
            if (gameOverTicks >= gameOverTickLimit)
            {
                gameOverTicks = 0;
            }
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
