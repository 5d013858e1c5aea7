/*
 * Runs the one metronome screen. It turns key events passed to handleInput into tempo changes,
 * MIDI playback, and moves between the tempo view, an options menu and scrolling text pages. The
 * tempo list is read from midifiles.csv as strings, and fileListCounter picks the entry whose
 * click file MidiPlayer plays. displayState and playState are assigned only in setScreenState and
 * setPlayState, and both of those redraw the soft keys, so the soft keys always match both states.
 * Holding an arrow steps the tempo at a limited rate. Releasing it while playing stops the click
 * and arms a restart, which happens only when updateDelayedPlay is called after holdDelayMs has
 * passed.
 */
package activecolor;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorbedor.KeyEvent;
import dorbedor.ListScroller;
import dorbedor.MainCanvas;
import dorbedor.Menu;
import dorbedor.SceneItem;
import dorbedor.StringSplitter;
import dorbedor.debug.DebugLog;

public final class MetronomeScreen
{
	/**
	 * This flag is static and set by MetroMidlet. When it is true at construction, no sprites or
	 * tempo list are loaded, and showTempoScreen returns at once.
	 */
	public static boolean initDone = false;

	MainCanvas		canvas;
	MetroMidlet  	midlet;
	ResourceCache	cache;
	Image plusSelected, minusSelected, plusNormal, minusNormal;
	
	SceneItem colorSprite, titleSprite, backgroundSprite, plusSprite, minusSprite;

	SceneItem playSprite, stopSprite, optionsSprite;
	SceneItem tempoSprite;
	private SceneItem backSprite;
	private SceneItem tempoNameSprite;
	private SceneItem extraSprite;
	private SceneItem exitSprite;
	
	/**
	 * Packed 0xRRGGBB value from metronome-bgcolor. It is also used for the full-view panel sprite
	 * and as the text-page background.
	 */
	int bgColor=0;
	/**
	 * Index into canvas.fonts used for the text pages, taken from metronome-txt-pane-index, with 1
	 * as the default.
	 */
	int textPaneIndex = 1;
	/**
	 * Only recordHide and recordShow change these counters. hiddenCount goes up in either method
	 * when the call comes while the canvas is not shown.
	 */
	int hideCount = 0, showCount = 0, hiddenCount = 0;

	String[] fileList;

	/**
	 * Index into fileList. It starts at the value set in resetFileListCounter and wraps at both
	 * ends in shiftTempo.
	 */
	int fileListCounter = 0;
		
	/**
	 * Holds MidiPlayer.STOPPED or MidiPlayer.PLAYING once resetFileListCounter has run. If
	 * initDone skipped that call, it stays 0, which matches neither value, so togglePlayback does
	 * nothing.
	 */
	private int playState;

	private int displayState;
  
	/**
	 * holdDelayMs is the wait before playback restarts after a release. repeatDelayMs is the
	 * minimum gap between two tempo steps while an arrow is held.
	 */
	static long holdDelayMs = 300;
	static long repeatDelayMs = 150;
	/**
	 * The initial -1 lets the first press through immediately, because any current time is greater
	 * than it.
	 */
	long nextRepeatTime = -1;
	/**
	 * onKeyPressed sets this and onKeyReleased clears it, so a release with no press seen before
	 * it does nothing.
	 */
	boolean keyDown = false;

	public MetronomeScreen(MainCanvas canvas, MetroMidlet midlet)
	{
		this.canvas = canvas;
		this.canvas.setScene(this);
		this.midlet = midlet;
		this.cache = new ResourceCache();
		try
		{
			String tempColor = midlet.getAppProperty("metronome-bgcolor");
			if ((null == tempColor) || tempColor.trim().equals(""))
			{
				tempColor = "0,0,0";
			}

			String[] rgb = StringSplitter.split(tempColor, ",");
			// Each component is masked to 8 bits and shifted into place, so "255,128,0" gives
			// 0xFF8000. If a component is missing or not a number, the catch below leaves bgColor
			// at 0 and textPaneIndex at 1.
			bgColor = ((Integer.parseInt(rgb[0].trim()) & 0xFF) << 16) | ((Integer.parseInt(rgb[1].trim()) & 0xFF) << 8) | (Integer.parseInt(rgb[2].trim()) & 0xFF);
			MainCanvas.clearColor = bgColor;

			String tempPane = midlet.getAppProperty("metronome-txt-pane-index");
			if ((null == tempPane) || tempPane.trim().equals(""))
			{
				tempPane = "1";
			}
			textPaneIndex = Integer.parseInt(tempPane);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		// The order matters: the sprites must exist before updateFileIndexDisplay writes their
		// text, and the list must be loaded before the counter indexes it.
		if (!initDone)
		{
			loadSprites();
			
			loadFileList();
			
			resetFileListCounter();
			
			updateFileIndexDisplay();
		}
	}

	private void exitApp()
	{
		stopPlayback();
		midlet.quitApp();
	}
	
	private void resetFileListCounter()
	{		
		// Starting at index 19 requires midifiles.csv to hold at least 20 entries. Setting STOPPED
		// here also makes the left soft key show play.
		fileListCounter = 19;
		
		setPlayState(MidiPlayer.STOPPED);
	}
	
	private void loadFileList()
	{
		byte[] content = cache.loadBytes("midifiles.csv", false);
				
		// The bytes are decoded with the platform default charset and trimmed before splitting, so
		// "60,63,66" gives three entries.
		String tempString = new String(content, 0, content.length).trim();
		fileList = StringSplitter.split(tempString, ",");
	}
	
	private MidiPlayer midiPlayer;
	
	final void stopPlayback()
	{
		// With no player, playState is left as it was. startPlayback relies on this when it checks
		// for STOPPED right after calling this method.
		if (midiPlayer != null)
		{
			midiPlayer.release();
			setPlayState(MidiPlayer.STOPPED);
		}
		midiPlayer = null;
	}

	private void startPlayback()
	{
		// Releasing any current player first means two players never run at once.
		stopPlayback();
		
		if (playState == MidiPlayer.STOPPED)
		{
			String tempo = fileList[fileListCounter];
			// An entry "120" maps to /midi/click120.mid. The entry "a" maps to /midi/a.mid
			// instead.
			String file = "midi/click" + tempo + ".mid";
			
			if (tempo.equals("a"))
			{
				file = "midi/a.mid";
			}
			
			InputStream is = getClass().getResourceAsStream("/" + file);
			midiPlayer = new MidiPlayer(is);
			midiPlayer.play();

			setPlayState(MidiPlayer.PLAYING);
		}	
	}
	
	private void selectLastTempo()
	{
		// The A440 menu item relies on this to pick the last CSV entry before starting playback.
		fileListCounter = fileList.length - 1;
		updateFileIndexDisplay();
	}

	/**
	 * The index wraps at both ends. With 30 entries, 29 +1 gives 0 and 0 -1 gives 29. A direction
	 * of 0 only refreshes the display.
	 */
	private void shiftTempo(int direction)
	{
		if (direction < 0)
		{
			fileListCounter = fileListCounter - 1;
			if (fileListCounter < 0)
			{
				fileListCounter = fileList.length-1;
			}
		}
		else if (direction > 0)
		{
			fileListCounter = fileListCounter + 1;
			if(fileListCounter > (fileList.length-1))
			{
				fileListCounter = 0;
			}
		}
		
		updateFileIndexDisplay();
	}
	private void updateFileIndexDisplay()
	{		
			// The raw entry is shown unless it ends in "a". In that case "A4" is shown and the
			// tempo name is cleared.
			tempoSprite.text = fileList[fileListCounter];
			
			{
				if (tempoSprite.text.endsWith("a"))
				{
					tempoSprite.text = "A4";
					tempoNameSprite.text = "";
				}
				else
			{
				try
				{
					// Numeric entries get a name by range: 112 gives moderato, for example. Values
					// in the gaps, such as 59 or 74, get an empty name, and a non-number is caught
					// and also gives an empty name.
					int temp = Integer.parseInt(tempoSprite.text);
					String newTempoNameValue = "";
					if ((temp >= 40) && (temp <= 58))
					{
						newTempoNameValue = "largo";
					}
					else if ((temp >= 60) && (temp <= 63))
					{
						newTempoNameValue = "larghetto";
					}
					else if ((temp >= 66) && (temp <= 72))
					{
						newTempoNameValue = "adagio";
					}
					else if ((temp >= 76) && (temp <= 104))
					{
						newTempoNameValue = "andante";
					}
					else if ((temp >= 108) && (temp <= 116))
					{
						newTempoNameValue = "moderato";
					}
					else if ((temp >= 120) && (temp <= 160))
					{
						newTempoNameValue = "allegro";
					}
					else if ((temp >= 168) && (temp <= 192))
					{
						newTempoNameValue = "presto";
					}
					else if ((temp >= 200) && (temp <= 208))
					{
						newTempoNameValue = "prestissimo";
					}
					tempoNameSprite.text = newTempoNameValue;
				}
				catch(Exception ex)
				{		
						tempoNameSprite.text = "";
				}
			}
			}
		
			// Both sprites are measured again because their text, and so their size, may have
			// changed.
			tempoNameSprite.measure(canvas.fonts);
			tempoSprite.measure(canvas.fonts);
	}
	
	private void updateScreenLayers()
	{
		// Only the soft keys change here. If playState matches neither play value, the left key
		// keeps its current sprite.
		switch (displayState)
		{
		case MetronomeScreen.STATE_TEMPO_DISPLAY:
		{
			canvas.setRightSoftKey(optionsSprite, 4, 4);
			if (playState == MidiPlayer.PLAYING)
			{
				canvas.setLeftSoftKey(stopSprite, 4, 4);
			}
			else if (playState == MidiPlayer.STOPPED)
			{
		    	canvas.setLeftSoftKey(playSprite, 4, 4);
			}
			break;
		}
		case MetronomeScreen.STATE_OPTIONS:
		{
			if (playState == MidiPlayer.PLAYING)
			{
				canvas.setLeftSoftKey(stopSprite, 4, 4);
			}
			else if (playState == MidiPlayer.STOPPED)
			{
		    	canvas.setLeftSoftKey(playSprite, 4, 4);
			}
	    	// The options state shows no right soft key. handleInput still treats a right soft
	    	// press there as closing the menu.
	    	canvas.setRightSoftKey(null, 4, 4);
			break;
		}
		case MetronomeScreen.STATE_ABOUT_SCREEN:
		case MetronomeScreen.STATE_HELP_SCREEN:
		{
			canvas.setRightSoftKey(null, -1, -1);
			canvas.setLeftSoftKey(backSprite, 4, 4);
			break;
		}
		case MetronomeScreen.STATE_EXIT_TRIAL_SCREEN:
		{
			canvas.setRightSoftKey(null, -1, -1);
			canvas.setLeftSoftKey(exitSprite, 4, 4);
			break;
		}
		}
	}
	
	private void setupSprites()
	{
		canvas.layoutItem(colorSprite, Graphics.TOP | Graphics.LEFT, "0.0", "0.0");
		canvas.layoutItem(titleSprite, Graphics.TOP | Graphics.HCENTER, "0.5000", "0.0500");
		canvas.layoutItem(backgroundSprite, Graphics.VCENTER | Graphics.HCENTER, "0.5000", "0.5000");
					
		// The play, stop and options sprites are laid out but not added as items; they appear only
		// through the soft key setters in updateScreenLayers.
		canvas.layoutItem(playSprite, Graphics.BOTTOM | Graphics.LEFT, "0.0000", "1.0000");
		canvas.layoutItem(stopSprite, Graphics.BOTTOM | Graphics.LEFT, "0.0000", "1.0000");
		canvas.layoutItem(optionsSprite, Graphics.BOTTOM | Graphics.RIGHT, "0.9000", "0.9000");
		canvas.layoutItem(tempoSprite, Graphics.VCENTER | Graphics.HCENTER, "0.5000", "0.5000");
		
		
		// These positions derive from tempoSprite, so its layoutItem call must come first.
		MainCanvas.placeRelative(tempoSprite, minusSprite, Graphics.VCENTER | Graphics.HCENTER, -62, 2);
		MainCanvas.placeRelative(tempoSprite, plusSprite, Graphics.VCENTER | Graphics.HCENTER, 62, 2);
		MainCanvas.placeRelative(tempoSprite, tempoNameSprite, Graphics.VCENTER | Graphics.HCENTER, 0, -63);

		// Measuring comes before addItem for each sprite.
		canvas.measureItem(colorSprite);
		canvas.measureItem(titleSprite);
		canvas.measureItem(backgroundSprite);
		canvas.measureItem(plusSprite);
		canvas.measureItem(minusSprite);
		canvas.measureItem(tempoSprite);
		canvas.measureItem(tempoNameSprite);
		
		canvas.addItem(colorSprite);
		canvas.addItem(titleSprite);
		canvas.addItem(backgroundSprite);
		canvas.addItem(plusSprite);
		canvas.addItem(minusSprite);
		canvas.addItem(tempoSprite);
		canvas.addItem(tempoNameSprite);
		
		
		tempoSprite.offsetY = 1;
		plusSprite.offsetY = 1;
		minusSprite.offsetY = 1;
		
		if (extraSprite != null)
		{
			canvas.addItem(extraSprite);
		}
	}
	
	
	
	private void showTextPage(int state, String fileName)
	{
		byte[] fileBytes = null;
		String content = null;
		
		// A missing file shows an error line instead of the text, so the page still opens.
		if ((fileBytes = cache.loadBytes(fileName, false)) != null)
		{
			content = new String(fileBytes);
		}
		else
		{
			content = "error loading " + fileName;
		}

		// The list takes the full width and the height minus 35 pixels, so a 320-pixel-high screen
		// gives a 285-pixel view.
		int listViewH = canvas.getHeight() - 30 - 5;
		ListScroller list = new ListScroller(canvas, canvas.fonts[textPaneIndex], canvas.getWidth(), listViewH);
		list.background = bgColor;
		list.thumb = 0xB0B0B0;
		list.track = 0x969696;

		list.setText(content);
		canvas.setListView(list);
			
		// setScreenState also sets the back or exit soft key for the new page.
		setScreenState(state);
	}

	
	public final void showTempoScreen()
	{
		// After a failed trial check, initDone is true and the sprites were never loaded, so this
		// returns before using them.
		if (initDone)
		{
			return;
		}
		
		setScreenState(MetronomeScreen.STATE_TEMPO_DISPLAY);
		setupSprites();
		updateScreenLayers();
		// The snapshot is taken last, after the items and soft keys for the view are in place.
		canvas.snapshotItems();
	}
	
	
	public final void showExitConfirm()
	{
		// Built here rather than in loadSprites, so it exists even when loadSprites was skipped.
		exitSprite = createExitSprite();
		showTextPage(MetronomeScreen.STATE_EXIT_TRIAL_SCREEN,"dtext.txt");
		updateScreenLayers();
	}
	
	
	private void showOptionsMenu()
	{
		// Lays out the tempo view under the menu, then pushes the menu as the top group that
		// onMenuKey scrolls and reads.
		setupSprites();
		
		Menu options = buildOptionsMenu();
		options.reset();

		canvas.pushGroup(options);

		options.setActive(true);

		setScreenState(MetronomeScreen.STATE_OPTIONS);
		canvas.snapshotItems();
	}

	private Menu buildOptionsMenu()
	{
		Menu options = new Menu(1, canvas);

		SceneItem selectorItem = createSprite("images/options_expanded.png"); 

		// anchor the menu to the bottom-right corner of the view
		options.posX = ((canvas.viewWidth - selectorItem.image.getWidth()) - 4);
		options.posY = ((canvas.viewHeight - selectorItem.image.getHeight()) - 4);

		options.width = selectorItem.image.getWidth();

		options.gap = 18;
		options.nextY = 10;

		options.setSelector(selectorItem);

		// Each item's text doubles as its command: onMenuKey compares the selected text with these
		// four strings, so renaming an item removes its action.
		SceneItem item0 = new SceneItem(SceneItem.TEXT_BG, "A440");
		item0.align = Graphics.TOP | Graphics.HCENTER;
		options.add(item0);

		SceneItem item1 = new SceneItem(SceneItem.TEXT_BG, "about");
		item1.align = Graphics.TOP | Graphics.HCENTER;
		options.add(item1);

		SceneItem item2 = new SceneItem(SceneItem.TEXT_BG, "help");
		item2.align = Graphics.TOP | Graphics.HCENTER;
		options.add(item2);

		SceneItem item3 = new SceneItem(SceneItem.TEXT_BG, "exit");
		item3.align = Graphics.TOP | Graphics.HCENTER;
		options.add(item3);

		return options;
	}
	
	
	private void loadSprites()
	{
		try
		{
			// If any load throws, the exception is only logged, and every sprite after it stays
			// null.
			titleSprite = createSprite("images/title.png");
			tempoNameSprite = createTextSprite("");

			colorSprite = createPanelSprite(bgColor);
			backgroundSprite = createSprite("images/metronome_bg.png");
			
			playSprite = createSprite("images/play.png");
			stopSprite = createSprite("images/stop.png");
			
			optionsSprite = createOptionsSprite();
			
			plusSprite = createSprite("images/plus_normal.png");
			minusSprite = createSprite("images/minus_normal.png");
	 
			backSprite = createBackSprite();
			
			tempoSprite = createTextSprite("");
			// The tempo digits use font 2 and the tempo name uses font 3.
			tempoSprite.fontIndex = 2;
			
			tempoNameSprite.fontIndex = 3;
			
			// The normal images are kept so a key release can restore them.
			plusNormal = plusSprite.image;
			minusNormal = minusSprite.image;
			plusSelected = cache.loadImage("images/plus_selected.png", false);
			minusSelected = cache.loadImage("images/minus_selected.png", false);
	    
			
		}
		catch(Exception ex)
		{
			DebugLog.error("Error Loading Sprites." + ex.toString());
		}
	}

	private SceneItem createSprite(String resourcePath)
	{
		return new SceneItem(SceneItem.IMAGE_LAYOUT, cache.loadImage(resourcePath, false ));
	}

	private static SceneItem createTextSprite(String message)
	{
		return new SceneItem(SceneItem.TEXT, message);
	}
	
	/**
	 * Centres the label on the button image. For a 60-pixel-wide image and a 40-pixel-wide string,
	 * offsetX is (60-40)/2+1 = 11; offsetY is worked out the same way from the line height.
	 */
	private SceneItem createOptionsSprite()
	{
		SceneItem sprite = new SceneItem(SceneItem.TEXT_BG, "options");
		sprite.fontIndex = 0;
		sprite.image = cache.loadImage("images/options.png", false );
		sprite.width = sprite.image.getWidth();
		sprite.height = sprite.image.getHeight();
		int stringWidth = canvas.fonts[sprite.fontIndex].textWidth(sprite.text);
		int sharedFontHeight = canvas.fonts[sprite.fontIndex].lineHeight();
		sprite.offsetX = ((sprite.width - stringWidth) / 2) + 1;
		sprite.offsetY = ((sprite.height - sharedFontHeight) / 2) + 1;
		return sprite;
	}
	
	/**
	 * Uses the same centring as createOptionsSprite on the same options.png background, with the
	 * label "back".
	 */
	private SceneItem createBackSprite()
	{
		SceneItem sprite = new SceneItem(SceneItem.TEXT_BG, "back");
		sprite.fontIndex = 0;
		sprite.image = cache.loadImage("images/options.png", false );
		sprite.width = sprite.image.getWidth();
		sprite.height = sprite.image.getHeight();
		int stringWidth = canvas.fonts[sprite.fontIndex].textWidth(sprite.text);
		int sharedFontHeight = canvas.fonts[sprite.fontIndex].lineHeight();
		sprite.offsetX = ((sprite.width - stringWidth) / 2) + 1;
		sprite.offsetY = ((sprite.height - sharedFontHeight) / 2) + 1;
		return sprite;
	}
	/**
	 * Uses the same centring and background as createBackSprite, with the label "exit".
	 */
	private SceneItem createExitSprite()
	{
		SceneItem sprite = new SceneItem(SceneItem.TEXT_BG, "exit");
		sprite.fontIndex = 0;
		sprite.image = cache.loadImage("images/options.png", false );
		sprite.width = sprite.image.getWidth();
		sprite.height = sprite.image.getHeight();
		int stringWidth = canvas.fonts[sprite.fontIndex].textWidth(sprite.text);
		int sharedFontHeight = canvas.fonts[sprite.fontIndex].lineHeight();
		sprite.offsetX = ((sprite.width - stringWidth) / 2) + 1;
		sprite.offsetY = ((sprite.height - sharedFontHeight) / 2) + 1;
		return sprite;
	}
	
	private SceneItem createPanelSprite(int clr)
	{
		// An IMAGE item is a plain panel of this colour covering the whole view.
		SceneItem sprite = new SceneItem();
		sprite.type = SceneItem.IMAGE;
		sprite.color = clr;
		sprite.width = canvas.viewWidth;
		sprite.height = canvas.viewHeight;

		return sprite;
	}

	
	private void togglePlayback()
	{
		// Stopping also cancels any pending restart, so a stop pressed during the hold delay is
		// not undone later by updateDelayedPlay.
		if (playState == MidiPlayer.PLAYING)
		{
			playPending = false;
			delayedPlayTime = -1;
			
			stopPlayback();
		}
		else if (playState == MidiPlayer.STOPPED)
		{
			startPlayback();
		}
	}
	
	
	// playback stopped while changing tempo restarts once this time has passed
	long delayedPlayTime = -1;
	/**
	 * updateDelayedPlay needs both this flag and a positive delayedPlayTime before it restarts,
	 * and it clears both when it does.
	 */
	boolean playPending = false;
	
	private void onKeyReleased(KeyEvent event)
	{
		if (keyDown)
		{
			keyDown = false;
			
			// A release while playing stops the old tempo and arms a restart holdDelayMs later, so
			// the tempo chosen while the key was held starts only after the key comes up.
			if (playState == MidiPlayer.PLAYING)
			{
				
				System.out.println("STOPPING THE PLAYING PLAYER");
				
				stopPlayback();
				delayedPlayTime = System.currentTimeMillis() + holdDelayMs;
				playPending = true;
			}
			
			
			int action = canvas.getGameAction(event.code);
			if (action == Canvas.LEFT)
			{
				setMinusImage(false);
			}
			else if (action == Canvas.RIGHT)
			{
				setPlusImage(false);
			}
		}
	}

	
	private void onKeyPressed(KeyEvent event)
	{
		// Every call marks the key down, including one that falls inside the repeat gap and
		// changes nothing.
		keyDown = true;
		
		long now = System.currentTimeMillis();
		
		
		
		// limit the tempo change rate while a key is held
		if (now > nextRepeatTime)
		{
			// With repeatDelayMs at 150, events at 0, 100 and 160 ms change the tempo only at 0
			// and 160: the first sets nextRepeatTime to 150, and 100 is not greater than that.
			int action = canvas.getGameAction(event.code);
			if (action == Canvas.LEFT)
			{
				shiftTempo(-1);
				nextRepeatTime = now + repeatDelayMs;
				setMinusImage(true);
			}
			else if (action == Canvas.RIGHT)
			{
				shiftTempo(+1);
				nextRepeatTime = now + repeatDelayMs;
				setPlusImage(true);
			}
		}
	}
	
	
	private void setPlusImage(boolean selected)
	{
		if (selected)
		{
			plusSprite.image = plusSelected;
		}
		else
		{
			plusSprite.image = plusNormal;
		}
	}

	private void setMinusImage(boolean selected)
	{
		if (selected)
		{
			minusSprite.image = minusSelected;
		}
		else
		{
			minusSprite.image = minusNormal;
		}
	}

	private void onMenuKey(KeyEvent event)
	{
		int action = canvas.getGameAction(event.code);
		if (action == Canvas.UP)
		{
			canvas.topGroup().scroll(-1);
		}
		else if (action == Canvas.DOWN)
		{
			canvas.topGroup().scroll(1);
		}
		else if (action == Canvas.FIRE)
		{
			SceneItem selected = canvas.topGroup().getSelected();

			if (selected.text.equals("about"))
			{
				showTextPage(MetronomeScreen.STATE_ABOUT_SCREEN, "about.txt");
				return;
			}
			else if (selected.text.equals("A440"))
			{
				
				// Starting playback before closing the menu means showTempoScreen redraws with
				// PLAYING, so the left key shows stop.
				selectLastTempo();
				startPlayback();
				
				canvas.popGroup();
				showTempoScreen();
				return;
			}
			else if (selected.text.equals("help"))
			{
				showTextPage(MetronomeScreen.STATE_HELP_SCREEN, "help.txt");
				return;
			}
			else if (selected.text.equals("exit"))
			{
					exitApp();
			}
		}
	}


	/**
	 * Dispatches first on displayState, then on event.state. In the tempo view, soft keys and FIRE
	 * act only on state 1. State 3 goes to onKeyPressed and state 2 to onKeyReleased. Any other
	 * key with state 1 only moves delayedPlayTime, which restarts nothing unless playPending is
	 * also set.
	 */
	public final void handleInput(KeyEvent event)
	{
		if (displayState == MetronomeScreen.STATE_TEMPO_DISPLAY)
		{
			try
			{
				if (event.isLeftSoftKey())
				{
					if (event.state == 1)
					{
						togglePlayback();
					}
					return;
				}
			
				if (event.isRightSoftKey())
				{
					if (event.state == 1)
					{
						showOptionsMenu();
					}
					return;
				}
			
				if (event.isLeftSoftKey() || event.isRightSoftKey())
				{
					return;
				}

				if (canvas.getGameAction(event.code) == Canvas.FIRE)
				{
					if (event.state == 1)
					{
						togglePlayback();
					}
					return;
				}
				
				if (event.state == 3)
				{
					onKeyPressed(event);
					
					return;
				}

				if (event.state == 1)
				{
					// Pushes back a pending restart, so it waits holdDelayMs after the latest such
					// event.
					delayedPlayTime = System.currentTimeMillis() + holdDelayMs;
					
					return;
				}
				
				if (event.state == 2)
				{
					onKeyReleased(event);
					
					return;
				}
			}
			catch(Exception ex)
			{
			}
		}
		else if (displayState == MetronomeScreen.STATE_OPTIONS)
		{
			if (event.isRightSoftKey())
			{
				if (event.state == 1)
				{
					canvas.popGroup();
					showTempoScreen();
				}
				return;
			}
		

			if (event.isLeftSoftKey() || event.isRightSoftKey())
			{
				return;
			}
		
			if (event.state == 1)
			{
				onMenuKey(event);
			}
		}
		else if ( (displayState == MetronomeScreen.STATE_ABOUT_SCREEN) || (displayState == MetronomeScreen.STATE_HELP_SCREEN) || (displayState == MetronomeScreen.STATE_EXIT_TRIAL_SCREEN))
		{
			// On the trial exit page, after exitApp the code falls through to the next block.
			// There, showTempoScreen returns at once because initDone is true on this page.
			if ((displayState == MetronomeScreen.STATE_EXIT_TRIAL_SCREEN) && (event.isLeftSoftKey()))
			{
				if (event.state == 1)
				{
					exitApp();
				}
			}
			
			// Any left soft event on a text page, whatever its state, goes back to the tempo view
			// and removes the list view.
			if (event.isLeftSoftKey())
			{
				setScreenState(MetronomeScreen.STATE_TEMPO_DISPLAY);
				canvas.setListView(null);
				canvas.popGroup();
				showTempoScreen();
				return;
			}
			
			// Other keys scroll the list view one step up or down.
			int action = canvas.getGameAction(event.code);
			if (action == Canvas.UP)
			{
				canvas.getListView().scroll(-1);
			}
			else if (action == Canvas.DOWN)
			{
				canvas.getListView().scroll(1);
			}
		}
	}
	
	
	public final void setMutualSelection(SceneItem deselected, SceneItem selected)
	{
		// Selection is shown by font: index 1 for the selected item and 0 for the one losing
		// selection. Either argument may be null.
		if (deselected != null)
		{
			deselected.fontIndex = 0;
		}

		if (selected != null)
		{
			selected.fontIndex = 1;
		}
	}

	public final void updateDelayedPlay()
	{
		// Restarts only when a restart is armed and its time has passed. If it was armed at 1000
		// with holdDelayMs 300, a call at 1300 does nothing and a call at 1301 starts playback.
		if (playPending && delayedPlayTime > 0 && System.currentTimeMillis() > delayedPlayTime)
		{
			delayedPlayTime = -1;
			playPending = false;
			startPlayback();
		}
	}

	
	/**
	 * Counts every hide call. hiddenCount also counts the ones made while the canvas is not shown.
	 */
	public final void recordHide()
	{
		hideCount++;
		
		if (!canvas.isShown())
		{
			hiddenCount++;
		}
	}
	
	public final void recordShow()
	{
		showCount++;
		
		if (!canvas.isShown())
		{
			hiddenCount++;
		}
	}
	
	
	/**
	 * This returns to the starting tempo, shown and selected, with playback stopped and no restart
	 * pending.
	 */
	public final void restartScreen()
	{	
		playPending = false;
		delayedPlayTime = -1;
		stopPlayback();
		// Resetting the counter also sets STOPPED, which redraws the play key before the tempo
		// view is rebuilt.
		resetFileListCounter();
		updateFileIndexDisplay();
		showTempoScreen();
	}
	

	/**
	 * These values only need to differ from each other; handleInput and updateScreenLayers compare
	 * displayState against them.
	 */
	private static final int STATE_TEMPO_DISPLAY = 1;
	private static final int STATE_OPTIONS = 2;
	private static final int STATE_ABOUT_SCREEN = 3;
	private static final int STATE_HELP_SCREEN = 4;
	private static final int STATE_EXIT_TRIAL_SCREEN = 5;
	
	
	
	private void setScreenState(int newState)
	{
		displayState = newState;
		updateScreenLayers();
	}
	
	/**
	 * Every state change repaints the soft keys, so callers need not call updateScreenLayers
	 * themselves.
	 */
	private void setPlayState(int newState)
	{
		playState = newState;
		updateScreenLayers();
	}
	

}
