/*
 * Runs a MIDlet's screens on a Nokia full-screen canvas. A worker thread started by start runs a
 * frame loop that ticks the music, advances the loading bar or the BattleScreen as screenState
 * selects, repaints synchronously, then handles at most one pending key per frame and paces frames
 * to about 60 ms. paint draws whatever screenState and menuState select: the splash sequence, the
 * music prompt, the loading bar, the battle, the menu animation, help pages, credits, the pause
 * overlay or error text. keyPressed only records a mapped code and a pending flag in GameUtil, so
 * input is acted on by the loop thread. hideNotify and showNotify move the canvas into and out of
 * pause states, keeping the screen to return to in previousScreen.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.XConnection;

public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set to 3 before each key dispatch and printed in both error texts drawn by paint.
     */
    private int stage;
    /**
     * Holds the exception text caught in run, prefixed with "r", and is drawn by screen state
     * 9999.
     */
    private String errorText = "";
    /**
     * Loaded at splash phase 0 and dropped after phase 30; screen state 11 draws it full-screen
     * from the top-left corner.
     */
    public Image splashImage;
    /**
     * Shown centred on white during splash phases 0 to 14 and released with splashImage.
     */
    private Image dangleImage;
    public XConnection midlet;
    /**
     * Created once in the constructor; most transitions here read or write its public fields, such
     * as menuIndex, pageLines, pageIndex, loadingProgress and player.
     */
    private BattleScreen gameState;
    /**
     * Values used here: 0 splash, 10 music prompt, 11 splash image, 20 loading, 30 battle, 40 menu
     * (sub-screen in menuState), 60 draws nothing, 70 pause, 100 battle hidden, 101 exit, 9999
     * error text.
     */
    public int screenState;
    /**
     * Sub-screen of state 40: 0 main menu with animation, 2 confirmation message, 4 help pager, 5
     * credits.
     */
    private int menuState;
    /**
     * The run loop repeats until this is set, which happens only when the left soft key is pressed
     * on screen 101.
     */
    private boolean exitRequested = false;
    private long frameStartTime = 0;
    private long frameElapsed = 0;
    private TileMap frameSet;
    /**
     * Row within the current animPhase of frameSet; it wraps to 0 after the last row of that
     * phase.
     */
    private byte frameIndex;
    /**
     * Counts paints on the current row; the row advances once the count exceeds metadata column 1
     * of that row.
     */
    private byte frameTick;
    /**
     * Both static fields are rebound at the start of every paint and are what drawBackground draws
     * through, so that method only works during a paint.
     */
    private static Graphics graphics;
    private static DirectGraphics directGraphics;
    /**
     * Screen restored when leaving pause state 70 with key 0; showNotify also stores a
     * BattleScreen.screenState here.
     */
    public int previousScreen = 0;
    /**
     * Used two ways: in state 0 it counts splash frames, and in the menu it picks the animation
     * phase (0 intro, 1 looping menu). Starting at -1 makes the first splash paint draw nothing
     * and only step it to 0.
     */
    private int animPhase = -1;
    /**
     * Set by showHelp; 1 makes cancelling help return to the battle, any other value returns to
     * the main menu.
     */
    private byte helpSource;

    /**
     * The BattleScreen receives this canvas and is kept for the canvas's lifetime; title is not
     * stored.
     */
    public GameCanvas(XConnection midlet, String title) {
        this.midlet = midlet;
        this.gameState = new BattleScreen(this);
    }

    /**
     * Allocates the shared offscreen buffer at 260x340, 20 pixels larger each way than the 240x320
     * area paint clips to; the splash end makes the same allocation.
     */
    private static void initScreenBuffer() {
        BattleScreen.buffer = Image.createImage(260, 340);
        Graphics bufferGraphics = BattleScreen.buffer.getGraphics();
        BattleScreen.bufferGraphics = bufferGraphics;
    }

    /**
     * Starts the run loop on its own thread; each call starts another loop over the same state.
     */
    public final void start() {
        (new Thread(this)).start();
    }

    /**
     * Makes the same mode-4 record call that precedes entering the game, then stops the music.
     */
    public static void releaseResources() {
        GameUtil.accessRecord(0, null, 4);
        MusicPlayer.getInstance().stop();
    }

    public final void run() {
        try {
            while (!this.exitRequested) {
                // The start time is taken before any work so the sleep at the end can subtract
                // this frame's full cost.
                this.frameStartTime = System.currentTimeMillis();
                // The music player is ticked every frame, whatever the screen.
                MusicPlayer.getInstance().tick();
                switch (this.screenState) {
                    case 20:
                        // Mode -1 jumps the progress value straight to its 60 cap and repaints at
                        // once, so the full bar is drawn before the game is entered below.
                        if (this.gameState.mode == -1) {
                            this.gameState.loadingProgress = 60;
                            this.refresh();
                        } else {
                            // Otherwise progress rises by one per frame and stops at 60, the same
                            // cap the entry check below waits for.
                            if (this.gameState.loadingProgress < 60) {
                                ++this.gameState.loadingProgress;
                            }
                        }

                        // The game is entered only once all three hold: selectedIndex 0, mode -1
                        // and progress at exactly 60.
                        if (this.gameState.selectedIndex == 0 && this.gameState.mode == -1 && this.gameState.loadingProgress == 60) {
                            // The same mode-4 record call as releaseResources is made just before
                            // the battle starts.
                            GameUtil.accessRecord(0, null, 4);
                            this.gameState.enterGame();
                        }
                        break;
                    // During battle the BattleScreen advances exactly one update per loop
                    // iteration.
                    case 30:
                        this.gameState.updateFrame();
                }

                // The frame is painted before input is read, so a key is acted on against the
                // screen that was just drawn.
                this.refresh();
                // keyPending is set by keyPressed and read here, so each press is handled once, on
                // the frame after it arrives. hideNotify clears it so a press made before the pause
                // is dropped.
                if (GameUtil.keyPending) {
                    GameCanvas canvas = this;
                    this.stage = 3;

                    // The label lets nested menu cases leave the whole dispatch at once;
                    // updateState holds the same dispatch written with returns.
                    keyHandling:
                    switch (canvas.screenState) {
                        // On the music prompt only the left soft key or cancel act, and any other
                        // key is just cleared. Left soft key turns music on at volume 30; cancel
                        // turns it off with volume 0. Either way resetMenu then leaves the prompt.
                        case 10:
                            if (!GameUtil.isLeftSoftKeyPressed()) {
                                if (!GameUtil.isCancelPressed()) {
                                    GameUtil.reset();
                                    break;
                                }
                            }

                            MusicPlayer.getInstance().musicEnabled = GameUtil.isLeftSoftKeyPressed();
                            int volume = 0;
                            if (GameUtil.isLeftSoftKeyPressed()) {
                                volume = 30;
                            }

                            MusicPlayer.getInstance().volume = (byte) volume;
                            GameUtil.reset();
                            canvas.gameState.resetMenu();

                            GameUtil.reset();
                            break;
                        case 11:
                            // Confirm leaves the splash image through resetMenu; other keys are
                            // left uncleared here.
                            if (GameUtil.isConfirmPressed()) {
                                GameUtil.reset();
                                canvas.gameState.resetMenu();
                            }
                            break;
                        case 30:
                            canvas.gameState.handleKey();
                            break;
                        case 40:
                            switch (canvas.menuState) {
                                case 0:
                                    // The key is cleared before it is tested. This relies on reset
                                    // leaving the key checks able to read the press that
                                    // was just made.
                                    GameUtil.reset();
                                    // Key 0 skips the intro by jumping to phase 1 at its first
                                    // row. While phase 0 is still playing, any other key is
                                    // ignored.
                                    if (GameUtil.isKey0Pressed()) {
                                        canvas.frameIndex = 0;
                                        canvas.frameTick = 0;
                                        canvas.animPhase = 1;
                                    } else if (canvas.animPhase == 0) {
                                        break keyHandling;
                                    }

                                    if (GameUtil.isConfirmPressed()) {
                                        switch (canvas.gameState.menuIndex) {
                                            // Play: loads data, requests a collection, sets
                                            // sessionId 0 and starts loading through startGame.
                                            case 0:
                                                canvas.gameState.loadData();
                                                System.gc();
                                                canvas.gameState.player.sessionId = 0;
                                                canvas.startGame();
                                                break keyHandling;
                                            case 1:
                                                // When profile[0] is -1 a new game starts at once;
                                                // otherwise menuState 2 asks for confirmation with
                                                // the message set here, and confirming there calls
                                                // startNewGame.
                                                if (canvas.gameState.profile[0] == -1) {
                                                    canvas.startNewGame();
                                                } else {
                                                    canvas.menuState = 2;
                                                    canvas.gameState.message = "\u0110i\u1ec1u n\u00e0y s\u1ebd x\u00f3a b\u1ecf t\u1ea5t c\u1ea3 c\u00e1c d\u1eef li\u1ec7u tr\u01b0\u1edbc \u0111\u00f3, b\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?";
                                                }
                                                break keyHandling;
                                            case 2:
                                                // The volume item steps the volume, then replays so
                                                // the new level is heard; paint shows the level as
                                                // bars only on this item.
                                                MusicPlayer.getInstance().cycleVolume(0);
                                                MusicPlayer.getInstance().play(true);
                                                break keyHandling;
                                            case 3:
                                                // Source 0 makes cancelling help return to the main
                                                // menu instead of the battle.
                                                canvas.showHelp(0);
                                                break keyHandling;
                                            case 4:
                                                canvas.menuState = 5;
                                                GameUtil.wrapTextToWidth("Vi\u1ec7t h\u00f3a: NOVAPLAY", 221);
                                                break keyHandling;
                                            case 5:
                                                // Exit sets state 101 before destroyApp and falls
                                                // into default, which ends the dispatch.
                                                canvas.screenState = 101;
                                                canvas.midlet.destroyApp(true);
                                            default:
                                                break keyHandling;
                                        }
                                    }

                                    if (GameUtil.isLeftOrRightPressed()) {
                                        // Left or right moves menuIndex between the last label
                                        // index and a lower bound that is 1 when profile[0] is -1,
                                        // so item 0 cannot then be reached by cycling.
                                        canvas.gameState.menuIndex = GameUtil.cycleIndex(canvas.gameState.menuIndex, canvas.gameState.profile[0] == -1 ? 1 : 0, canvas.gameState.menuLabels.length - 1);
                                    }
                                    break;
                                case 2:
                                    // Confirm overwrites through startNewGame; cancel returns to
                                    // the main menu and drops pageLines. The key is cleared in
                                    // both cases.
                                    if (GameUtil.isConfirmPressed()) {
                                        canvas.startNewGame();
                                    } else {
                                        if (GameUtil.isCancelPressed()) {
                                            canvas.menuState = 0;
                                            canvas.gameState.pageLines = null;
                                        }
                                    }

                                    GameUtil.reset();
                                    break;
                                case 4:
                                    if (GameUtil.isCancelPressed()) {
                                        canvas.gameState.pageLines = null;
                                        // From battle (source 1), cancel resumes state 30 at stage
                                        // 0 with music 2, menuIndex 1 and activeSide 2, rebuilding
                                        // the menu items from that index. Otherwise it returns to
                                        // the main menu and sets pairTable[0][0] to 3.
                                        if (canvas.helpSource == 1) {
                                            canvas.screenState = 30;
                                            canvas.gameState.setStage(0);
                                            canvas.gameState.playMusic(2);
                                            canvas.gameState.menuIndex = 1;
                                            canvas.gameState.activeSide = 2;
                                            canvas.gameState.setMenuItems(canvas.gameState.menuIndex);
                                        } else {
                                            canvas.enterMainMenu();
                                            canvas.gameState.pairTable[0][0] = 3;
                                        }
                                    } else {
                                        // Up/down and left/right both step pageIndex over 0 to
                                        // pageCount-1. pageCount comes from the last help paint,
                                        // so the handler relies on a page having been drawn first.
                                        if (GameUtil.isUpOrDownPressed()) {
                                            canvas.gameState.pageIndex = GameUtil.cycleIndex(canvas.gameState.pageIndex, 0, canvas.gameState.pageCount - 1);
                                        } else {
                                            if (GameUtil.isLeftOrRightPressed()) {
                                                canvas.gameState.pageIndex = GameUtil.cycleIndex(canvas.gameState.pageIndex, 0, canvas.gameState.pageCount - 1);
                                            }
                                        }
                                    }

                                    GameUtil.reset();
                                    break;
                                case 5:
                                    if (GameUtil.isCancelPressed()) {
                                        GameUtil.reset();
                                        canvas.gameState.resetMenu();
                                    }
                            }
                            break;
                        case 70:
                            // Only key 0 ends the pause, restoring previousScreen and restarting
                            // the music; any key is cleared.
                            if (GameUtil.isKey0Pressed()) {
                                canvas.screenState = canvas.previousScreen;
                                MusicPlayer.getInstance().play(true);
                            }

                            GameUtil.reset();
                            break;
                        case 101:
                            // Left soft key ends the run loop; cancel goes back to the menu with
                            // animPhase 1, so the intro animation is not replayed.
                            if (GameUtil.isLeftSoftKeyPressed()) {
                                canvas.exitRequested = true;
                            } else {
                                if (GameUtil.isCancelPressed()) {
                                    canvas.screenState = 40;
                                    canvas.animPhase = 1;
                                }
                            }

                            GameUtil.reset();
                    }
                }

                // The cooldown is ticked once per frame, after input handling.
                GameUtil.tickCooldown();

                this.frameElapsed = System.currentTimeMillis() - this.frameStartTime;
                // A positive extraSleep asks for one longer sleep in place of the normal frame
                // pacing and is used only once. For example, extraSleep 500 gives one 500 ms pause,
                // and then normal pacing resumes.
                if (GameUtil.getInstance().extraSleep > 0) {
                    Thread.sleep(GameUtil.getInstance().extraSleep);
                    GameUtil.getInstance().extraSleep = 0;
                } else if (this.frameElapsed < 60L) {
                    // Sleeping the remainder keeps frames at about 60 ms: a frame that took 25 ms
                    // sleeps 35 ms, and one that took 70 ms does not sleep at all.
                    Thread.sleep(60L - this.frameElapsed);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the loop. Its text is stored for the error screen, and the thread
            // then polls without sleeping until isKey0Pressed reports true before destroying the
            // app.
            this.errorText = "r" + ex.toString();
            ex.printStackTrace();

            do {
                GameUtil.getInstance();
            } while (!GameUtil.isKey0Pressed());
        }

        // Reached both after a requested exit and after the error wait.
        this.midlet.destroyApp(true);
    }

    /**
     * The sprite set is loaded only on the first call and reused after that unless startGame
     * clears it; each call restarts the intro at phase 0, row 0.
     */
    public final void loadFrames() {
        if (this.frameSet == null) {
            this.frameSet = GameUtil.getInstance().loadSprite("data/fm", false);
        }

        this.frameTick = 0;
        this.frameIndex = 0;
        this.animPhase = 0;
    }

    /**
     * If metadata column 1 of the current row is 2, frameTick counts 1, 2, 3, and on 3 the next
     * row begins, so each row lasts value+1 ticks. After the last row of phase 0 the animation
     * moves to phase 1, which then loops. paint's menu case repeats this logic inline.
     */
    private void advanceFrame() {
        if (++this.frameTick > this.frameSet.getMeta(this.animPhase, this.frameIndex, 1)) {
            this.frameTick = 0;
            if (++this.frameIndex >= this.frameSet.getRowCount(this.animPhase)) {
                this.frameIndex = 0;
                if (this.animPhase == 0) {
                    this.animPhase = 1;
                }
            }
        }

    }

    /**
     * Requests track 7 and goes to menu state 0 but leaves animPhase as it is, so the intro plays
     * only if it was reset beforehand.
     */
    public final void enterMainMenu() {
        MusicPlayer.getInstance().setRequestedTrack(7);
        MusicPlayer.getInstance().play(false);
        this.screenState = 40;
        this.menuState = 0;
    }

    /**
     * serviceRepaints blocks until the pending paint has run, so callers can rely on the screen
     * being drawn when this returns.
     */
    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Binds the same static graphics fields that paint sets at its start.
     */
    private static void bindGraphics(Graphics g) {
        GameCanvas.graphics = g;
        GameCanvas.directGraphics = DirectUtils.getDirectGraphics(g);
        Graphics screenGraphics = GameCanvas.graphics;
        BattleScreen.graphics = screenGraphics;
        DirectUtils.getDirectGraphics(screenGraphics);
        UiRenderer.setGraphics(GameCanvas.graphics);
    }

    /**
     * The Graphics is rebound on every call because a MIDP paint Graphics is only valid during
     * that paint. Drawing is clipped to 240x320 whatever the buffer size.
     */
    public final void paint(Graphics g) {
        GameCanvas.graphics = g;
        GameCanvas.directGraphics = DirectUtils.getDirectGraphics(g);
        BattleScreen.graphics = g;
        UiRenderer.setGraphics(g);
        g.setFont(GameUtil.font);
        g.setClip(0, 0, 240, 320);

        try {
            StringBuffer text;
            switch (this.screenState) {
                case 0:
                    GameCanvas canvas = this;
                    // Splash timing per paint: at -1 nothing is drawn; phase 0 loads both images;
                    // phases 0 to 14 show dangleImage on white (15 frames); 15 to 30 show
                    // splashImage on black (16 frames). At 31 both images are released, the
                    // offscreen buffer is allocated and the screen moves to the music prompt.
                    if (this.animPhase >= 0 && canvas.animPhase < 15) {
                        if (canvas.animPhase == 0) {
                            canvas.splashImage = null;
                            canvas.splashImage = GameUtil.loadImage("cwa");
                            canvas.dangleImage = GameUtil.loadImage("dangle");
                        }

                        UiRenderer.fillRectColor(16777215, 0, 0, 240, 320);
                        GameCanvas.graphics.drawImage(canvas.dangleImage, 120, 160, 3);
                    } else if (canvas.animPhase >= 15 && canvas.animPhase <= 30) {
                        UiRenderer.fillRectColor(0, 0, 0, 240, 320);
                        GameCanvas.graphics.drawImage(canvas.splashImage, 120, 160, 3);
                    } else if (canvas.animPhase > 30) {
                        canvas.splashImage = null;
                        canvas.dangleImage = null;
                        canvas.gameState.menuCursor = 0;
                        canvas.screenState = 10;
                        BattleScreen.buffer = Image.createImage(260, 340);
                        BattleScreen.bufferGraphics = BattleScreen.buffer.getGraphics();
                    }

                    ++canvas.animPhase;
                    break;
                case 10:
                    UiRenderer.fillRectColor(0, 0, 0, 240, 320);
                    // The two answers are drawn at the bottom corners, matching the left soft key
                    // and cancel handling in run.
                    UiRenderer.drawStyledText("Bạn có muốn bật nhạc không?", 120, 140, 17, 0, 0);
                    UiRenderer.drawStyledText("(Tắt nhạc trò chơi sẽ nhanh hơn)", 120, 160, 17, 5, 0);
                    UiRenderer.drawStyledText("Có", 4, 320, 36, 0, 0);
                    UiRenderer.drawStyledText("Không", 236, 320, 40, 0, 0);
                    break;
                case 11:
                    UiRenderer.drawImageAt(this.splashImage, 0, 0, 0);
                    break;
                case 20:
                    // Progress runs from 0 to the cap of 60 set by run.
                    this.gameState.drawLoadingBar(true, this.gameState.loadingProgress, 30, 282, 180);
                    break;
                case 30:
                    this.gameState.paint(g);
                    break;
                case 40:
                    switch (this.menuState) {
                        case 0:
                            UiRenderer.fillRectColor(0, 0, 0, 240, 320);
                            // Metadata column 0 of the current row picks the drawn frame; the tick
                            // then advances here exactly as in advanceFrame, so the menu animation
                            // moves one tick per paint.
                            UiRenderer.getInstance().drawAnimation(this.frameSet, this.frameSet.getMeta(this.animPhase, this.frameIndex, 0), 120, 160, 0);
                            ++this.frameTick;
                            if (this.frameTick > this.frameSet.getMeta(this.animPhase, this.frameIndex, 1)) {
                                this.frameTick = 0;
                                ++this.frameIndex;
                                if (this.frameIndex >= this.frameSet.getRowCount(this.animPhase)) {
                                    this.frameIndex = 0;
                                    if (this.animPhase == 0) {
                                        this.animPhase = 1;
                                    }
                                }
                            }

                            // The menu bar appears only once the looping phase is reached; before
                            // that only the hint to press 0 is drawn.
                            if (this.animPhase == 1) {
                                UiRenderer.drawFrameBox(58, 294, 124, 26, 0);
                                if (this.gameState.menuIndex == 2) {
                                    UiRenderer.drawSignalBars(126, 301, MusicPlayer.getInstance().volume, true);
                                }

                                UiRenderer.drawStyledText(this.gameState.menuLabels[this.gameState.menuIndex], 120, 318, 33, 3, 1);
                                UiRenderer.getInstance().drawHeader(120, 307, 57, true, true);
                                UiRenderer.getInstance().drawSoftKeys(true, false);
                            } else {
                                UiRenderer.drawStyledText("Nhấn nút 0 để bỏ qua", 120, 320, 33, 1, 2);
                            }
                            break;
                        case 1:
                        case 3:
                        default:
                            break;
                        case 2:
                            UiRenderer.drawButtonFrame(0, 248, 240, 48);
                            // Draws the confirmation message set when Play is chosen over an
                            // existing profile.
                            BattleScreen.drawWrappedText(this.gameState.message, 120, 250, 12, 3);
                            UiRenderer.getInstance().drawSoftKeys(true, true);
                            break;
                        case 4:
                            UiRenderer.drawFrameBox(0, 0, 240, 320, 2);
                            BattleScreen pager = this.gameState;
                            StringBuffer[] lines = this.gameState.pageLines;
                            byte perPage = this.gameState.linesPerPage;
                            byte first;

                            // draw the current page of help lines
                            for (byte line = first = (byte) (perPage * pager.pageIndex); line < first + perPage && line < lines.length; ++line) {
                                UiRenderer.drawStyledText(lines[line].toString(), 120, 10 + (line - first) * 22, 17, 3, 0);
                            }

                            if (lines.length > perPage) {
                                // The page count rounds up: 25 lines at 11 per page give 2 full
                                // pages plus 3 lines, so 3 pages, and the indicator then reads
                                // "2/3" on pageIndex 1.
                                pager.pageCount = (byte) (lines.length / perPage + (lines.length % perPage != 0 ? 1 : 0));
                                text = new StringBuffer();
                                text.append(pager.pageIndex + 1);
                                text.append("/");
                                text.append(pager.pageCount);
                                UiRenderer.drawStyledText(text.toString(), 120, 318, 33, 3, 0);
                                UiRenderer.getInstance().drawHeader(120, 308, 57, true, true);
                            } else {
                                // A single page shows no indicator, and pageCount 1 keeps page
                                // cycling at index 0.
                                pager.pageCount = 1;
                            }

                            UiRenderer.getInstance().drawSoftKeys(false, true);
                            break;
                        case 5:
                            UiRenderer.drawFrameBox(0, 0, 240, 320, 2);
                            UiRenderer.getInstance().drawSoftKeys(false, true);
                            UiRenderer.drawStyledText("Nhà phát triển: ", 120, 40, 17, 3, 0);
                            UiRenderer.drawStyledText("NOVAPLAY", 120, 60, 17, 3, 0);
                            UiRenderer.drawStyledText("Dịch vụ chăm sóc khách hàng", 120, 80, 17, 3, 0);
                            UiRenderer.drawStyledText("010-55501234", 120, 100, 17, 3, 0);
                    }
                // Menu drawing falls through to here and ends; state 60 itself draws nothing.
                case 60:
                    break;
                case 70:
                    // The pause overlay draws the diamond background, a tab near the bottom and a
                    // wrapped message.
                    drawBackground();
                    UiRenderer.drawTab(-5, 260, 250, 60, 3);
                    BattleScreen.drawWrappedText("Trò chơi tạm dừng, Nhấn nút 0 để quay lại.", 120, 278, 11, 3);
                    break;
                case 101:
                    // State 101 ends the app from within paint.
                    this.midlet.destroyApp(true);
                    break;
                case 9999:
                    g.setColor(16711680);
                    text = new StringBuffer();
                    text.append(this.screenState);
                    text.append(" ");
                    text.append(this.stage);
                    text.append(":");
                    text.append(this.errorText);
                    g.drawString(text.toString(), 0, 20, 20);
                    g.drawString(this.errorText, -128, 40, 20);
                    g.drawString(this.errorText, -256, 60, 20);
                    g.drawString(String.valueOf(new StringBuffer("   ").append(BattleScreen.screenState)), 0, 80, 20);
                default:
            }
        } catch (Exception e) {
            // Any drawing failure is reported as text at the top-left, with the stage and screen
            // state appended.
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            e.printStackTrace();
            StringBuffer text = new StringBuffer();
            text.append(e.toString());
            text.append(this.stage);
            text.append("game");
            text.append(this.screenState);
            g.drawString(String.valueOf(text), 20, 20, 20);
        }

    }

    /**
     * The pending key is dropped. From battle the state becomes 100; from any other screen it
     * becomes 70, with the old screen kept in previousScreen unless it was already 70 (so a second
     * hide keeps the real screen). Music stops either way.
     */
    public final void hideNotify() {
        GameUtil.keyPending = false;
        if (this.screenState == 30) {
            this.screenState = 100;
        } else {
            if (this.screenState != 70) {
                this.previousScreen = this.screenState;
            }

            this.screenState = 70;
        }

        MusicPlayer.getInstance().stop();
    }

    public final void showNotify() {
        // Returning from a hidden battle resumes state 30 but sets BattleScreen.screenState to 98,
        // first saving its old value in previousScreen unless it is already 98.
        if (this.screenState == 100) {
            this.screenState = 30;
            if (BattleScreen.screenState != 98) {
                this.previousScreen = BattleScreen.screenState;
            }

            BattleScreen.screenState = 98;
        } else if (this.screenState != 70) {
            if (BattleScreen.screenState != 99) {
                MusicPlayer.getInstance().play(false);
            }

        }
    }

    public final void keyPressed(int keyCode) {
        int mapped = keyCode;
        // number keys 2/4/6/8 act as the directional keys
        if (keyCode == 50) {
            mapped = -1;
        } else if (keyCode == 52) {
            mapped = -3;
        } else if (keyCode == 54) {
            mapped = -4;
        } else if (keyCode == 56) {
            mapped = -2;
        }

        GameUtil.keyPending = true;
        GameUtil.keyCode = mapped;
    }

    public final void keyReleased(int keyCode) {
        // Any key release calls GameUtil.reset.
        GameUtil.reset();
    }

    /**
     * Repeats the key dispatch written inline in run, using returns instead of the labelled break;
     * changes to one must be made in the other to keep the same behaviour.
     */
    private final void updateState() {
        this.stage = 3;
        switch (this.screenState) {
            case 10:
                if (!GameUtil.isLeftSoftKeyPressed()) {
                    if (!GameUtil.isCancelPressed()) {
                        GameUtil.reset();
                        return;
                    }
                }

                MusicPlayer player = MusicPlayer.getInstance();
                player.musicEnabled = GameUtil.isLeftSoftKeyPressed();
                MusicPlayer musicPlayer = MusicPlayer.getInstance();
                int volume = 0;
                if (GameUtil.isLeftSoftKeyPressed()) {
                    volume = 30;
                }

                musicPlayer.volume = (byte) volume;
                GameUtil.reset();
                this.gameState.resetMenu();
                GameUtil.reset();
                break;
            case 11:
                if (GameUtil.isConfirmPressed()) {
                    GameUtil.reset();
                    this.gameState.resetMenu();
                }
                break;
            case 30:
                this.gameState.handleKey();
                break;
            case 40:
                switch (this.menuState) {
                    case 0:
                        GameUtil.reset();
                        if (GameUtil.isKey0Pressed()) {
                            this.frameIndex = 0;
                            this.frameTick = 0;
                            this.animPhase = 1;
                        } else if (this.animPhase == 0) {
                            return;
                        }

                        if (GameUtil.isConfirmPressed()) {
                            switch (this.gameState.menuIndex) {
                                case 0:
                                    this.gameState.loadData();
                                    System.gc();
                                    this.gameState.player.sessionId = 0;
                                    this.startGame();
                                    return;
                                case 1:
                                    if (this.gameState.profile[0] == -1) {
                                        this.startNewGame();
                                        return;
                                    }

                                    this.menuState = 2;
                                    this.gameState.message = "\u0110i\u1ec1u n\u00e0y s\u1ebd x\u00f3a b\u1ecf t\u1ea5t c\u1ea3 c\u00e1c d\u1eef li\u1ec7u tr\u01b0\u1edbc \u0111\u00f3, b\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?";
                                    return;
                                case 2:
                                    MusicPlayer.getInstance().cycleVolume(0);
                                    MusicPlayer.getInstance().play(true);
                                    return;
                                case 3:
                                    this.showHelp(0);
                                    return;
                                case 4:
                                    this.menuState = 5;
                                    GameUtil.wrapTextToWidth("Vi\u1ec7t h\u00f3a: NOVAPLAY", 221);
                                    return;
                                case 5:
                                    GameCanvas self = this;
                                    this.screenState = 101;
                                    self.midlet.destroyApp(true);
                                default:
                                    return;
                            }
                        } else {
                            if (GameUtil.isLeftOrRightPressed()) {
                                BattleScreen state = this.gameState;
                                state.menuIndex = GameUtil.cycleIndex(this.gameState.menuIndex, this.gameState.profile[0] == -1 ? 1 : 0, this.gameState.menuLabels.length - 1);
                            }
                            break;
                        }
                    case 1:
                    case 3:
                    default:
                        break;
                    case 2:
                        if (GameUtil.isConfirmPressed()) {
                            this.startNewGame();
                        } else {
                            if (GameUtil.isCancelPressed()) {
                                this.menuState = 0;
                                this.gameState.pageLines = null;
                            }
                        }

                        GameUtil.reset();
                        break;
                    case 4:
                        if (GameUtil.isCancelPressed()) {
                            this.gameState.pageLines = null;
                            if (this.helpSource == 1) {
                                this.screenState = 30;
                                this.gameState.setStage(0);
                                this.gameState.playMusic(2);
                                this.gameState.menuIndex = 1;
                                this.gameState.activeSide = 2;
                                this.gameState.setMenuItems(this.gameState.menuIndex);
                            } else {
                                this.enterMainMenu();
                                this.gameState.pairTable[0][0] = 3;
                            }
                        } else {
                            BattleScreen state;
                            if (GameUtil.isUpOrDownPressed()) {
                                state = this.gameState;
                                state.pageIndex = GameUtil.cycleIndex(this.gameState.pageIndex, 0, this.gameState.pageCount - 1);
                            } else {
                                if (GameUtil.isLeftOrRightPressed()) {
                                    state = this.gameState;
                                    state.pageIndex = GameUtil.cycleIndex(this.gameState.pageIndex, 0, this.gameState.pageCount - 1);
                                }
                            }
                        }

                        GameUtil.reset();
                        break;
                    case 5:
                        if (GameUtil.isCancelPressed()) {
                            GameUtil.reset();
                            this.gameState.resetMenu();
                        }
                }
                break;
            case 70:
                if (GameUtil.isKey0Pressed()) {
                    this.screenState = this.previousScreen;
                    MusicPlayer.getInstance().play(true);
                }

                GameUtil.reset();
                break;
            case 101:
                if (GameUtil.isLeftSoftKeyPressed()) {
                    this.exitRequested = true;
                } else {
                    if (GameUtil.isCancelPressed()) {
                        this.screenState = 40;
                        this.animPhase = 1;
                    }
                }

                GameUtil.reset();
        }

    }

    private void quit() {
        // Same exit path as the menu's last item: state 101, then destroyApp.
        this.screenState = 101;
        this.midlet.destroyApp(true);
    }

    public static void drawBackground() {
        // Covers the screen with 17 rows by 13 columns of 20-pixel diamonds, 260x340 in all, past
        // the 240x320 clip. Each diamond is drawn by translating the origin to its cell, filling
        // the fixed vertex arrays, then translating back so the origin returns to zero.
        UiRenderer.clearScreen();
        int[] xs = new int[]{0, 10, 20, 10};
        int[] ys = new int[]{10, 0, 10, 20};

        // tile the screen with diamonds
        for (byte row = 0; row < 17; ++row) {
            for (byte col = 0; col < 13; ++col) {
                GameCanvas.graphics.translate(col * 20, row * 20);
                GameCanvas.directGraphics.fillPolygon(xs, 0, ys, 0, 4, -11548673);
                GameCanvas.graphics.translate(col * -20, row * -20);
            }
        }

    }

    private void drawSplash() {
       // Same splash sequence and phase counts as paint's state 0.
       if (animPhase >= 0 && animPhase < 15) {
            if (animPhase == 0) {
                splashImage = null;
                splashImage = GameUtil.loadImage("cwa");
                dangleImage = GameUtil.loadImage("dangle");
            }

            UiRenderer.fillRectColor(16777215, 0, 0, 240, 320);
            graphics.drawImage(dangleImage, 120, 160, 3);
        } else if (animPhase >= 15 && animPhase <= 30) {
            UiRenderer.fillRectColor(0, 0, 0, 240, 320);
            graphics.drawImage(splashImage, 120, 160, 3);
        } else if (animPhase > 30) {
            splashImage = null;
            dangleImage = null;
            gameState.menuCursor = 0;
            screenState = 10;
            BattleScreen.buffer = Image.createImage(260, 340);
            BattleScreen.bufferGraphics = BattleScreen.buffer.getGraphics();
        }

        ++animPhase; 
    }

    public final void showHelp(int source) {
        // Opens the help pager with 11 lines per page; source 1 makes cancel return to the battle,
        // any other value to the main menu.
        this.screenState = 40;
        this.menuState = 4;
        this.helpSource = (byte)source;
        this.gameState.linesPerPage = 11;
        this.gameState.loadText(BattleScreen.loadBytes("data/help_d.t"), 202, 0);
    }

    private void startNewGame() {
        // Data is loaded first. The new game proceeds only when the mode-5 record call returns
        // null: mode 3 is applied, records are saved, the profile is written under key 10 with
        // mode 2, loading starts, and the player commits with 1. Any other result only shows a
        // message. pageLines is cleared either way.
        this.gameState.loadData();
        if (GameUtil.accessRecord(0, null, 5) == null) {
            System.gc();
            this.gameState.player.sessionId = 0;
            GameUtil.accessRecord(0, null, 3);
            this.gameState.saveRecords();
            GameUtil.accessRecord(10, this.gameState.profile, 2);
            this.startGame();
            this.gameState.player.commit(1);
        } else {
            this.gameState.showMessage("Kh\u00f4ng gian l\u01b0u tr\u1eef kh\u00f4ng \u0111\u1ee7!", 0);
        }

        this.gameState.pageLines = null;
    }

    public final void startGame() {
        // Enters loading at progress 0 and drops frameSet, so the next loadFrames reloads it. The
        // player's lastSlot becomes savedSlot before a new random lastSlot is drawn from
        // randomInt(5) and persisted.
        this.screenState = 20;
        this.gameState.loadingProgress = 0;
        this.frameSet = null;
        this.gameState.resetSlots();
        this.gameState.player.clearRecords();
        this.gameState.player.savedSlot = this.gameState.player.lastSlot;
        this.gameState.player.lastSlot = (byte)GameUtil.randomInt(5);
        this.gameState.player.persist();
        // The repaint shows the loading screen before LevelLoader starts its work.
        this.refresh();
        new LevelLoader(this.gameState, 0);
    }
}
