/*
 * Runs in name order on one game started at the main menu. The tests cover a new game with no
 * save, continuing after the store is closed, and a new game over a save. They also cover the help
 * pages, defaults from a cleared store, and the SaveStore layer's checksum and offset handling.
 * Each test starts where the one before left off, so the order is required. The helpers read the
 * canvas's private menuState by reflection and turn the carousel with the right key.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, continue, saving and help, run in order on one started game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameDriver {
    private static BattleScreen game;

    @BeforeClass
    public static void start() throws Exception {
        startToMenu();
        game = BattleScreen.instance;
    }

    private static int menuState() throws Exception {
        // menuState is private on the canvas. The tests see 0 for the carousel, 2 for the
        // overwrite warning and 4 for help.
        return ((Integer) field(canvas, "menuState")).intValue();
    }

    private static void selectItem(int item) throws Exception {
        // The right key turns the carousel at most 6 times. The assert catches an item that was
        // never reached.
        for (int i = 0; i < 6 && game.menuIndex != item; i++) {
            press(-4);
        }
        assertEquals(item, game.menuIndex);
    }

    private static void waitForGameScreen() throws Exception {
        // The wait first allows either loading (20) or the game screen (30), then insists on 30.
        // By then loadingProgress has reached 60.
        waitFor("loading screen", () -> canvas.screenState == 20 || canvas.screenState == 30);
        waitFor("game screen", () -> canvas.screenState == 30);
        assertEquals(60, game.loadingProgress);
        assertEquals(0, BattleScreen.screenState);
    }

    /** From the game screen's system tab, back to the main menu. */
    private static void backToMainMenu() throws Exception {
        if (game.messageShown != 0) {
            press(53);
        }
        // Right goes to tab 1, where the cursor starts at 0, and three downs reach item 3. That
        // item leads to state 40, where key 0 goes back to the main menu.
        press(-4);
        press(-2);
        press(-2);
        press(-2);
        press(53);
        assertEquals(40, canvas.screenState);
        press(48);
    }

    @Test
    public void a_newGameWithoutSaveStartsAtOnce() throws Exception {
        // A first byte of -1 in record 10 means there is no save. After the new game it is set,
        // and record 7 holds the starting gold of 1000.
        assertEquals(-1, GameUtil.accessRecord(10, null, 1)[0]);
        selectItem(1);
        press(53);
        waitForGameScreen();
        assertEquals(1000, game.gold);
        assertTrue(GameUtil.accessRecord(10, null, 1)[0] != -1);
        assertEquals(1000, GameUtil.readInt(GameUtil.accessRecord(7, null, 1), 0));
    }

    @Test
    public void b_continueLoadsTheSaveAfterARestart() throws Exception {
        game.gold = 1234;
        game.progress[5] = 7;
        // The pet and values are saved before the restart. Gold and slotCount are zeroed so the
        // checks can pass only through the reload.
        game.receivePet(83, 25, 0, -1);
        game.saveData();
        backToMainMenu();
        assertEquals("continue offered", 0, game.menuIndex);
        // A restart: the store is closed and every value read again.
        GameUtil.accessRecord(0, null, 4);
        game.gold = 0;
        game.slotCount = 0;
        press(53);
        waitForGameScreen();
        assertEquals(1234, game.gold);
        assertEquals(7, game.progress[5]);
        assertEquals(1, game.slotCount);
        assertEquals(83, game.slots[0].stats[0]);
        assertEquals(25, game.slots[0].stats[2]);
    }

    @Test
    public void c_newGameOverSaveWarnsThenKeepsPurchases() throws Exception {
        // optionBytes[0] is saved to record 5. Starting a new game over a save shows the warning
        // (state 2), which the right soft key cancels and key 5 confirms. Gold, slots and progress
        // reset, while record 5 keeps 10.
        game.optionBytes[0] = 10;
        game.saveData();
        backToMainMenu();
        selectItem(1);
        press(53);
        assertEquals(2, menuState());
        press(-7);
        assertEquals(0, menuState());
        press(53);
        assertEquals(2, menuState());
        press(53);
        waitForGameScreen();
        assertEquals(1000, game.gold);
        assertEquals(0, game.slotCount);
        assertEquals(0, game.progress[5]);
        assertEquals("purchase kept", 10, GameUtil.accessRecord(5, null, 1)[0]);
    }

    @Test
    public void d_helpPagesAndReturns() throws Exception {
        backToMainMenu();
        selectItem(3);
        press(53);
        assertEquals(4, menuState());
        // Paging needs a paint first: the screen() call is what gives pageCount 3. Down goes from
        // page 0 to 1, then up twice goes 1, 0, 2, wrapping to the last page. Leaving help clears
        // pageLines.
        assertEquals(11, game.linesPerPage);
        screen();
        assertEquals(3, game.pageCount);
        assertEquals(0, game.pageIndex);
        press(-2);
        assertEquals(1, game.pageIndex);
        press(-1);
        press(-1);
        assertEquals(2, game.pageIndex);
        press(-7);
        assertEquals(0, menuState());
        assertNull(game.pageLines);
    }

    @Test
    public void e_clearedStoreGivesDefaults() throws Exception {
        // Mode 3 clears the store, so each loader falls back to its defaults: profile[0] -1,
        // profile[3] 1, 105 progress entries and slot state -2.
        GameUtil.accessRecord(0, null, 3);
        game.loadProfile();
        assertEquals(-1, game.profile[0]);
        assertEquals(1, game.profile[3]);
        game.loadProgress();
        assertEquals(105, game.progress.length);
        game.loadSlots();
        assertEquals(-2, game.slotState(4));
    }

    @Test
    public void f_recordFailingItsChecksumReadsAsNull() throws Exception {
        SaveStore store = SaveStore.open("checksum", true);
        store.addRecord(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
        // The six bytes come back intact. Flipping bit 0x40 of byte 2 in the raw stored record
        // makes decodeRecord give null and readRecord throw.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, store.decodeRecord(1));
        javax.microedition.rms.RecordStore raw = javax.microedition.rms.RecordStore.openRecordStore("checksum", false);
        byte[] bytes = raw.getRecord(1);
        bytes[2] ^= 0x40;
        raw.setRecord(1, bytes, 0, bytes.length);
        assertNull(store.decodeRecord(1));
        try {
            store.readRecord(1, new byte[6], 0);
            fail("read a record that fails its checksum");
        } catch (javax.microedition.rms.RecordStoreException expected) {
        }
    }

    @Test
    public void g_storeKeepsTheGivenRangesAndModes() throws Exception {
        try {
            // Opening without create must fail for a store that does not exist.
            SaveStore.openWithMode("absent", false, 1, true);
            fail("opened a store that does not exist");
        } catch (javax.microedition.rms.RecordStoreNotFoundException expected) {
        }
        SaveStore store = SaveStore.open("ranges", true);
        byte[] data = {9, 8, 1, 2, 3};
        // Only the three bytes from offset 2 are stored. The rewrite keeps the two bytes from
        // offset 1, and readRecord copies them into the buffer from index 2, returning the count
        // 2.
        store.addRecord(data, 2, 3);
        assertArrayEquals(new byte[] {1, 2, 3}, store.decodeRecord(1));
        store.writeRecord(1, data, 1, 2);
        assertArrayEquals(new byte[] {8, 1}, store.decodeRecord(1));
        byte[] buffer = {7, 7, 7, 7};
        assertEquals(2, store.readRecord(1, buffer, 2));
        assertArrayEquals(new byte[] {7, 7, 8, 1}, buffer);
    }
}
