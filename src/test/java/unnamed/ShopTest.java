/*
 * Drives the shop through tests that share one game opened in start(), with NAME_ASCENDING fixing
 * their order so each test begins where the one before left off. order() walks one purchase from
 * confirmation to the order screen and back. Whether the SMS Connection accepts the send depends
 * on setPaid, which unpaid() resets after every test, so only tests that call setPaid(true) get
 * deliveries. Results are read from game fields, from the shop's private fields through field(),
 * and from the record store through GameUtil.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The shop, its SMS orders through the billing stand-in, deliveries and pet training. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameDriver {
    private static BattleScreen game;
    private static ShopMenu shop;

    /**
     * Opens the shop by putting the game's menu cursor on 4 and pressing key 5, then keeps the
     * ShopMenu instance that every test inspects.
     */
    @BeforeClass
    public static void start() throws Exception {
        game = startToGameScreen();
        game.menuCursor = 4;
        press(53);
        shop = ShopMenu.getInstance(game);
    }

    @After
    public void unpaid() {
        // Resetting here keeps a paid state set by one test from reaching the next, where an order
        // meant to fail would otherwise be sent and delivered.
        Connection.setPaid(false);
    }

    private static int stage() throws Exception {
        // Reads the private byte field stage by reflection. The tests expect 0 after the first
        // confirm, 3 after a failed send, -1 after an order ends, and 23 while a delivery message
        // shows.
        return ((Byte) field(shop, "stage")).intValue();
    }

    private static Display display() {
        return Display.getDisplay(canvas.midlet);
    }

    /** Confirms twice, sends from the order screen, and comes back to the shop after key 0. */
    private static OrderCanvas order() throws Exception {
        press(53);
        assertEquals(0, stage());
        press(53);
        // waitFor polls until the Display shows the order screen; the dialog taken from it is
        // returned so a test can later read its fields.
        waitFor("order screen", () -> display().getCurrent() instanceof OrderCanvas);
        OrderCanvas dialog = (OrderCanvas) display().getCurrent();
        // Key -6 sends from the order screen; the game canvas must then be current with
        // screenState 98 before key 0 returns to the shop.
        dialog.keyPressed(-6);
        waitFor("game again", () -> display().getCurrent() == canvas && BattleScreen.screenState == 98);
        press(48);
        return dialog;
    }

    private static String message() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < game.bodyLines.length; i++) {
            text.append(i == 0 ? "" : " ").append(game.bodyLines[i]);
        }
        return text.toString();
    }

    @Test
    public void a_browseItemsAndLeave() throws Exception {
        // The shop opened in start() reports screenState -20 and cursor 1; key -4 moves the
        // selection to 3 and rebuilds the description lines, and key -3 brings it back to 1.
        assertEquals(-20, BattleScreen.screenState);
        assertEquals(1, ((byte[]) field(shop, "cursor"))[0]);
        StringBuffer[] first = (StringBuffer[]) field(shop, "descLines");
        press(-4);
        assertEquals(3, shop.getSelected());
        assertNotSame(first, field(shop, "descLines"));
        press(-3);
        assertEquals(1, shop.getSelected());
        screen();
        // Key -7 leaves the shop for screenState 0, and cursor 4 with key 5 reopens it for the
        // tests that follow.
        press(-7);
        assertEquals(0, BattleScreen.screenState);
        game.menuCursor = 4;
        press(53);
    }

    @Test
    public void b_unpaidOrderFails() throws Exception {
        int gold = game.gold;
        OrderCanvas dialog = order();
        // Unpaid, the send throws, so stage becomes 3, gold is unchanged and Connection.sent stays
        // empty; key -7 then returns stage to -1, and the dialog's info field is set.
        assertEquals(3, stage());
        assertEquals(gold, game.gold);
        assertTrue(Connection.sent.isEmpty());
        press(-7);
        assertEquals(-1, stage());
        assertNotNull(field(dialog, "info"));
    }

    @Test
    public void c_paidOrdersDeliverAndAutoSave() throws Exception {
        Connection.setPaid(true);
        int gold = game.gold;
        order();
        waitFor("delivered and saved", () -> stage() == -1);
        // The first paid order adds 5000 gold and its message text starts with "608".
        assertEquals(gold + 5000, game.gold);
        assertTrue(((String) Connection.sent.elementAt(0)).startsWith("608"));
        // After the accessRecord call with 4, record 7 read back through readInt must hold the new
        // gold, so the check covers the stored value and not only the game field.
        GameUtil.accessRecord(0, null, 4);
        assertEquals("survives a restart", gold + 5000, GameUtil.readInt(GameUtil.accessRecord(7, null, 1), 0));
        // Key -4 selects the next item, whose delivery brings medals to 10.
        press(-4);
        order();
        waitFor("medals", () -> stage() == -1);
        assertEquals(10, game.medals);
        // open(1, false) and open(2, false) switch shop pages. Their deliveries end at stage 23
        // with a message shown and write 10 into bytes 0 and 6 of record 5; the second also adds 5
        // medals (10 to 15) and sets purchased.
        shop.open(1, false);
        order();
        waitFor("mount delivered", () -> stage() == 23 && game.messageShown != 0);
        assertEquals(10, GameUtil.accessRecord(5, null, 1)[0]);
        press(53);
        shop.open(2, false);
        order();
        waitFor("full version delivered", () -> stage() == 23 && game.messageShown != 0);
        assertEquals(15, game.medals);
        assertEquals(10, GameUtil.accessRecord(5, null, 1)[6]);
        assertTrue(shop.purchased);
        press(53);
    }

    @Test
    public void d_levelUpWithoutPetsIsRefused() throws Exception {
        // On page 0, two presses of -4 move the selection to 4. Confirming it with no pets gives
        // the refusal text at stage -1, and after receivePet(30, 70, ...) a confirm still ends at
        // stage -1 with a message shown.
        shop.open(0, false);
        press(-4);
        press(-4);
        assertEquals(4, shop.getSelected());
        press(53);
        assertEquals(-1, stage());
        assertEquals("Hiện tại không thể thăng cấp Sủng Vật!", message());
        press(53);
        game.receivePet(30, 70, 0, -1);
        press(53);
        press(53);
        assertEquals(-1, stage());
        assertEquals(1, game.messageShown);
        press(53);
    }

    @Test
    public void e_paidLevelUpTrainsEachPetBelowSeventy() throws Exception {
        Connection.setPaid(true);
        // A pet received with 25 joins the one with 70. Setting the first pet's derivedStats[0] to
        // 1 shows it only restored to derivedStats[2], while the second pet's stats[2] rises to
        // 30.
        game.receivePet(83, 25, 0, -1);
        press(53);
        game.slots[0].derivedStats[0] = 1;
        short hp = game.slots[1].derivedStats[2];
        order();
        waitFor("training", () -> BattleScreen.screenState == -21);
        assertEquals("pet at 70 only restored", 70, game.slots[0].stats[2]);
        assertEquals(game.slots[0].derivedStats[2], game.slots[0].derivedStats[0]);
        assertEquals(30, game.slots[1].stats[2]);
        waitFor("gains shown", () -> game.trainingPhase == 1);
        // The gains line is the change in the second pet's derivedStats[2] against the value saved
        // before the order; for example, 120 before and 150 after gives "+30".
        assertEquals("Sinh mệnh: +" + (game.slots[1].derivedStats[2] - hp), game.pageLines[0].toString());
        // Key 5 is pressed only after trainingTimer reaches 0; the shop then returns at -20, and
        // stage reaches -1 once saving ends.
        waitFor("timer run down", () -> game.trainingTimer == 0);
        press(53);
        waitFor("shop again", () -> BattleScreen.screenState == -20);
        waitFor("saved", () -> stage() == -1);
    }
}
