/*
 * Starts the metronome application. It reads font and colour settings from the application
 * properties and runs the trial check. It passes the font paths to MainCanvas through its static
 * vector, then builds a single MetronomeScreen on the canvas and runs the canvas on its own
 * thread. Pausing or destroying the application stops any MIDI playback through the screen, and
 * quitApp lets the screen end the application.
 */
package activecolor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import dorbedor.MainCanvas;

public class MetroMidlet extends MIDlet
{
	Display display = Display.getDisplay(this);
	
	MetronomeScreen screen = null;
	
	protected final void pauseApp()
	{
		if (screen != null)
		{
			screen.stopPlayback();
		}
	}
	
	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if (screen != null)
		{
			screen.stopPlayback();
		}
		
		notifyDestroyed();
	}
	
	protected final void startApp() throws	MIDletStateChangeException
	{
		String smlFntNrm = getAppProperty("metronome-sml-fnt-norm");
		String smlFntOn = getAppProperty("metronome-sml-fnt-on");
		String mediumFnt = getAppProperty("metronome-med-fnt-norm");
		String largeFnt = getAppProperty("metronome-lrg-fnt-norm");
		
		// A non-blank value turns the trial check on. A failed check sets MetronomeScreen.initDone
		// before the screen is built, so the constructor skips loading sprites and showExitConfirm
		// is shown instead of the tempo view.
		String trialMinutes = "10080";
		
		boolean trialOk = true;
		if (!trialMinutes.trim().equals(""))
		{
			TrialTimer.durationMinutes = Integer.parseInt(trialMinutes);
			trialOk = TrialTimer.checkTrial();
			if (!trialOk)
			{
				MetronomeScreen.initDone = true;
			}
		}
		
		// The vector is cleared first so that a second startApp call does not append a second set
		// of the four paths.
		MainCanvas.fontPaths.removeAllElements();
		MainCanvas.fontPaths.addElement(smlFntNrm);
		MainCanvas.fontPaths.addElement(smlFntOn);
		MainCanvas.fontPaths.addElement(mediumFnt);
		MainCanvas.fontPaths.addElement(largeFnt);

		MainCanvas canvas = new MainCanvas(false );
		canvas.init();
		
		screen = new MetronomeScreen(canvas, this);
		if (trialOk)
		{
			screen.showTempoScreen();
		}
		else
		{
			screen.showExitConfirm();
		}
		
		display.setCurrent(canvas);
		
		new Thread(canvas).start();
	}
	
	public final void quitApp()
	{
		try
		{
			destroyApp(true);
		}
		catch(MIDletStateChangeException ex)
		{
		}
	}

}
