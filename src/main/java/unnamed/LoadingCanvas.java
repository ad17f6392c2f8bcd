/*
 * Shows a white screen with a centred loading image while TransitionTask, driven by a timer, loads
 * the images for the target screen and then switches to it. setScreen picks the target and frees
 * the current images, and startTimer starts the sequence.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Midlet;

public final class LoadingCanvas extends Canvas {
    Midlet midlet;
    public static int screen;
    int transitionY;
    private int tickPeriod;
    public Timer timer;

    public LoadingCanvas(Midlet midlet) {
        this.transitionY = 10;
        this.tickPeriod = 100;
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.screen = 1;
        main.GameCanvas.screenState = main.GameCanvas.INFO_STATE;
    }

    public final void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            // Only one timer runs at a time, first ticking after 50 ms and then every 100 ms.
            // transitionY is reset to 10 in either case, so the next tick loads images.
            this.timer.schedule(new TransitionTask(this), 50, tickPeriod);
        }

        transitionY = 10;
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
        graphics.drawImage(midlet.I_loading, ScreenInfo.width / 2, ScreenInfo.height / 2, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(255, 255, 255);
    }

    public final void setScreen(int screen) {
        this.screen = screen;

        midlet.cg.releaseResources();

        midlet.cm.unloadImages();

        transitionY = ScreenInfo.width / 4;
    }
}
