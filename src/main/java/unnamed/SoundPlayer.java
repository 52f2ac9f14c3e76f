package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI track at a time, looped, through the phone's media API. The game stays silent
 * where the phone cannot play.
 */
public final class SoundPlayer
{
	/**
	 * Static, so a play through any SoundPlayer replaces whatever track is playing.
	 */
	private static Player player = null;
	/**
	 * Kept even with no player, so the next track starts at the last level set.
	 */
	private static int volume = 100;

	/** Resource path of the last track asked for */
	public String currentTrack = "";

	/** Resources are loaded next to the owner's class */
	private Object owner;

	public SoundPlayer(Object owner)
	{
		this.owner = owner;
	}

	/** Replaces the playing track with the MIDI resource at the given path */
	public final void play(String path)
	{
		stop();
		currentTrack = path;
		try
		{
			player = Manager.createPlayer(owner.getClass().getResourceAsStream(path), "audio/midi");
			// -1 loops the track until it is stopped.
			player.setLoopCount(-1);
			// Realized before setVolume, since an unrealized player hands out no controls.
			player.realize();
			setVolume(volume);
			player.start();
		}
		catch (MediaException ex)
		{
			// The half-built player is closed and dropped, and the game goes on silent.
			stop();
		}
		catch (IOException ex)
		{
			stop();
		}
	}

	public final void resume()
	{
		if (player != null)
		{
			try
			{
				player.start();
			}
			catch (MediaException ex)
			{
				stop();
			}
		}
	}

	public static void pause()
	{
		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (MediaException ex)
			{
				stop();
			}
		}
	}

	public static void stop()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	/** @param level 0 (silent) to 100 (loudest), applied to the playing track and later ones */
	public static void setVolume(int level)
	{
		volume = level;
		if (player != null)
		{
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null)
			{
				control.setLevel(level);
			}
		}
	}
}
