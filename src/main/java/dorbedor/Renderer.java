/*
 * Draws the canvas contents: scene items, menu groups, the scrolling text list and single
 * elements. drawElement is the core. It turns an item's anchor point and alignment flags into a
 * corner, then fills a box, draws an image, or draws text with the font chosen by fontIndex.
 * drawItems and drawGroup restore the caller's clip before every element, and drawGroup shifts the
 * origin by the group position around each one.
 */
package dorbedor;

import javax.microedition.lcdui.Graphics;

public final class Renderer {

    BitmapFont [] fonts;

    public final void setFonts(BitmapFont [] fonts) {
        this.fonts = fonts;
    }

    /**
     * Draws a background box, then the visible rows from scrollOffset starting at y = 5 and spaced
     * by rowHeight, then a scrollbar just right of the content width.
     */
    public static void drawList(Graphics g, ListScroller scroller, int vheight) {
		if (scroller.background > -1) {
	        g.setColor(scroller.background);
	        g.fillRect(0, 0, scroller.width, scroller.height);
        }


        String text = null;


        int offset = scroller.scrollOffset;
        int yPosition = 5;
        // Rows past the end are not drawn: with 12 items, offset 8 and 5 visible rows, only 4 rows
        // are drawn.
        int rowCount = scroller.scrollOffset + scroller.visibleRows > scroller.itemCount ?
                   scroller.itemCount - scroller.scrollOffset : scroller.visibleRows;


        // Fraction from 0 to 1 of the scrollable range, as offset / (itemCount - visibleRows); 0 when
        // every row fits and there is no range.
        int positionPercent = scroller.itemCount <= scroller.visibleRows ? 0 : FixedPoint.divide(FixedPoint.fromInteger(offset)
                    , FixedPoint.fromInteger(scroller.itemCount - scroller.visibleRows));

        for (int i = 0; i < rowCount; i++) {
            text = scroller.getItems().elementAt(i + offset).toString();
            scroller.getFont().draw(text, 5, yPosition, Graphics.TOP | Graphics.LEFT, g, true);
            yPosition += scroller.rowHeight;
        }

        // The track is a 4-pixel column from y = 5 that is height - 10 tall, with a 2-pixel cap
        // line just above it and just below it.
        int x = scroller.contentWidth + 1;
        int height = scroller.height - 10;
        g.setColor(scroller.track);
        g.drawLine(x + 1, 5 - 1, x + 2, 5 - 1);
        g.fillRect(x, 5, 4, height);
        g.drawLine(x + 1, 5 - 1 + height + 1, x + 2, 5 - 1 + height + 1);

        int maxHeight = height - 10;
        x = x - 1;

        // The thumb top runs from 8 at the start of the range to maxHeight + 8 at its end: with
        // height 100, the track is 90 and maxHeight is 80, so half the range scrolled gives y = 40
        // + 8 = 48.
        int y = FixedPoint.toInteger(FixedPoint.multiply(positionPercent, FixedPoint.fromInteger(maxHeight))) + 8;

        g.setColor(scroller.thumb);
        g.fillRect(x, y, 6, 4);

    }

    /**
     * Each visible element is drawn with the clip the caller had on entry.
     */
    public final void drawItems(Graphics g, SceneItem [] elements) {

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        SceneItem current = null;


        for (int i = 0; i < elements.length; i++) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);

            if ( (current = elements[i]).visible == true) {
                drawElement(g, current, true);
            }
        }
    }

    /**
     * Order sets layering: the selector first, then the header, then the entries, so later ones
     * paint over it. The header is drawn only when the group has entries.
     */
    public final void drawGroup(Graphics g, Menu group) {

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        SceneItem current = null;

        if (group.getSelector() != null) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);

            if ( (current = group.getSelector()).visible == true) {
                g.translate(group.posX, group.posY);
                drawElement(g, current, true);
                g.translate(-group.posX, -group.posY);
            }
        }


        if (group.size() > 0) {
            if (group.getHeader() != null) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                if ( (current = group.getHeader()).visible == true) {
                    g.translate(group.posX, group.posY);
                    drawElement(g, current, true);
                    g.translate(-group.posX, -group.posY);
                }
            }

            for (int i = 0; i < group.size(); i++) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                if ( (current = group.get(i)).visible == true) {
                    g.translate(group.posX, group.posY);
                    drawElement(g, current, true);
                    g.translate(-group.posX, -group.posY);
                }
            }

        }
    }

    /**
     * Alignment is resolved only for IMAGE, TEXT and TEXT_BG, whose width and height come from
     * measure. IMAGE_LAYOUT and TEXT_WRAP keep posX and posY and pass align on to drawImage or the
     * font. A null element draws nothing.
     */
    public final void drawElement(Graphics g, SceneItem element, boolean wrap) {
        int xPosition = 0;
        int yPosition = 0;


        if (element == null) {
            return;
        }

        // Example: posX 100, width 40 and HCENTER give x 80; posY 50, height 12 and VCENTER give y
        // 44.
        if (element.type == SceneItem.IMAGE || element.type == SceneItem.TEXT || element.type == SceneItem.TEXT_BG) {
            if ( (element.align & Graphics.TOP) == Graphics.TOP) {
                yPosition = element.posY;
            }
            else if ( (element.align & Graphics.VCENTER) == Graphics.VCENTER) {
                yPosition = element.posY - element.height / 2;
            }
            else if ( (element.align & Graphics.BOTTOM) == Graphics.BOTTOM) {
                yPosition = element.posY - (element.height);
            }
            else {
                yPosition = element.posY;
            }

            if ( (element.align & Graphics.LEFT) == Graphics.LEFT) {
                xPosition = element.posX;
            }
            else if ( (element.align & Graphics.HCENTER) == Graphics.HCENTER) {
                xPosition = element.posX - (element.width) / 2;
            }
            else if ( (element.align & Graphics.RIGHT) == Graphics.RIGHT) {
                xPosition = element.posX - (element.width);
            }
            else {
                xPosition = element.posX;
            }
        }
        else {
            xPosition = element.posX;
            yPosition = element.posY;
        }

        // IMAGE is drawn as a box filled with the element color, not from its image field.
        if (element.type == SceneItem.IMAGE) {
            g.setColor(element.color);
            g.fillRect(xPosition, yPosition, element.width, element.height);
        }
        else if (element.type == SceneItem.IMAGE_LAYOUT) {
            if (element.offsetX > -1) {
                xPosition += element.offsetX;
            }
            if (element.offsetY > -1) {
                yPosition += element.offsetY;
            }

            g.drawImage(element.image, xPosition, yPosition, element.align);
        }
        else if (element.type == SceneItem.TEXT || element.type == SceneItem.TEXT_BG) {
        	// A negative color leaves the box unfilled; offsets of -1 mean no shift.
        	if (element.color > -1) {
	            g.setColor(element.color);
	            g.fillRect(xPosition, yPosition, element.width, element.height);
            }
            if (element.offsetX > -1) {
                xPosition += element.offsetX;
            }
            if (element.offsetY > -1) {
                yPosition += element.offsetY;
            }
            if (element.type == SceneItem.TEXT_BG) {
                if (element.image != null) {
                    // The background image uses the anchor point and align, not the computed
                    // corner, so drawImage resolves the alignment itself.
                    g.drawImage(element.image, element.posX, element.posY, element.align);
                }
            }

            // With wrap false, bitmap fonts draw at the computed corner unchanged, while the
            // system font path still applies align.
            fonts[element.fontIndex].draw(element.text, xPosition, yPosition, element.align, g, false);
        }
        else if (element.type == SceneItem.TEXT_WRAP) {
            if (element.offsetX > -1) {
                xPosition += element.offsetX;
            }
            if (element.offsetY > -1) {
                yPosition += element.offsetY;
            }
    		// An image takes priority, and the text is then not drawn.
    		if (element.image != null) {
		        g.drawImage(element.image, xPosition, yPosition, element.align);
                return;
	        }
            else if (element.text != null) {
                fonts[element.fontIndex].draw(element.text, xPosition, yPosition, element.align, g, wrap);
            }

        }
    }


}
