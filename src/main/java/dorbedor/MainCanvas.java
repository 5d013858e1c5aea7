package dorbedor;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import activecolor.MetronomeScreen;
import dorbedor.debug.DebugLog;

/**
 <ul>
 <li>
 text and image positioning = compatible with the framework/apis
 for general canvas use, for example <code>Graphics.VCENTER|Graphics.LEFT</code>
 <li>percentage positioning of items within the view via <i>FixedPoint</i>
 </li>
 </ul>
 */
public final class MainCanvas extends GameCanvas implements Runnable
{
	/** game loop running flag */
	boolean running = false;

	/** tickcount */
	public int frameCount = 0;

	/** view width */
	public int viewWidth = 0;

	/** view height */
	public int viewHeight = 0;

	/** scene items queued until snapshotItems() */
	ElementList items = null;

	/**
	 * The array drawn each paint; only snapshotItems() replaces it.
	 */
	SceneItem[] elements = null;

	/** queued key events */
	Vector keyEvents = null;

	/** viewing overlay */
	private ListScroller listView = null;

	/** mutable active group objects */
	Vector groups = null;

	/** topmost group */
	int groupIndex = -1;

	/** left and right softkey items, may be null */
	private SceneItem leftSoftKey, rightSoftKey;

	public BitmapFont[] fonts = null;

	/** MetronomeScreen the application screen */
	private MetronomeScreen scene;

	private Renderer renderer;

	/** re-usable graphics reference */
	private Graphics graphics = null;

	/** bitmap-font resource names */
	public final static Vector fontPaths = new Vector();

	/** background clear color, -1 skips clearing */
	public static int clearColor = -1;

	public MainCanvas(boolean suppressKeyEvents)
	{
		// Input here comes through keyPressed and keyReleased.
		super(suppressKeyEvents);
		super.setFullScreenMode(true);
	}

	public final void showNotify()
	{
		super.showNotify();
		this.setSize(this.viewWidth, this.viewHeight);
		if (this.getScene() != null) {
			this.getScene().recordShow();
		}
	}

	public final void hideNotify()
	{
		super.hideNotify();
		if (this.getScene() != null)
			this.getScene().recordHide();
	}

	protected final void sizeChanged(int w, int h)
	{
		super.sizeChanged(w, h);
		this.setSize(w, h);
		if (this.getScene() != null) {
			this.getScene().restartScreen();
		}
	}

	private void setSize(int width, int height)
	{
		this.viewWidth = width;
		this.viewHeight = height;
		// Drops the cached Graphics so the next getGraphics() fetches one for the new size.
		this.graphics = null;
	}

	public final Graphics getGraphics()
	{
		if (this.graphics == null)
		{
			this.graphics = super.getGraphics();
		}
		return this.graphics;
	}

	/**
	 * @param item
	 *            SceneItem
	 * @param align
	 *            int Graphics constant
	 * @param percentX
	 *            String target percentage for the x-axis
	 * @param percentY
	 *            String target percentage for the y-axis
	 */
	public final void layoutItem(SceneItem item, int align, String percentX,
			String percentY)
	{
		// Each position is the parsed value times the view size, truncated to whole pixels.
		int fractionX = FixedPoint.parse(percentX);
		int fractionY = FixedPoint.parse(percentY);

		int width = FixedPoint.fromInteger(this.viewWidth);
		int height = FixedPoint.fromInteger(this.viewHeight);

		int x = FixedPoint.multiply(fractionX, width);
		int y = FixedPoint.multiply(fractionY, height);

		item.posX = FixedPoint.toInteger(x);
		item.posY = FixedPoint.toInteger(y);

		item.align = align;
	}

	/**
	 * @param reference
	 *            SceneItem
	 * @param target
	 *            SceneItem
	 * @param align
	 *            int
	 * @param marginLeft
	 *            int
	 * @param marginTop
	 *            int
	 */
	public static void placeRelative(SceneItem reference, SceneItem target,
			int align, int marginLeft, int marginTop)
	{
		// Offsets from the reference anchor rather than its resolved corner, so the reference must
		// be positioned first.
		target.posX = reference.posX + marginLeft;
		target.posY = reference.posY + marginTop;
		target.align = align;
	}

	/**
	 * One font per path, in order, with id equal to index. Any failure, including a missing
	 * resource (null stream), switches every font to a white system font with no shadow.
	 */
	private void loadFonts()
	{
		this.fonts = new BitmapFont[MainCanvas.fontPaths.size()];
		for (int i = 0; i < this.fonts.length; i++)
		{
			this.fonts[i] = new BitmapFont(i, true);
		}

		try
		{
			for (int i = 0; i < this.fonts.length; i++)
			{
				String path = MainCanvas.fontPaths.elementAt(i).toString();
				InputStream istream = this.getClass().getResourceAsStream(path);
				this.fonts[i].load(istream);
			}
		} catch (Exception exception)
		{
			exception.printStackTrace();
			for (int i = 0; i < this.fonts.length; i++)
			{
				this.fonts[i].setSystemFont(Font.FACE_PROPORTIONAL,
						Font.STYLE_PLAIN, Font.SIZE_SMALL);
				this.fonts[i].setColors(0x00ffffff, -1);
			}
		}
	}

	/**
	 * system initialization
	 */
	public final void init()
	{
		// fontPaths must be filled before this runs. paint() does nothing until the renderer
		// exists.
		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();

		this.loadFonts();

		this.items = new ElementList();
		this.keyEvents = new Vector();
		this.groups = new Vector();
		this.renderer = new Renderer();
		this.renderer.setFonts(this.fonts);
	}

	/** copies the queued scene elements into the drawn array and clears the queue */
	public final void snapshotItems()
	{
		// Items added since the last snapshot replace the whole drawn set.
		this.elements = new SceneItem[this.items.size()];
		for (int i = 0; i < this.elements.length; i++)
		{
			this.elements[i] = this.items.get(i);
		}
		this.items.clear();
	}

	/**
	 * repaints the screen if the canvas is displayed
	 *
	 * @param g
	 *            graphics
	 */
	public final void paint(Graphics g)
	{
		// Paint order: clear, elements, active groups in push order, the list overlay, then the
		// softkeys on top.
		if (this.renderer == null)
			return;

		if (MainCanvas.clearColor != -1)
		{
			g.setColor(MainCanvas.clearColor);
			g.fillRect(0, 0, this.viewWidth, this.viewHeight);
		}

		if (this.elements != null)
		{
			this.renderer.drawItems(g, this.elements);
		}

		for (int i = 0; i < this.groups.size(); i++)
		{
			Menu group = (Menu) this.groups.elementAt(i);
			if (group.isActive())
			{
				this.renderer.drawGroup(g, group);
			}
		}

		if (this.getListView() != null) {
			// Fills the whole canvas, not just the list area, before the list draws.
			if (this.getListView().background > -1) {
		        g.setColor(this.getListView().background);
		        g.fillRect(0, 0, this.getWidth(), this.getHeight());
	        }

			this.renderer.drawList(g, this.getListView(), this.getHeight());
		}

        SceneItem current = null;
        if (this.leftSoftKey != null) {
	        if ( (current = this.leftSoftKey).visible) {
	            this.renderer.drawElement(g, current, false);
	        }
        }
        if (this.rightSoftKey != null) {
	        if ( (current = this.rightSoftKey).visible) {
	            this.renderer.drawElement(g, current, false);
	        }
        }

	}

	/** forwards key events to the active scene */
	private void routeKey(KeyEvent event)
	{
		this.getScene().handleInput(event);
	}

	/** monitors key input; states: 1 pressed, 2 released, 3 held */
	private void dispatchKeys()
	{
		// Handles only the head of the queue, once per tick. The first route carries its current
		// state. An early release, or another queued event, sends one release now so the queue
		// advances. Released events leave the queue; others become held (3). getKeyStates covers
		// only game-action keys, so another key is marked released after one tick.
		KeyEvent event = null;
		if (keyEvents.size() > 0)
		{
			event = (KeyEvent) this.keyEvents.elementAt(0);

			this.routeKey(event);
			event.ticks += 1;

			if (event.consumed)
			{
				event.state = 2;
				this.routeKey(event);
			}

			if (this.keyEvents.size() > 1 && event.state != 2)
			{
				event.state = 2;
				this.routeKey(event);
			}
			if (event.state == 2)
			{
				this.keyEvents.removeElement(event);
			}
			else
			{
				event.state = 3;
			}

			if (event.state == 3 && super.getKeyStates() == 0)
			{
				event.state = 2;
			}
		}
	}

	/** queued input events */
	public final void keyPressed(int keyCode)
	{
		KeyEvent ke = new KeyEvent();
		ke.code = keyCode;
		ke.state = 1;
		this.keyEvents.addElement(ke);
	}

	/** queued input events */
	public final void keyReleased(int keyCode)
	{
		// Marks the first queued event with this code. If it was already dispatched it is
		// released; otherwise it is flagged consumed. Unknown codes are ignored.
		for (int i = 0; i < this.keyEvents.size(); i++)
		{
			KeyEvent event = (KeyEvent) this.keyEvents.elementAt(i);
			if (event.code == keyCode && event.ticks > 0)
			{
				event.state = 2;
				break;
			}
			else if (event.code == keyCode)
			{
				event.consumed = true;
				return;
			}
		}
	}

	/** queued input events */
	public final void keyRepeated(int keyCode)
	{
	}

	/** frame-logic tick */
	private void tick()
	{
		// Keys, then delayed play, then paint. A delayed-play exception is logged so the frame
		// still paints.
		this.dispatchKeys();
		if (this.getScene() != null)
		{
			try {
				this.getScene().updateDelayedPlay();
			} catch (Exception exception) {
				DebugLog.error("Tick Exception "+exception.toString());
			}
		}
		this.paint(this.getGraphics());
		super.flushGraphics();
		this.frameCount++;

		// Wraps to 0 after 100000.
		if (this.frameCount > 100000)
		{
			this.frameCount = 0;
		}
	}

	/** game thread*/
	public final void run()
	{
		// Sleeps 50 ms plus frame time, at most about 20 frames per second. Tick errors are logged
		// and the loop keeps going until running is false.
		this.running = true;
		while (this.running)
		{
			try {
				this.tick();
				try
				{
					Thread.sleep(50);
				} catch (Exception exception) {
				}
			} catch (Exception exception) {
				System.out.println("Error in Thread. " + exception.toString());
				exception.printStackTrace();
			}
		}
	}

	/** measures text and image dimensions of an item with the loaded fonts */
	public final void measureItem(SceneItem item)
	{
		item.measure(this.fonts);
	}

	public final void addItem(SceneItem item) {
		this.items.add(item);
	}

	public final void pushGroup(Menu group) {
		this.groups.addElement(group);
		// The topmost group is the last one pushed.
		this.groupIndex = groups.size() - 1;
	}
	public final void popGroup() {
		// Popping an empty stack is ignored; groupIndex becomes -1 when the last group goes.
		try {
			Menu group = (Menu) this.groups.elementAt(this.groupIndex);
			this.groups.removeElement(group);
			this.groupIndex = groups.size() - 1;
		} catch (Exception exception) {
		}
	}

	public final Menu topGroup() {
		// Throws when no group is pushed.
		return (Menu) this.groups.elementAt(this.groupIndex);
	}

	public final void setScene(MetronomeScreen instance)
	{
		this.scene = instance;
	}

	public final MetronomeScreen getScene()
	{
		return this.scene;
	}

	/**
	 * viewHeight is read now, so call again after a size change. Null removes the key.
	 */
	public final void setLeftSoftKey(SceneItem sceneItem, int marginLeft, int marginBottom) {
		this.leftSoftKey = sceneItem;
        if (sceneItem != null) {
	        sceneItem.posX = marginLeft;
	        sceneItem.posY = this.viewHeight - marginBottom;
	        sceneItem.align = Graphics.BOTTOM | Graphics.LEFT;
        }
    }

	public final void setRightSoftKey(SceneItem sceneItem, int marginRight, int marginBottom) {
		this.rightSoftKey = sceneItem;
        if (this.rightSoftKey != null) {
	        // Anchored from the right edge at the current viewWidth.
	        sceneItem.posX = this.viewWidth - marginRight;
	        sceneItem.posY = this.viewHeight - marginBottom;
	        sceneItem.align = Graphics.BOTTOM | Graphics.RIGHT;
        }
     }

	public final void setListView(ListScroller listView) {
		this.listView = listView;
	}

	public final ListScroller getListView() {
		return listView;
	}

}
