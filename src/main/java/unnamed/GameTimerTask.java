package unnamed;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask
{

    private GameCanvas canvas;
    /**
     * Counters keep their values across state changes.
     */
    private int menuTicks;
    private int volumeTicks;
    private int splashTicks;
    private int menuTickLimit;
    private int volumeTickLimit;
    private int splashTickLimit;

    GameTimerTask(GameCanvas gameCanvas)
    {
        menuTicks = 0;
        volumeTicks = 0;
        splashTicks = 0;
        canvas = gameCanvas;
        // Limits are counts of runs. 200 / frameRate with frameRate 50 gives 4, so periodicUpdate
        // runs every 4th run. frameRate must not be zero.
        menuTickLimit = 200 / canvas.frameRate;
        volumeTickLimit = 1500 / canvas.frameRate;
        splashTickLimit = 1500 / canvas.frameRate;
    }

    public final void run()
    {
        if (GameCanvas.gameState == 1)
        {
            canvas.gameScreen.resume();
            menuTicks++;
            if (menuTicks >= menuTickLimit)
            {
                menuTicks = 0;
                canvas.gameScreen.update();
            }
        }

        if (GameCanvas.gameState == 3)
        {
            // Resources load on the third run in state 3, after two repaints have been requested.
            if (splashTicks == 2)
            {
                canvas.gameScreen.nextLevel();
            }
            splashTicks++;
            if (splashTicks >= splashTickLimit)
            {
                splashTicks = 0;
                canvas.gameScreen.game.midlet.showMidBillboard();
            }
        }

        if (GameCanvas.gameState == 4)
        {
            volumeTicks++;
            if (volumeTicks >= volumeTickLimit)
            {
                volumeTicks = 0;
            }
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
