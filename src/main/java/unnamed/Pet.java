/*
 * Builds a creature record from one row of the parent's baseStats table: 18 byte stats and 8 short
 * derived stats. The constructor copies fields from the row, fills stat slots 9 to 15 with -1,
 * picks stats 16 and 17 by upgrade tier, and scales derived stats by level as base plus growth
 * times level over ten. applyLevel and applyBonus later adjust stats 5 and derived stat 2 through
 * the parent's bonus percentages, and upgrade switches the record to a new row. Both the
 * constructor and upgrade update the parent's progress marks.
 */
package unnamed;

public final class Pet {

    public byte[] stats;
    public short[] derivedStats;
    public byte state;
    public byte stateFlag;

    public Pet(BattleScreen parent, int unitType, int level, int upgradeTier) {
        this.derivedStats = new short[8];
        this.stats = new byte[18];
        this.stats[0] = (byte) unitType;
        this.stats[2] = (byte) level;
        byte[] base = parent.baseStats[unitType];
        this.stats[3] = base[6];
        this.stats[4] = base[5];
        this.stats[5] = base[12];
        this.stats[8] = 25;
        this.stats[9] = -1;
        this.stats[10] = -1;
        this.stats[11] = -1;
        this.stats[12] = -1;
        this.stats[13] = -1;
        this.stats[14] = -1;
        this.stats[15] = -1;
        if (upgradeTier == -1) {
            // Example: stats[3] of 5 gives 14. Tier values other than -1, 0 and 1 leave both slots
            // at 0.
            this.stats[16] = (byte) ((this.stats[3] << 1) + 4);
            this.stats[17] = 2;
        } else if (upgradeTier == 0) {
            this.stats[16] = (byte) ((this.stats[3] << 1) + 3 + GameUtil.getInstance().randomInt(2));
            this.stats[17] = (byte) GameUtil.getInstance().randomInt(3);
        } else if (upgradeTier == 1) {
            this.stats[16] = (byte) ((this.stats[3] << 1) + 3 + (GameUtil.getInstance().randomInt(100) < 70 ? 1 : 0));
            this.stats[17] = (byte) (GameUtil.getInstance().randomInt(100) < 70 ? 2 : GameUtil.getInstance().randomInt(2));
        }
        // Set to 120 when stats[4] is above 3, otherwise 100.
        this.stats[6] = (byte) (this.stats[4] > 3 ? 120 : 100);

        // Integer arithmetic multiplies before dividing; base 50, growth 12 and level 5 give 50 +
        // 60 / 10 = 56. Slots 0 and 1 then start as copies of slots 2 and 3.
        this.derivedStats[2] = (short) (base[0] + base[7] * level / 10);
        this.derivedStats[3] = (short) (base[1] + base[8] * level / 10);
        this.derivedStats[1] = this.derivedStats[3];
        this.derivedStats[0] = this.derivedStats[2];
        this.derivedStats[4] = 0;
        this.computeDerived(base);

        // Skills are assigned only when stats[3] is not -1.
        if (this.stats[3] != -1) {
            parent.assignSkills(this);
        }

        // The first creation of a type raises its mark from 0 to 1, increments the counter at
        // progress[102] and shows a message; later creations skip all three.
        if (parent.progress[unitType] == 0) {
            parent.progress[unitType] = 1;
            parent.progress[102]++;
            parent.showMessage("S\u1ee7ng V\u1eadt minh h\u1ecda \u0111\u00e3 \u0111\u1ed5i m\u1edbi", 0);
        }

        // State 7 with a zero flag, so isActiveState(7) is false until stateFlag is set.
        this.state = 7;
        this.stateFlag = 0;
    }

    /**
     * Leaves both arrays null; they must be filled before any other method is called.
     */
    public Pet() {
    }

    public final void computeDerived(byte[] base) {
        this.derivedStats[5] = (short) (base[2] + base[9] * stats[2] / 10);
        this.derivedStats[6] = (short) (base[3] + base[10] * stats[2] / 10);
        this.derivedStats[7] = (short) (base[4] + base[11] * stats[2] / 10);
    }

    public final boolean isState(int value) {
        return this.state == value ? true : false;
    }

    public final boolean isActiveState(int value) {
        return this.state == value && this.stateFlag != 0 ? true : false;
    }

    public final boolean matchesKeyA(int value) {
        return this.stats[14] == value || this.stats[15] == value ? true : false;
    }

    public final boolean matchesKeyB(int value) {
        return this.stats[16] == value || this.stats[17] == value ? true : false;
    }

    public final void applyLevel(BattleScreen parent, int level) {
        // A non-negative level is stored as is, -1 draws a random value bounded by the current
        // stats[5] plus one, and other negatives leave stats[5] unchanged; the bonus is applied in
        // every case.
        if (level >= 0) {
            this.stats[5] = (byte) level;
        } else if (level == -1) {
            this.stats[5] = (byte) GameUtil.getInstance().randomInt(this.stats[5] + 1);
        }

        this.applyBonus(parent);
    }

    public final void applyBonus(BattleScreen parent) {
        // Key 2 is tested first, so bonus[2] wins when both keys match. The percentage works on
        // the current value, for example 80 with a bonus of 25 gives 100, so each call scales it
        // again.
        if (this.matchesKeyB(2)) {
            this.derivedStats[2] = (short) (this.derivedStats[2] + this.derivedStats[2] * parent.bonus[2] / 100);
        } else if (this.matchesKeyB(1)) {
            this.derivedStats[2] = (short) (this.derivedStats[2] + this.derivedStats[2] * parent.bonus[1] / 100);
        }

        // A zero or negative result is raised to 1 before being copied into slot 0.
        if (this.derivedStats[2] <= 0) {
            this.derivedStats[2] = 1;
        }

        this.derivedStats[0] = this.derivedStats[2];
    }

    public final void setAbilities(int keyA, int keyB, int moveRange) {
        this.stats[16] = (byte) ((this.stats[3] << 1) + 4);
        this.stats[17] = 2;
        this.stats[14] = (byte) keyA;
        this.stats[15] = (byte) keyB;
        this.stats[6] = (byte) moveRange;
    }

    public final void setDefaults(int startPos) {
        this.stats[16] = 4;
        this.stats[17] = 10;
        this.stats[9] = 4;
        this.stats[10] = 9;
        this.stats[11] = 14;
        this.stats[12] = 19;
        this.stats[13] = 24;
        this.stats[14] = 30;
        this.stats[15] = 48;
        this.stats[6] = (byte) startPos;
    }

    public final void upgrade(BattleScreen parent, int unitType, int upgradePoints) {
        this.stats[0] = (byte) unitType;
        byte[] base = parent.baseStats[unitType];
        this.stats[4] = base[5];
        // The upgrade cost is taken from stats[5], and derived stats are rebuilt from the new row
        // at the current level before the bonus.
        this.stats[5] = (byte) (this.stats[5] - upgradePoints);
        this.computeDerived(base);

        this.derivedStats[2] = (short) (base[0] + base[7] * this.stats[2] / 10);
        this.derivedStats[3] = (short) (base[1] + base[8] * this.stats[2] / 10);

        this.applyBonus(parent);
        this.derivedStats[1] = this.derivedStats[3];
        // checkAllPetsCollected runs before this type is marked 2, so it still sees the old mark;
        // a type never seen before also increments the counter.
        if (parent.progress[unitType] != 2) {
            if (parent.progress[unitType] == 0) {
                parent.progress[102]++;
            }
            parent.checkAllPetsCollected();
            parent.progress[unitType] = 2;
        }
    }
}
