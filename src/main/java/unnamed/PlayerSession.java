package unnamed;

/**
 * The player's session record (record 2): the session id, the slot drawn for this game and the
 * one before it, and the state code that the shop keeps.
 */
public final class PlayerSession {
    public byte sessionId;
    public byte savedSlot;
    public byte lastSlot;
    public final Flags flags = new Flags();

    public static final class Flags {
        public byte stateCode;
    }

    public final void commit(int session) {
        this.sessionId = (byte) session;
        this.persist();
    }

    public final void persist() {
        // The record is four bytes in this order: session id, saved slot, last slot, state code.
        // Readers rely on that order.
        GameUtil.accessRecord(2, new byte[]{this.sessionId, this.savedSlot, this.lastSlot, this.flags.stateCode}, 2);
    }

    public final void clearRecords() {
        // This only changes memory; nothing reaches the record until persist runs.
        this.flags.stateCode = 0;
    }

    public final void releaseResources() {
        System.gc();
    }
}
