/*
 * Counts timer ticks only while the splash is showing, and once they add up to 1.5 s it sends key
 * 0 to the splash screen. Every tick ends with a repaint, whatever the state.
 */
package main;

import java.util.TimerTask;

/**
 * Runs every timerPeriod ms: ends the splash after 1.5 s and repaints the menu canvas.
 */
final class MainTimerTask extends TimerTask
{
    private GameCanvas canvas;
    private SplashScreen splashScreen;
    private int splashTicks;

    MainTimerTask(GameCanvas canvas, SplashScreen splashScreen)
    {
        this.canvas = canvas;
        this.splashScreen = splashScreen;
    }

    public final void run()
    {
        if (GameCanvas.screenState == GameCanvas.SPLASH_STATE)
        {
            splashTicks++;
            // A timerPeriod of 50 gives a limit of 30 ticks; a period over 1500 makes the integer
            // limit 0, so the first tick ends the splash.
            if (splashTicks >= 1500 / canvas.timerPeriod)
            {
                splashTicks = 0;
                splashScreen.handleKey(0);
            }
        } else
        {
            // Reset so that a later return to the splash counts a fresh 1.5 s.
            splashTicks = 0;
        }
        canvas.refresh();
    }
}
