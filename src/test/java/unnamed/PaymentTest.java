/*
 * Exercises SmsPaymentCodes.buildPayment, meaning its argument checks and its choice of
 * configuration by amount, and the order record that GameSaveManager saves and loads. startGame
 * runs once, so the emulator's in-memory record store is in place.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SMS configuration reader and the order record, with the emulator's record store. */
public class PaymentTest extends GameDriver {
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    /**
     * The check passes only if buildPayment throws IllegalArgumentException.
     */
    private static void assertRefused(String gameId, String counterId, String days, String packageId, int amount) {
        try {
            SmsPaymentCodes.buildPayment(gameId, counterId, days, packageId, amount);
            fail("accepted " + gameId + " " + counterId + " " + days + " " + packageId + " " + amount);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void badArgumentsAreRefused() {
        // The calls try, in turn, a two-digit game id, a non-digit, a one-digit days code, a
        // two-character package id and the amounts 0, 32 and 3. Each must be refused.
        assertRefused("40", "085", null, null, 2);
        assertRefused("4a6", "085", null, null, 2);
        assertRefused("406", "085", "1", null, 2);
        assertRefused("406", "085", null, "12", 2);
        assertRefused("406", "085", null, null, 0);
        assertRefused("406", "085", null, null, 32);
        assertRefused("406", "085", null, null, 3);
    }

    @Test
    public void priorityPriceWinsAndDoublesAsFreeMessage() {
        // Amount 8 is two messages of 4 each, and 4 times 2 gives 8. The free message goes to its
        // own number but reuses the charged content, so chargeAsFree is set.
        PaymentInfo info = SmsPaymentCodes.buildPayment("406", "085", "01", null, 8);
        assertEquals("6083", info.chargeNumber);
        assertTrue(info.chargeContent.equals("EF40608501000" + "01") || info.chargeContent.equals("GH40608501000" + "01"));
        assertEquals(4, info.chargePrice);
        assertEquals(2, info.chargeCount);
        assertEquals("Phí 4.000đ", info.reminder);
        assertEquals("6080", info.freeNumber);
        assertEquals(info.chargeContent, info.freeContent);
        assertTrue(info.chargeAsFree);
    }

    @Test
    public void otherPricesUseBothRandomConfigurations() throws Exception {
        PaymentInfo primary = null;
        PaymentInfo secondary = null;
        // For amount 2 the configuration is picked at random, so the test draws up to 400 times, 3
        // ms apart, until both kinds appear. A charge price of 1 identifies the primary kind.
        for (int i = 0; i < 400 && (primary == null || secondary == null); i++) {
            PaymentInfo info = SmsPaymentCodes.buildPayment("406", "085", "01", null, 2);
            if (info.chargePrice == 1) {
                primary = info;
            } else {
                secondary = info;
            }
            Thread.sleep(3);
        }
        assertEquals("6081", primary.chargeNumber);
        // The long form is a prefix, then the game id, the counter id and the days code, then 000.
        // It is sent twice at price 1, with no free message.
        assertEquals("AB40608501000", primary.chargeContent);
        assertEquals(2, primary.chargeCount);
        assertEquals("", primary.freeNumber);
        assertEquals("6082", secondary.chargeNumber);
        // Short form: 4060859 in base 62 is 17, 2, 25, 45 ("H2Pj"), padded to five digits.
        assertEquals("CD0H2Pj", secondary.chargeContent);
        assertEquals(1, secondary.chargeCount);
    }

    @Test
    public void orderRecordRoundTripsAndChecksItsVersion() throws Exception {
        PaymentInfo info = SmsPaymentCodes.buildPayment("406", "085", "02", null, 8);
        // waitCount 4 and createdAt must survive a save at version 30 and a load, and so must the
        // whole toString form.
        info.waitCount = 4;
        info.createdAt = 12345L;
        GameSaveManager.version = 30;
        GameSaveManager.saveRecord(info, "406", "085", "02", null, 8);
        PaymentInfo loaded = GameSaveManager.loadRecord("406", "085", "02", null, 8);
        assertEquals(info.toString(), loaded.toString());
        assertEquals(4, loaded.waitCount);
        assertEquals(12345L, loaded.createdAt);
        assertTrue(loaded.chargeAsFree);

        // The hand-written record holds the ints 0 and 31, not the version 30 the save used.
        // Loading the order for days code 03 then gives null.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(31);
        SaveStore store = SaveStore.open("dcn406085038", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.close();
        assertNull(GameSaveManager.loadRecord("406", "085", "03", null, 8));
    }
}
