/*
 * Requests full-screen ads at three points in play for one zone id, decoded once in the
 * constructor. The start ad is requested on construction with viewing mandatory and a proceed time
 * of 30. showMidAd and showEndAd are optional with proceed times of 15 and 30. Each request is a
 * new AdRequest built from a parameter table.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class InterstitialAd
{
  private MIDlet midlet;
  private String zoneId = "";

  public InterstitialAd(MIDlet midlet, int width, String adPlacementId, int adPlacementToken)
  {
    this.midlet = midlet;
    // Uses characters 0, 3, 6 and so on up to 21, so the placement id needs at least 22 characters
    // or charAt throws.
    this.zoneId = takeEveryNth(adPlacementId, 8, 3);
    
    Hashtable hashtable = new Hashtable();
    hashtable.put("zoneId", zoneId);
    hashtable.put("showAt", "start");
    hashtable.put("viewMandatory", "true");
    hashtable.put("proceedTime", "30");
    
    new AdRequest(midlet, hashtable);
  }
  
  // Builds a string from every step-th character of the source, count characters long.
  private static String takeEveryNth(String source, int count, int step)
  {
    String str = "";
    
    int i = 0; for (int j = count * step; i < j; i += step)
    {
      str = str + "" + source.charAt(i);
    }
    
    return str;
  }
  
  /**
   * Switches this MIDlet's display to the given screen.
   */
  public final void showScreen(Displayable displayable)
  {
    Display.getDisplay(midlet).setCurrent(displayable);
  }
  
  public final void showMidAd()
  {
    Hashtable hashtable = new Hashtable();
    hashtable.put("zoneId", zoneId);
    hashtable.put("showAt", "mid");
    hashtable.put("viewMandatory", "false");
    hashtable.put("proceedTime", "15");
    
    new AdRequest(midlet, hashtable);
  }
  
  public final void showEndAd()
  {
    Hashtable hashtable = new Hashtable();
    hashtable.put("zoneId", zoneId);
    hashtable.put("showAt", "end");
    hashtable.put("viewMandatory", "false");
    hashtable.put("proceedTime", "30");
    
    new AdRequest(midlet, hashtable);
  }
}
