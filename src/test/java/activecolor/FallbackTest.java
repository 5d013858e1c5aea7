package activecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dorbedor.MainCanvas;

/** The fallbacks that the code has for a bad colour, a font that can't load and a missing page. */
public class FallbackTest
{
	/** A copy of the suite manifest with the given "key: value" lines in place of the manifest's. */
	static String manifest(String[] lines) throws Exception
	{
		List kept = new ArrayList();
		List original = Files.readAllLines(new File(Host.MANIFEST).toPath());
		for (int i = 0; i < original.size(); i++)
		{
			String line = (String) original.get(i);
			boolean replaced = false;
			for (int j = 0; j < lines.length; j++)
			{
				replaced |= line.startsWith(lines[j].substring(0, lines[j].indexOf(':') + 1));
			}
			if (!replaced)
			{
				kept.add(line);
			}
		}
		for (int j = 0; j < lines.length; j++)
		{
			kept.add(lines[j]);
		}
		File copy = File.createTempFile("suite", ".jad");
		copy.deleteOnExit();
		Files.write(copy.toPath(), kept);
		return copy.getPath();
	}

	@Test
	public void badColourGivesBlackBadFontGivesSystemFontsMissingPageSaysSo() throws Exception
	{
		Host host = new Host(manifest(new String[] {"metronome-bgcolor: 24,40", "metronome-sml-fnt-norm: /fonts/missing.fnt"}), "memory");
		assertEquals(0, host.screen.colorSprite.color);
		for (int i = 0; i < 4; i++)
		{
			assertNotNull("font " + i + " is a system font", host.canvas.fonts[i].font);
		}
		Host.call(host.screen, "showTextPage", new Object[] {new Integer(3), "missing.txt"});
		assertEquals("error loading missing.txt ", host.canvas.getListView().getItems().elementAt(0));

		host = new Host(manifest(new String[] {"metronome-bgcolor: "}), "memory");
		assertEquals(0, MainCanvas.clearColor);
		assertEquals(0, host.screen.colorSprite.color);
	}
}
