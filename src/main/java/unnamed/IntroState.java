/*
 * Sets the game's page lines to the introduction text when started, and each paint clears the
 * screen and draws the title, a panel, those lines and the soft keys. update does nothing, so the
 * page stays as loaded until isFinished sees the cancel key.
 */
package unnamed;

/**
 * StateManager's state 0: a page that introduces the minigames; the right soft key leaves it.
 */
public final class IntroState implements GameListener {
    private BattleScreen game;

    public IntroState(BattleScreen game) {
        this.game = game;
    }

    public final void start(int phase, int level) {
        this.game.loadLines("Chào mừng đến khu trò chơi! Chơi Bắt bóng, Lật hình và Đoán hộp để kiếm kim tiền. Mỗi lần qua một cấp, lần sau trò chơi sẽ khó hơn.", 200, 0);
    }

    public final void paint() {
        UiRenderer.clearScreen();
        UiRenderer.drawStyledText("Giới thiệu", 120, 22, 33, 3, 1);
        UiRenderer.drawPanel(10, 27, 220, 200, 4);
        UiRenderer.getInstance().drawLines(this.game.pageLines, 19, 32, 20, 0, 0);
        UiRenderer.getInstance().drawSoftKeys(false, true);
    }

    public final void update() {
    }

    /**
     * Reports true only on a poll that finds cancel pressed, and calls GameUtil.reset() before
     * returning.
     */
    public final boolean isFinished() {
        if (GameUtil.isCancelPressed()) {
            GameUtil.reset();
            return true;
        }
        return false;
    }
}
