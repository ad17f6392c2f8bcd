/*
 * Timer task that counts its own runs, calls reloadAd every 120th run, and then starts counting
 * again.
 */
package unnamed;

import java.util.TimerTask;

public final class PollTask extends TimerTask {
    private AdManager adManager;
    private int interval;
    private int counter = 0;

    PollTask(AdManager adManager) {
        this.adManager = adManager;
        interval = 120;
    }

    @Override
    public final void run() {
        counter += 1;

        if (counter >= interval) {
            counter = 0;
            adManager.reloadAd();
        }

    }
}
