/*
 * Fetches one ad on a background thread and hands it to an AdListener. start() resets the per-ad
 * flags and launches a worker. run() first posts the ad request to AdSession.serverUrl. The
 * response text is split into trimmed lines in config, and parseConfig reads the action kind and
 * content kind from those lines. An image ad sets pendingImage so the worker downloads the image
 * next. Once the content is ready, the tracker URLs are pinged, the listener is notified and
 * running is cleared, which ends the worker loop.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AdLoader implements Runnable
{
  private Image image;
  private String contentType;
   public boolean hasAction = false;
   private String actionType;
  
  /**
   * Static, so a context value returned in one loader's response is sent with every later ad
   * request, including requests from newly created loaders.
   */
  private static String serverContext;
  
  /**
   * Indexes read by this class are 0 for the content kind, 1 for the image URL, 2 for the action
   * URI, 4 for the text content, 7 for a single tracker URL and 8 for comma-separated tracker
   * URLs.
   */
  private String[] config;
  
  public final String getContentType() {
	    return contentType;
	  }
  
   /**
    * A response with fewer than three lines throws on config[2]; the catch in request then stops
    * the worker. An action prefix that is not recognised leaves hasAction false and actionType
    * unchanged, for example "mailto:x".
    */
   private void parseConfig()
  {
    if ((config[2] != null) && (config[2].trim().length() != 0)) {
      hasAction = true;
      if (config[2].startsWith("http://")) {
    	actionType = "wap";
      } else if ((config[2].startsWith("tel:")) || (config[2].startsWith("wtai://wp/mc;"))) {
    	actionType = "voice call";        
      } else if ((config[2].startsWith("sms:")) || (config[2].startsWith("smsto:"))) {
    	actionType = "sms";
      } else {
        hasAction = false;
      }
    }
    
    if ((config[0] != null) && (config[0].trim().length() != 0)) {  
      if ((config[0].equals("image"))
          && (config[1] != null) && (config[1].trim().length() != 0)) {
    	contentType = "image";
    	// Only a flag: run() performs the image download after the current request returns.
    	pendingImage = true;
        } 
      
        else if ((config[0].equals("text")) && (config[1] != null) && (config[1].trim().length() != 0)) {    	
        	contentType = "text"; 
          // Text needs no second download, so the ad completes here, still inside the posting
          // request.
          fireTrackers();
          listener.onAdLoaded(this);
          running = false;
        }
    }
  }
  


  private AdListener listener;
  
  private Thread worker;
  
  private boolean pendingInit = false;
  private boolean pendingImage = false;

   private boolean running = false;
  
  public AdLoader(AdListener listener)
  {
    this.listener = listener;
  }

  
  /**
   * Each call creates a new worker thread. running must be true before the thread starts, or run()
   * would exit at once.
   */
  public final void start()
  {
    running = true;
    worker = null;
    worker = new Thread(this);
        hasAction = false;
    pendingImage = false;
    pendingInit = true;
    // started last, so the worker sees the flags above
    worker.start();
  }
  
  // mode 0 posts the ad request, mode 1 downloads the ad image, mode 2 only pings a tracker
  private void request(String address, int mode)
  {
    HttpConnection httpconnection = null;
    InputStream inputstream = null;
    OutputStream outputstream = null;
    String url = "";
    String body = "";
    if (mode == 0)
    {
      url = address.substring(0, address.indexOf("?")) + "?" + AdSession.queryParams;
      body = address.substring(address.indexOf("?") + 1);
    }
    try
    {
      // Each pass opens one connection. A 301, 302 or 307 response loops again to its Location
      // value, and in mode 0 the body is posted again to the new address.
      while (true)
      {
        if (mode == 0) {
          httpconnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
        } else {
          httpconnection = (HttpConnection)Connector.open(address, Connector.READ_WRITE);
        }
        if (mode == 0)
        {
          if ((serverContext != null) && (serverContext.trim().length() != 0)) {
            httpconnection.setRequestProperty("X-VSERV-CONTEXT", serverContext);
          }
          httpconnection.setRequestMethod("POST"); 
          httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          httpconnection.setRequestProperty("Content-length", "" + body.getBytes().length);
          outputstream = httpconnection.openOutputStream();
          outputstream.write(body.getBytes());
        }
        int code = httpconnection.getResponseCode();
        if ((code != 307) && (code != 302) && (code != 301)) {
          // Only a 200 response is read, and tracker pings in mode 2 never read the body. A failed
          // ping never clears running, so it cannot cancel an ad that is still loading.
          if ((code == 200) && (mode != 2))
          {
            if (mode == 0) {
              if (httpconnection.getHeaderField("X-VSERV-CONTEXT") != null) {
                serverContext = httpconnection.getHeaderField("X-VSERV-CONTEXT");
              }
            }
            inputstream = httpconnection.openInputStream();
            int count = 0;
            int i = 0;
            // getLength returns -1 when the length is unknown. The array is then empty, the
            // fixed-length loop is skipped, and the stream is read to its end below.
            long length = httpconnection.getLength();
            byte[] content = new byte[length < 0 ? 0 : (int)length];
            while (i != content.length)
            {
              // A stream that ends before the declared length throws EOFException, which the catch
              // turns into a stopped worker.
              count = inputstream.read(content, i, content.length - i);
              if (count < 0) {
                throw new EOFException();
              }
              i += count;
            }
            if (length < 0)
            {
              // no length given: the body runs to the end of the stream
              ByteArrayOutputStream buffer = new ByteArrayOutputStream();
              while ((count = inputstream.read()) != -1) {
                buffer.write(count);
              }
              content = buffer.toByteArray();
            }
            if (mode == 0)
            {
              String str = new String(content);
              // A blank response means there is no ad: the worker stops without calling the
              // listener.
              if (str.trim().length() == 0) {
                running = false;
              } else {
						config = null;
                config = split(str, "\n");
                parseConfig();
              }
            }
            else if (mode == 1)
            {
              image = null;
              // Bytes that do not decode as an image throw here, so the listener is not notified
              // and the worker stops.
              image = Image.createImage(content, 0, content.length);
					
              fireTrackers();
              listener.onAdLoaded(this);
              running = false;
            }
          }
          else if (mode != 2)
          {
            running = false;
          }
          break;
        }
        // follow the redirect
        address = httpconnection.getHeaderField("location");
        url = address;
        httpconnection.close();
      }
    }
      catch (Exception e)
    {
      running = false;
    }
    finally
    {
      try
      {
        if (inputstream != null) {
          inputstream.close();
        }
        if (outputstream != null) {
          outputstream.close();
        }
        if (httpconnection != null) {
          httpconnection.close();
        }
        System.gc();
      }
      catch (Exception e)
      {
        running = false;
      }
    }
  }
  
  /**
   * If no action was parsed, actionType is null and the outer catch silently absorbs the
   * exception.
   */
  public final void performAction()
  {
     try {
       
     
    if (actionType.equals("voice call"))
    {
      if ((config[2] != null) && (config[2].trim().length() != 0))
      {
        if (config[2].startsWith("tel:")) {
          dialNumber(config[2].substring(config[2].lastIndexOf(':') + 1));
        } else if (config[2].startsWith("wtai://wp/mc;")) {
          dialNumber(config[2].substring(config[2].lastIndexOf(';') + 1));
        } 
      }
    }
    else if (actionType.equals("sms"))
    {
      if ((config[2] != null) && (config[2].trim().length() != 0))
      {
        String action = config[2];
        // with no "?body=" part the message is empty and the number runs to the end
        int query = action.lastIndexOf('?');
        String body = query < 0 ? "" : action.substring(action.lastIndexOf('=') + 1);
        
        // Example: "sms:555?body=hi" gives number "555" and body "hi". "smsto:555" gives number
        // "555" and an empty body.
        String number = action.substring(action.lastIndexOf(':') + 1, query < 0 ? action.length() : query);
        sendTextMessage(body, number);
      }
    }
    else if (actionType.equals("wap")) {
      if ((config[2] != null) && (config[2].trim().length() != 0))
      {
        String url = config[2].trim();
        try {
          // platformRequest returning true means the MIDlet has to exit before the request can be
          // handled, so the MIDlet destroys itself.
          if (AdSession.midlet.platformRequest(url)) AdSession.midlet.notifyDestroyed(); 
        } catch (Exception e) {} 
      }
    }
	
  }
     catch (Exception e) {}
  }
  
  private void sendTextMessage(String text, String number)
  {
    MessageConnection connection = null;
    try
    {
      connection = (MessageConnection)Connector.open("sms://" + number);
      TextMessage textMessage = (TextMessage)connection.newMessage("text");
      textMessage.setPayloadText(text);
      connection.send(textMessage);
    } catch (Exception e) {
    } finally {
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e) {}
    }
  }
  
  /**
   * Cuts repeatedly at the first separator and trims each piece. For example "a, b,,c" split on
   * "," gives "a", "b", "" and "c". The result always has at least one element, and a trailing
   * separator adds a final empty string.
   */
  private static String[] split(String text, String separator)
  {
    Vector v = new Vector();

    for (int j = text.indexOf(separator); j >= 0; j = text.indexOf(separator)) {
      v.addElement(text.substring(0, j));
      text = text.substring(j + separator.length());
    }

    v.addElement(text);

    String[] parts = new String[v.size()];
    if (v.size() > 0)
    {

      for (int k = 0; k < v.size(); k++) {
        parts[k] = ((String)v.elementAt(k)).trim();
      }
    }
    return parts;
  }
  
  /**
   * Runs on the calling thread before the listener is notified, so each ping adds its delay to ad
   * delivery. A config too short for index 7 or 8 is caught here and skips the rest.
   */
  private void fireTrackers()
  {
    try
    {
      if ((config[7] != null) && (config[7].trim().length() != 0))
      {
        request(config[7].trim(), 2);
      }
      if ((config[8] != null) && (config[8].trim().length() != 0))
      {
        String[] s = split(config[8].trim(), ",");
        if (s != null)
          for (int i = 0; i < s.length; i++) {
            request(s[i].trim(), 2);
          }
      }
    } catch (Exception e) {}
  }
  
  /**
   * When the platform requires the MIDlet to exit first, the display is cleared and the MIDlet
   * exits.
   */
  private static void dialNumber(String number)
  {
    try
    {
      if (AdSession.midlet.platformRequest("tel:" + number))
      {
        Display.getDisplay(AdSession.midlet).setCurrent(null);
	 AdSession.midlet.notifyDestroyed();
      }
    } catch (Exception e) {}
  }
  
  /**
   * Returns the downloaded Image for image ads; otherwise it returns the trimmed text line.
   */
  public final Object getContent()
  {
    if (contentType.equals("image")) {
      return image;
    }
    return config[4].trim();
  }
  
  /**
   * pendingInit is cleared only after its request returns, so the ad request runs once. A
   * pendingImage set during that request is picked up in the same pass. The loop ends when request
   * clears running.
   */
  public final void run()
  {

    try
    {
      while (running)
      {
        if (pendingInit)
        {
          request(AdSession.serverUrl, 0);
          pendingInit = false;
        }
        if (pendingImage)
        {
          request(config[1].trim(), 1);
          pendingImage = false;
        }
      }
    }
    catch (Exception e)
    {
      running = false;
    }
  }
}
