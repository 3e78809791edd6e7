package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas2 {
	public static GameCanvas midlet;

	public static void setGraphics(Graphics actual){
		graphics = actual;
		DirectUtils.getDirectGraphics(actual);
	}
	public static void createBuffer(){
		buffer = Image.createImage(260, 340);
		bufferGraphics = buffer.getGraphics();
	}
	
	public static Image buffer;
	public static Graphics bufferGraphics;
	public static Graphics graphics;
	private static DirectGraphics dg;
	
	public GameCanvas2() {
		byte[] heights = new byte[] {20, 36, 40, 24, 24, 40, 36, 20};
		short[] angles = new short[] {0, 90, 180, 270, 8192, 8282, 8372, 8462};
	}
	
	public StringBuffer[] pageLines;
	public StringBuffer[] optionLines;
	public StringBuffer[] hintLines;
	public StringBuffer[] labelLines;
	public StringBuffer[] bodyLines;

	public int scrollX = 120;
	public final void loadLines(String input, int width, int field) {
		if (field == 0) pageLines = GameUtil.getInstance().wrapTextToWidth(input, width);
		else if (field == 1) optionLines = GameUtil.getInstance().wrapTextToWidth(input, width);
		else if (field == 2) hintLines = GameUtil.getInstance().wrapTextToWidth(input, width);
		else if (field == 3) labelLines = GameUtil.getInstance().wrapTextToWidth(input, width);
	}
	// Width taken up by the '#' markup codes in the text
	public static short measureSeparators(String input) {
		byte index = 0, cursor = 0, count = 0;
		// Positions are held in a byte, so they are only correct for text shorter than 128
		// characters.
		index = (byte) input.indexOf("#", 0);
		// A '#' at position 0 would add nothing to the cursor and find the same mark again
		// forever.
		if (index == 0) index = 1;
		while (index != -1) {
			cursor += index;
			index = (byte) input.indexOf("#", cursor);
			count++;
		}
		// Each mark is counted as the width of "#1".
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
		short pixels = (short) (GameUtil.getInstance().measureText(input) - measureSeparators(input));
		// Text wider than the 206-pixel strip scrolls left 2 pixels per call. Once it has fully
		// passed the left edge at 11, it restarts at 160. Shorter text stays fixed at 11.
		if (pixels > 206) {
			scrollX -= 2;
			if (scrollX + pixels < 11) scrollX = 160;
		} else scrollX = 11;
		graphics.clipRect(11, 278, 206, 25);
		UiRenderer.getInstance().drawTextWithIcons(input, scrollX, 278, 0, 1);
		// Restores the full-screen clip so later drawing is not cut to the strip.
		graphics.setClip(0, 0, 240, 320);
	}
	public int titleScrollX = 240;
	public final void drawScrollingTitle(String input, int y, int left, int spacing, int frame, int paletteIndex) {
		short width = (short) GameUtil.getInstance().measureText(input);
		titleScrollX -= 2;
		// Restarts just off the right edge once the text has passed twice the left margin.
		if (titleScrollX + width < left << 1) titleScrollX = 240 + 1;
		graphics.clipRect(left, y, 240 - (left << 1), 25);
		UiRenderer.getInstance().drawStyledText(input, titleScrollX, y, 0, spacing, frame);
		graphics.setClip(0, 0, 240, 320);
	}
	private byte blinkTick;
	private void drawBlinkingArrow(int x, int y) {
		// The arrow drops 1 pixel on every third tick, which gives the bob.
		UiRenderer.getInstance().drawSpriteFrame(40, x, y + (blinkTick % 3 == 0 ? 1 : 0), 0, 0);
		// The reset keeps the byte counter from overflowing.
		if (blinkTick++ > 100)
			blinkTick = 0;
	}
	public final void drawTextList(StringBuffer[] lines, int top, int left, int flag) {
		if (flag != 0) {
			// The frame height is 20 per line plus a 12-pixel margin.
			UiRenderer.getInstance().drawButtonFrame(left - 5, top, 250, lines.length * 20 + 12);
			if (flag == 2) drawBlinkingArrow(left + 120, top + lines.length * 20 + 4);
		}
		for (byte i = 0; i < lines.length; i++)
			UiRenderer.getInstance().drawTextWithIcons(lines[i].toString(), left + 19, top + 4 + i * 20, -1, 1);
	}
	public static void drawWrappedDialog(String input, int y, int flag) {
		String[] lines = BitmapFont.wrap(input, 240);
		int total = lines.length;
		UiRenderer.getInstance().drawFrameBox(-5, y, 250, total * 20 + 20 + 8, 3);
		for (int i = 0; i < total; i++) {
			UiRenderer.drawStyledText(lines[i], 120, y + 5 + i * 20, 0x11, 0x0d, 0);
		}
	}
	public static void drawWrappedText(String input, int x, int y, int width, int frame) {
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
			// This is a ceiling division: 7 items at 3 per page gives 3 pages.
			pageCount = (byte) (items.length / perPage + (items.length % perPage != 0 ? 1 : 0));
			UiRenderer.getInstance().drawStyledText(new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString(), 120, 318, 0x21, 3, 0);
			UiRenderer.getInstance().drawHeader(120, 308, 0x39, true, true);
		} else pageCount = 1;
	}
	public final void drawScrollBar(Graphics frame, int scrollOffset, int cardSpacing, int colorIndex, boolean palette, boolean paletteIndex) {
		byte index;
		short offset;
		frame.setColor(0);
		if (palette) {
			// Each row's band shrinks as offset halves from row to row, so the bar fills in as a
			// staircase. The step counter moves between 0 and 12 by one per call.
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
			// Runs bottom-up so the staircase opens from the other side.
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
		// Resets the shared read cursor so parsing starts at the resource's beginning.
		GameUtil.getInstance().cursor = 0;
		return GameUtil.getInstance().readStringArray(GameUtil.getInstance().loadResource(resourceName, -1))[0].toString();
	}
	public static byte[] loadBytesById(int id) {
		return GameUtil.getInstance().loadResource("4", id);
	}
	public static void drawButtonRow(Object[] labels, int startX, int startY, int width, int height, int rowSpacing, int menuIndex) {
		for (byte i = 0; i < labels.length; i++) {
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
		UiRenderer.getInstance().drawMenuItems(menuItems, 71, 73, 108, 26, menuCursor, 0, 3, 0);
		if (menuState == 1) UiRenderer.getInstance().drawSignalBars(136, 104, MusicPlayer.getInstance().volume, menuCursor == 1);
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
	public Item selectedUnit;
	public Item[] slots;
	public Item[] roster;
	
	public byte[] recordData;
	private static void writeUnit(ByteArrayOutputStream stream, Item unit) throws IOException {
		// Each unit is written as 18 stat bytes, then five shorts low byte first, 28 bytes in all.
		// For example, 300 is written as 0x2C, 0x01. readUnit must read the same layout.
		stream.write(unit.stats);
		for (int k = 0; k < 5; k++) {
			short value = unit.derivedStats[k];
			stream.write((byte) value);
			stream.write((byte) (value >> 8));
		}
	}
	private void readUnit(ByteArrayInputStream stream, Item unit, byte[][] table) throws IOException {
		unit.stats = new byte[18];
		unit.derivedStats = new short[8];
		stream.read(unit.stats);
		tmpBytes = new byte[10];
		stream.read(tmpBytes);
		// Rebuilds each short from low and high bytes; the & 0xff keeps a negative low byte from
		// sign-extending.
		for (int k = 0; k < 5; k++)
			unit.derivedStats[k] = (short) (((tmpBytes[1 + (k << 1)] & 0xff) << 8) | (tmpBytes[0 + (k << 1)] & 0xff));
		// Only the five stored values come from the record; the rest are recomputed from the table
		// row chosen by stats[0].
		unit.computeDerived(table[unit.stats[0]]);
		tmpBytes = null;
	}
	public final void saveUnits(int recordOffset) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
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
		recordData = GameUtil.getInstance().accessRecord(recordOffset + 8, null, 1);
		try {
			ByteArrayInputStream stream;
			if (recordOffset == 0) {
				// Capacity is fixed at 95 roster units and 5 slots; the stored count is a single
				// byte.
				roster = new Item[95];
				// A first byte of -1 means nothing has been saved, so the count is left at zero.
				if (recordData[0] == -1) {
					rosterCount = 0;
					return;
				}
				stream = new ByteArrayInputStream(recordData);
				rosterCount = (byte) stream.read();
				for (int i = 0; i < rosterCount; i++) {
					roster[i] = new Item();
					readUnit(stream, roster[i], table);
				}
			} else {
				slots = new Item[5];
				if (recordData[0] == -1) {
					slotCount = 0;
					return;
				}
				stream = new ByteArrayInputStream(recordData);
				slotCount = (byte) stream.read();
				for (int i = 0; i < slotCount; i++) {
					slots[i] = new Item();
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
			// With no saved record, progress is 105 zero bytes.
			progress = new byte[105];
			for (int i = 0; i < progress.length; i++)
				progress[i] = 0;
		} else progress = recordData;
		recordData = null;
	}

	public byte[] profile;
	public final void loadProfile() {
		recordData = GameUtil.getInstance().accessRecord(10, null, 1);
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
		// Tier 1 or any unlisted value leaves the current limits unchanged.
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
		switch (profile[3]) {
		// Returns the threshold for the current tier. With update set and progress[103] past it,
		// the tier advances and the method falls through to -1. Tier 5 and unknown tiers always
		// give -1.
		case 1: if (update && progress[103] > 4) {profile[3]++; break;} return 5;
		case 2: if (update && progress[103] > 9) {profile[3]++; break;} return 10;
		case 3: if (update && progress[103] > 14) {profile[3]++; break;} return 15;
		case 4: if (update && progress[103] > 29) {profile[3]++; break;} return 30;
		}
		return -1;
	}
	// Record layout: four level counts, then one byte pair per entry
	public final void saveStats() {
		// The record holds one count byte per table row, then two bytes per stored entry, row by
		// row. With levels {2, 1, 0, 3} it is 4 + (6 << 1) = 16 bytes; statTable.length supplies
		// the 4-byte header size, so it must stay 4.
		int size = 0;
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
		// Row capacities used for the table below; a stored level count above its row's capacity
		// would overrun that row.
		tmpBytes = new byte[] {16, 19, 23, 12};
		statLevels = new byte[4];
		int dataOffset = 0;
		// A first byte of -1 marks an empty record; then all counts stay 0 and no pairs are read.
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
		// A new profile starts at tier 1 (index 3).
		profile = new byte[] {-1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
	}
	public byte[] optionBytes;
	public final void loadSettings() {
		optionBytes = GameUtil.getInstance().accessRecord(5, null, 1);
		if (optionBytes[0] == -1) {
			optionBytes = null;
			optionBytes = new byte[] {-3, 0, 0, 0, 0, 0, 0};
		}
		// Reads profile, so loadProfile must run first.
		if (optionBytes[0] == 0x0a) profile[2] |= 8;
	}
	public byte[] saveSlots;
	public byte[] extraData;
	public final void loadSlots() {
		saveSlots = GameUtil.getInstance().accessRecord(3, null, 1);
		if (saveSlots[0] == -1) {
			saveSlots = null;
			// Five slots of five bytes each: a state byte (-2 means free), a short at +1 for the
			// current value, and a short at +3 for its cap.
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
		for (byte i = 0; i < saveSlots.length; i += 5) {
			if (saveSlots[i] == -2) {
				saveSlots[i] = (byte) state;
				// A new slot starts at 0 with a cap of 200.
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
		// The step is a tenth of levelCap but at least 1: 25 gives 2, and 7 gives 1.
		int stepAmt = (levelCap / 10 <= 0)? 1 : levelCap / 10;
		for (byte i = 0; i < 5; i++) {
			if (slotState(i) != -2) {
				GameUtil.getInstance().writeShort(readSlotShort(i, 1) + stepAmt, saveSlots, i * 5 + 1);
				// Clamps the current value to the slot's cap after adding.
				if (readSlotShort(i, 1) > readSlotShort(i, 3)) GameUtil.getInstance().writeShort(readSlotShort(i, 3), saveSlots, i * 5 + 1);
			}
		}
	}
}
