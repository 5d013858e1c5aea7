/*
 * Each test starts a new MetroMidlet through Host, drives it as a phone would with key taps, host
 * pause or destroy and a size change, then checks the screen's sprites, the canvas's soft keys and
 * open menus, and the click player's state. Private state is read by reflection through Host.get.
 * Timing rests on Host.ticks, which waits for canvas frames, so each press or release has had at
 * least two frames to act before a test asserts on it.
 */
package activecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import dorbedor.ListScroller;
import dorbedor.MainCanvas;
import dorbedor.Menu;
import dorbedor.SceneItem;

/**
 * One test a job of JOBS.md (job 9 is in TrialTest, job 12 in FallbackTest), each through a
 * MetroMidlet that the headless host has started.
 */
public class JobsTest
{
	Host host;
	MetronomeScreen screen;
	MainCanvas canvas;

	@Before
	public void start() throws Exception
	{
		host = new Host();
		screen = host.screen;
		canvas = host.canvas;
	}

	/**
	 * The name shown with the tempo number, which the screen keeps only in a private sprite.
	 */
	String tempoName() throws Exception
	{
		return ((SceneItem) Host.get(screen, "tempoNameSprite")).text;
	}

	Object leftSoftKey() throws Exception
	{
		return Host.get(canvas, "leftSoftKey");
	}

	/**
	 * The canvas keeps each open menu in its private groups vector, so an empty vector means no
	 * menu shows.
	 */
	boolean menuOpen() throws Exception
	{
		return !((Vector) Host.get(canvas, "groups")).isEmpty();
	}

	@Test
	public void startRecordsTheFirstLaunchAndShowsTempo92() throws Exception
	{
		// Opened with createIfNecessary false, so this throws unless the start wrote the store;
		// record 1 holds the first launch time as decimal milliseconds.
		RecordStore store = RecordStore.openRecordStore("metronome", false);
		long firstLaunch = Long.parseLong(new String(store.getRecord(1)));
		store.closeRecordStore();
		assertTrue(System.currentTimeMillis() - firstLaunch < 60000);

		for (int i = 0; i < 4; i++)
		{
			// A null system font means the canvas draws with its bitmap font; FallbackTest shows
			// the opposite when a font file can't load.
			assertNull("font " + i + " is a bitmap font", canvas.fonts[i].font);
		}
		// The clear colour that the shipped manifest gives; FallbackTest shows a bad colour entry
		// giving 0 instead.
		assertEquals(0x182848, MainCanvas.clearColor);
		assertSame(canvas, host.display.getCurrent());
		// The canvas's private array of items it draws each frame.
		List drawn = Arrays.asList((Object[]) Host.get(canvas, "elements"));
		assertTrue(drawn.containsAll(Arrays.asList(new Object[] {screen.titleSprite, screen.minusSprite, screen.plusSprite, screen.tempoSprite})));
		assertEquals("92", screen.tempoSprite.text);
		assertEquals("andante", tempoName());
		assertSame(screen.playSprite, leftSoftKey());
		assertSame(screen.optionsSprite, Host.get(canvas, "rightSoftKey"));
	}

	@Test
	public void heldArrowsStepTheTempoAtMostEvery150ms() throws Exception
	{
		// The start index is 19, the "92" entry (see the size change test), so the steps taken are
		// the counter minus 19.
		int right = host.key(Canvas.RIGHT);
		long pressed = System.currentTimeMillis();
		host.press(right);
		assertSame(screen.plusSelected, screen.plusSprite.image);
		Thread.sleep(500);
		host.release(right);
		long held = System.currentTimeMillis() - pressed;
		int steps = screen.fileListCounter - 19;
		// Held about 500 ms, the bound is 1 + 500 / 150 = 4 steps at most, and at least 2 shows
		// that holding repeats.
		assertTrue(steps + " steps in " + held + " ms", steps >= 2 && steps <= 1 + held / 150);
		assertSame(screen.plusNormal, screen.plusSprite.image);
		assertEquals(screen.fileList[screen.fileListCounter], screen.tempoSprite.text);

		int before = screen.fileListCounter;
		host.press(host.key(Canvas.LEFT));
		assertSame(screen.minusSelected, screen.minusSprite.image);
		host.release(host.key(Canvas.LEFT));
		assertTrue(screen.fileListCounter < before);
		assertSame(screen.minusNormal, screen.minusSprite.image);
	}

	@Test
	public void fireStartsTheClickAndTheLeftSoftKeyStopsIt() throws Exception
	{
		host.tap(host.key(Canvas.FIRE));
		assertTrue(host.playing());
		assertSame(screen.stopSprite, leftSoftKey());

		// Kept because stopping replaces the screen's player, and the old one must end up closed,
		// not just stopped.
		MidiPlayer click = host.player();
		host.tap(Host.LEFT_SOFT);
		assertFalse(host.playing());
		assertEquals(Player.CLOSED, click.player.getState());
		assertSame(screen.playSprite, leftSoftKey());

		// a click that a phone's player stopped by itself, as at the end of its file, is closed too
		host.tap(host.key(Canvas.FIRE));
		click = host.player();
		// Stops the player behind the screen's back, as a phone does at the end of a file.
		click.player.stop();
		host.tap(Host.LEFT_SOFT);
		assertEquals(Player.CLOSED, click.player.getState());
		assertSame(screen.playSprite, leftSoftKey());
	}

	@Test
	public void releasingATempoKeyWhilePlayingRestartsTheClickLater() throws Exception
	{
		host.tap(host.key(Canvas.FIRE));
		MidiPlayer old = host.player();
		// One press with its two frames moves one step, from 92 to 96.
		host.press(host.key(Canvas.RIGHT));
		assertTrue("the old click plays on while the key is held", host.playing());
		host.release(host.key(Canvas.RIGHT));
		assertFalse(host.playing());

		// Waits past the restart delay with 100 ms of margin, then two frames so the canvas thread
		// has started the new player.
		Thread.sleep(MetronomeScreen.holdDelayMs + 100);
		host.ticks(2);
		assertTrue(host.playing());
		assertNotSame(old, host.player());
		assertEquals("96", screen.tempoSprite.text);
	}

	@Test
	public void optionsMenuOpensBottomRightAndClampsTheHighlight() throws Exception
	{
		host.tap(Host.RIGHT_SOFT);
		Menu menu = canvas.topGroup();
		assertTrue(menu.isActive());
		// The menu sits 4 pixels in from the right and bottom edges; its height is measured by the
		// selector image.
		assertEquals(canvas.viewWidth - menu.width - 4, menu.posX);
		assertEquals(canvas.viewHeight - menu.getSelector().image.getHeight() - 4, menu.posY);
		assertEquals("A440", menu.getSelected().text);
		// The highlighted item is drawn with font 1 and the others with font 0.
		assertEquals(1, menu.getSelected().fontIndex);

		host.tap(host.key(Canvas.UP));
		assertEquals("A440", menu.getSelected().text);
		// Exit is reached after three DOWNs (see the exit test), so the fourth shows the highlight
		// staying on the last item.
		for (int i = 0; i < 4; i++)
		{
			host.tap(host.key(Canvas.DOWN));
		}
		assertEquals("exit", menu.getSelected().text);
		assertEquals(1, menu.getSelected().fontIndex);
		assertEquals(0, menu.get(2).fontIndex);

		host.tap(Host.RIGHT_SOFT);
		assertFalse(menuOpen());
		assertSame(screen.optionsSprite, Host.get(canvas, "rightSoftKey"));
	}

	@Test
	public void a440PlaysA4AndClosesTheMenu() throws Exception
	{
		host.tap(Host.RIGHT_SOFT);
		host.tap(host.key(Canvas.FIRE));
		assertTrue(host.playing());
		// A440 selects the last entry of the tempo list, which shows as "A4" with no tempo name.
		assertEquals(screen.fileList.length - 1, screen.fileListCounter);
		assertEquals("A4", screen.tempoSprite.text);
		assertEquals("", tempoName());
		assertFalse(menuOpen());
	}

	@Test
	public void aboutAndHelpPagesScrollAndGoBack() throws Exception
	{
		String[] pages = {"Metronome", "Keys"};
		for (int page = 0; page < pages.length; page++)
		{
			host.tap(Host.RIGHT_SOFT);
			// Page 0 needs one DOWN from the first item and page 1 two, hence i <= page.
			for (int i = 0; i <= page; i++)
			{
				host.tap(host.key(Canvas.DOWN));
			}
			host.tap(host.key(Canvas.FIRE));
			ListScroller list = canvas.getListView();
			assertTrue(list.getItems().elementAt(0).toString().startsWith(pages[page]));
			// The page has more rows than fit, so the scroll checks below can move.
			assertTrue(list.itemCount > list.visibleRows);
			assertSame(Host.get(screen, "backSprite"), leftSoftKey());

			host.tap(host.key(Canvas.DOWN));
			assertTrue(list.scrollOffset > 0);
			host.tap(host.key(Canvas.UP));
			assertEquals(0, list.scrollOffset);

			host.tap(Host.LEFT_SOFT);
			assertNull(canvas.getListView());
			assertFalse(menuOpen());
			assertSame(screen.playSprite, leftSoftKey());
		}
	}

	@Test
	public void exitStopsTheClickAndEndsTheMidlet() throws Exception
	{
		host.tap(host.key(Canvas.FIRE));
		host.tap(Host.RIGHT_SOFT);
		for (int i = 0; i < 3; i++)
		{
			host.tap(host.key(Canvas.DOWN));
		}
		// Pressed without the frame waits of tap, since the press ends the MIDlet; ended() polls
		// for that instead.
		host.display.keyPressed(host.key(Canvas.FIRE));
		assertTrue(host.ended());
		assertFalse(host.playing());
	}

	@Test
	public void hostPauseAndDestroyStopTheClick() throws Exception
	{
		host.tap(host.key(Canvas.FIRE));
		host.access.pauseApp();
		assertFalse(host.playing());
		assertSame(screen.playSprite, leftSoftKey());

		host.tap(host.key(Canvas.FIRE));
		assertTrue(host.playing());
		// Destroyed unconditionally, as the host does when it shuts a MIDlet down.
		host.access.destroyApp(true);
		assertFalse(host.playing());
	}

	@Test
	public void sizeChangeReturnsToTempo92Stopped() throws Exception
	{
		// Held 400 ms so the tempo is several steps past 92 and the reset is visible.
		host.press(host.key(Canvas.RIGHT));
		Thread.sleep(400);
		host.release(host.key(Canvas.RIGHT));
		host.tap(host.key(Canvas.FIRE));
		assertTrue(host.playing());

		host.display.sizeChanged();
		host.ticks(2);
		assertEquals(19, screen.fileListCounter);
		assertEquals("92", screen.tempoSprite.text);
		assertEquals("andante", tempoName());
		assertFalse(host.playing());
		assertSame(screen.playSprite, leftSoftKey());

		// One tap after the reset gives 96, so stepping resumes from index 19.
		host.tap(host.key(Canvas.RIGHT));
		assertEquals("96", screen.tempoSprite.text);

		// a size change in the pause before the click restarts at the new tempo leaves it stopped
		host.tap(host.key(Canvas.FIRE));
		// This tap stops the click and schedules its restart; the size change falls inside that
		// delay.
		host.tap(host.key(Canvas.RIGHT));
		host.display.sizeChanged();
		Thread.sleep(MetronomeScreen.holdDelayMs + 100);
		host.ticks(2);
		assertEquals("92", screen.tempoSprite.text);
		assertFalse(host.playing());
	}

}
