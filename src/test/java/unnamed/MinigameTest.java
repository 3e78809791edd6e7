/*
 * Drives the four StateManager states from the game screen's menu through their rules page, entry
 * fee, play and payout. It also checks receiving a pet and the integer square root directly. The
 * tests run in name order on one game, and the @Before step dismisses any message and returns the
 * menu to tab 0. Private fields of the running state are read and set by reflection to force
 * outcomes, such as a ball placed in the box, no pairs left or no attempts left.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The four StateManager states, each started from the game screen's menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinigameTest extends GameDriver {
    private static BattleScreen game;

    @BeforeClass
    public static void start() throws Exception {
        game = startToGameScreen();
    }

    @Before
    public void onGameScreen() throws Exception {
        // A message still up from the test before would take the next key press, so it is
        // dismissed first.
        if (game.messageShown != 0) {
            press(53);
        }
        game.setMenuItems(0);
    }

    private static Object startItem(int item) throws Exception {
        // Item 0 is the intro, 1 the ball game, 2 the memory match and 3 the cups. The helper
        // returns the state object that StateManager now holds.
        game.menuCursor = (byte) item;
        press(53);
        assertEquals(69, BattleScreen.screenState);
        return field(StateManager.getInstance(), "state");
    }

    private static int intField(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    private static void leave() throws Exception {
        // Leaving uses the right soft key. The return to screenState 0 comes later on the game
        // loop, so the helper waits for it.
        if (game.messageShown != 0) {
            press(53);
        }
        press(-7);
        waitFor("back on the game screen", () -> BattleScreen.screenState == 0);
    }

    @Test
    public void a_introShowsItsPageAndLeaves() throws Exception {
        startItem(0);
        assertTrue(game.pageLines.length > 1);
        assertTrue("text drawn", countColour(screen(), 0xFFFFFF) > 100);
        // Rows 56 to 199 of the 240-pixel-wide screen must hold white text, so the page was drawn
        // past its first line.
        assertTrue("lines after the first", countColour(Arrays.copyOfRange(screen(), 56 * 240, 200 * 240), 0xFFFFFF) > 100);
        leave();
    }

    @Test
    public void b_ballCatching() throws Exception {
        Object ball = startItem(1);
        assertTrue(game.pageLines.length > 1);
        // With 100 gold the fee is refused: the state stays 0, the gold is unchanged and a message
        // shows. With 1000 gold play starts (state 1) and 150 is taken, leaving 850.
        game.gold = 100;
        press(53);
        assertEquals("fee refused", 0, intField(ball, "state"));
        assertEquals(100, game.gold);
        assertEquals(1, game.messageShown);
        press(53);
        game.gold = 1000;
        press(53);
        assertEquals(1, intField(ball, "state"));
        assertEquals(850, game.gold);
        short[] paddle = (short[]) field(ball, "paddle");
        press(-4);
        assertTrue("paddle moved right", paddle[0] > 0);
        // A ball of pair 3 (item 27, 8 points) put in the box at the right edge scores.
        setField(ball, "totalBalls", Short.valueOf((short) 0));
        short[][] balls = (short[][]) field(ball, "balls");
        for (int i = 0; i < balls.length; i++) {
            // Index 5 of every ball is set to -1 before the one test ball is put in slot 0.
            balls[i][5] = -1;
        }
        balls[0] = new short[] {232, 282, 0, 0, 0, 0, 3};
        waitFor("round over", () -> intField(ball, "state") == 2);
        // The payout 862 is 850 plus the score of 12. Bit 0 of profile[6] marks level 0 as
        // cleared.
        assertEquals(12, intField(ball, "score"));
        assertEquals(862, game.gold);
        assertEquals(1, game.profile[6] & 1);
        press(53);
        waitFor("rules again", () -> intField(ball, "state") == 0);
        leave();
    }

    @Test
    public void c_memoryMatch() throws Exception {
        Object match = startItem(2);
        game.gold = 1000;
        press(53);
        // The match fee is 200, taking 1000 down to 800. Setting timer to 1 shortens the wait
        // until every card turns face down.
        assertEquals(800, game.gold);
        assertEquals(1, intField(match, "phase"));
        setField(match, "timer", Short.valueOf((short) 1));
        byte[][] values = (byte[][]) field(match, "cellValues");
        byte[][] states = (byte[][]) field(match, "cellStates");
        waitFor("cards face down", () -> states[0][0] == 0 && states[2][3] == 0);
        int[] pair = new int[4];
        int[] other = new int[2];
        // Cell a of the 3 by 4 grid is at row a/4, column a%4. The loop keeps the last pair of
        // equal values it finds, which replaces the four-slot placeholder.
        for (int a = 0; a < 12; a++) {
            for (int b = a + 1; b < 12; b++) {
                if (values[a / 4][a % 4] == values[b / 4][b % 4]) {
                    pair = new int[] {a, b};
                }
            }
        }
        other[0] = pair[0];
        // The chosen cell is the one after pair[0], wrapping at 12, or the one after that if the
        // next cell holds the same value as pair[0].
        other[1] = values[pair[0] / 4][pair[0] % 4] == values[(pair[0] + 1) % 12 / 4][(pair[0] + 1) % 12 % 4] ? (pair[0] + 2) % 12 : (pair[0] + 1) % 12;
        // Matching the pair takes pairsRemaining from 6 to 5 and leaves the first card in state 2.
        pick(match, pair[0]);
        pick(match, pair[1]);
        waitFor("pair judged", () -> intField(match, "phase") == 1);
        assertEquals(5, intField(match, "pairsRemaining"));
        assertEquals(2, states[pair[0] / 4][pair[0] % 4]);
        pick(match, other[1]);
        // The second card is the one four cells on, which is the next row of the same column. If
        // that cell is pair[1] or equals the first card, the card eight cells on is used, so the
        // two picks mismatch.
        pick(match, (other[1] + 4) % 12 == pair[1] || values[(other[1] + 4) % 12 / 4][(other[1] + 4) % 12 % 4] == values[other[1] / 4][other[1] % 4] ? (other[1] + 8) % 12 : (other[1] + 4) % 12);
        waitFor("mismatch judged", () -> intField(match, "phase") == 1);
        assertEquals(3, intField(match, "attempts"));
        // With no pairs left the game is won. The expected 1275 is 800 plus 100 plus 125 for each
        // of the 3 attempts left.
        setField(match, "pairsRemaining", Byte.valueOf((byte) 0));
        waitFor("win paid", () -> game.messageShown != 0);
        assertEquals(800 + 100 + 3 * 125, game.gold);
        assertEquals(1, game.profile[8] & 1);
        press(53);
        waitFor("rules again", () -> intField(match, "phase") == 0);
        press(53);
        // With no attempts left the game is lost, and the first body line shows the failure text.
        setField(match, "attempts", Byte.valueOf((byte) 0));
        waitFor("loss shown", () -> game.messageShown != 0);
        assertEquals("Trò chơi thất bại!!!", game.bodyLines[0].toString());
        press(53);
        waitFor("rules again", () -> intField(match, "phase") == 0);
        leave();
    }

    private static void pick(Object match, int cell) throws Exception {
        // The cursor is set by reflection to row cell/4 and column cell%4 before key 5 picks the
        // card.
        setField(match, "cursorRow", Byte.valueOf((byte) (cell / 4)));
        setField(match, "cursorCol", Byte.valueOf((byte) (cell % 4)));
        press(53);
    }

    @Test
    public void d_cupShuffleThirdLevelTwoWinGivesThePet() throws Exception {
        // profile[10] = 3 gives level 2, where the fee is 600 (1000 to 400). In each round the
        // right key is pressed at most 3 times until selectedIndex meets targetIndex.
        game.profile[10] = 3;
        game.profile[11] = 2;
        game.gold = 1000;
        int party = game.slotCount;
        Object cups = startItem(3);
        assertEquals(2, intField(cups, "level"));
        press(53);
        assertEquals(400, game.gold);
        for (int round = 0; round < 2; round++) {
            waitFor("cups shuffled", () -> intField(cups, "step") == 3);
            for (int i = 0; i < 3 && game.selectedIndex != game.targetIndex; i++) {
                press(-4);
            }
            press(53);
            assertEquals(1, intField(cups, "state"));
            press(53);
        }
        // Two wins pay 600 plus 4 times 150, for 1600 in all. profile[11] rises from 2 to 3, then
        // to 4 after two more presses, when a pet with stats 83 and 25 joins the slots.
        assertEquals("reward", 400 + 600 + 4 * 150, game.gold);
        assertEquals(3, game.profile[11]);
        press(53);
        press(53);
        assertEquals(4, game.profile[11]);
        assertEquals(party + 1, game.slotCount);
        assertEquals(83, game.slots[party].stats[0]);
        assertEquals(25, game.slots[party].stats[2]);
        leave();
    }

    @Test
    public void e_petFirstSightingCountedOnce() throws Exception {
        // Receiving kind 30 twice raises the count in progress[102] only once, while progress[30]
        // records the kind as seen.
        game.progress[30] = 0;
        int seen = game.progress[102];
        game.receivePet(30, 5, 0, -1);
        game.receivePet(30, 5, 0, -1);
        assertEquals(seen + 1, game.progress[102]);
        assertEquals(1, game.progress[30]);
    }

    @Test
    public void f_cupArcRootHoldsForLargeValues() {
        // Perfect squares as large as 1000000 must come back exact.
        assertEquals(200, GameUtil.isqrt(40000));
        assertEquals(1000, GameUtil.isqrt(1000000));
    }
}
