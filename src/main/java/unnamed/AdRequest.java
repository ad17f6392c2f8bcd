/*
 * The constructor shows the alert at once, stores the session parameters in AdSession's static
 * fields, and then starts an AdLoader. The request therefore goes out with these parameters while
 * the alert is already on screen. onAdLoaded later puts either an image or the text into that same
 * alert.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * An interstitial: an alert over the current screen for proceedTime seconds, filled with the ad
 * once the ad server answers.
 */
public final class AdRequest implements AdListener
{
    private Alert alert;

    public AdRequest(MIDlet midlet, Hashtable params)
    {
        alert = new Alert("");
        // proceedTime must be present as a whole number of seconds: "15" gives a 15000 ms timeout,
        // while a missing or non-numeric value makes parseInt throw.
        alert.setTimeout(Integer.parseInt((String) params.get("proceedTime")) * 1000);
        Display.getDisplay(midlet).setCurrent(alert);
        // Must come before the loader starts, because AdSession's static fields hold what the next
        // request sends.
        new AdSession(midlet, params);
        new AdLoader(this).start();
    }

    public final void onAdLoaded(AdLoader loader)
    {
        // Any content type other than "image" is treated as text.
        if (loader.getContentType().equals("image"))
        {
            alert.setImage((Image) loader.getContent());
        } else
        {
            alert.setString((String) loader.getContent());
        }
    }
}
