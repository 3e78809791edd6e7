/*
 * Runs on one game brought up to the game screen, in name order from a to h. Each test begins
 * where the one before left the menu tab, cursor and screen state, so the order is fixed and
 * matters. The tests check the tabs, the entries into the states and the shop, saving, help,
 * messages, hiding and music.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game screen: its menu, messages, pausing and the ways into the minigames and the shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest extends GameDriver {
    private static BattleScreen game;

    @BeforeClass
    public static void start() throws Exception {
        // Every test shares the returned BattleScreen.instance, which startToGameScreen hands back
        // once canvas.screenState reaches 30.
        game = startToGameScreen();
    }

    @Test
    public void a_menuShowsTabsAndGold() throws Exception {
        assertEquals(0, game.menuState);
        assertEquals("Bắt bóng", game.menuItems[1]);
        // More than 1000 pixels near 0x0078FF shows the menu panel was painted.
        assertTrue("menu panel", countColour(screen(), 0x0078FF) > 1000);
        // Down (-2) moves the cursor. Right (-4) switches to tab 1, whose item 1 is the volume
        // entry, and puts the cursor back at 0. Left (-3) returns to tab 0.
        press(-2);
        assertEquals(1, game.menuCursor);
        press(-4);
        assertEquals(1, game.menuState);
        assertEquals("Âm lượng", game.menuItems[1]);
        assertEquals(0, game.menuCursor);
        press(-3);
        assertEquals(0, game.menuState);
    }

    @Test
    public void b_menuTabStartsEachStateAndTheShop() throws Exception {
        // Items 0 to 3 each start a StateManager state, with screenState 69, and the test waits
        // because the return to 0 happens later. Item 4 opens screen -20, and the right soft key
        // leaves it at once.
        Class[] states = {IntroState.class, BallGame.class, MatchGame.class, CupGame.class};
        for (int i = 0; i < states.length; i++) {
            game.menuCursor = (byte) i;
            press(53);
            assertEquals(69, BattleScreen.screenState);
            assertEquals(states[i], field(StateManager.getInstance(), "state").getClass());
            press(-7);
            waitFor("back on the game screen", () -> BattleScreen.screenState == 0);
        }
        game.menuCursor = 4;
        press(53);
        assertEquals(-20, BattleScreen.screenState);
        press(-7);
        assertEquals(0, BattleScreen.screenState);
    }

    @Test
    public void c_minigameStartsAtLowestUnclearedLevel() throws Exception {
        // profile[6] = 3 has bits 0 and 1 set, so the ball game starts at level 2. For the cups,
        // profile[10] = 7 would point to level 3, but they stop at 2.
        game.profile[6] = 3;
        game.menuCursor = 1;
        press(53);
        assertEquals(2, ((Byte) field(field(StateManager.getInstance(), "state"), "level")).intValue());
        press(-7);
        waitFor("back on the game screen", () -> BattleScreen.screenState == 0);
        game.profile[10] = 7;
        game.menuCursor = 3;
        press(53);
        assertEquals("cups top out at level 2", 2, ((Byte) field(field(StateManager.getInstance(), "state"), "level")).intValue());
        press(-7);
        waitFor("back on the game screen", () -> BattleScreen.screenState == 0);
    }

    @Test
    public void d_systemTabSavesAndOpensHelp() throws Exception {
        // On tab 1 the first item writes gold to record 7 as an int at offset 0 and shows a
        // message, which the next press dismisses. Item 2 opens help (state 40), and the right
        // soft key comes back to the game screen on the same tab.
        press(-4);
        game.gold = 4321;
        press(53);
        assertEquals(4321, GameUtil.readInt(GameUtil.accessRecord(7, null, 1), 0));
        assertEquals(1, game.messageShown);
        press(53);
        game.menuCursor = 2;
        press(53);
        assertEquals(40, canvas.screenState);
        press(-7);
        assertEquals(30, canvas.screenState);
        assertEquals(0, BattleScreen.screenState);
        assertEquals(1, game.menuState);
    }

    @Test
    public void e_messageShowsUntilAKey() throws Exception {
        game.showMessage("Thử", 0);
        // The message stays up until a key; key 1 dismisses it. The box colour is counted in the
        // screen before the key and in the screen after it.
        assertEquals(1, game.messageShown);
        int[] before = screen();
        press(49);
        assertEquals(0, game.messageShown);
        assertTrue("message box drawn", countColour(before, 0xEAFCFF) > countColour(screen(), 0xEAFCFF));
    }

    @Test
    public void f_hidingInGameWaitsForKeyZero() throws Exception {
        // A hide while on screen -20 moves the canvas to 100. Showing it again lands on 98, which
        // key 1 does not leave and key 0 returns to -20.
        game.setMenuItems(0);
        game.menuCursor = 4;
        press(53);
        canvas.hideNotify();
        assertEquals(100, canvas.screenState);
        canvas.showNotify();
        assertEquals(30, canvas.screenState);
        assertEquals(98, BattleScreen.screenState);
        press(49);
        assertEquals(98, BattleScreen.screenState);
        press(48);
        assertEquals(-20, BattleScreen.screenState);
    }

    @Test
    public void g_musicComesBackAfterAHide() throws Exception {
        // Leaves the shop, toggles music on at tab 1 item 1, and uses key 0 to clear the screen
        // that the hide leaves, as the test before shows.
        press(-7);
        game.setMenuItems(1);
        game.menuCursor = 1;
        press(53);
        assertTrue(MusicPlayer.getInstance().musicEnabled);
        canvas.hideNotify();
        canvas.showNotify();
        press(48);
        // Back from help into the game, its track plays again.
        game.menuCursor = 2;
        press(53);
        press(-7);
        assertEquals(30, canvas.screenState);
        // The private player field is read by reflection. A state other than CLOSED means the
        // track was loaded again after leaving help.
        Player player = (Player) field(MusicPlayer.getInstance(), "player");
        assertTrue("track loaded again", player.getState() != Player.CLOSED);
    }

    @Test
    public void h_bannerCountsEachMarkOnce() {
        // The text holds a single # mark, and its separator width must equal the width of "#1"
        // measured once.
        assertEquals(GameUtil.getInstance().measureText("#1"), BattleScreen.measureSeparators("Kim #1100"));
    }
}
