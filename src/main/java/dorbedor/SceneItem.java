/*
 * Holds one drawable element's kind, anchor point, alignment, size, color, image or text, and font
 * index. measure fills width and height from the image when one is set. Otherwise it uses the
 * chosen font's text width and line height, and it leaves both at -1 when neither is set.
 */
package dorbedor;

import javax.microedition.lcdui.Image;

/**
 a scene element: a filled box, an image or a line of text
 */
public final class SceneItem {
	public final static byte IMAGE      = 0;
	public final static byte TEXT       = 1;
	public final static byte TEXT_BG    = 2;
	public final static byte IMAGE_LAYOUT = 3;
	public final static byte TEXT_WRAP = 4;

    public int posX = 0;
    public int posY = 0;
    public int width = -1;
    public int height = -1;
    public boolean visible = true;
    public byte type = -1;
    public int color = -1;
    public int align = 0; //TOP|LEFT;
    public Image image = null;
    public String text = null;
    /** font index from the list of available bitmap fonts */
    public int fontIndex = -1;

    public int offsetX = -1;
    public int offsetY = -1;

    /**
     * Every constructor sets font index 0, overriding the field default of -1.
     */
    public SceneItem() {
        this.fontIndex = 0;
    }

    public SceneItem(byte type, String text) {
        this();
        this.type = type;
        this.text = text;
    }

    public SceneItem(byte type, Image image) {
        this();
        this.type = type;
        this.image = image;
    }

    public final void measure(BitmapFont [] fonts) {
        if (this.image != null) {
            this.width = image.getWidth();
            this.height = image.getHeight();
        }
        else if (this.text != null) {
            this.width  = fonts[fontIndex].textWidth(this.text);
            this.height = fonts[fontIndex].lineHeight();
        }
    }
}
