package dorbedor;

import java.util.Vector;

/** wrapping text area - vertical scrolling only */
public final class ListScroller {

	private String text;

	public int width, height, contentWidth;
	private Vector items;
	private BitmapFont font;

	/** owning canvas */
	MainCanvas canvas;

	public int scrollOffset;
	public int visibleRows;
	public int itemCount;
	public int rowHeight;

	// colors; a negative background is not filled
	public int background = 0xffffffff;

	public int track = -1;

	public int thumb = -1;
	/**
	 * @param canvas
	 *            owning canvas
	 * @param font
	 *            BitmapFont for rendering
	 * @param width
	 *            bb width
	 * @param height
	 *            bb height
	 */
	public ListScroller(MainCanvas canvas, BitmapFont font, int width,
			int height) {
		super();
		this.canvas = canvas;
		this.font = font;
		this.width = width;
		this.height = height;
		// Reserves 10 px on the right for the scroll bar the renderer draws at contentWidth + 1.
		this.contentWidth = this.width - 10;
		this.rowHeight = this.getFont().lineHeight();
        // 2 px of leading between rows.
        this.rowHeight = this.rowHeight + 2;
	}

	/**
	 *
	 * @param dir <i>less than 0</i> scroll up
	 * <i>greater than 0</i> scroll down
	 */
	public final void scroll(int dir) {
		if (dir < 0) {
			this.scrollOffset--;
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
		} else if (dir > 0) {
			// Down stops once the last row is visible; up clamps at 0.
			if (this.scrollOffset + this.visibleRows < this.itemCount) {
				this.scrollOffset++;
			}
		}
	}

	/**
	 * Items and itemCount change only when both font and text are set. The offset resets every
	 * time. For example, height 100 and rowHeight 14 give 7 visible rows.
	 */
	private void reflow() {
		if (this.getFont() != null && this.text != null)
		{
			this.items = this.getFont().wrap(this.text, this.contentWidth);
			this.itemCount = this.items.size();
		}
        this.scrollOffset = 0;
		this.visibleRows = height / this.rowHeight;
	}

	public final void setText(String text) {
		this.text = text;
		this.reflow();
	}

	public final Vector getItems() {
		return items;
	}

	public final BitmapFont getFont() {
		return font;
	}
}
