/*
 * Starts an ad session for an app id taken from the encoded argument, then starts an AdLoader that
 * reports back to this object, and schedules a PollTask every 100 ms. A loaded image ad is
 * published in the static t_adImage. openLink runs the current loader's parsed action, or falls
 * back to opening the given link.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdManager implements AdListener
{
  private Timer pollTimer;
  private MIDlet midlet;
  private AdLoader al;
  private String appId = "";
   /**
    * Static so drawing code elsewhere can read the latest image ad.
    */
   public static Image t_adImage;
  
  public AdManager(MIDlet midlet, int textColor, String encodedAppId, int pollInterval)
  {
    this.midlet = midlet;
    // Takes the characters at positions 0, 3, 6 and so on up to 21, so the encoded id must be at
    // least 22 characters long or charAt throws.
    appId = takeEveryNth(encodedAppId, 8, 3);
    
    Hashtable hashtable = new Hashtable();
    hashtable.put("appId", appId);
    new AdSession(this.midlet, hashtable);
    
    al = new AdLoader(this);
    al.start();
    
    if (pollTimer == null)
    {
      pollTimer = new Timer();
      pollTimer.schedule(new PollTask(this), 100L, 100L);
    }
  }
  
  // Builds a string from every step-th character of the source, count characters long.
  private static String takeEveryNth(String source, int count, int step)
  {
    String str = "";
    int i = 0;
    for (int j = count * step; i < j; i += step)
    {
      str = str + "" + source.charAt(i);
    }
    return str;
  }
  
  public final void onAdLoaded(AdLoader loader)
  {
    if (loader.getContentType().equals("image")) {
      t_adImage = (Image)loader.getContent();
    } else if (loader.getContentType().equals("text")) {
    	loader.getContent();
    }
  }
  
  /**
   * The new loader starts with hasAction false, so until its response is parsed, openLink falls
   * back to the plain link.
   */
  public final void reloadAd() {
	    al = new AdLoader(this);
	    al.start(); 
  }

  
  
  public final void openLink(String link) {
	if (al.hasAction) al.performAction();     
	else { if (!"".equals(link)) {
    try {
        midlet.platformRequest(link);
      }
      catch (ConnectionNotFoundException e) {}
    }
  }
  }
}
