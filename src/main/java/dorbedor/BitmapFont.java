/*
 * Measures, wraps and draws text with either a platform Font or glyphs cut from one bitmap sheet.
 * load switches an instance to the sheet: it reads one width per glyph, works out each glyph's
 * sheet offset as a running sum, and decodes the remaining bytes as the image. textWidth and
 * lineHeight answer from whichever source is active. wrap builds lines from them, and draw passes
 * text to drawPlain or drawCustom.
 */
package dorbedor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorbedor.debug.DebugLog;

/**
 * Bitmap text drawing for mobile phones, with a system font fallback
 */
public final class BitmapFont {
	/** default system font */
	public static Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	Image glyphImage = null;

	Image shadowImage = null;

	/**
	 * Pixel width of each glyph, indexed by character code minus 32; its length is the header
	 * length read in load.
	 */
	byte[] charWidths = null;

	/**
	 * Sheet position of each glyph before the extra pixel per glyph, the running sum of the
	 * earlier widths: widths 3, 4, 5 give 0, 3, 7.
	 */
	short[] charOffsets = null;

	short averageWidth = -1;

	/** system font used when not in bitmap mode */
	public Font font = null;

	/**
	 * Read only on the system font path, since bitmap glyphs keep the colors of their images; a
	 * shadow color of -1 skips the shadow.
	 */
	public int shadowColor = 0x00000000;

	public int textColor = 0x00ffffff;

	/** draw with the bitmap glyphs instead of the system font? */
	private boolean bitmapMode = false;

	/**
	 * Pixels added after every glyph, the last included, both when measuring and when advancing in
	 * drawCustom.
	 */
	public byte spacing = 1;

	/** index of this font in the canvas font list */
	public int id = -1;

	/**
	 * Scratch values for the draw methods, static so every instance shares them and each call
	 * overwrites them.
	 */
	static int glyphIndex = -1;

	static int glyphOffset = -1;

	static int glyphWidth = -1;

	static char[] chars;

    static int cachedTextWidth = -1;
    static int cachedLineHeight = -1;

	static int drawX = 0;

	static int drawY = 0;

	/**
	 * In bitmap mode the font stays null and the glyph data stays empty until load runs, so load
	 * must come before measuring or drawing.
	 */
	public BitmapFont(int id, boolean bitmapMode) {
		this.id = id;
		this.bitmapMode = bitmapMode;
		if (!this.bitmapMode) {
			this.font = defaultFont;
		}
	}

	public final void setColors(int textColor, int shadowColor) {
		this.textColor = textColor;

		this.shadowColor = shadowColor;
	}

	/**
	 * On the bitmap path each char adds its width plus spacing: with widths 5 and 6 and spacing 1,
	 * "AB" (indexes 33 and 34) measures 13. A char with no table entry throws inside the loop, is
	 * logged and adds nothing.
	 */
	public final int textWidth(String text) {
		if (this.bitmapMode) {

			int width = 0;
			char[] cs = text.toCharArray();

			for (int i = 0; i < cs.length; i++) {
				try {
					int index = cs[i] - 32;
					// Char 146 takes glyph 7, the same substitution drawCustom makes, so measured
					// and drawn widths agree.
					if (cs[i] == 146) {
						index = 7;
					}
					width += this.charWidths[index] + this.spacing;
				} catch (Exception e) {
					{
						DebugLog.error("error char='"+cs[i]+"' val="+new Integer(cs[i])+e.toString());
					}
				}
			}
			return width;
		} else {
			return this.font.stringWidth(text);
		}
	}

	public final int lineHeight() {
		if (this.bitmapMode) {
			return this.glyphImage.getHeight();
		} else {
			return this.font.getHeight();
		}
	}

	/**
	 * Greedy wrap where each newline-separated paragraph starts a new line and every line keeps a
	 * trailing space. With width 30 and each word plus space 12 wide, the width goes 12, then 24,
	 * then 36, which overflows; "w1 w2 " is emitted and "w3 " starts the next line at 12. A word
	 * wider than the limit still gets a line, since a break needs a non-empty line.
	 */
	public final Vector wrap(String text, int width) {
		String spacer = " ";
		Vector list = new Vector();
		StringBuffer linedUp = new StringBuffer();
		String[] paragraphs = StringSplitter.split(text, "\n");
		int measuredWidth = 0;
		int i, j = 0;

		for (i = 0; i < paragraphs.length; i++) {
			String[] words = StringSplitter.split(paragraphs[i].trim(), " ");
			for (j = 0; j < words.length; j++) {
				measuredWidth += this.textWidth(words[j].trim() + spacer);
				if (measuredWidth > width && linedUp.length() > 0) {
					measuredWidth = 0;
					list.addElement(linedUp.toString());
					linedUp.delete(0, linedUp.length());
					linedUp.append(words[j]);
					linedUp.append(spacer);

					measuredWidth = this.textWidth(linedUp.toString());
				} else {
					linedUp.append(words[j]);
					linedUp.append(spacer);

					measuredWidth = this.textWidth(linedUp.toString());
				}
			}
			measuredWidth = 0;
			if (linedUp.length() > 0) {
				list.addElement(linedUp.toString());
				linedUp.delete(0, linedUp.length());
			}
		}

		return list;
	}

	public final void draw(String text, int x, int y, int align, Graphics g,
			boolean wrapText) {
		if (this.bitmapMode) {
			drawCustom(text, x, y, align, g, wrapText);
		} else {
			drawPlain(text, x, y, align, g, this.textColor, this.shadowColor);
		}
	}

	/**
	 * Aligns using the width and height of the whole text, treating a missing flag as top or left.
	 * The shadow goes first, one pixel right and up, so the text covers it.
	 */
	private void drawPlain(String text, int x, int y, int align, Graphics g,
			int color, int shadowColor) {
		g.setFont(this.font);
        cachedTextWidth = textWidth(text);
        cachedLineHeight = lineHeight();

        drawX = 0;
        drawY = 0;
        if ( (align & Graphics.TOP) == Graphics.TOP) {
            drawY = y;
        }
        else if ( (align & Graphics.VCENTER) == Graphics.VCENTER) {
            drawY = y - cachedLineHeight/ 2;
        }
        else if ( (align & Graphics.BOTTOM) == Graphics.BOTTOM) {
            drawY = y - (cachedLineHeight);
        }
        else {
            drawY = y;
        }

        if ( (align & Graphics.LEFT) == Graphics.LEFT) {
            drawX = x;
        }
        else if ( (align & Graphics.HCENTER) == Graphics.HCENTER) {
            drawX = x - (cachedTextWidth / 2);
        }
        else if ( (align & Graphics.RIGHT) == Graphics.RIGHT) {
            drawX = x - (cachedTextWidth);
        }
        else {
            drawX = x;
        }


		if (shadowColor != -1) {
			g.setColor(shadowColor);
			g.drawString(text, drawX + 1, drawY - 1,
					Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(color);
		g.drawString(text, drawX, drawY, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Alignment is applied only when wrapText is true; otherwise x and y are the top-left corner.
	 * BASELINE is handled like BOTTOM.
	 */
	private void drawCustom(String text, int x, int y, int align, Graphics g,
			boolean wrapText) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

        cachedTextWidth = textWidth(text);
        cachedLineHeight = lineHeight();


        drawX = x;
        drawY = y;
        if (wrapText) {
			if ( (align & Graphics.TOP) == Graphics.TOP) {
	            drawY = y;
	        } else if ( (align & Graphics.VCENTER) == Graphics.VCENTER) {
	            drawY = y - cachedLineHeight / 2;
	        } else if ( (align & Graphics.BOTTOM) == Graphics.BOTTOM) {
	            drawY = y - (cachedLineHeight);
	        }  else if ( (align & Graphics.BASELINE) == Graphics.BASELINE) {
	            drawY = y - (cachedLineHeight);
	        } else {
	            drawY = y;
	        }

	        if ( (align & Graphics.LEFT) == Graphics.LEFT) {
	            drawX = x;
	        } else if ( (align & Graphics.HCENTER) == Graphics.HCENTER) {
	            drawX = x - (cachedTextWidth / 2);
	        } else if ( (align & Graphics.RIGHT) == Graphics.RIGHT) {
	            drawX = x - (cachedTextWidth);
	        } else {
	            drawX = x;
	        }
        }

		chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			glyphIndex = (chars[i]) - 32;

			if (chars[i] == 146) {
				glyphIndex = 7; // ’
			}
			// A char outside the table is skipped, as textWidth adds nothing for it.
			if (glyphIndex < 0 || glyphIndex >= this.charWidths.length) {
				continue;
			}

			glyphOffset = this.charOffsets[glyphIndex];
			glyphWidth = this.charWidths[glyphIndex];

			// one extra pixel in the glyph sheet per preceding glyph
			glyphOffset += glyphIndex;

			// Clipping to one glyph box and shifting the sheet left by its offset shows only that
			// glyph at drawX; with widths 3 and 4, glyph 2 starts at 7 + 2 = 9 in the sheet.
			g.setClip(drawX, drawY, glyphWidth, cachedLineHeight);

			g.translate(-glyphOffset, 0);

			if (this.shadowImage != null) {
				g.translate(1, -1);
				g.drawImage(this.shadowImage, drawX, drawY,
						Graphics.TOP | Graphics.LEFT);
				g.translate(-1, 1);
			}
			g.drawImage(this.glyphImage, drawX, drawY, Graphics.TOP
					| Graphics.LEFT);
			g.translate(glyphOffset, 0);


			g.setClip(clipX, clipY, clipWidth, clipHeight);

			drawX += glyphWidth + this.spacing;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void setSystemFont(int face, int style, int size) {
		this.bitmapMode = false;
		this.font = Font.getFont(face, style, size);
	}

	/**
	 * Reads a boolean flag, then a UTF string whose length alone sets the glyph count, then one
	 * width byte per glyph, and treats every remaining byte as the encoded sheet image; the stream
	 * is read to its end and closed.
	 */
	public final void load(InputStream istream) throws Exception {
		DebugLog.info("** loading font ID="+this.id);
		this.bitmapMode = true;

		DataInputStream ds = new DataInputStream(istream);

		boolean metrics = ds.readBoolean();
		String header = ds.readUTF();

		{
			this.charWidths = new byte[header.length()];
			this.charOffsets = new short[header.length()];

			short offsetPix = 0;

			for (int i = 0; i < header.length(); i++) {
				this.charWidths[i] = ds.readByte();
				this.charOffsets[i] = offsetPix;
				offsetPix += this.charWidths[i];
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int count = -1;
		while ((count = ds.read(buffer)) != -1) {
			baos.write(buffer, 0, count);
		}
		byte[] imageBytes = baos.toByteArray();

		this.glyphImage = Image.createImage(imageBytes, 0, imageBytes.length);
		ds.close();

		{
			this.averageWidth = (short) (this.glyphImage.getWidth() / header
					.length());
			DebugLog.info(" average font-width " + averageWidth);
		}
		DebugLog.info("** [okay]loadedfont ID=" + this.id);
	}

}
