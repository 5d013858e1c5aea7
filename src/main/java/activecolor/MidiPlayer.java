/*
 * Wraps one Mobile Media API Player for a MIDI stream. The constructor creates and realizes the
 * player, play starts it, and release stops, deallocates and closes it. The first IO or media
 * failure is stored in the error field, and after that play and release do nothing.
 */
package activecolor;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer
{
	Player player;
	private Exception error;

	public MidiPlayer(InputStream stream)
	{
		try
		{	
		   player = Manager.createPlayer(stream,"audio/midi"); 
		   
		   player.addPlayerListener(new PlayerListener()
				{
					public void playerUpdate(Player p, String e, Object data)
					{

					}
				});
		   
		   // If creating or realizing the player fails, the failure is recorded and the instance
		   // does nothing from then on.
		   player.realize();
		}
		catch(IOException ex)
		{
			recordError(ex);
		}
		catch(MediaException ex)
		{
			recordError(ex);
		}
	}

	private boolean hasPlayer()
	{
		return (error == null && player != null);
	}
	
	public final void play()
	{			
		if (hasPlayer())
		{
			try
			{	
				player.start();	
			}
			catch(MediaException ex)
			{
				recordError(ex);
			}
		}
	}

	/**
	 * These are the screen's play-state values, not Player states.
	 */
	public static final int STOPPED = 20;
    public static final int PLAYING = 21;
  
	public final void release()
	{
	    // A player that is not closed yet, started or not, is stopped, deallocated and closed.
	    if (hasPlayer() && player.getState() != Player.CLOSED)
	    {
	    	try
	    	{
	    		player.stop();
				player.deallocate();
				player.close();
			}
	    	catch(MediaException ex)
	    	{
				recordError(ex);
	    	}
	    }
	}
	  
	private void recordError(Exception e)
	{
		error = e;
		System.out.println("Err " + e.toString() );
	}
}
