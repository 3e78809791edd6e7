/*
 * Steps through the start screens of a single game launched once by start(), with NAME_ASCENDING
 * making each test continue from the state the previous one left. The tests press keys through the
 * driver, read private fields such as menuState and animPhase by reflection, and count colours on
 * captured screens. The last test exits the program, so it must run last.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start screens, run in order on one started game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameDriver {
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    private static int menuState() throws Exception {
        // menuState is private to the canvas; the tests expect 5 while the credits page shows and
        // 0 after leaving it.
        return ((Integer) field(canvas, "menuState")).intValue();
    }

    private static void selectItem(int item) throws Exception {
        // At most six presses of -4 are made until menuIndex matches. That is enough to reach any
        // of items 1 to 5 in the wrapping carousel; an item that never appears leaves the
        // selection where the last press put it.
        for (int i = 0; i < 6 && BattleScreen.instance.menuIndex != item; i++) {
            press(-4);
        }
    }

    @Test
    public void a_musicQuestionWaitsForASoftKey() throws Exception {
        // The first screen, state 10, ignores -3 and moves on only after -6, which turns music on
        // at volume 30 and leads to the main menu at 40.
        assertEquals(10, canvas.screenState);
        press(-3);
        assertEquals(10, canvas.screenState);
        press(-6);
        waitFor("main menu", () -> canvas.screenState == 40);
        assertTrue(MusicPlayer.getInstance().musicEnabled);
        assertEquals(30, MusicPlayer.getInstance().volume);
    }

    @Test
    public void b_introThenCarouselSkipsContinueWithoutSave() throws Exception {
        // Key 0 ends the intro, taking animPhase from 0 to 1. The carousel then starts at 1, -4
        // walks through 2 to 5 and wraps to 1, and -3 from 1 wraps back to 5, so menuIndex 0 is
        // never visited.
        assertEquals(0, ((Integer) field(canvas, "animPhase")).intValue());
        press(48);
        assertEquals(1, ((Integer) field(canvas, "animPhase")).intValue());
        assertEquals(1, BattleScreen.instance.menuIndex);
        for (int item = 2; item <= 5; item++) {
            press(-4);
            assertEquals(item, BattleScreen.instance.menuIndex);
        }
        press(-4);
        assertEquals(1, BattleScreen.instance.menuIndex);
        press(-3);
        assertEquals(5, BattleScreen.instance.menuIndex);
    }

    @Test
    public void c_volumeStepsAndMutes() throws Exception {
        selectItem(2);
        // The bars are counted on a screen taken before any press. Each key 5 then steps the
        // volume from 30 to 60, 90, 0 and back to 30, with music enabled exactly when the volume
        // is not 0.
        int bars = countColour(screen(), 0xF4E010);
        int[] steps = {60, 90, 0, 30};
        for (int i = 0; i < steps.length; i++) {
            press(53);
            assertEquals(steps[i], MusicPlayer.getInstance().volume);
            assertEquals(steps[i] != 0, MusicPlayer.getInstance().musicEnabled);
        }
        assertTrue("volume bars drawn", bars > 0);
    }

    @Test
    public void d_aboutShowsCreditsAndReturns() throws Exception {
        selectItem(4);
        press(53);
        assertEquals(5, menuState());
        // More than 50000 pixels of this colour mark the credits page as drawn.
        assertTrue("credits page", countColour(screen(), 0xBBE2FF) > 50000);
        press(-7);
        assertEquals(0, menuState());
    }

    @Test
    public void e_hidingPausesUntilKeyZero() throws Exception {
        // hideNotify moves the canvas to state 70; after showNotify, key 1 leaves it there and
        // only key 0 resumes the main menu at 40.
        canvas.hideNotify();
        assertEquals(70, canvas.screenState);
        canvas.showNotify();
        press(49);
        assertEquals(70, canvas.screenState);
        press(48);
        assertEquals(40, canvas.screenState);
    }

    @Test
    public void f_exitEndsTheProgram() throws Exception {
        // Key 0 first leaves any open page; item 5 with key 5 then exits, and the test passes once
        // previousScreen is 101 and GameUtil's recordStore field is null.
        press(48);
        selectItem(5);
        press(53);
        // Ending the MIDlet hides its canvas from the exit screen.
        waitFor("exit screen hidden", () -> canvas.previousScreen == 101);
        assertNull("record store closed", field(GameUtil.getInstance(), "recordStore"));
    }
}
