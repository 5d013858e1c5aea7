/*
 * Starts MetroMidlet with file record stores under a temporary home, so the first-launch record
 * outlives one MIDlet and is read by the next. setFirstLaunch rewrites that record to put the
 * trial's start at a chosen time. 10080 minutes is seven days.
 */
package activecolor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trial. Ending it sets MetronomeScreen.initDone for the rest of the JVM, so these tests run in
 * a fork of their own.
 */
public class TrialTest
{
	static final long MINUTE = 60000L;

	@BeforeClass
	public static void emptyHome() throws Exception
	{
		// MicroEmulator keeps file record stores under the user's home
		System.setProperty("user.home", Files.createTempDirectory("metronome-home").toString());
	}

	static void setFirstLaunch(String value) throws Exception
	{
		// Opened without creating it, so a Host must already have started; the values written are
		// ASCII, so the string length equals the byte count.
		RecordStore store = RecordStore.openRecordStore("metronome", false);
		store.setRecord(1, value.getBytes(), 0, value.length());
		store.closeRecordStore();
	}

	@Test
	public void aWeekAfterTheFirstLaunchStartShowsOnlyTheTrialEndPage() throws Exception
	{
		Host first = new Host(Host.MANIFEST, "file");
		// Moves the first launch back exactly 10080 minutes, so the next start falls on the
		// trial's end.
		setFirstLaunch(String.valueOf(System.currentTimeMillis() - 10080 * MINUTE));
		first.access.destroyApp(true);

		Host later = new Host(Host.MANIFEST, "file");
		assertTrue(later.canvas.getListView().getItems().elementAt(0).toString().startsWith("Trial ended"));
		// No elements means the tempo screen was never built.
		assertNull("no tempo screen", Host.get(later.canvas, "elements"));
		assertSame(Host.get(later.screen, "exitSprite"), Host.get(later.canvas, "leftSoftKey"));

		// On the trial end page the left soft key exits.
		later.display.keyPressed(Host.LEFT_SOFT);
		assertTrue(later.ended());
	}

	@Test
	public void checkTrialFailsFrom10080MinutesOnAndOnAnUnreadableRecord() throws Exception
	{
		// Started only so the store and its record exist.
		new Host();
		long now = System.currentTimeMillis();
		// One minute short of the end passes; exactly 10080 minutes and a record that doesn't
		// parse as a number both fail.
		setFirstLaunch(String.valueOf(now - 10079 * MINUTE));
		assertTrue(TrialTimer.checkTrial());
		setFirstLaunch(String.valueOf(now - 10080 * MINUTE));
		assertFalse(TrialTimer.checkTrial());
		setFirstLaunch("unreadable");
		assertFalse(TrialTimer.checkTrial());
	}
}
