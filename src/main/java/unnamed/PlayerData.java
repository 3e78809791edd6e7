/*
 * Mutable player record: a Pet array with a byte cursor picking the current entry, scalar fields,
 * and a 3x5 stats table whose rows addStat writes and clearCounts partly resets.
 */
package unnamed;

public final class PlayerData {
   public Pet[] items;
   public byte currentIndex;
   public byte level;
   public byte kind;
   public byte state;
   public byte mode;
   public byte tier;
   public byte flags;
   public byte slot = -1;
   public byte[] nameBytes = new byte[10];
   public byte[] codes = new byte[4];
   public byte rank;
   public byte[] keys = new byte[6];
   public short health;
   public short mana;
   public short[][] stats = new short[3][5];
   public boolean active = false;

   public PlayerData(Pet[] items) {
      this.mode = 1;
      this.items = items;
   }

   public final Pet currentItem() {
      return this.items[this.currentIndex];
   }

   public final void clearCounts() {
      for(byte i = 0; i < this.stats.length; ++i) {
         this.stats[i][1] = 0;
      }

   }

   /**
    * Column 1 accumulates delta across calls, while columns 0 and 2 to 4 are overwritten each
    * time.
    */
   public final void addStat(int delta, int value, int row) {
      this.stats[row][0] = (short)value;
      this.stats[row][1] += delta;
      this.stats[row][2] = 0;
      this.stats[row][3] = 0;
      this.stats[row][4] = 0;
   }
}
