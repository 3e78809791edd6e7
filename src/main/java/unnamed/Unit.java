/*
 * Tracks a unit on a 20-pixel grid: the pixel position is stored, and the grid cell and the offset
 * within it are derived by division and modulo. stats[0] and stats[1] hold grid coordinates for
 * saving and restoring, and stats[7] holds a sprite index built from maxLevel, an updated flag and
 * the tier. The sized constructor allocates stats; the empty one leaves it null.
 */
package unnamed;

public final class Unit {
    public short pixelX;
    public short pixelY;
    public boolean enabled = true;
    public boolean selected = false;
    public boolean locked = false;
    private byte tier = 0;
    public byte targetIndex = -1;
    public byte direction = 1;
    public byte cooldown;
    public byte gridCol;
    public byte gridRow;
    public byte range = 127;
    public byte stepSize = 5;
    public byte spriteFrame;
    public byte animFrame;
    public byte slotOne = -1;
    public byte slotTwo = -1;
    public byte slotThree = -1;
    public byte bonus;

    public byte maxLevel = 3;
    public byte[] stats;

    public byte rankX = 0;
    public byte rankY = 0;

    public Unit() {
    }

    public Unit(int size) {
        this.stats = new byte[size];
    }

    public final void applyStats() {
        // Inverse of saveStats: column 3 becomes pixelX 60.
        this.setPixelPosition(this.stats[0], this.stats[1], 0, 0);
    }

    public final void saveStats() {
        this.stats[0] = this.getGridX();
        this.stats[1] = this.getGridY();
    }

    public final void updateSprite(boolean updated) {
        if (this.locked) {
            return;
        }
        // maxLevel 2 picks 0 or 3, 1 picks 1 or 4, and any other value picks 2 or 5. Adding tier
        // times 6 with maxLevel 1, updated set and tier 2 gives 16. Locked units keep their index.
        if (this.maxLevel == 2) {
            this.stats[7] = updated ? (byte) 3 : (byte) 0;
        } else if (this.maxLevel == 1) {
            this.stats[7] = updated ? (byte) 4 : (byte) 1;
        } else {
            this.stats[7] = updated ? (byte) 5 : (byte) 2;
        }
        this.stats[7] = (byte) (this.stats[7] + this.tier * 6);
    }

    public final void setTier(int newTier) {
        // The tier is derived from stats[7], not from the argument: stats[7] of 16 gives tier 2,
        // which stays for newTier 20 but resets to 0 for newTier 10, since 18 exceeds 10.
        this.tier = (byte) (this.stats[7] / 6);
        if ((this.tier + 1) * 6 > newTier) {
            this.tier = 0;
        }
    }

    public final void setGridPosition(int col, int row) {
        this.gridCol = (byte) col;
        this.gridRow = (byte) row;
    }

    public final void setSlots(int slotTwo, int slotThree) {
        this.slotTwo = (byte) slotTwo;
        this.slotThree = (byte) slotThree;
    }

    public final void setFrozen(boolean frozen, int targetAnimFrame) {
        this.locked = frozen;
        this.animFrame = (byte) targetAnimFrame;
    }

    public final void setPixelPosition(int col, int row, int unused1, int unused2) {
        // The last two arguments are ignored.
        this.pixelX = (short) (col * 20 + 0);
        this.pixelY = (short) (row * 20 + 0);
    }

    public final byte getGridX() {
        // Java division truncates toward zero and modulo keeps the sign, so pixelX 67 gives cell 3
        // offset 7, while -5 gives cell 0 offset -5.
        return (byte) ((this.pixelX - 0) / 20);
    }

    public final byte getGridY() {
        return (byte) ((this.pixelY - 0) / 20);
    }

    public final byte getOffsetX() {
        return (byte) ((this.pixelX - 0) % 20);
    }

    public final byte getOffsetY() {
        return (byte) ((this.pixelY - 0) % 20);
    }
}
