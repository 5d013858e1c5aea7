package activecolor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import dorbedor.MainCanvas;

/**
 * Starts MetroMidlet the way MicroEmulator's headless host does, from a suite manifest, and drives
 * it through the host: keys, pause, destroy and size change.
 */
final class Host
{
	static final String MANIFEST = "src/main/resources/META-INF/MANIFEST.MF";
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final MetroMidlet midlet;
	final MIDletAccess access;
	final DisplayAccess display;
	final MetronomeScreen screen;
	final MainCanvas canvas;

	Host() throws Exception
	{
		this(MANIFEST, "memory");
	}

	Host(String manifest, String rms) throws Exception
	{
		Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, "--propertiesjad", manifest, MetroMidlet.class.getName()});
		midlet = (MetroMidlet) MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess(midlet);
		display = access.getDisplayAccess();
		screen = midlet.screen;
		canvas = screen.canvas;
		ticks(2);
	}

	/** Waits until the canvas thread has run n more frames. */
	void ticks(int n) throws InterruptedException
	{
		int end = canvas.frameCount + n;
		long limit = System.currentTimeMillis() + 5000;
		while (canvas.frameCount < end && System.currentTimeMillis() < limit)
		{
			Thread.sleep(5);
		}
	}

	int key(int gameAction)
	{
		return canvas.getKeyCode(gameAction);
	}

	/** Presses a key and keeps it down until it has been dispatched as pressed and as held. */
	void press(int code) throws InterruptedException
	{
		display.keyPressed(code);
		ticks(2);
	}

	void release(int code) throws InterruptedException
	{
		display.keyReleased(code);
		ticks(2);
	}

	void tap(int code) throws InterruptedException
	{
		press(code);
		release(code);
	}

	/** Waits until the host no longer runs this MIDlet, as after notifyDestroyed. */
	boolean ended() throws InterruptedException
	{
		long limit = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < limit)
		{
			Thread.sleep(5);
		}
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	MidiPlayer player() throws Exception
	{
		return (MidiPlayer) get(screen, "midiPlayer");
	}

	boolean playing() throws Exception
	{
		MidiPlayer p = player();
		return p != null && p.player.getState() == Player.STARTED;
	}

	/** Reads a private field, for state that the program keeps only there. */
	static Object get(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object call(Object o, String name, Object[] args) throws Exception
	{
		Method[] methods = o.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(name))
			{
				methods[i].setAccessible(true);
				return methods[i].invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
