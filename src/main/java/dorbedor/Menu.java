package dorbedor;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of scene items with a header, a selector and a selected entry.
 */
public final class Menu extends ElementList {

	/**
	 * Lets the scene deselect the item that lost the selection.
	 */
	private int previousIndex = -1;

	private int index = -1;

	private SceneItem selected;

	private SceneItem header;

	private SceneItem selector;

	private boolean active;

	/** <code>posX</code> is used to position each child element on the x-axis */
	public int posX;

	/** <code>posY</code> is used to position each child element on the y-axis */
	public int posY;

	/** <code>nextY</code> is incremented with each child element added */
	public int nextY;

	public int gap;

	public int width;

	/** <i>alignment</i> for x-axis positioning: 0 left, 1 center, 2 right */
	int alignment;

	MainCanvas canvas;

	public Menu(int alignment, MainCanvas canvas) {
		this.alignment = alignment;
		this.canvas = canvas;
		this.initHeader();
	}

	private void initHeader() {
		this.header = new SceneItem();
		this.header.type = SceneItem.TEXT_WRAP;
		this.header.posX = 0;
		this.header.posY = 0;
		this.header.text = "";
		this.header.fontIndex = 0;
		this.header.align = Graphics.HCENTER;
	}

	/**
	 * Clamps to 0..size-1. On an empty menu the index ends at -1 and nothing is selected.
	 */
	public final void scroll(int i) {
		this.previousIndex = this.index;
		this.index += i;
		if (index < 0) {
			this.index = 0;
		} else if (this.index > this.size() - 1) {
			this.index = this.size() - 1;
		}
		this.updateSelection();
	}

	public final void setSelector(SceneItem selector) {
		this.selector = selector;
	}

	/**
	 * posX comes from alignment and width, so width must be set before adding. Items stack by gap
	 * from nextY and are measured with the canvas fonts, so init() must already have run.
	 */
	public final void add(SceneItem item) {
		if (this.alignment == 1) {
			item.posX = this.width / 2;
		} else if (this.alignment == 0) {
			item.posX = 0;
		} else if (this.alignment == 2) {
			item.posX = this.width;
		}
		item.posY = this.nextY;
		this.canvas.measureItem(item);
		super.add(item);
		this.nextY += this.gap;
	}

	/**
	 * The entry selected until now becomes previousIndex, so that item is deselected.
	 */
	public final void reset() {
		this.previousIndex = this.index;
		this.index = 0;
		this.updateSelection();
	}

	public final SceneItem getHeader() {
		return this.header;
	}

	private void updateSelection() {
		if (this.index > -1 && this.index <= this.size() - 1) {
			this.selected = this.get(index);
			if (this.previousIndex > -1
					&& this.previousIndex <= this.size() - 1) {
				this.canvas.getScene().setMutualSelection(
						this.get(previousIndex), this.selected);

			} else {
				this.canvas.getScene().setMutualSelection(null, this.selected);
			}
		} else {
			this.selected = null;
		}
	}

	public final SceneItem getSelected() {
		return this.selected;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final SceneItem getSelector() {
		return this.selector;
	}
}
