/*
 * Game-screen controller that loads the pet tables, keeps the player's money, pets, profile and
 * save slots, and draws and drives the in-game menu, shop, training and minigame states. The
 * constructor reads the pet data, loadData and the load methods fill the fields from numbered
 * records, and saveData writes them back through GameUtil.accessRecord. paint, updateFrame and
 * handleKey each branch on the static screenState and hand the minigame, shop and training states
 * to StateManager or ShopMenu. The load and save methods share recordData as a scratch buffer that
 * each one fills and then sets to null. The static canvas, graphics and instance fields let other
 * classes reach the current screen.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
	public static GameCanvas canvas;

	/**
	 * Keeps the screen Graphics that drawScrollingBanner and drawScrollingTitle clip and then
	 * restore to the full 240x320 area.
	 */
	public static void setGraphics(Graphics actual){
		graphics = actual;
		DirectUtils.getDirectGraphics(actual);
	}
	/**
	 * Allocates a 260x340 off-screen image and the Graphics that draws into it.
	 */
	public static void createBuffer(){
		buffer = Image.createImage(260, 340);
		bufferGraphics = buffer.getGraphics();
	}
	
	public static Image buffer;
	public static Graphics bufferGraphics;
	public static Graphics graphics;
	private static DirectGraphics dg;
	
	public BattleScreen(GameCanvas canvas) {
		BattleScreen.canvas = canvas;
		instance = this;
		// Pet table: a row of 13 base values per type, a {sprite id, animation set} row per type,
		// then the type names.
		byte[] data = GameUtil.getInstance().loadResource("data/pet.d", -1);
		// The shared cursor is reset so the reads start at the file's first byte; the three reads
		// must stay in this order because each continues from where the previous one left that
		// cursor.
		GameUtil.cursor = 0;
		baseStats = GameUtil.getInstance().readByteMatrix(data);
		levelTable = GameUtil.getInstance().readByteMatrix(data);
		names = GameUtil.readStringArray(data);
		itemImage = GameUtil.loadImage("data/item");
	}

	/**
	 * Set by the constructor, so it refers to the most recently created screen.
	 */
	public static BattleScreen instance;
	/** Sub-state of the game screen: 0 the in-game menu, 69 a minigame, -10 back from one, -20 the shop, -21 pet training, 98 waiting for key 0 after a hide. */
	public static int screenState;
	public String[] menuLabels = new String[] {"Tiếp tục", "Trò chơi mới", "Âm lượng", "Trợ giúp", "Thông tin", "Thoát"};
	public byte menuIndex;
	public PlayerSession player = new PlayerSession();
	public byte mode, selectedIndex, loadingProgress, activeSide, linesPerPage, messageShown, targetIndex, confirmState;
	public int gold, medals;
	public PlayerData playerUnit;
	public byte[][] baseStats, levelTable, levelData;
	private StringBuffer[] names;
	private Image itemImage;
	private TileMap[] npcSprites = new TileMap[3];
	public short[][] itemLimits;
	public byte trainingPhase, trainingTimer, battleMode = -1;
	public byte[] bonus = new byte[3];
	private final String[][] tabItems = new String[][] {
		{"Giới thiệu", "Bắt bóng", "Lật hình", "Đoán hộp", "Cửa hàng"},
		{"Lưu trữ", "Âm lượng", "Trợ giúp", "Menu chính"}};

	/**
	 * The profile is read first so that profile[0] reflects the stored game when the menu index is
	 * chosen.
	 */
	public final void resetMenu() {
		loadProfile();
		canvas.loadFrames();
		canvas.enterMainMenu();
		// Continue (item 0) is offered only when a game is saved.
		menuIndex = (byte) (profile[0] == -1 ? 1 : 0);
	}

	/**
	 * loadProfile has to run before loadSettings, because loadSettings may set a bit in
	 * profile[2]. Record 7 holds gold as an int at byte 0 and medals at byte 4, and byte 2 of
	 * record 2 is the player's last slot.
	 */
	public final void loadData() {
		loadProfile();
		loadSettings();
		loadSlots();
		recordData = GameUtil.accessRecord(7, null, 1);
		gold = GameUtil.readInt(recordData, 0);
		medals = GameUtil.readInt(recordData, 4);
		recordData = GameUtil.accessRecord(2, null, 1);
		player.lastSlot = recordData[2];
		recordData = null;
	}

	/**
	 * Writes the same 8-byte layout that loadData reads: gold at 0, medals at 4.
	 */
	private void saveMoney() {
		recordData = new byte[8];
		GameUtil.writeInt(gold, recordData, 0);
		GameUtil.writeInt(medals, recordData, 4);
		GameUtil.accessRecord(7, recordData, 2);
		recordData = null;
	}

	/**
	 * A new game over a cleared store: a fresh profile marked as saved, the purchases of record 5
	 * kept, and the starting gold.
	 */
	public final void saveRecords() {
		resetProfile();
		// profile[0] is the saved-game marker that resetMenu checks; resetProfile leaves it at -1,
		// so setting 0 makes Continue available.
		profile[0] = 0;
		loadSettings();
		gold = 1000;
		medals = 0;
		saveMoney();
	}

	/**
	 * Record ids: 10 profile, 5 options, 3 save slots, 6 progress, 4 stat table, 8 roster, 9 party
	 * and 7 money; the matching loaders read the same ids.
	 */
	public final void saveData() {
		GameUtil.accessRecord(10, profile, 2);
		GameUtil.accessRecord(5, optionBytes, 2);
		GameUtil.accessRecord(3, saveSlots, 2);
		saveProgress();
		saveStats();
		saveUnits(0);
		saveUnits(1);
		saveMoney();
		player.persist();
	}

	public final void resetSlots() {
		loadSlots();
	}

	/** Loading is done: enter the game screen at its menu. */
	public final void enterGame() {
		mode = 0;
		// Wraps the current party array.
		playerUnit = new PlayerData(slots);
		canvas.screenState = 30;
		setStage(0);
		playMusic(2);
		setMenuItems(0);
	}

	/** The loading screen: the bar filled value sixtieths of width. */
	public final void drawLoadingBar(boolean clear, int value, int x, int y, int width) {
		if (clear) GameCanvas.drawBackground();
		// value is measured in sixtieths of the width: value 30 with width 200 fills 100 pixels.
		UiRenderer.drawProgressBar(x, y, width, value * width / 60, width, 0);
	}

	public final void resetBattle2() {
	}

	public final void setStage(int stage) {
		screenState = stage;
	}

	/** Starts the game screen's music track. */
	public final void playMusic(int track) {
		MusicPlayer.getInstance().setRequestedTrack(track);
		MusicPlayer.getInstance().play(false);
	}

	public final void setMenuItems(int tab) {
		// Tab 0 is the game menu and tab 1 the system menu; switching tabs puts the cursor back on
		// the first item.
		menuState = (byte) tab;
		menuItems = tabItems[tab];
		menuCursor = 0;
	}

	public final void paint(Graphics g) {
		switch (screenState) {
		case 69:
			StateManager.getInstance().paint();
			break;
		case -20:
			ShopMenu.getInstance(this).paint();
			break;
		case -21:
			GameCanvas.drawBackground();
			ShopMenu.getInstance(this).paintTraining();
			break;
		case 98:
			GameCanvas.drawBackground();
			showContinuePrompt(0, 0, 0, 0);
			break;
		case 0:
			GameCanvas.drawBackground();
			drawMainMenu(menuState, 0, 0, 0);
			drawCurrency(120, 300, 3, true);
			UiRenderer.getInstance().drawSoftKeys(true, false);
		}
		// A shown message is drawn over whichever state was painted, with its box top at 150 minus
		// ten per line: three lines give top 120 and a frame 72 pixels high.
		if (messageShown != 0) drawTextList(bodyLines, 150 - bodyLines.length * 10, 0, 2);
	}

	/** One frame of the game screen. */
	public final void updateFrame() {
		// State -10 goes back to the menu on the next frame; states 0 and 98 have no per-frame
		// work.
		switch (screenState) {
		case 69:
			StateManager.getInstance().update();
			break;
		case -10:
			setStage(0);
			break;
		case -20:
			ShopMenu.getInstance(this).update();
			break;
		case -21:
			ShopMenu.getInstance(this).updateTraining();
		}
	}

	/** One key press on the game screen. */
	public final void handleKey() {
		// While a message is shown, the key press only dismisses it and does nothing else.
		if (messageShown != 0) {
			messageShown = 0;
			GameUtil.reset();
			return;
		}
		switch (screenState) {
		case 69:
			StateManager.getInstance().tryFinish();
			return;
		case -20:
			ShopMenu.getInstance(this).handleInput();
			return;
		case -21:
			ShopMenu.getInstance(this).handleTrainingKey();
			return;
		case 98:
			// Restores the state stored in canvas.previousScreen once key 0 is pressed.
			if (GameUtil.isKey0Pressed()) screenState = canvas.previousScreen;
			break;
		case 0:
			// Left or right flips between tab 0 and tab 1, up or down cycles the cursor through
			// the current items, and confirm acts on the item.
			if (GameUtil.isLeftOrRightPressed()) setMenuItems(1 - menuState);
			else if (GameUtil.isUpOrDownPressed()) menuCursor = GameUtil.cycleIndex(menuCursor, 0, menuItems.length - 1);
			else if (GameUtil.isConfirmPressed()) selectMenuItem();
		}
		// Only states 98 and 0 reach this reset; the minigame, shop and training branches return
		// before it.
		GameUtil.reset();
	}

	/**
	 * Game tab items are 0 intro, 1 to 3 the three minigames and 4 the shop; system tab items are
	 * 0 save, 1 volume, 2 help and 3 back to the main menu.
	 */
	private void selectMenuItem() {
		if (menuState == 0) {
			if (menuCursor == 4) {
				ShopMenu.getInstance(this).open(0, false);
				return;
			}
			// A minigame starts at its lowest level not cleared yet; the profile keeps a bit per
			// cleared level at 6 (balls), 8 (cards) and 10 (cups).
			int level = 0;
			// Example: cursor 2 reads profile[8] with four levels; if bits 0 and 1 are set the
			// level is 2. The loop stops at count - 1, so with all bits set the last level is
			// replayed. The intro (cursor 0) starts at level 0.
			if (menuCursor > 0) {
				int count = menuCursor == 3 ? 3 : 4;
				while (level < count - 1 && (profile[4 + (menuCursor << 1)] & 1 << level) != 0) level++;
			}
			StateManager.getInstance().start(this, menuCursor, 0, level);
		} else if (menuCursor == 0) {
			saveData();
			showMessage("Lưu trữ trò chơi thành công.", 0);
		} else if (menuCursor == 1) {
			MusicPlayer.getInstance().cycleVolume(0);
			MusicPlayer.getInstance().play(true);
		} else if (menuCursor == 2) {
			canvas.showHelp(1);
		} else {
			// After the record call, resetMenu reloads the profile and returns to the main menu.
			GameUtil.accessRecord(0, null, 4);
			resetMenu();
		}
	}

	public final void showMessage(String text, int mode) {
		// Wrapped to 200 pixels and stored in bodyLines, which paint draws while messageShown is
		// nonzero.
		bodyLines = GameUtil.wrapTextToWidth(text, 200);
		messageShown = 1;
		// A key still held from before the message does not dismiss it.
		GameUtil.reset();
	}

	public final void drawCurrency(int x, int y, int style, boolean withMedals) {
		// One line of text showing gold and, when asked, medals.
		UiRenderer.drawStyledText("Kim: " + gold + (withMedals ? "  Huy chương: " + medals : ""), x, y, 33, style, 0);
	}

	/** Item icons are 16x16 cells of one strip, id 0 first. */
	public final void drawItem(int id, int x, int y, int anchor) {
		// Example: id 3 is cut from x 48 of the strip; anchor 0 is taken as top-left.
		UiRenderer.drawFrame(itemImage, id << 4, 0, 16, 16, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor, 0, UiRenderer.graphics);
	}

	/**
	 * Gold is reduced only when it covers the cost (100 gold and a cost of 100 leave 0); the
	 * change is not saved here.
	 */
	public final boolean spendGold(int cost, boolean warn) {
		if (gold >= cost) {
			gold -= cost;
			return true;
		}
		if (warn) showMessage("Không đủ kim tiền!", 0);
		return false;
	}

	/**
	 * Reads a resource from the jar root byte by byte; bytes read before an IOException are still
	 * returned.
	 */
	public static byte[] loadBytes(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			java.io.InputStream in = BattleScreen.class.getResourceAsStream("/" + name);
			for (int b; (b = in.read()) != -1; ) out.write(b);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/** Decodes a text resource (see GameUtil.splitLines) and wraps it into the given field. */
	public final void loadText(byte[] data, int width, int field) {
		String[] lines = GameUtil.splitLines(data);
		StringBuffer text = new StringBuffer();
		// Each line gets a trailing newline so loadLines receives the text as one string.
		for (int i = 0; i < lines.length; i++) text.append(lines[i]).append('\n');
		loadLines(text.toString(), width, field);
	}

	/** A new pet joins the party, or the roster once the party is full. */
	public final void receivePet(int type, int level, int unused, int tier) {
		Pet pet = new Pet(this, type, level, tier);
		// The party holds at most 5 pets and the roster at most 95, the array sizes loadUnits
		// allocates; when both are full the new pet is not stored.
		if (slotCount < 5) slots[slotCount++] = pet;
		else if (rosterCount < 95) roster[rosterCount++] = pet;
	}

	/** Pets have no skill or evolution table: a level-up never changes a pet's type. */
	public final void assignSkills(Pet pet) {
		battleMode = -1;
	}

	/** Every pet type in the table has been seen. */
	public final void checkAllPetsCollected() {
		int types = 0;
		// A type counts when its row of base values is non-empty; progress[102] holds the number
		// of types seen.
		for (int i = 0; i < baseStats.length; i++) if (baseStats[i].length != 0) types++;
		if (progress[102] >= types) showMessage("Đã thu thập đủ Sủng Vật!", 0);
	}

	/**
	 * Copies derivedStats[2] and [3] into [0] and [1], which refills a pet after updatePetStats
	 * raises the values at [2] and [3].
	 */
	public static void restorePet(Pet pet) {
		pet.derivedStats[0] = pet.derivedStats[2];
		pet.derivedStats[1] = pet.derivedStats[3];
	}

	/**
	 * Raises the pet in slot one level; with show set, puts its gains since the level kept in
	 * itemLimits[slot][6] into itemLimits[slot][0..5] instead.
	 */
	public final void updatePetStats(int slot, boolean show) {
		Pet pet = slots[slot];
		// stats[0] is the pet type that selects its row of base values, and stats[2] is its level.
		byte[] base = baseStats[pet.stats[0]];
		if (show) {
			int[] columns = new int[] {7, 8, 0, 9, 10, 11};
			for (int i = 0; i < 6; i++)
				itemLimits[slot][i] = (short) (base[columns[i]] * pet.stats[2] / 10 - base[columns[i]] * itemLimits[slot][6] / 10);
			return;
		}
		pet.stats[2]++;
		// Per-level growth counts in tenths: base[7] = 15 at level 12 adds 18 to base[0].
		pet.derivedStats[2] = (short) (base[0] + base[7] * pet.stats[2] / 10);
		pet.derivedStats[3] = (short) (base[1] + base[8] * pet.stats[2] / 10);
		pet.computeDerived(base);
		restorePet(pet);
	}

	public final void renderEvolution(int frame, int slot, boolean withText) {
		// Uses the sprite loaded into npcSprites slot 2, choosing the animation at three times the
		// type's animation set, centred on 120,120.
		UiRenderer.getInstance().drawAnimation(npcSprites[2], npcSprites[2].getMeta(levelTable[slots[slot].stats[0]][1] * 3, frame, 0), 120, 120, 0);
		if (withText) {
			UiRenderer.getInstance().drawLines(pageLines, 40, 150, 20, 0, 0);
			UiRenderer.getInstance().drawLines(optionLines, 40, 190, 20, 0, 0);
		}
	}

	public final void loadNpcSprites(int slot, int npcId, int unused) {
		// slot picks one of the three npcSprites entries.
		npcSprites[slot] = GameUtil.getInstance().loadSprite("data/npc2/" + npcId, usesByteFormat(npcId));
	}

	/** Every sprite under data/npc2 is kept in the byte format. */
	public final boolean usesByteFormat(int npcId) {
		return true;
	}

	public final String getCharName(int type) {
		return names[type].toString();
	}

	/** Moves the unit to the first party slot. */
	public final void sortUnitSlots(Pet unit) {
		// Swaps the unit with the pet in slot 0; if the unit is already first or not in the party,
		// nothing changes.
		for (int i = 1; i < slotCount; i++) {
			if (slots[i] == unit) {
				slots[i] = slots[0];
				slots[0] = unit;
			}
		}
	}
	
	public StringBuffer[] pageLines;
	public StringBuffer[] optionLines;
	public StringBuffer[] hintLines;
	public StringBuffer[] labelLines;
	public StringBuffer[] bodyLines;

	public int scrollX = 120;
	/**
	 * field 0 to 3 picks the page, option, hint or label lines; any other value changes nothing.
	 */
	public final void loadLines(String input, int width, int field) {
		if (field == 0) pageLines = GameUtil.getInstance().wrapTextToWidth(input, width);
		else if (field == 1) optionLines = GameUtil.getInstance().wrapTextToWidth(input, width);
		else if (field == 2) hintLines = GameUtil.getInstance().wrapTextToWidth(input, width);
		else if (field == 3) labelLines = GameUtil.getInstance().wrapTextToWidth(input, width);
	}
	// Width taken up by the '#' markup codes in the text
	public static short measureSeparators(String input) {
		// Counts the '#' marks and charges each the width of "#1": "a#1b#2" gives twice the width
		// of "#1".
		byte index = 0, cursor = 0, count = 0;
		index = (byte) input.indexOf("#", 0);
		// A '#' at position 0 is taken as one at position 1.
		if (index == 0) index = 1;
		while (index != -1) {
			// The next search starts just past the mark found.
			cursor = (byte) (index + 1);
			index = (byte) input.indexOf("#", cursor);
			count++;
		}
		return (short) (GameUtil.getInstance().measureText("#1") * count);
	}
	public static void showContinuePrompt(int tick, int wait, int max, int y) {
		UiRenderer.getInstance().drawStyledText("Nhấn nút 0 để tiếp tục", 120, 296, 33, 0, 0);
	}
	public static void showPromptWithText(String prompt, int y) {
		UiRenderer.getInstance().drawStyledText(new StringBuffer("Nhấn nút 0").append(prompt).toString(), 120, 310, 33, 0, 0);
	}
	public String message = "";
	public final void drawScrollingBanner(String input, int top, int lineCount, int lineHeight, int maxLines, int y, int baseline) {
		// Text wider than the 206-pixel window scrolls left 2 pixels per call and restarts at x
		// 160 once its right end passes x 11; shorter text stays fixed at x 11.
		short pixels = (short) (GameUtil.getInstance().measureText(input) - measureSeparators(input));
		if (pixels > 206) {
			scrollX -= 2;
			if (scrollX + pixels < 11) scrollX = 160;
		} else scrollX = 11;
		// Drawing is clipped to the 206x25 strip at 11,278, and the full screen clip is restored
		// afterwards.
		graphics.clipRect(11, 278, 206, 25);
		UiRenderer.getInstance().drawTextWithIcons(input, scrollX, 278, 0, 1);
		graphics.setClip(0, 0, 240, 320);
	}
	public int titleScrollX = 240;
	public final void drawScrollingTitle(String input, int y, int left, int spacing, int frame, int paletteIndex) {
		short width = (short) GameUtil.getInstance().measureText(input);
		titleScrollX -= 2;
		// The title moves 2 pixels per call and starts again from the right edge once its end
		// passes twice the margin; with left 20 the visible band runs from x 20 to 220.
		if (titleScrollX + width < left << 1) titleScrollX = 240 + 1;
		graphics.clipRect(left, y, 240 - (left << 1), 25);
		UiRenderer.getInstance().drawStyledText(input, titleScrollX, y, 0, spacing, frame);
		graphics.setClip(0, 0, 240, 320);
	}
	private byte blinkTick;
	private void drawBlinkingArrow(int x, int y) {
		// The arrow moves down one pixel on every third tick.
		UiRenderer.getInstance().drawSpriteFrame(40, x, y + (blinkTick % 3 == 0 ? 1 : 0), 0, 0);
		// The tick is wrapped after 100 so the byte counter does not pass its limit of 127.
		if (blinkTick++ > 100)
			blinkTick = 0;
	}
	public final void drawTextList(StringBuffer[] lines, int top, int left, int flag) {
		if (flag != 0) {
			// Rows are 20 pixels apart; any nonzero flag draws a frame 12 pixels taller than the
			// rows, and flag 2 also puts the arrow below the last row.
			UiRenderer.getInstance().drawButtonFrame(left - 5, top, 250, lines.length * 20 + 12);
			if (flag == 2) drawBlinkingArrow(left + 120, top + lines.length * 20 + 4);
		}
		for (byte i = 0; i < lines.length; i++)
			UiRenderer.getInstance().drawTextWithIcons(lines[i].toString(), left + 19, top + 4 + i * 20, -1, 1);
	}
	public static void drawWrappedDialog(String input, int y, int flag) {
		String[] lines = BitmapFont.wrap(input, 240);
		int total = lines.length;
		// Frame height is 28 pixels plus 20 per wrapped line.
		UiRenderer.getInstance().drawFrameBox(-5, y, 250, total * 20 + 20 + 8, 3);
		for (int i = 0; i < total; i++) {
			UiRenderer.drawStyledText(lines[i], 120, y + 5 + i * 20, 0x11, 0x0d, 0);
		}
	}
	public static void drawWrappedText(String input, int x, int y, int width, int frame) {
		// Wrap width in pixels: width 10 gives 156.
		String[] lines = BitmapFont.wrap(input, (width + 2) * 13);
		int total = lines.length;
		for (int i = 0; i < total; i++) {
			UiRenderer.drawStyledText(lines[i], x, y + i * 15, 0x11, frame, 0);
		}
	}
	public byte pageCount = 0, pageIndex = 0;
	public byte[] scrollOffsets = new byte[] {0, 0, 0, 0};
	public final void drawPagedList(StringBuffer[] items, int perPage, int frame, int baseline, int paletteIndex) {
		byte start = (byte) (perPage * pageIndex);
		for (byte i = start; i < start + perPage; i++) {
			if (i >= items.length) break;
			UiRenderer.getInstance().drawStyledText(items[i].toString(), 120, 10 + (i - start) * 22, 0x11, 3, 0);
		}
		if (items.length > perPage) {
			// Page count rounds up: 7 items at 3 per page give 3 pages; a single page shows no
			// counter.
			pageCount = (byte) (items.length / perPage + (items.length % perPage != 0 ? 1 : 0));
			UiRenderer.getInstance().drawStyledText(new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 120, 318, 0x21, 3, 0);
			UiRenderer.getInstance().drawHeader(120, 308, 0x39, true, true);
		} else pageCount = 1;
	}
	/**
	 * Draws ten 12-pixel black bands starting at scrollOffset, and moves that direction's step (0
	 * to 12) up while the last flag is true and down while it is false. The offset starts at 2
	 * shifted left by the step and halves with each band; a band is drawn only while the offset is
	 * below 12, and offsets under 2 give a full band. At step 0 the first band is 10 pixels and
	 * the rest 12; at step 12 the offset is still 16 at the tenth band, so nothing is drawn.
	 */
	public final void drawScrollBar(Graphics frame, int scrollOffset, int cardSpacing, int colorIndex, boolean palette, boolean paletteIndex) {
		byte index;
		short offset;
		frame.setColor(0);
		if (palette) {
			offset = (short) (2 << scrollOffsets[1]);
			for (index = 0; index < 10 && palette == true; index++) {
				if (12 - offset > 0)
					frame.fillRect(0, scrollOffset + index * 12, 240, 12 - (offset < 2? 0 : offset));
				offset = (short) (offset >> 1);
			}
			if (paletteIndex && scrollOffsets[1] < 12) scrollOffsets[1]++;
			else if (!paletteIndex && scrollOffsets[1] > 0) scrollOffsets[1]--;
		} else {
			offset = (short) (2 << scrollOffsets[0]);
			// The second direction works from the bottom band upward, with each shortened band
			// pushed to the bottom of its 12-pixel row.
			for (byte i = 9; i >= 0; i--) {
				if (12 - offset > 0)
					frame.fillRect(0, scrollOffset + i * 12 + (offset < 2? 0 : offset), 240, 12 - (offset < 2? 0 : offset));
				offset = (short) (offset >> 1);
			}
			if (paletteIndex && scrollOffsets[0] < 12) scrollOffsets[0]++;
			else if (!paletteIndex && scrollOffsets[0] > 0) scrollOffsets[0]--;
		}
	}
	public String statusText;
	public static String extractFirstToken(String resourceName) {
		// Resets the shared cursor so the first string of the resource is returned.
		GameUtil.getInstance().cursor = 0;
		return GameUtil.getInstance().readStringArray(GameUtil.getInstance().loadResource(resourceName, -1))[0].toString();
	}
	public static byte[] loadBytesById(int id) {
		return GameUtil.getInstance().loadResource("4", id);
	}
	public static void drawButtonRow(Object[] labels, int startX, int startY, int width, int height, int rowSpacing, int menuIndex) {
		for (byte i = 0; i < labels.length; i++) {
			// Buttons are 28 pixels high with rows height + 28 apart; the entry equal to menuIndex
			// gets the highlighted box and text styles.
			UiRenderer.getInstance().drawFrameBox(startX, startY + i * (height + 28), width, 28, i == menuIndex ? 1 : 0);
			UiRenderer.getInstance().drawStyledText(labels[i].toString(), startX + (width >> 1), startY + 2 + i * (height + 28), 0x11, i == menuIndex ? 0 : 3, 1);
		}
	}
	public String[] menuItems;
	public byte healthPoints, manaPoints, attackPower;
	public final void drawMainMenu(int menuIndex, int topY, int panelWidth, int tabHeight) {
		UiRenderer.getInstance().drawFilledBox(63, 40, 124, 200);
		UiRenderer.getInstance().drawTab(72, 71, 106, 180 - menuItems.length * 3 - 5, 0);
		UiRenderer.getInstance().drawGrid(menuItems.length, 71, 73, 108, 1, 27, -1, menuCursor, 0x04, 0x02);
		UiRenderer.getInstance().drawLabels(menuItems, 71, 73, 108, 26, menuCursor, 0, 3, 0);
		if (menuState == 1) UiRenderer.getInstance().drawSignalBars(136, 104, MusicPlayer.getInstance().volume, menuCursor == 1);
		// The tab marker sits at x 85 for the game tab and x 125 for the system tab; the volume
		// bars are shown only on the system tab.
		UiRenderer.getInstance().drawTab(125 + (menuState == 0 ? -40 : 0), 44, 40, 24, 4);
		UiRenderer.getInstance().drawStyledText("Menu", 106, 45, 0x11, menuState == 0 ? 0 : 1, 0);
		UiRenderer.getInstance().drawStyledText("Hệ thống", 144, 45, 0x11, menuState == 0 ? 1 : 0, 0);
		UiRenderer.getInstance().drawHeader(125, 52, 0x39, true, true);
	}
	public byte menuState, menuCursor;
	public byte[] counters = new byte[4];
	public byte[] timers = new byte[4];
	public byte[] tmpBytes;
	public byte[][] pairTable = new byte[][] {new byte[2], new byte[2]};
	
	public short spriteWidth, spriteHeight;

	public byte[][][] statTable;
	public byte[] statLevels;
	public byte tierLimit = 3, tierSize = 10;

	public byte[] progress;
	public byte slotCount, rosterCount;
	public Pet selectedUnit;
	public Pet[] slots;
	public Pet[] roster;
	
	public byte[] recordData;
	private static void writeUnit(ByteArrayOutputStream stream, Pet unit) throws IOException {
		// Writes the stats bytes followed by five derivedStats values as little-endian shorts: 300
		// becomes 0x2C then 0x01.
		stream.write(unit.stats);
		for (int k = 0; k < 5; k++) {
			short value = unit.derivedStats[k];
			stream.write((byte) value);
			stream.write((byte) (value >> 8));
		}
	}
	private void readUnit(ByteArrayInputStream stream, Pet unit, byte[][] table) throws IOException {
		// Reads 18 stats bytes and 10 bytes of five shorts, the layout writeUnit produces when
		// stats holds 18 bytes; only derivedStats 0 to 4 come from the record.
		unit.stats = new byte[18];
		unit.derivedStats = new short[8];
		stream.read(unit.stats);
		tmpBytes = new byte[10];
		stream.read(tmpBytes);
		for (int k = 0; k < 5; k++)
			unit.derivedStats[k] = (short) (((tmpBytes[1 + (k << 1)] & 0xff) << 8) | (tmpBytes[0 + (k << 1)] & 0xff));
		// The type in stats[0] picks the table row handed to computeDerived.
		unit.computeDerived(table[unit.stats[0]]);
		tmpBytes = null;
	}
	public final void saveUnits(int recordOffset) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			// recordOffset 0 stores the roster in record 8, and any other value stores the party
			// in record 9; each record starts with its count byte.
			if (recordOffset == 0) {
				stream.write(rosterCount);
				for (int i = 0; i < rosterCount; i++) {
					writeUnit(stream, roster[i]);
				}
				GameUtil.getInstance().accessRecord(8, stream.toByteArray(), 2);
			} else {
				stream.write(slotCount);
				for (int i = 0; i < slotCount; i++) {
					writeUnit(stream, slots[i]);
				}
				GameUtil.getInstance().accessRecord(9, stream.toByteArray(), 2);
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void loadUnits(int recordOffset, byte[][] table) {
		// Reads record 8 or 9, the ids saveUnits writes; a first byte of -1 means nothing is
		// stored, which leaves an empty array of full capacity.
		recordData = GameUtil.getInstance().accessRecord(recordOffset + 8, null, 1);
		try {
			ByteArrayInputStream stream;
			if (recordOffset == 0) {
				roster = new Pet[95];
				if (recordData[0] == -1) {
					rosterCount = 0;
					return;
				}
				stream = new ByteArrayInputStream(recordData);
				rosterCount = (byte) stream.read();
				for (int i = 0; i < rosterCount; i++) {
					roster[i] = new Pet();
					readUnit(stream, roster[i], table);
				}
			} else {
				slots = new Pet[5];
				if (recordData[0] == -1) {
					slotCount = 0;
					return;
				}
				stream = new ByteArrayInputStream(recordData);
				slotCount = (byte) stream.read();
				for (int i = 0; i < slotCount; i++) {
					slots[i] = new Pet();
					readUnit(stream, slots[i], table);
				}
			}
			stream.close();
			recordData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void saveProgress() {
		GameUtil.getInstance().accessRecord(6, progress, 2);
	}
	public final void loadProgress() {
		recordData = GameUtil.getInstance().accessRecord(6, null, 1);
		if (recordData[0] == -1) {
			// A new progress array has 105 zero bytes; entries 102 and 103 hold the types-seen
			// count and the level counter.
			progress = new byte[105];
			for (int i = 0; i < progress.length; i++)
				progress[i] = 0;
		} else progress = recordData;
		recordData = null;
	}

	public byte[] profile;
	public final void loadProfile() {
		recordData = GameUtil.getInstance().accessRecord(10, null, 1);
		// In the stored case, profile has to be assigned before applyTier reads profile[3].
		if (recordData[0] == -1) {
			applyTier(true);
			resetProfile();
		} else {
			profile = recordData;
			applyTier(false);
		}
		recordData = null;
	}
	public final void applyTier(boolean reset) {
		if (reset) {
			tierLimit = 3;
			tierSize = 10;
			return;
		}
		// profile[3] sets the tier and size: 2 gives 4 and 20, 3 gives 5 and 40, 4 gives 5 and 80,
		// 5 gives 5 and 95; any other value keeps the current pair.
		if (profile[3] == 2) {
			tierLimit = 4;
			tierSize = 20;
		} else if (profile[3] == 3) {
			tierLimit = 5;
			tierSize = 40;
		} else if (profile[3] == 4) {
			tierLimit = 5;
			tierSize = 80;
		} else if (profile[3] == 5) {
			tierLimit = 5;
			tierSize = 95;
		}
	}
	public final byte levelUpCost(boolean update) {
		// Returns the threshold for tiers 1 to 4. With update set and progress[103] past it, the
		// tier goes up and -1 is returned: tier 2 with progress 10 becomes tier 3. Tier 5 or any
		// other value returns -1, and applyTier is not called here.
		switch (profile[3]) {
		case 1: if (update && progress[103] > 4) {profile[3]++; break;} return 5;
		case 2: if (update && progress[103] > 9) {profile[3]++; break;} return 10;
		case 3: if (update && progress[103] > 14) {profile[3]++; break;} return 15;
		case 4: if (update && progress[103] > 29) {profile[3]++; break;} return 30;
		}
		return -1;
	}
	// Record layout: four level counts, then one byte pair per entry
	public final void saveStats() {
		int size = 0;
		// Example: counts {2, 0, 1, 0} give 3 entries and a 4 + 6 = 10-byte record; entries are
		// written group by group.
		for (int i = 0; i < 4; i++) size += statLevels[i];
		recordData = new byte[statTable.length + (size << 1)];
		int dataOffset = 0;
		for (int i = 0; i < 4; i++) recordData[i] = statLevels[i];
		for (int i = 0; i < statTable.length; i++) {
			for (int j = 0; j < statLevels[i]; j++) {
				recordData[4 + (dataOffset << 1)] = statTable[i][j][0];
				recordData[4 + (dataOffset << 1) + 1] = statTable[i][j][1];
				dataOffset++;
			}
		}
		GameUtil.getInstance().accessRecord(4, recordData, 2);
		recordData = null;
	}
	public final void loadStats() {
		recordData = GameUtil.getInstance().accessRecord(4, null, 1);
		// Capacities of the four groups; an empty store leaves every count at zero, so no entries
		// are read.
		tmpBytes = new byte[] {16, 19, 23, 12};
		statLevels = new byte[4];
		int dataOffset = 0;
		if (recordData[0] != -1) for (int i = 0; i < 4; i++) statLevels[i] = recordData[i];
		statTable = new byte[statLevels.length][][];
		for (int i = 0; i < statTable.length; i++) {
			statTable[i] = new byte[tmpBytes[i]][2];
			for (int j = 0; j < statLevels[i]; j++) {
				statTable[i][j][0] = recordData[4 + (dataOffset << 1)];
				statTable[i][j][1] = recordData[4 + (dataOffset << 1) + 1];
				dataOffset++;
			}
		}
		recordData = null;
		tmpBytes = null;
	}
	public final void resetProfile() {
		profile = null;
		// Twelve bytes: [0] = -1 marks no saved game and [3] = 1 is the first tier.
		profile = new byte[] {-1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
	}
	public byte[] optionBytes;
	public final void loadSettings() {
		optionBytes = GameUtil.getInstance().accessRecord(5, null, 1);
		// Defaults to seven bytes with a first byte of -3; a first byte of 10 sets bit 8 of
		// profile[2], so profile must already be loaded.
		if (optionBytes[0] == -1) {
			optionBytes = null;
			optionBytes = new byte[] {-3, 0, 0, 0, 0, 0, 0};
		}
		if (optionBytes[0] == 0x0a) profile[2] |= 8;
	}
	public byte[] saveSlots;
	public byte[] extraData;
	public final void loadSlots() {
		saveSlots = GameUtil.getInstance().accessRecord(3, null, 1);
		if (saveSlots[0] == -1) {
			saveSlots = null;
			// Five slots of five bytes: a state byte (-2 for free), a short at +1 and a short at
			// +3.
			saveSlots = new byte[] {-2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10};
		}
	}
	public byte[][] lookupTable;

	public final byte slotState(int slotIndex) {
		return saveSlots[slotIndex * 5];
	}
	public final byte slotValueA(int slotIndex) {
		return lookupTable[0][slotState(slotIndex)];
	}
	public final byte slotValueB(int slotIndex) {
		return lookupTable[1][slotState(slotIndex)];
	}
	public final short readSlotShort(int slotIndex, int offset) {
		return GameUtil.getInstance().readShort(saveSlots, slotIndex * 5 + offset);
	}
	public final boolean allocateSlot(int state) {
		// Takes the first free slot, setting its value at +1 to 0 and its cap at +3 to 200;
		// returns false when all five slots are in use.
		for (byte i = 0; i < saveSlots.length; i += 5) {
			if (saveSlots[i] == -2) {
				saveSlots[i] = (byte) state;
				GameUtil.getInstance().writeShort(0, saveSlots, i + 1);
				GameUtil.getInstance().writeShort(200, saveSlots, i + 3);
				return true;
			}
		}
		return false;
	}
	public final void freeSlot(int slotIndex) {
		saveSlots[slotIndex * 5] = -2;
	}
	public final void upgradeSlots(int levelCap) {
		// The step is a tenth of levelCap and at least 1: 25 gives 2 and 5 gives 1. A raised value
		// is clamped to the slot's cap, so 199 plus 2 under a cap of 200 becomes 200.
		int stepAmt = (levelCap / 10 <= 0)? 1 : levelCap / 10;
		for (byte i = 0; i < 5; i++) {
			if (slotState(i) != -2) {
				GameUtil.getInstance().writeShort(readSlotShort(i, 1) + stepAmt, saveSlots, i * 5 + 1);
				if (readSlotShort(i, 1) > readSlotShort(i, 3)) GameUtil.getInstance().writeShort(readSlotShort(i, 3), saveSlots, i * 5 + 1);
			}
		}
	}
}
