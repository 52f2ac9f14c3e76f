package game.graphics;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** MIDlet that the game screen can shut down through the MIDlet life cycle. */
public abstract class EMIDlet extends MIDlet
{
	public final void shutdown()
	{
		try
		{
			destroyApp(true);
		}
		catch (MIDletStateChangeException ex)
		{
			// an unconditional destroy may not be refused
		}
		// Tells the application manager the MIDlet is gone; destroyApp alone does not end it.
		notifyDestroyed();
	}
}
