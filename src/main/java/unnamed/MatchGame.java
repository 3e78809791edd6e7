/*
 * Runs a memory-pairs mini-game inside its BattleScreen owner: a rules screen that charges an
 * entry fee, then a grid of hidden item pairs that the player uncovers two at a time. start sizes
 * the board for the level and calls resetRound, which either prepares the rules screen (phase 0)
 * or deals the pairs face up and starts a countdown. isFinished handles key input, update advances
 * the timers and judges each pair of picks, and paint draws whichever screen phase selects. All
 * three share phase, the cursor and the cell arrays, and drawBoard also advances cell states as it
 * draws.
 */
package unnamed;

public final class MatchGame implements GameListener {
    private BattleScreen owner;
    /**
     * The grid is centred on (gridX, gridY), and offsetX and offsetY are set in resetRound from
     * the level's row and column counts.
     */
    private short timer, offsetX, offsetY, cellWidth = 30, cellHeight = 40, cellGap = 4, gridX = 120, gridY = 145;
    private int entryFee;
    /**
     * cellValues holds the item code per cell, with 0 meaning empty while dealing. cellStates
     * holds 0 face down, 1 turning up, 2 face up and 3 turning down.
     */
    private byte[][] cellValues, cellStates;
    /**
     * phase is 0 for the rules screen, 1 while waiting for the first pick, 2 while waiting for the
     * second, and 3 to 10 as a delay before the two picks are compared. secondCol and secondRow
     * hold the first pick.
     */
    private byte attempts = 3, pairsRemaining = 3, level, phase, layoutIndex, secondCol, secondRow, cursorCol, cursorRow;
    /**
     * Rows and columns per level, so level 0 has 12 cells and level 3 has 30, each an even count
     * that the pairs fill exactly.
     */
    private byte[][] levelSizes = new byte[][]{
            new byte[]{3, 4}, new byte[]{3, 6}, new byte[]{4, 6}, new byte[]{5, 6}};

    public MatchGame(BattleScreen def) {
        this.owner = def;
    }

    public final void start(int mode, int level) {
        this.owner.loadText(BattleScreen.loadBytes("data/gamec.d"), 183, 0);
        // Start game
        this.level = (byte) level;
        cellValues = null;
        // Both arrays are reallocated on every start, so a new level resizes the board before
        // resetRound fills it.
        cellValues = new byte[levelSizes[this.level][0]][levelSizes[this.level][1]];
        cellStates = null;
        cellStates = new byte[levelSizes[this.level][0]][levelSizes[this.level][1]];
        // Sets the rules panel height (20 per unit, 180 for 9) and the board panel height used in
        // paint.
        this.layoutIndex = 9;
        resetRound(mode);
    }
    
  private void resetRound(int mode) {
      // Khởi tạo các biến
      this.owner.linesPerPage = 9;
      timer = 100;
      // Allowed misses grow with level: level 0 gives 4 and level 3 gives 10.
      attempts = (byte) ((level << 1) + 4);
      // Every cell belongs to one pair, so a 3x6 board at level 1 needs 9 pairs.
      pairsRemaining = (byte) (levelSizes[level][0] * levelSizes[level][1] / 2);
      // A mode of zero or less shows the rules screen with the entry fee
      if (mode <= 0) {
          cursorRow = 0;
          phase = 0;
          // Level 0 costs 200 and level 3 costs 800.
          entryFee = 200 + (level * 200);
          return;
      }
      // Half the grid width, negated, so the grid sits centred on gridX. At level 0 this gives
      // -((30+4)*4)>>1 = -68, so the first column starts at x 52.
      offsetX = (short) (-((cellWidth + cellGap) * levelSizes[level][1]) >> 1);
      offsetY = (short) (-((cellHeight + cellGap) * levelSizes[level][0]) >> 1);
      cursorRow = 0;
      cursorCol = 0;
      phase = 1;
      byte[] picked = new byte[pairsRemaining];
      for (byte i = 0; i < cellStates.length; i++) {
          for (byte j = 0; j < cellStates[i].length; j++) {
              // Cards start face up (state 2) so the player can memorise them until the timer
              // expires. A value of 0 marks a cell as free for the placement loop below.
              cellStates[i][j] = 2;
              cellValues[i][j] = 0;
          }
      }
      // Tạo vật phẩm ngẫu nhiên khác nhau
      byte counter = 0;
      while (counter < picked.length) {
          // Tạo mã vật phẩm
          byte newItem = (byte) (1 + GameUtil.getInstance().randomInt(35));
          // Scans picked backwards for newItem. i ends at -1 only when no match is found, so the
          // stored items are all distinct.
          byte i = (byte) (picked.length - 1);
          for (; i >= 0 && picked[i] != newItem; i--)
              ;
          if (i == -1) {
              picked[counter++] = newItem;
          }
      }
      for (byte i = 0; i < picked.length; i++) {
          for (byte j = 0; j < 2; j++) {
              // Tạo vị trí ngẫu nhiên
              byte pos;
              // Retries random cells until it finds an empty one. Each picked item is placed
              // twice, which fills every cell.
              do {
                  pos = (byte) GameUtil.getInstance().randomInt(levelSizes[level][0] * levelSizes[level][1]);
              } while (cellValues[pos / levelSizes[level][1]][pos % levelSizes[level][1]] != 0);
              cellValues[pos / levelSizes[level][1]][pos % levelSizes[level][1]] = picked[i];
          }
      }
  }

    private void releaseBoard() {
        cellValues = null;
        cellStates = null;
        levelSizes = null;
    }

    public final boolean isFinished() {
    	// While the shared cooldown is active, input is ignored and the game stays open.
    	if (GameUtil.getInstance().tryAcquireCooldown())
            return false;
        if (phase == 0) {
        	if (GameUtil.isUpOrDownPressed()) {
        		cursorRow = (byte) GameUtil.getInstance().cycleIndex(cursorRow, 0, layoutIndex);
        		// Keeps the rules cursor from going below the first line.
        		if (cursorRow < 0)
        			cursorRow = 0;
        	} else {
	            if (GameUtil.isCancelPressed()) {
	            	GameUtil.getInstance().reset();
	            	releaseBoard();
	            	// Returning true tells the caller the game has ended. Only cancel on the rules
	            	// screen does this.
	            	return true;
	            } else {
	            	if (GameUtil.isConfirmPressed()) {
	            		GameUtil.getInstance().reset();
	            		// The board is dealt only if the owner accepts the fee payment; otherwise
	            		// play stays on the rules screen.
	            		if (this.owner.spendGold(entryFee, true))
	            			start(1, level);
	                }
	            }
        	}
        } else if (phase < 3) {
        	if (GameUtil.isUpOrDownPressed()) {
        		cursorRow = (byte) GameUtil.getInstance().cycleIndex(cursorRow, 0, cellValues.length - 1);
        	} else {
	            if (GameUtil.isLeftOrRightPressed()) {
	            	cursorCol = (byte) GameUtil.getInstance().cycleIndex(cursorCol, 0, cellValues[cursorRow].length - 1);
	            } else {
	            	if (GameUtil.isConfirmPressed()) {
	            		GameUtil.getInstance().reset();
		                if (phase == 0)
		                    start(0, level);
		                else if (cellStates[cursorRow][cursorCol] == 0) {
		                    // Only face-down cells can be picked. Going from 0 to 1 starts the
		                    // turning-up animation, and phase moves from 1 to 2 for the first pick
		                    // and from 2 to 3 for the second.
		                    cellStates[cursorRow][cursorCol]++;
		                    if (++phase == 2) {
		                        secondCol = cursorCol;
		                        secondRow = cursorRow;
		                    }
		                }
	            	}
	            }
        	}
        }
        return false;
    }

    public final void paint() {
        if (phase == 0) {
            int h = 20 * layoutIndex;
            UiRenderer.getInstance().clearScreen();
            UiRenderer.getInstance().drawStyledText("Quy t\u1eafc tr\u00F2 ch\u01A1i", 120, 22, 33, 3, 1);
            UiRenderer.getInstance().drawSpriteFrame(7, 82, 22, 40, 0);
            UiRenderer.getInstance().drawSpriteFrame(7, 158, 22, 36, 4);
            // -- Rules
            UiRenderer.getInstance().drawPanel(10, 27, 220, h, 4);
            // --- Fee
            UiRenderer.getInstance().drawPanel(10, h + 32, 220, 60, 4);
            UiRenderer.getInstance().drawLines(this.owner.pageLines, 19, 32, 20, 0, 0);
            // ---- Draw fee
            UiRenderer.getInstance().drawStyledText("Ph\u00ED c\u1EA7n \u0111\u1EC3 tham gia: " + this.entryFee + "Kim", 19, h + 52, 0, 0, 1);
            // ---- Draw currency
            this.owner.drawCurrency(120, 320, 3, false);
            // ---- Commands
            UiRenderer.getInstance().drawSoftKeys(true, true);
        } else drawBoard(10, 2, 20 * (layoutIndex + 3));
    }

    public final void update() {
        // A loss is checked before a win, so running out of attempts takes precedence.
        if (attempts <= 0) {
            // -1 marks that the loss was already reported, so the message shows only once.
            // Afterwards the game waits for messageShown 0 before returning to the rules screen.
            if (attempts == 0) {
                attempts = -1;
                this.owner.showMessage("Trò chơi thất bại!!!", -1);
            } else if (attempts == -1) {
                if (this.owner.messageShown == 0)
                    start(0, level);
            }
        } else if (pairsRemaining <= 0) {
            if (pairsRemaining == 0) {
                pairsRemaining = -1;
                // The reward scales with attempts left: finishing level 0 with 4 left pays 100 +
                // 4*125 = 600.
                this.owner.gold += 100 + (attempts * 125);
                this.owner.showMessage("Đạt được kim tiền: " + (100 + (attempts * 125)), -1);
                // Records a clear as one bit per level, so level 2 sets the bit with value 4.
                this.owner.profile[8] |= 1 << level;
            } else if (pairsRemaining == -1) {
                if (this.owner.messageShown == 0)
                    start(0, level);
            }
        } else if (phase >= 3) {
            // phase counts from 3 to 10, one step per update. The picks are compared at 10 and
            // phase returns to 1 on the next update, so both cards stay visible for a few frames.
            if (++phase > 10) {
                phase = 1;
            } else if (phase == 10) {
                // On a mismatch, both cells are set to turning down and a miss is charged. On a
                // match, they stay face up and one fewer pair remains.
                if (cellValues[cursorRow][cursorCol] != cellValues[secondRow][secondCol]) {
                    cellStates[cursorRow][cursorCol] = 3;
                    cellStates[secondRow][secondCol] = 3;
                    attempts--;
                } else pairsRemaining--;
            }
        } else if (timer > 0) {
            // The timer gives 100 updates to memorise the board. When it reaches zero, every card
            // turns face down.
            if (--timer == 0) {
                for (byte i = 0; i < cellStates.length; i++) {
                    for (byte j = 0; j < cellStates[i].length; j++) {
                        cellStates[i][j] = 3;
                    }
                }
            }
        }
    }

    /**
     * Draws the same rules screen as phase 0 of paint, with index as the height of the rules
     * panel.
     */
    private void drawRules(int def, int layout, int index) {
        UiRenderer.getInstance().clearScreen();
        UiRenderer.getInstance().drawStyledText("Quy t\u1eafc tr\u00F2 ch\u01A1i", 120, 22, 33, 3, 1);
        UiRenderer.getInstance().drawSpriteFrame(7, 82, 22, 40, 0);
        UiRenderer.getInstance().drawSpriteFrame(7, 158, 22, 36, 4);
        // -- Rules
        UiRenderer.getInstance().drawPanel(10, 27, 220, index, 4);
        // --- Fee
        UiRenderer.getInstance().drawPanel(10, index + 32, 220, 60, 4);
        UiRenderer.getInstance().drawLines(this.owner.pageLines, 19, 32, 20, 0, 0);
        // ---- Draw fee
        UiRenderer.getInstance().drawStyledText("Ph\u00ED c\u1EA7n \u0111\u1EC3 tham gia: " + this.entryFee + "Kim", 19, index + 52, 0, 0, 1);
        // ---- Draw currency
        this.owner.drawCurrency(120, 320, 3, false);
        // ---- Commands
        UiRenderer.getInstance().drawSoftKeys(true, true);
    }

    private void drawBoard(int def, int layout, int index) {
        UiRenderer.getInstance().clearScreen();
        UiRenderer.getInstance().drawSpriteFrame(7, 82, 22, 40, 0);
        UiRenderer.getInstance().drawSpriteFrame(7, 158, 22, 36, 4);
        UiRenderer.getInstance().drawPanel(10, 27, 220, index, 4);
        UiRenderer.getInstance().drawPanel(10, index + 32, 220, 40, 4);
        // --- Draw cells
        for (int i = 0; i < cellValues.length; i++) {
            for (int j = 0; j < cellValues[i].length; j++) {
                int x = gridX + offsetX + (j * (cellWidth + cellGap));
                int y = gridY + offsetY + (i * (cellHeight + cellGap));
                // State 3 is drawn like state 1, as a thin edge. The increment below moves 1 to 2
                // (face up) and wraps 3 past 3 to 0 (face down), so each turn lasts one frame.
                int state = cellStates[i][j] == 3 ? 1 : cellStates[i][j];
                if (state == 0) {
                	UiRenderer.getInstance().drawPanel(x, y, cellWidth, cellHeight, 1);
                	UiRenderer.getInstance().drawSpriteFrame(25, x + (cellWidth >> 1), y + (cellHeight >> 1), 3, 0);
                } else if (state == 1) {
                    // Hiệu ứng nhấp nháy
                	UiRenderer.getInstance().drawPanel(x + (cellWidth >> 1) - 2, y - 3, 5, cellHeight + 6, 1);
                    if (++cellStates[i][j] > 3)
                        cellStates[i][j] = 0;
                } else {
                	UiRenderer.getInstance().drawPanel(x, y, cellWidth, cellHeight, 5);
                    this.owner.drawItem(cellValues[i][j], x + (cellWidth >> 1), y + (cellHeight >> 1), 3);
                    // Item value.
                    UiRenderer.getInstance().drawNumberText("" + cellValues[i][j], x + cellWidth, y + cellHeight, 40, 0);
                }
            }
        }
        UiRenderer.getInstance().drawPulsingRect(0xEAFCFF, gridX + offsetX + (cursorCol * (cellWidth + cellGap)), gridY + offsetY + (cursorRow * (cellHeight + cellGap)), cellWidth, cellHeight, 3);
        // Vẽ thời gian bắt đầu trò chơi
        if (timer > 0)
            UiRenderer.getInstance().drawNumberText("" + (timer / 10), 130, 24, 36, 2);
        else {
            UiRenderer.getInstance().drawStyledText("B\u1EAFt \u0111\u1EA7u tr\u00F2 ch\u01A1i", 120, 4, 17, 3, 0);
            // The loss comes when attempts reach 0, so attempts - 1 is the number of misses still
            // allowed: 4 attempts shows 3.
            UiRenderer.getInstance().drawStyledText("S\u1ED1 l\u1EA7n c\u00F3 th\u1EC3 sai: " + (attempts < 0 ? 0 : (attempts - 1)) + "L\u1EA7n", 120, 287, 17, 0, 0);
        }
    }

    /**
     * Draws the grid cell [index][layout] at screen position (i, j) according to state def, and
     * advances the turning state the same way drawBoard does.
     */
    private void drawCell(int index, int layout, int i, int j, int def) {
        // Face down
        if (def == 0) {
        	UiRenderer.getInstance().drawPanel(i, j, cellWidth, cellHeight, 1);
        	UiRenderer.getInstance().drawSpriteFrame(25, i + (cellWidth >> 1), j + (cellHeight >> 1), 3, 0);
        	
        } else if (def == 1) {
            // Hiệu ứng nhấp nháy
        	UiRenderer.getInstance().drawPanel(i + (cellWidth >> 1) - 2, j - 3, 5, cellHeight + 6, 1);
            if (++cellStates[index][layout] > 3)
                cellStates[index][layout] = 0;
        } else {
        	UiRenderer.getInstance().drawPanel(i, j, cellWidth, cellHeight, 5);
            this.owner.drawItem(cellValues[index][layout], i + (cellWidth >> 1), j + (cellHeight >> 1), 3);
            // Item value.
            UiRenderer.getInstance().drawNumberText("" + cellValues[index][layout], i + cellWidth, j + cellHeight, 40, 0);
        }
    }
}
