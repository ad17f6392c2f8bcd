/*
 * Keeps at most one player at a time: play closes any current player before opening the resource
 * for the id. It plays only while the static soundOn flag is set, and the sound question and
 * toggleSound change that flag for every instance.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * Plays /sound<id>.wav: 1 key, 2 play, 3 game over, 4 enemy hit, 5 shot, 6 life lost.
 */
public final class SoundControl
{
    public static boolean soundOn = true;
    private MIDlet midlet;
    private javax.microedition.media.Player player;

    public SoundControl(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public static void toggleSound()
    {
        soundOn = !soundOn;
    }

    public final void play(int id)
    {
        if (soundOn)
        {
            stop();
            try
            {
                // The id builds the resource name, so 5 gives /sound5.wav, opened as WAV.
                player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/sound").append(id).append(".wav").toString()), "audio/x-wav");
                player.start();
            } catch (Exception ex)
            {
                // no audio device: the game goes on silently
            }
        }
    }

    public final void stop()
    {
        // Does nothing when no player is open; clearing the field means the next stop does nothing
        // too.
        if (player != null)
        {
            player.close();
            player = null;
        }
    }

    public final void vibrate(int duration)
    {
        Display.getDisplay(midlet).vibrate(duration);
    }
}
