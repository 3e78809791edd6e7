/*
 * Runs a cup-shuffling guessing minigame inside a BattleScreen, plus static helpers that wrap and
 * draw text with BitmapFont. The step field drives the game: 0 shows the rules and entry fee, 1
 * drops the cups over the NPCs, 2 shuffles them, 3 lets the player pick, and 4 reveals the pick.
 * paint and update branch on step each frame, while isFinished reads keys and moves between steps.
 * start builds the config table, the cups rows and the sprites that steps 1 to 4 read, and it runs
 * again for every new round. The game's selectedIndex and targetIndex hold the player's pick and
 * the hidden target, and gold and profile on the game are changed by wins and losses.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CupGame implements GameListener {
    private BattleScreen game;
    private Image[] img;
    private TileMap[] spr;
    private int entryFee;
    /**
     * Three rows, one per cup: [0] index into spr, [1] pool id or -1 for an empty cup, [2] x, [3]
     * y; rows are reordered by x after each swap, so a row index is the cup's position from the
     * left.
     */
    private int[][] cups;
    private byte scroll;
    /**
     * Frame counter reused by each step: intro delay in step 1, swap progress in step 2, marker
     * bob in step 3.
     */
    private byte timer;
    private byte step;
    private byte radius;
    /**
     * Correct picks so far in this match; only setupRound(0) clears it, so it carries across
     * rounds.
     */
    private byte win;
    private byte moves;
    private byte maxMove;
    private byte swapFrames;
    /**
     * Reveal result: 1 for a correct pick, -1 for a wrong one, then 2 for a won match or 3 for
     * another round once resolveWin runs; 0 on the rules screen.
     */
    private byte state;
    private byte[] swapPair;
    private byte maxScroll;
    private byte level;
    /**
     * Rows, by how the code reads them: [0] x offsets of the three cup positions before the +100
     * shift, [1] swap speed per level, [2] NPC count per level, [3] wins needed per level, [4] the
     * pool of levelTable indexes for the NPCs.
     */
    private byte[][] config;

    public CupGame(BattleScreen game) {
        this.scroll = 0;
        this.step = 0;
        this.radius = 0;
        this.win = 0;
        this.moves = 0;
        // Replaced by arrangeSlots before any shuffle runs.
        this.maxMove = 20;
        this.swapFrames = 0;
        this.game = game;
    }

    public final void paint() {
        UiRenderer.clearScreen();
        UiRenderer.getInstance().drawSpriteFrame(7, 44, 22, 40, 0);
        UiRenderer.getInstance().drawSpriteFrame(7, 196, 22, 36, 4);
        if (this.step == 0) {
            this.drawRules();
        } else {
            this.drawPhase();
        }
    }

    private void drawPhase() {
        UiRenderer.drawPanel(2, 27, 236, 316, 4);
        UiRenderer.drawPanel(4, 51, 232, 275, 4);
        UiRenderer.drawStyledText("S\u1ed1 l\u1ea7n th\u1eafng: " + this.win + "/" + this.config[3][this.level], 120, 4, 17, 3, 1);
        int slot;
        if (this.step == 1) {
            // The clip keeps NPC drawing to the band y 65 to 164; once timer reaches 40 the NPCs
            // are drawn scroll pixels lower, up to 40.
            UiRenderer.graphics.setClip(0, 65, 240, 100);

            for(slot = 0; slot < this.cups.length; ++slot) {
                if (this.cups[slot][1] != -1) {
                    this.drawSprite(slot, this.cups[slot][1], this.cups[slot][2], 165 + (this.timer < 40 ? 0 : this.scroll));
                }
            }

            UiRenderer.graphics.setClip(0, 0, 240, 320);
            // Cups appear only after the 20-frame delay that update counts before lowering them.
            if (this.timer >= 20) {
                for(slot = 0; slot < this.cups.length; ++slot) {
                    UiRenderer.drawImageAt(this.img[1], this.cups[slot][2], this.cups[slot][3], 17);
                }
            }
        } else if (this.step == 2) {
            for(slot = 0; slot < this.cups.length; ++slot) {
                UiRenderer.drawImageAt(this.img[1], this.cups[slot][2], this.cups[slot][3], 17);
            }
        } else if (this.step == 3) {
            for(slot = 0; slot < this.cups.length; ++slot) {
                UiRenderer.drawImageAt(this.img[1], this.cups[slot][2], this.cups[slot][3], 17);
            }

            // img[0] marks the picked cup and is lifted 5 pixels when timer % 4 is 0, 1 or 2,
            // giving a bob; timer is advanced here in paint, wrapping from 21 to 0.
            UiRenderer.drawImageAt(this.img[0], this.cups[this.game.selectedIndex][2] - 1, this.cups[this.game.selectedIndex][3] - (this.timer % 4 <= 2 ? 5 : 0), 17);
            if (++this.timer > 20) {
                this.timer = 0;
            }

            // The NPC to find is shown at the centre position, x 17 + 100 = 117.
            this.drawSprite(this.cups[this.game.targetIndex][0], this.cups[this.game.targetIndex][1], this.config[0][1] + 100, 135);
            UiRenderer.drawStyledText("Xin cho bi\u1ebft" + this.game.getCharName(this.cups[this.game.targetIndex][1]) + "Tr\u01b0\u1eddng h\u1ee3p h\u1ed9p", 120, 252, 17, 0, 0);
        } else if (this.step == 4) {
            this.drawSprite(this.cups[this.game.targetIndex][0], this.cups[this.game.targetIndex][1], this.config[0][1] + 100, 135);
            // The picked cup is drawn where update slides it; an NPC under it is drawn 35 pixels
            // below the cup.
            UiRenderer.drawImageAt(this.img[1], this.cups[this.game.selectedIndex][2], this.cups[this.game.selectedIndex][3], 17);
            if (this.cups[this.game.selectedIndex][1] != -1) {
                this.drawSprite(this.cups[this.game.selectedIndex][0], this.cups[this.game.selectedIndex][1], this.cups[this.game.selectedIndex][2], this.cups[this.game.selectedIndex][3] + 35);
            }

            // States 1, 2 and 3 all follow a correct pick.
            if (this.state > 0) {
                UiRenderer.drawStyledText("B\u1ea1n r\u1ea5t l\u1ee3i h\u1ea1i \u0111\u1ea5y!", 120, 252, 17, 0, 0);
            } else {
                UiRenderer.drawStyledText("C\u00f3 khi l\u1ea7n sau c\u00f3 th\u1ec3 l\u00e0m \u0111\u01b0\u1ee3c.", 120, 252, 17, 0, 0);
            }
        }

    }

    private void drawRules() {
        UiRenderer.drawStyledText("Quy t\u1eafc tr\u00f2 ch\u01a1i", 120, 4, 17, 3, 1);
        int top = 24 * this.game.linesPerPage;
        UiRenderer.drawPanel(2, 28, 236, top, 4);
        UiRenderer.getInstance().drawLines(this.game.pageLines, 21, 32, 24, 0, 0);
        // The rules panel is 24 pixels per visible line; with linesPerPage 9 it is 216 tall, so
        // the fee panel starts at 28 + 216 + 5 = 249 and is 320 - 249 - 20 = 51 tall.
        top = 28 + (top + 5);
        int height = 320 - top - 20;
        UiRenderer.drawPanel(2, top, 236, height, 4);
        UiRenderer.getInstance().drawSoftKeys(true, true);
        UiRenderer.drawStyledText("Ph\u00ed c\u1ea7n \u0111\u1ec3 tham gia: " + this.entryFee + "Kim", 21, top + 4, 0, 0, 0);
        this.game.drawCurrency(120, 320, 3, false);
    }

    private void drawSprite(int slot, int npc, int x, int y) {
        // slot selects the loaded sprite in spr and npc the pool id; the frame comes from that
        // sprite's metadata at levelTable[npc][1] * 3.
        UiRenderer.getInstance().drawAnimation(this.spr[slot], this.spr[slot].getMeta(this.game.levelTable[npc][1] * 3, 0, 0), x, y, 0);
    }

    public final void update() {
        if (this.step == 1) {
            // Step 1 waits 20 frames, lowers the cups 25 pixels per frame from 0 to 150 (six
            // frames), holds until timer reaches 40, then raises scroll by 5 up to 40 before
            // shuffling.
            if (this.timer < 20) {
                ++this.timer;
                return;
            }

            if (this.cups[0][3] < 150) {
                for(int i = 0; i < 3; ++i) {
                    this.cups[i][3] += 25;
                }
            } else if (++this.timer >= 40) {
                if (this.scroll < 40) {
                    this.scroll += 5;
                    return;
                }

                this.step = 2;
                this.timer = 0;
                return;
            }
            return;
        }

        if (this.step != 2) {
            // Only the outer cups move, and only until they pass the centre x of 117; a middle
            // pick is already there.
            if (this.step == 4 && (this.game.selectedIndex == 2 && this.cups[this.game.selectedIndex][2] > this.config[0][1] + 100 || this.game.selectedIndex == 0 && this.cups[this.game.selectedIndex][2] < this.config[0][1] + 100)) {
                // With config[0] = {-60, 17, 90}, the left cup moves by (17 - -60) / 7 = 11 per
                // frame and the right cup by (17 - 90) / 7 = -10.
                this.cups[this.game.selectedIndex][2] += (this.config[0][1] - this.config[0][this.game.selectedIndex]) / 7;
            }
            return;
        }

        // A timer of 0 means no swap is in progress.
        if (this.timer <= 0) {
            if (this.moves < this.maxMove) {
                // start a new swap between two random cups
                this.timer = 1;
                ++this.moves;
                this.swapPair[0] = (byte)GameUtil.randomInt(3);

                // Re-rolls until the two cups differ.
                do {
                    this.swapPair[1] = (byte)GameUtil.randomInt(3);
                } while(this.swapPair[1] == this.swapPair[0]);

                // Orders the pair so swapPair[0] is the left cup, which moves right along the upper
                // arc while swapPair[1] moves left along the lower one.
                if (this.cups[this.swapPair[1]][2] < this.cups[this.swapPair[0]][2]) {
                    this.radius = this.swapPair[1];
                    this.swapPair[1] = this.swapPair[0];
                    this.swapPair[0] = this.radius;
                }

                // radius is half the x distance between the two cups; for x 40 and 117 it is 38.
                this.radius = (byte)(GameUtil.abs(this.cups[this.swapPair[1]][2] - this.cups[this.swapPair[0]][2]) / 2);
                // swapFrames is the frame count of one swap. For radius 38 and speed 13 at level 1
                // it is 76 / 13 = 5. The step per frame is (radius << 1) / swapFrames, so
                // swapFrames must stay above 0; the cups always differ in x, which keeps radius and
                // swapFrames positive.
                this.swapFrames = (byte)((this.radius << 1) / this.config[1][this.level]);
                return;
            }

            // All swaps done: the target is drawn at random among non-empty cups, and every level
            // in config[2] fills at least one cup, so the loop ends.
            this.timer = 0;
            this.step = 3;

            do {
                this.game.targetIndex = (byte)GameUtil.randomInt(this.cups.length);
            } while(this.cups[this.game.targetIndex][1] == -1);

            return;
        }

        if (this.timer > this.swapFrames) {
            // swap finished: sort slots by x and snap them to their positions
            this.timer = 0;
            int[] tmp = new int[4];

            // Every row is compared with every row, leaving cups sorted by x ascending; the rows are
            // copied element by element because other code holds the row indexes, not the arrays.
            for(int i = 0; i < this.cups.length; ++i) {
                for(int j = 0; j < this.cups.length; ++j) {
                    if (this.cups[j][2] > this.cups[i][2]) {
                        System.arraycopy(this.cups[i], 0, tmp, 0, tmp.length);
                        System.arraycopy(this.cups[j], 0, this.cups[i], 0, this.cups[j].length);
                        System.arraycopy(tmp, 0, this.cups[j], 0, tmp.length);
                    }
                }
            }

            // Snapping absorbs the rounding of the integer step: for radius 38 and swapFrames 5
            // each cup moves 15 * 5 = 75 pixels instead of 77, and y returns to 150.
            for(int i = 0; i < 3; ++i) {
                this.cups[i][2] = this.config[0][i] + 100;
                this.cups[i][3] = 150;
            }

            return;
        }

        // move both cups along a half circle
        this.cups[this.swapPair[0]][2] += (this.radius << 1) / this.swapFrames;
        // offset runs from 0 to 2 * radius, so the square root term traces a semicircle of that
        // radius centred on the midpoint between the cups.
        int offset = (this.radius << 1) / this.swapFrames * this.timer;
        ++this.timer;
        // The left cup rises above y 150 while the right one dips below it by the same amount, so
        // they pass each other; offset never exceeds (radius << 1) because the step times
        // swapFrames cannot, so the isqrt argument stays at or above zero.
        this.cups[this.swapPair[0]][3] = 150 - GameUtil.isqrt(this.radius * this.radius - (offset - this.radius) * (offset - this.radius));
        this.cups[this.swapPair[1]][2] -= (this.radius << 1) / this.swapFrames;
        this.cups[this.swapPair[1]][3] = 150 + GameUtil.isqrt(this.radius * this.radius - (offset - this.radius) * (offset - this.radius));
    }

    public final boolean isFinished() {
        // While tryAcquireCooldown returns true, no key is read this frame.
        if (GameUtil.tryAcquireCooldown()) {
            return false;
        } else {
            if (this.step == 0) {
                if (GameUtil.isUpOrDownPressed()) {
                    // Scrolls the rules list; maxScroll is the number of roster lines beyond the 9
                    // visible ones.
                    this.game.targetIndex = GameUtil.cycleIndex(this.game.targetIndex, 0, this.maxScroll);
                    // maxScroll is negative when the text has fewer than nine lines, so the index
                    // is clamped to 0.
                    if (this.game.targetIndex < 0) {
                        this.game.targetIndex = 0;
                    }
                } else {
                    if (GameUtil.isCancelPressed()) {
                        // Leaving drops the loaded images, sprites, tables and the game's page
                        // lines; this is the only path that returns true.
                        GameUtil.reset();
                        this.game.pageLines = null;
                        this.img = null;
                        this.swapPair = null;
                        this.config = null;
                        this.cups = null;
                        this.spr = null;
                        return true;
                    }

                    if (GameUtil.isConfirmPressed()) {
                        GameUtil.reset();
                        // The round starts only if spendGold takes the fee of level * 200 + 200
                        // gold, 400 at level 1.
                        if (this.game.spendGold(this.entryFee, true)) {
                            this.start(1, this.level);
                        }
                    }
                }
            } else if (this.step == 3) {
                if (GameUtil.isLeftOrRightPressed()) {
                    // Rows are sorted by x, so cycling over 0 to 2 steps through the cups from
                    // left to right.
                    this.game.selectedIndex = GameUtil.cycleIndex(this.game.selectedIndex, 0, this.cups.length - 1);
                } else {
                    if (GameUtil.isConfirmPressed()) {
                        GameUtil.reset();
                        this.step = 4;
                        // Comparing row indexes works because targetIndex was chosen after the
                        // last sort and the rows no longer move.
                        this.state = (byte)(this.game.selectedIndex == this.game.targetIndex ? 1 : -1);
                    }
                }
            } else if (this.step == 4) {
                if (GameUtil.isConfirmPressed()) {
                    GameUtil.reset();
                    if (this.state == 1) {
                        this.state = this.resolveWin();
                        if (this.state == 3) {
                            this.start(1, this.level);
                        }
                    } else if (this.state == -1 || this.state == 2 && this.game.messageShown == 0) {
                        // resolveWin raises profile[11] by one for each level-2 match win up to 3;
                        // a won match at 3 sets it to 4 and grants receivePet(83, 25, 0, -1),
                        // while a wrong pick below 3 resets it to 0, so those wins must come
                        // without a miss.
                        if (this.state == 2 && this.game.profile[11] == 3) {
                            this.game.profile[11] = 4;
                            this.game.receivePet(83, 25, 0, -1);
                        } else if (this.state == -1 && this.game.profile[11] < 3) {
                            this.game.profile[11] = 0;
                        }

                        // start(0) rebuilds the tables, clears win and shows the rules again.
                        this.start(0, this.level);
                    }
                }
            }

            return false;
        }
    }

    private byte resolveWin() {
        // Winning requires config[3][level] correct picks in a row: 6, 4 or 2. Returns 2 when the
        // match is won and 3 when another round follows.
        if (++this.win >= this.config[3][this.level]) {
            // For level 1 the reward is 400 entry fee + 150 + 25 = 575 gold.
            int reward = this.entryFee + this.level * this.level * 150 + (2 - this.level) * 25;
            // The payout returns the entry fee plus a bonus: level 0 gives 200 + 0 + 50 = 250,
            // level 2 gives 600 + 600 + 0 = 1200.
            this.game.gold += reward;
            this.game.showMessage("\u0110\u1ea1t \u0111\u01b0\u1ee3c kim ti\u1ec1n: " + reward, 0);
            // profile[10] keeps one bit per level won, bit 1 << level.
            this.game.profile[10] |= 1 << this.level;
            if (this.level == 2 && this.game.profile[11] < 3) {
                ++this.game.profile[11];
            }

            return 2;
        }

        return 3;
    }

    public final void start(int round, int level) {
        // Everything is rebuilt on each call, so each round gets new images, config, cups and
        // sprites; win survives because only setupRound(0) clears it.
        this.game.loadText(BattleScreen.loadBytes("data/gamed.d"), 183, 0);
        this.level = (byte)level;
        this.img = new Image[2];
        this.img[0] = GameUtil.loadImage("data/brow/m2");
        this.img[1] = GameUtil.loadImage("data/brow/m3");
        this.swapPair = new byte[2];
        this.config = new byte[][]{{-60, 17, 90}, {8, 13, 20, 30}, {1, 2, 3, 3}, {6, 4, 2, 2}, {83, 30, 55}};
        this.cups = new int[3][4];
        this.spr = new TileMap[3];
        this.setupRound(round);
    }

    /**
     * Round 0 resets the match and shows the rules; any positive round goes straight to the drop
     * animation with timer 0.
     */
    private void setupRound(int round) {
        if (round <= 0) {
            this.state = 0;
            this.game.targetIndex = 0;
            this.game.selectedIndex = 0;
            this.win = 0;
            this.step = 0;
            this.game.confirmState = 0;
            this.game.linesPerPage = 9;
            this.entryFee = this.level * 200 + 200;
            this.maxScroll = (byte)(this.game.pageLines.length - this.game.linesPerPage);
        } else {
            this.timer = 0;
            this.step = 1;
            this.arrangeSlots();
        }
    }

    private void arrangeSlots() {
        // Each cup starts at the top (y 0) at x 40, 117 or 190, with cups[i][0] = i tying it to
        // spr[i].
        byte[] npcs = this.pickNpcs();

        for(int i = 0; i < 3; ++i) {
            this.cups[i][0] = i;
            this.cups[i][1] = npcs[i];
            this.cups[i][2] = this.config[0][i] + 100;
            this.cups[i][3] = 0;
        }

        // Swap count ranges over 2 + level to 3 + 2 * level inclusive.
        this.maxMove = (byte)(GameUtil.randomInt(2 + this.level) + 2 + this.level);
        this.moves = 0;
        this.scroll = 0;
    }

    private byte[] pickNpcs() {
        // All three entries start as -1.
        byte[] npcs = new byte[3];

        int i;
        for(i = 0; i < npcs.length; ++i) {
            npcs[i] = -1;
        }

        // Only the first config[2][level] slots get an NPC; the remaining ones stay -1 as empty
        // cups.
        for(i = 0; i < this.config[2][this.level]; ++i) {
            byte[] pool = this.config[4];
            npcs[i] = pool[GameUtil.randomInt(this.config[4].length)];

            // re-roll until the pick differs from all earlier ones
            int j = 0;
            // j restarts at 0 after each re-roll, so the new pick is checked again against every
            // earlier entry.
            while (j < i) {
                if (npcs[j] == npcs[i]) {
                    pool = this.config[4];
                    npcs[i] = pool[GameUtil.randomInt(this.config[4].length)];
                    j = 0;
                    continue;
                }
                ++j;
            }
        }

        // Moving the last entry into index 0 or 1 spreads the NPCs: at level 0, [a, -1, -1]
        // becomes [-1, -1, a] or stays [a, -1, -1]; at level 1, [a, b, -1] becomes [-1, b, a] or
        // [a, -1, b].
        byte swapIndex = (byte)GameUtil.randomInt(2);
        byte last = npcs[npcs.length - 1];
        npcs[npcs.length - 1] = npcs[swapIndex];
        npcs[swapIndex] = last;

        // Sprites are loaded only for filled slots, so spr stays null for empty cups; every
        // drawSprite call is guarded by an id other than -1.
        for(i = 0; i < 3; ++i) {
            if (npcs[i] != -1) {
                byte npcId = this.game.levelTable[npcs[i]][0];
                this.spr[i] = GameUtil.getInstance().loadSprite("data/npc2/" + npcId, this.game.usesByteFormat(npcId));
            }
        }

        return npcs;
    }

    public CupGame() {}

    /**
     * Returns where the first line of s ends: the index just past a newline, the index of the
     * first character that would push the width past maxWidth, or 0 when all of s fits with no
     * newline. For maxWidth 10 and characters 4 pixels wide, "abcd" gives 2, since the third
     * character makes the width 12.
     */
    private static int lineBreakIndex(String s, int maxWidth) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch;
            if ((ch = s.charAt(i)) == '\n') {
                return i + 1;
            }
            if ((width += BitmapFont.charWidth(ch)) > maxWidth) {
                return i;
            }
        }
        return 0;
    }

    public static int stringWidth(String s) {
        return BitmapFont.stringWidth(s);
    }

    // Draws wrapped text; returns the last y and the number of lines below the bottom.
    public static int[] drawWrapped(Graphics graphics, String s, Font font, int maxWidth, int bottom, int skipLines, int x, int y, int color) {
        int line = 0;
        int hidden = 0;
        while (true) {
            int breakAt = lineBreakIndex(s, maxWidth);
            if (breakAt == 0) {
                // The last line follows the same rule as the others.
                if (line >= skipLines && y < bottom) {
                    BitmapFont.drawString(graphics, s, x, y, 0);
                }
                if (y >= bottom) {
                    hidden++;
                }
                return new int[]{y, hidden};
            }
            String part;
            // A newline is left out of the drawn text but consumed by the substring below; a width
            // break keeps the overflowing character for the next line.
            if (s.charAt(breakAt - 1) == '\n') {
                part = s.substring(0, breakAt - 1);
            } else {
                part = s.substring(0, breakAt);
            }
            // Lines before skipLines are counted but not drawn and do not move y, so skipping
            // scrolls the text up.
            if (line >= skipLines && y < bottom) {
                BitmapFont.drawString(graphics, part, x, y, 0);
                // Each drawn line advances y by the font's line height plus 5; the last line does
                // not, so the returned y is where it was drawn.
                y = y + BitmapFont.lineHeight + 5;
            }
            // Once y reaches bottom, nothing more is drawn and y stops moving, so every later line
            // adds to hidden.
            if (y >= bottom) {
                hidden++;
            }
            line++;
            s = s.substring(breakAt, s.length());
        }
    }
}
