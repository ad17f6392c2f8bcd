package unnamed;

import java.util.TimerTask;

public final class PollTask extends TimerTask {
    private AdManager ticker;
    private int interval;
    private int counter = 0;

    PollTask(AdManager ticker) {
        this.ticker = ticker;
        interval = 120;
    }

    @Override
    public final void run() {
        counter += 1;

        // Reloads the ad once every 120 runs of this task.
        if (counter >= interval) {
            counter = 0;
            ticker.reloadAd();
        }

    }
}
