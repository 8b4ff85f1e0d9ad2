/*
 * Runs the game's front-end screens: a logo sequence, the main menu, its help, save-slot, info,
 * settings, start and exit pages, and a fade between pages. The inherited menuSelect picks the
 * page, and handleKey, handleTouch, paint and update each switch on it. The touch handlers turn
 * taps inside fixed rectangles into the key codes the key handlers already accept. changeState
 * frees the images held by the state given first, but only when the second value is 1 or 8, and
 * then loads the images for the second value. Starting a new game reads the starting party from a
 * resource and resets the party, board, flags and rule tables before switching to the engine.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MainScreen extends ScreenRenderer 
{
	/**
	 * Screen-sized ARGB overlay. It is null until prepareState(8) allocates it and null again
	 * after leaveState(8). fadeOut fills it and drawFade draws it.
	 */
	public static int[] fadeBuffer;
	/**
	 * Cursor shared by the pages: the menu entry 0 to 6, the help page, or the settings choice 0
	 * or 1. Leaving help, slots or settings puts it back on the menu entry that opened that page,
	 * for example 3 after settings.
	 */
	private byte selection;
	// Overlay colours for the fade, from opaque black to fully clear
	public int[] fadeAlpha = { 0xFF000000, 0xEF000000, 0xCC000000, 0xB2000000, 0x99000000, 0x7F000000, 0x66000000, 0x4C000000, 0x33000000, 0x0 };
	static String title;
	/**
	 * Current frame of the sprite 394 animation. drawBackground stores the returned frame here, so
	 * the next paint continues from it.
	 */
	public int spriteFrame;
	/**
	 * Set in handleStartKey. When it is true, menu entry 0 builds a new game; otherwise that entry
	 * opens state 9.
	 */
	boolean hasSave;
	boolean gameLoaded;
	public MainScreen()
	{
		menuState = 1;
	}
	public void handleKey(int keyCode)
	{
		// Keys in states 0, 8 and 9 are ignored.
		switch (menuSelect)
		{
		case 1:
			handleMenuKey(keyCode);
			return;
		case 2:
			handleHelpKey(keyCode);
			return;
		case 3:
			handleSlotKey(keyCode);
			return;
		case 4:
			handleInfoKey(keyCode);
			return;
		case 5:
			handleSettingsKey(keyCode);
			return;
		case 6:
			handleStartKey(keyCode);
			return;
		case 7:
			handleExitKey(keyCode);
			return;
		}
	}
	public void paint()
	{
		switch (menuSelect)
		{
		case 0:
			// Centres the logo on the 240 by 320 screen, so a 200 by 100 image is drawn at (20,
			// 110).
			drawLogo((240 - frameImages[0].getWidth()) / 2, (320 - frameImages[0].getHeight()) / 2);
			return;
		case 1:
			drawMenuScreen();
			return;
		case 2:
			drawHelp(32, 58);
			return;
		case 3:
			drawSlots();
			return;
		case 4:
			drawInfo(32, 58);
			return;
		case 5:
			drawSettings();
			return;
		case 6:
			drawStartScreen();
			return;
		case 7:
			drawPrompt(pageData[24][35]);
			return;
		case 8:
			drawFade();
			return;
		case 9:
			// State 9 shows only a centred white message on a black screen.
			Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
			Graphics2.drawLabel(graphics, "请在手机上运行", 0xffffff, Config.font, 120, 160, Graphics.TOP | Graphics.HCENTER);
			return;
		}
	}

	public void update()
	{
		// Only the logo, help and fade pages advance on each tick.
		switch (menuSelect)
		{
		case 0:
			updateLogo();
			break;
		case 2:
			scrollText(true, selection, 2);
			break;
		case 8:
			fadeOut();
			break;
		}
	}
	/**
	 * Each logo stays up for 51 ticks. logoIndex is raised before the load, so the first image
	 * loaded here is /logo/1.png. At logoIndex 2 nothing is loaded, frameImages[0] stays null, and
	 * the menu opens.
	 */
	private void updateLogo()
	{
		loadScript(gameCore.introTimer);
		animTick++;
		if (animTick > 50)
		{
			animTick = 0;
			frameImages[0] = null;
			logoIndex++;
			if (logoIndex < 2)
			{
				frameImages[0] = Graphics2.loadImage("/logo/" + logoIndex + ".png");
			}
			if (frameImages[0] != null)
			{
				return;
			}
			// This is reached with logoIndex 1 only when loading /logo/1.png gave no image.
			if (logoIndex == 1)
			{
				gameCore.initialize(ScreenRenderer.initMode, ScreenRenderer.initFlags);
			}
			this.selection = 0;
			gameCore.transitions.switchTo(this, gameCore.nextScreen, (byte)6, true);
			resetState();
		}
	}

	private void fadeOut()
	{
		// Takes one step through fadeAlpha per update, from opaque black at tick 0 to fully clear
		// at tick 9. The check against 10 keeps the index inside the ten entries. After the tenth
		// step the menu, state 1, opens.
		if (animTick < 10)
		{
			for (int index = 0; index < this.fadeBuffer.length; index++)
			{
				this.fadeBuffer[index] = this.fadeAlpha[animTick];
			}
			animTick++;
			return;
		}
		this.animTick = 0;
		setSelection(this.menuSelect, (byte)1);
	}
	public void handleKeyRelease(int keyCode)
	{

	}
	public void setGame(GameHost host)
	{
		MainScreen.gameCore = host;
	}

	public void loadResources()
	{
		// Drops the menu's tile and UI images, the effect pixel buffer and sprite 394, which
		// drawBackground animates.
		int[] ids = { 0, 1, 2, 3 };
		clearImages(tileImages, ids);
		int[] ids1 = { 9, 19, 22, 29 };
		clearImages(uiImages, ids1);
		Graphics2.pixels = null;
		Graphics2.sourceImage = null;
		Engine.sprites.unload(394);
	}
	public void changeState(byte state, byte action)
	{
		// Only the values 1 and 8 free the old state's images first. prepareState runs for every
		// value.
		switch (action)
		{
		case 1:
		case 8:
			leaveState(state);
			break;
		}
		prepareState(action);
	}
	public void leaveState(byte state)
	{
		// Each case frees what prepareState loaded for the same number. State 6 also resets the
		// backdrop and drops frameImages[0].
		switch (state)
		{
		case 3:
			{
				int[] ids = { 19, 22 };
				clearImages(uiImages, ids);
				break;
			}
		case 5:
			{
				int[] ids = { 35 };
				clearImages(uiImages, ids);
				break;
			}
		case 6:
			{
				gameCore.resetBackdrop();
				int[] ids = { 0 };
				clearImages(frameImages, ids);
				break;
			}
		case 8:
			{
				fadeBuffer = null;
				break;
			}
		}
	}

	public void prepareState(byte state)
	{
		switch (state)
		{
		// State 0 loads the first logo frame and the UI images the menu pages draw from.
		case 0:
			{
				int[] ids = { 0 };
				loadImages(frameImages, ids, "logo");
				int[] ids1 = { 0, 2, 3, 8, 12, 14, 15, 16, 18, 24, 26, 38, 39, 41 };
				loadImages(uiImages, ids1, "n");
				break;
			}
		case 3:
			{
				int[] ids = { 19, 22 };
				loadImages(uiImages, ids, "n");
				break;
			}
		case 5:
			{
				int[] ids = { 35 };
				loadImages(uiImages, ids, "n");
				break;
			}
		case 8:
			{
				// 240 * 320 = 76800 pixels, one per screen pixel. This matches drawFade, which
				// draws it with a scan length of 240. leaveState(8) sets it back to null, so
				// drawFade checks for null before drawing.
				fadeBuffer = new int[240 * 320];
				break;
			}
		}
	}

	private void handleMenuKey(int keyCode) 
	{
		switch (keyCode)
		{
		// -6 and -5 both confirm the highlighted entry.
		case -6: 
		case -5:
			switch (selection)
			{
			case 0:
				// With hasSave set, a new game is built from the resource file and the engine
				// starts at the position held in Config.limits[0] and [1].
				if (hasSave)
				{
					loadGameData();
					gameCore.engine.setPosition(Config.limits[0], Config.limits[1]);
					gameCore.transitions.switchTo(this, gameCore.engine, (byte)0, true);
					return;
				}
				setSelection(menuSelect, (byte)9);
				break;
			case 1:
				loadSaveData();
				selectedSlot = 0;
				for (int j = 0; j < Config.partyModels.length; j++)
				{
					// These party models are held only while the slot screen is open. Both ways
					// out of handleSlotKey remove them again.
					Engine.sprites.load("/s/" + Config.partyModels[j] + ".otr", Config.partyModels[j]);
				}
				setSelection(menuSelect, (byte)3);
				return;
			case 2:
				openAppUrl("url");
				break;
			case 3:
				selection = 0;
				setSelection(menuSelect, (byte)5);
				break;
			case 4:
				selection = 0;
				// Odd entries of pageData[17] hold the sprites. Entry j goes to slot j / 2, so j =
				// 1 goes to slot 0 and j = 3 to slot 1. handleHelpKey reads the same entries as 1
				// + 2 * selection.
				Graphics2.initSprites(Config.limits[16]);
				for (int j = 0; j < pageData[17].length - 2; j++)
				{
					if (j % 2 != 0)
					{
						Graphics2.drawSprite(pageData[17][j], 144, 142, j / 2);
					}
				}
				setSelection(menuSelect, (byte)2);
				return;
			case 5:
				setSelection(menuSelect, (byte)4);
				return;
			case 6:
				setSelection(menuSelect, (byte)7);
				return;
			}
			break;
		case -4:
			// -4 and -3 move over the seven entries and wrap around: 6 + 1 gives 0, and 0 - 1
			// gives 6.
			if (++selection >= 7)
			{
				selection = 0;
			}
			break;
		case -3:
			if (--selection < 0)
			{
				selection = 6;
			}
			break;
		}
	}
	private void handleSlotKey(int keyCode) 
	{
		switch (keyCode)
		{
		// -7 returns to the menu with the cursor on entry 1, the entry that opens this page.
		case -7:
			selection = 1;
			for (int j = 0; j < Config.partyModels.length; j++)
			{
				Engine.sprites.unload(Config.partyModels[j]);
			}
			setSelection(menuSelect, (byte)1);
			break;
		case -6:
		case -5:
			// A slot can only be loaded if its slotLevels entry is 0 or more.
			if (slotLevels[selectedSlot] > -1)
			{
				selection = 0;
				loadSlot(selectedSlot);
				for (int j = 0; j < Config.partyModels.length; j++)
				{
					Engine.sprites.unload(Config.partyModels[j]);
				}
				gameCore.transitions.switchTo(this, gameCore.engine, (byte)0, true);
				break;
			}
			break;
		// selectedSlot wraps within the three slots 0 to 2.
		case -2:
			selectedSlot++;
			if (selectedSlot > 2)
			{
				selectedSlot = 0;
			}
			break;
		case -1:
			selectedSlot--;
			if (selectedSlot < 0)
			{
				selectedSlot = 2;
			}
			break;
		}
	}
	private void handleSettingsKey(int keyCode) 
	{
		switch (keyCode)
		{
		case -7:
			// -7 leaves the sound setting unchanged and puts the menu cursor back on entry 3.
			selection = 3;
			setSelection(menuSelect, (byte)1);
			return;
		case -6:
		case -5:
			// Choice 0 turns sound on and starts track 0 only when sound was off, so confirming
			// again does not restart the music. Choice 1 turns sound off and stops the sounds.
			if (selection == 0)
			{
				if (!soundEnabled)
				{
					soundEnabled = true;
					playTrack(0, -1);
				}
			}
			else
			{
				soundEnabled = false;
				stopAllSounds();
			}
			selection = 3;
			setSelection(menuSelect, (byte)1);
			return;
		case -2:
		case -1:
			// Pre-increment followed by modulo toggles the choice: 0 becomes 1, and 1 becomes 2 %
			// 2 = 0. This is why -2 and -1 do the same thing.
			selection = (byte)(++selection % 2);
			return;
		}
	}

	private void handleHelpKey(int keyCode) 
	{
		switch (keyCode)
		{
		case -7:
		case -6:
		case -5:
			// Every exit key returns to the menu on entry 4, the help entry.
			this.selection = 4;
			this.setSelection(this.menuSelect, (byte)1);
			break;
		case -4:
			// Moves one page forward, wrapping at Config.limits[16], then redraws that page's
			// sprite from entry 1 + 2 * page of pageData[17].
			this.selection = (byte)(++this.selection % Config.limits[16]);
			Graphics2.drawSprite(this.pageData[17][1 + 2 * this.selection], 144, 142, this.selection);
			break;
		case -3:
			// Adding Config.limits[16] - 1 steps back without a negative remainder. With 3 pages,
			// page 0 goes to (0 + 2) % 3 = 2.
			this.selection = (byte)((this.selection + Config.limits[16] - 1) % Config.limits[16]);
			Graphics2.drawSprite(this.pageData[17][1 + 2 * this.selection], 144, 142, this.selection);
			break;
		}
	}

	private void handleInfoKey(int keyCode) 
	{
		switch (keyCode)
		{
		// Returns to the menu without changing selection, so the cursor stays on the entry that
		// opened this page.
		case -7:
		case -6:
		case -5:
			this.setSelection(this.menuSelect, (byte)1);
			break;
		}
	}

	private void handleStartKey(int keyCode) 
	{
		// The -7 and confirm branches differ only in sound. -7 turns sound off and stops it;
		// confirm turns it on and starts track 0 if it was off.
		switch (keyCode)
		{
		case -7:
			if (gameCore.saveData != null)
			{
				this.loadScript(Device.getModel() + "." + LocaleInfo.getCode());
			}
			else
			{
				this.hasSave = false;
			}
			this.soundEnabled = false;
			this.stopAllSounds();
			// animTick is reset so the fade starts from fadeAlpha[0], opaque black.
			this.selection = 0;
			this.animTick = 0;
			// hasSave ends false whenever gameCore.saveData is non-null.
			if (gameCore.saveData == null)
			{
				if (gameCore.currentTime() - 3146203L == 4853797L)
				{
					this.hasSave = false;
				}
				else
				{
					this.hasSave = true;
				}
			}
			else
			{
				this.hasSave = false;
			}
			// The fade, state 8, opens only while gameLoaded is false.
			if (!gameLoaded)
			{
				setSelection(this.menuSelect, (byte)8);
			}
			break;
		case -6:
		case -5:
			if (gameCore.saveData != null)
			{
				this.loadScript(Device.getModel() + "." + LocaleInfo.getCode());
			}
			else
			{
				this.hasSave = false;
			}
			if (!this.soundEnabled)
			{
				this.soundEnabled = true;
				this.playTrack(0, -1);
			}
			this.selection = 0;
			this.animTick = 0;
			if (gameCore.saveData == null)
			{
				if (gameCore.currentTime() - 3146203L == 4853797L)
				{
					this.hasSave = false;
				}
				else
				{
					this.hasSave = true;
				}
			}
			else
			{
				this.hasSave = false;
			}
			if (!gameLoaded)
			{
				setSelection(this.menuSelect, (byte)8);
			}
			break;
		}
	}

	private void handleExitKey(int keyCode) 
	{
		switch (keyCode)
		{
		// -7 goes back to the menu, and confirm restarts the game through gameCore.
		case -7:
			this.setSelection(this.menuSelect, (byte)1);
			break;
		case -6:
		case -5:
			gameCore.restartGame();
			break;
		}
	}
	private void drawLogo(int x, int y)
	{
		// The first logo (logoIndex 0) is drawn on white and later ones on black.
		Graphics2.fillRect(graphics, logoIndex == 0 ? 0xffffff : 0, 0, 0, 240, 320, 0);
		Graphics2.drawClip(graphics, frameImages[0], x, y, frameImages[0].getWidth(), frameImages[0].getHeight(), 0, 0);
	}

	private void drawHighlight(int x, int y) 
	{
		// Cuts an 82 by 22 strip from tileImages[1] at source row selection * 22, so entry 3 uses
		// rows 66 to 87. With x = 120 the strip lands at 80, which matches the tap area in
		// handleMenuTouch. The tiled strip below it moves with gameCore.tick.
		Graphics2.drawClip(graphics, tileImages[1], x - 40, y, 82, 22, 0, selection * 22);
		Graphics2.drawTiled(graphics, gameCore.tick, tileImages[2], 1, x - 65, y + 3, 130, 12, true);
	}

	private void drawStartPrompt(int x, int y) 
	{
		Graphics2.text.draw(pageData[24][29], x, 146, 2, 1, 0, 0xffcc33, null, -1, true);
		Graphics2.text.draw(pageData[24][30], x, 162, 2, 1, 0, 0xffcc33, null, -1, true);
		// The two corner labels sit at 12 and 216, height 296, the same points handleStartTouch
		// uses as tap areas.
		Graphics2.text.draw(pageData[24][31], 12, 296, 0, 1, 0, 0xffcc33, null, -1, true);
		Graphics2.text.draw(pageData[24][32], 216, 296, 0, 1, 0, 0xffcc33, null, -1, true);
	}

	private void drawBackground() 
	{
		// The effect is rendered into Graphics2.pixels and drawn aligned to the bottom, so a
		// buffer 120 high starts at y 200. tileImages[0] then covers the full screen, sprite 394
		// is animated at the centre, and petals are drawn on top.
		Graphics2.renderEffect(gameCore.tick, 5.0f, 12, true);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawRGB(Graphics2.pixels, 0, Graphics2.bufferWidth, 0, 320 - Graphics2.bufferHeight, Graphics2.bufferWidth, Graphics2.bufferHeight, true);
		Graphics2.drawClip(graphics, tileImages[0], 0, 0, 240, 320, 0, 0);
		spriteFrame = Engine.sprites.drawAnim(120, 160, 394, 0, spriteFrame, false);
		drawPetals(10);
	}

	private void drawMenuScreen() 
	{
		drawBackground();
		drawHighlight(120, 284);
	}

	private void drawFade() 
	{
		this.drawBackground();
		if (this.fadeBuffer != null)
		{
			this.graphics.setClip(0, 0, 240, 320);
			// drawRGB processes alpha, so the overlay darkens the background by the current
			// fadeAlpha value instead of hiding it.
			this.graphics.drawRGB(this.fadeBuffer, 0, 240, 0, 0, 240, 320, true);
		}
	}

	private void drawSlots()
	{
		drawBackground();
		drawSaveSlots(32, 58, true);
	}
	private void drawSettings() 
	{
		this.drawBackground();
		this.drawYesNo(32, 58, this.selection);
	}

	private void drawStartScreen() 
	{
		Graphics2.fillRect(graphics, 0, 0, 0, 240, 320, 0);
		drawStartPrompt(120, 154);
		drawStatusBar();
	}

	private void drawHelp(int x, int y) 
	{
		drawBackground();
		drawHelpPage(x, y, selection);
	}

	private void drawInfo(int x, int y) 
	{
		drawBackground();
		drawDialog(x, y, 176, 204, true);
		Graphics2.drawFrameBox(graphics, 0, null, x + 4, y + 34, 168, 142, 0x7D1609, 0xAB8C4A, 0xAB8C4A);
		for (int k = 0; k < pageData[16].length; k++)
		{
			// Each line is 16 pixels tall and the block is centred in the 142-pixel box. Five
			// lines give (142 - 80) / 2 + 2 = 33, so the first line sits at y + 67. x + 88 is the
			// middle of the 176-wide dialog.
			Graphics2.text.draw(pageData[16][k], x + 88, y + 34 + (142 - pageData[16].length * 16) / 2 + 2 + k * 16, 2, -1, 0, 0x330001, null, -1, true);
		}
	}

	// Reads the starting party from /bin/general.bin and resets the game state
	private void loadGameData()
	{
		// Fresh units are made first, so any unit the file does not reach keeps the default Unit
		// values.
		for (int i = 0; i < this.party.length; i++)
		{
			this.party[i] = new Unit();
		}
		DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/bin/general.bin"));
		try
		{
			// The header is the unit count followed by a short that is read and discarded. Each
			// unit also begins with a discarded short, and unit i gets i as both id and charIndex.
			short count = stream.readShort();
			stream.readShort();
			for (int i = 0; i < count; i++)
			{
				stream.readShort();
				this.party[i].id = (this.party[i].charIndex = (short)i);
				this.party[i].strength = stream.readShort();
				this.party[i].agility = stream.readShort();
				this.party[i].defense = stream.readShort();
				this.party[i].spirit = stream.readShort();
				this.party[i].alive = (stream.readByte() == 1);
				this.party[i].level = stream.readByte();
				this.party[i].stats[0] = stream.readInt();
				this.party[i].stats[1] = stream.readInt();
				this.party[i].stats[2] = stream.readShort();
				this.party[i].stats[3] = stream.readShort();
				this.party[i].stats[4] = stream.readShort();
				this.party[i].stats[5] = stream.readShort();
				this.party[i].stats[6] = stream.readShort();
				this.party[i].stats[7] = stream.readShort();
				for (int j = 0; j < 5; j++)
				{
					this.party[i].equipKinds[j] = stream.readByte();
				}
				for (int j = 0; j < 5; j++)
				{
					this.party[i].baseItems[j] = stream.readShort();
				}
				for (int j = 0; j < 5; j++)
				{
					this.party[i].gearIds[j] = stream.readShort();
					// A negative gear id falls back to the unit's base item for the same slot
					// before the Card is built.
					if (this.party[i].gearIds[j] < 0)
					{
						this.party[i].gearIds[j] = this.party[i].baseItems[j];
					}
					(this.party[i].gear[j] = new Card()).init(this.party[i].gearIds[j]);
				}
				// Each skill row holds two shorts, and the number of rows comes from
				// Config.limits[8].
				this.party[i].skills = new short[Config.limits[8]][2];
				for (int j = 0; j < this.party[i].skills.length; j++)
				{
					for (int k = 0; k < this.party[i].skills[j].length; k++)
					{
						this.party[i].skills[j][k] = stream.readShort();
					}
				}
			}
		}
		catch (Exception exception)
		{
		}
		finally
		{
			// The stream is closed whether reading finished or an exception was swallowed above.
			// Any read error stops reading, and the remaining units stay unread.
			try
			{
				stream.close();
			}
			catch (Exception e)
			{
			}
		}
		// Order matters: initPlayers sets leaderIndex, which initFlags then reads.
		this.initPlayers();
		this.resetState2();
		this.initFlags();
		this.initBoard();
		this.resetTables();
		this.playTime = 0L;
	}

	private void initPlayers() 
	{
		for (int i = 0; i < this.party.length; i++)
		{
			this.party[i].reset();
			this.party[i].hp = 0;
			// A level of 1 or below gets 10 max HP; higher levels take it from
			// Rules.hpMaxForLevel.
			this.party[i].maxHp = ((this.party[i].level > 1) ? Rules.hpMaxForLevel(this.party[i].level) : 10);
			this.party[i].exp = 0;
		}
		// The leader is party[0].id, which loadGameData set to 0, and it becomes first in
		// partyOrder. partySize and partyBonus rise by one from their current values.
		this.partyOrder[0] = (this.leaderIndex = this.party[0].id);
		this.party[this.partyOrder[0]].joined = true;
		this.party[this.partyOrder[0]].active = true;
		++this.partySize;
		++this.partyBonus;
	}
	private void resetState2() 
	{
	}
	private void initBoard()
	{
		// Clears the engine's item counts, queue, history and selection and replaces every Board
		// slot, then grants the start items for the current difficulty.
		for (int i = 0; i < gameCore.engine.slots.length; i++)
		{
			gameCore.engine.slots[i].count = 0;
		}
		gameCore.engine.queue.removeAllElements();
		gameCore.engine.history.removeAllElements();
		gameCore.engine.selected = -1;
		for (int i = 0; i < Board.slots.length; i++)
		{
			Board.slots[i] = new Slot();
		}
		for (int i = 0; i < Config.startItems[difficulty].length; i++)
		{
			final int item = Config.startItems[difficulty][i];
			gameCore.engine.obtainItem(item);
			// Only items whose engine slot has a boardIndex of 0 or more go on the board, stored
			// with a grade one below the engine's.
			if (gameCore.engine.slots[item].boardIndex >= 0)
			{
				Board.slots[gameCore.engine.slots[item].boardIndex].set(gameCore.engine.slots[item].boardIndex, gameCore.engine.slots[item].kind, (short)item, (byte)(gameCore.engine.slots[item].grade - 1));
			}
		}
		gameCore.engine.lastIndex = -1;
	}

	private void initFlags()
	{
		this.party[this.leaderIndex].learned = true;
		// Every entry of flagsA and flagsB becomes true, and every flagTable entry and
		// flagDefaults[i] becomes -2. flagDefaults is indexed by flagTable rows, so it must be at
		// least that long.
		for (int i = 0; i < Flags.flagsA.length; i++)
		{
			Flags.flagsA[i] = true;
		}
		for (int i = 0; i < Flags.flagsB.length; i++)
		{
			Flags.flagsB[i] = true;
		}
		for (int i = 0; i < Flags.flagTable.length; i++)
		{
			for (int j = 0; j < Flags.flagTable[i].length; j++)
			{
				Flags.flagTable[i][j] = -2;
			}
			Flags.flagDefaults[i] = -2;
		}
	}
	private void resetTables()
	{
		for (int i = 0; i < Config.defaultRules.length; i++)
		{
			for (int j = 0; j < Config.defaultRules[i].length; j++)
			{
				Config.rules[i][j] = Config.defaultRules[i][j];
			}
			// Columns 6 and 7 are zeroed after the copy, replacing whatever defaultRules holds
			// there. Each rules row must have at least eight entries.
			Config.rules[i][7] = (Config.rules[i][6] = 0);
		}
	}

	public void handleTouchRelease(int x, int y)
	{

	}

	public void handleTouch(int x, int y) 
	{
		// Uses the same page numbers as handleKey, and states 0, 8 and 9 take no touch input.
		switch (menuSelect)
		{
		case 1:
			handleMenuTouch(x, y);
			break;
		case 2:
			handleHelpTouch(x, y);
			break;
		case 3:
			handleSlotTouch(x, y);
			break;
		case 4:
			handleInfoTouch(x, y);
			break;
		case 5:
			handleSettingsTouch(x, y);
			break;
		case 6:
			handleStartTouch(x, y);
			break;
		case 7:
			handleExitTouch(x, y);
			break;
		}
	}

	private void handleMenuTouch(int x, int y)
	{
		// A tap on the highlight bar confirms, and the small areas to its left and right move the
		// cursor back and forward.
		if (containsPoint(x, y, 79, 284, 82, 22))
		{
			handleMenuKey(-6);
		}
		if (containsPoint(x, y, 55, 287, 15, 17))
		{
			handleMenuKey(-3);
		}
		if (containsPoint(x, y, 170, 287, 15, 17))
		{
			handleMenuKey(-4);
		}
	}
	private void handleSlotTouch(int x, int y) 
	{
		// gridIndexAt maps the tap to one of three rows. Tapping the selected slot loads it, and
		// tapping another slot only moves to it. The bottom corners act as confirm and back.
		int index = gridIndexAt(x, y, 42, 90, 156, 45, 3, true);
		if (index >= 0)
		{
			if (selectedSlot != index)
			{
				selectedSlot = (byte)index;
			}
			else
			{
				handleSlotKey(-6);
			}
		}
		if (containsPoint(x, y, 34, 238, 33, 16))
		{
			handleSlotKey(-6);
		}
		if (containsPoint(x, y, 173, 238, 33, 16))
		{
			handleSlotKey(-7);
		}
	}

	private void handleSettingsTouch(int x, int y) 
	{
		// Works like the slot page but with two rows: the first tap selects a choice and a second
		// tap on it confirms.
		int index = gridIndexAt(x, y, 54, 126, 131, 40, 2, true);
		if (index >= 0)
		{
			if (selection != index)
			{
				selection = (byte)index;
			}
			else
			{
				this.handleSettingsKey(-6);
			}
		}
		if (containsPoint(x, y, 34, 238, 33, 16))
		{
			this.handleSettingsKey(-6);
		}
		if (containsPoint(x, y, 173, 238, 33, 16))
		{
			this.handleSettingsKey(-7);
		}
	}

	private void handleHelpTouch(int x, int y) 
	{
		// The two small areas at height 75 turn pages, and both bottom corners leave help.
		if (containsPoint(x, y, 70, 75, 9, 11))
		{
			this.handleHelpKey(-3);
		}
		if (containsPoint(x, y, 157, 75, 9, 11))
		{
			this.handleHelpKey(-4);
		}
		if (containsPoint(x, y, 34, 238, 33, 16))
		{
			this.handleHelpKey(-6);
		}
		if (containsPoint(x, y, 173, 238, 33, 16))
		{
			this.handleHelpKey(-7);
		}
	}

	private void handleInfoTouch(int x, int y) 
	{
		if (containsPoint(x, y, 34, 238, 33, 16))
		{
			this.handleInfoKey(-6);
		}
		if (containsPoint(x, y, 173, 238, 33, 16))
		{
			this.handleInfoKey(-7);
		}
	}

	private void handleStartTouch(int x, int y) 
	{
		if (containsPoint(x, y, 12, 296, 12, 12))
		{
			this.handleStartKey(-6);
		}
		if (containsPoint(x, y, 216, 296, 12, 12))
		{
			this.handleStartKey(-7);
		}
	}

	private void handleExitTouch(int x, int y) 
	{
		// The small areas at the left and right of height 154 confirm and cancel.
		if (containsPoint(x, y, 32, 154, 11, 12))
		{
			this.handleExitKey(-6);
		}
		if (containsPoint(x, y, 197, 154, 11, 12))
		{
			this.handleExitKey(-7);
		}
	}
}
