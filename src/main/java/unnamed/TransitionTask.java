/*
 * Moves LoadingCanvas from loading to switching, using transitionY as a step marker. One tick
 * loads the images for screen 1 or 2; later ticks add 4 until the value passes the screen width,
 * and then the target canvas is shown and the timer stops.
 */
package unnamed;

import java.util.TimerTask;

final class TransitionTask extends TimerTask {
    private LoadingCanvas canvas;

    TransitionTask(LoadingCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        if (this.canvas.transitionY != ScreenInfo.width / 2
                && this.canvas.transitionY < ScreenInfo.width - 20) {
            canvas.transitionY = ScreenInfo.width / 2;

            if (LoadingCanvas.screen == 1) {
                canvas.midlet.cm.loadImages();
            } else if (LoadingCanvas.screen == 2) {
                canvas.midlet.cg.loadImages();
            }

            canvas.transitionY = ScreenInfo.width - 20;
        }

        // With width 240, loading leaves 220 and this same tick makes it 224; the fifth tick after
        // that reaches 244 and switches.
        if (this.canvas.transitionY >= ScreenInfo.width - 20) {
            this.canvas.transitionY += 4;
        }

        if (this.canvas.transitionY > ScreenInfo.width) {
            if (LoadingCanvas.screen == 1) {
                canvas.midlet.Display_Canvas_Menu();
            } else if (LoadingCanvas.screen == 2) {
                canvas.midlet.Display_Canvas_Game();
            }

            // Resetting to 10 and clearing the timer lets startTimer create a fresh timer next
            // time.
            canvas.transitionY = 10;
            if (canvas.timer != null) {
                canvas.timer.cancel();
                canvas.timer = null;
            }
        }

    }
}
