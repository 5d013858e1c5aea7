/*
 * Shares one MetroMidlet among all tests, started once in @BeforeClass, and checks the library
 * classes directly, private MetronomeScreen methods through Host.call, and the MIDI resources
 * through javax.sound.midi. Tests that replace screen.fileList leave it replaced for later tests
 * in this class, so the test over all tempos reads the tempo list from the resource file, not from
 * the screen.
 */
package activecolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.BeforeClass;
import org.junit.Test;

import dorbedor.BitmapFont;
import dorbedor.FixedPoint;
import dorbedor.ListScroller;
import dorbedor.Menu;
import dorbedor.Renderer;
import dorbedor.SceneItem;
import dorbedor.StringSplitter;

/** The rules and resources that the jobs rest on, in one MetroMidlet started by the headless host. */
public class RulesTest
{
	static Host host;
	static MetronomeScreen screen;
	static BitmapFont font;

	@BeforeClass
	public static void start() throws Exception
	{
		host = new Host();
		screen = host.screen;
		// Font 0 is measured against /fonts/small.fnt below.
		font = host.canvas.fonts[0];
	}

	@Test
	public void splitKeepsTheTextAfterTheLastDelimiter()
	{
		// Unlike String.split, which drops trailing empty strings, the text after the last
		// delimiter is kept, and a delimiter may be longer than one character.
		assertArrayEquals(new String[] {"a", "b", ""}, StringSplitter.split("a,b,", ","));
		assertArrayEquals(new String[] {"92"}, StringSplitter.split("92", ","));
		assertArrayEquals(new String[] {"a", "b"}, StringSplitter.split("a::b", "::"));
	}

	@Test
	public void fixedPointParsesDecimalsAndKeeps16_16Products()
	{
		// In 16.16 form 1 is 65536, so 0.5 is 32768 and 0.05 is 65536 / 20 = 3276 after integer
		// division, which parse must match.
		assertEquals(FixedPoint.fromInteger(1) / 2, FixedPoint.parse("0.5"));
		assertEquals(FixedPoint.fromInteger(1) / 20, FixedPoint.parse("0.05"));
		assertEquals(-FixedPoint.fromInteger(3) / 2, FixedPoint.parse("-1.5"));
		int width = FixedPoint.fromInteger(176);
		// 0.9 × 176 = 158.4, and toInteger drops the fraction to give 158.
		assertEquals(158, FixedPoint.toInteger(FixedPoint.multiply(FixedPoint.parse("0.9000"), width)));
		assertEquals(width, FixedPoint.multiply(FixedPoint.parse("1"), width));
		assertEquals(FixedPoint.fromInteger(3) / 2, FixedPoint.divide(FixedPoint.fromInteger(3), FixedPoint.fromInteger(2)));
	}

	@Test
	public void textWidthAddsEachGlyphAndItsSpacing() throws Exception
	{
		// The font file starts with a boolean and a UTF string, one character per glyph, followed
		// by one width byte per glyph; the table starts at character 32.
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/fonts/small.fnt"));
		in.readBoolean();
		byte[] widths = new byte[in.readUTF().length()];
		in.readFully(widths);
		in.close();

		// Each glyph adds its width plus one pixel of spacing: width of H, then 1, then width of
		// i, then 1.
		assertEquals(widths['H' - 32] + 1 + widths['i' - 32] + 1, font.textWidth("Hi"));
		assertEquals(font.textWidth("'"), font.textWidth("\u0092"));
		assertEquals("a character outside the table adds nothing", font.textWidth("a"), font.textWidth("a\u00e9"));
	}

	@Test
	public void wrapBreaksBetweenWordsAndAtEachParagraph()
	{
		// One pixel short of "aaa bbb ", so two words never share a line; each line keeps its
		// trailing space and a newline always starts a new line.
		int width = font.textWidth("aaa bbb ") - 1;
		assertEquals(Arrays.asList(new String[] {"aaa ", "bbb ", "c "}), font.wrap("aaa bbb\nc", width));
		// A word wider than the line is not cut; it takes a line of its own.
		assertEquals(Arrays.asList(new String[] {"a ", "wwwwwwwwwwww ", "b "}), font.wrap("a wwwwwwwwwwww b", font.textWidth("a b ")));
	}

	@Test
	public void listScrollStopsAtTheTopAndOnceTheLastRowShowsAndAFullListDraws()
	{
		// Three rows of lineHeight + 2 are visible, so five rows can scroll at most 5 - 3 = 2.
		ListScroller list = new ListScroller(host.canvas, font, 176, 3 * (font.lineHeight() + 2));
		list.setText("1\n2\n3\n4\n5");
		list.scroll(-1);
		assertEquals(0, list.scrollOffset);
		for (int i = 0; i < 5; i++)
		{
			list.scroll(1);
		}
		assertEquals(2, list.scrollOffset);

		// every row fits, so the scroll bar has no range to divide by
		list.setText("1\n2\n3");
		// Must not throw when every row fits.
		Renderer.drawList(Image.createImage(176, 220).getGraphics(), list, 220);
	}

	@Test
	public void anEmptyMenuSelectsNothingAndResetDeselectsTheHighlight()
	{
		Menu menu = new Menu(1, host.canvas);
		// Scrolling an empty menu must leave nothing selected.
		menu.scroll(1);
		assertNull(menu.getSelected());

		for (int i = 0; i < 3; i++)
		{
			menu.add(new SceneItem(SceneItem.TEXT_BG, "item" + i));
		}
		menu.scroll(1);
		menu.scroll(1);
		// After two scrolls the highlight is on item 2; reset moves it back to item 0, drawn with
		// font 1 while the others get font 0.
		menu.reset();
		assertEquals(1, menu.get(0).fontIndex);
		assertEquals(0, menu.get(1).fontIndex);
	}

	@Test
	public void tempoNamesFollowTheRangesAndLeaveTheGapsEmpty() throws Exception
	{
		// Pairs of tempo and expected name, checking both ends of each range and the value after
		// it, such as 58 largo, 59 none, 60 larghetto; 39 and a non-number get no name.
		String[] names = {"40", "largo", "58", "largo", "59", "", "60", "larghetto", "63", "larghetto", "64", "",
				"66", "adagio", "72", "adagio", "73", "", "76", "andante", "104", "andante", "105", "",
				"108", "moderato", "116", "moderato", "117", "", "120", "allegro", "160", "allegro", "161", "",
				"168", "presto", "192", "presto", "193", "", "200", "prestissimo", "208", "prestissimo",
				"209", "", "39", "", "x", ""};
		for (int i = 0; i < names.length; i += 2)
		{
			// Replaces the shared list with a single entry so the private display update reads
			// only that tempo.
			screen.fileList = new String[] {names[i]};
			screen.fileListCounter = 0;
			Host.call(screen, "updateFileIndexDisplay", new Object[0]);
			assertEquals(names[i], names[i + 1], ((SceneItem) Host.get(screen, "tempoNameSprite")).text);
		}
	}

	@Test
	public void tempoIndexWrapsAtBothEnds() throws Exception
	{
		screen.fileList = new String[] {"40", "42", "a"};
		screen.fileListCounter = 0;
		// From index 0 a step of -1 wraps to the last index, 2, whose entry "a" shows as "A4"; a
		// step of +1 from there wraps back to 0.
		Host.call(screen, "shiftTempo", new Object[] {new Integer(-1)});
		assertEquals(2, screen.fileListCounter);
		assertEquals("A4", screen.tempoSprite.text);
		Host.call(screen, "shiftTempo", new Object[] {new Integer(1)});
		assertEquals(0, screen.fileListCounter);
		assertEquals("40", screen.tempoSprite.text);
	}

	@Test
	public void everyTempoHasFiveMinutesOfClicksAtThatTempoAndA440HoldsA4() throws Exception
	{
		// The tempo list ends with "a", the entry for the A440 file, which is checked apart from
		// the others.
		String[] tempos = new String(host.screen.cache.loadBytes("midifiles.csv", false)).trim().split(",");
		assertEquals("a", tempos[tempos.length - 1]);
		for (int i = 0; i < tempos.length - 1; i++)
		{
			int bpm = Integer.parseInt(tempos[i]);
			Sequence click = MidiSystem.getSequence(getClass().getResourceAsStream("/midi/click" + bpm + ".mid"));
			int clicks = 0;
			Track track = click.getTracks()[0];
			for (int e = 0; e < track.size(); e++)
			{
				MidiEvent event = track.get(e);
				// Meta type 0x51 sets the tempo as three big-endian bytes of microseconds per
				// quarter note, so 92 bpm must give 60000000 / 92 = 652173.
				if (event.getMessage() instanceof MetaMessage && ((MetaMessage) event.getMessage()).getType() == 0x51)
				{
					byte[] t = ((MetaMessage) event.getMessage()).getData();
					assertEquals(60000000 / bpm, ((t[0] & 0xFF) << 16) | ((t[1] & 0xFF) << 8) | (t[2] & 0xFF));
				}
				else if (event.getMessage() instanceof ShortMessage && event.getMessage().getStatus() == (ShortMessage.NOTE_ON | 9))
				{
					assertEquals(clicks++ * (long) click.getResolution(), event.getTick());
				}
			}
			// 300000000 microseconds is five minutes, which at bpm clicks a minute needs at least
			// 5 × bpm clicks.
			assertTrue(bpm + " plays five minutes", click.getMicrosecondLength() >= 300000000L && clicks >= 5 * bpm);
		}
		Sequence a = MidiSystem.getSequence(getClass().getResourceAsStream("/midi/a.mid"));
		assertTrue(a.getMicrosecondLength() >= 60000000L);
		// The third event of the A file must play note 69, A4 in MIDI numbering.
		assertEquals(69, ((ShortMessage) a.getTracks()[0].get(2).getMessage()).getData1());
	}
}
