/*
 * Builds a boss monster. The constructor sets fixed ranges, weights, per-state animations and a
 * movement step, then picks a single skill from its priority. setLevel derives health, attack and
 * experience from piecewise level formulas. Updates are skipped while the game is paused.
 */
package main;

public final class Boss extends Monster {
    public Boss(byte type, boolean isStatic, short x, short y, short z, short width, short height, short depth, short priority) {
        super(type, true, x, y, z, width, height, depth);
        super.setRanges((short) 100, (short) 20, (short) 480, (short) 480);
        super.setWeights(40, 10, 50, 0);
        // per state: {animation sequence, loop flag}
        stateAnims = new byte[][]{{0, 1}, {1, 1}, {2, 0}, {2, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {6, 0}, null, {7, 0},
                null, null};
        // rangeX and rangeY are assigned from bossMoveSteps[1][0] after setRanges has run.
        short[] walkStep = Creature.bossMoveSteps[1][0];
        super.rangeX = walkStep[0];
        super.rangeY = walkStep[1];
        super.setPriority(priority);
        this.allSkills = new Skill[1];
        // Priorities 5 to 8 map to skills 10 to 13; any other priority leaves the only skill slot
        // null before equipSkill(0, 0) runs.
        switch (getPriority()) {
            case 5:
                this.allSkills[0] = Skill.getSkill(10);
                break;
            case 6:
                this.allSkills[0] = Skill.getSkill(11);
                break;
            case 7:
                this.allSkills[0] = Skill.getSkill(12);
                break;
            case 8:
                this.allSkills[0] = Skill.getSkill(13);
                break;
            default:
                break;
        }
        this.equippedSkills = new Skill[1];
        super.equipSkill(0, 0);
    }

    public final void setLevel(byte level) {
        super.setLevel(level);
        // The three bands nearly meet at their edges: level 15 gives 15*310+316 = 4966 HP and
        // level 16 gives 16*610-2582 = 7178. A level outside 1..99 leaves HP, attack and
        // experience unchanged, but the flat stats below are still set.
        if (level > 0 && level <= 15) {
            super.setMaxHp((short) ((level * 310) + 316));
            super.setHp((short) ((level * 310) + 316));
            super.setAttackPower((short) (((level * 80) + 80) / 6));
            super.setExperience(level * 100);
        } else if (level > 15 && level <= 35) {
            super.setMaxHp((short) ((level * 610) - 2582));
            super.setHp((short) ((level * 610) - 2582));
            super.setAttackPower((short) ((level * 30) - 210));
            super.setExperience((level * 165) - 825);
        } else if (level > 35 && level <= 99) {
            // Math.min stops the short cast from wrapping: level 48 would give 32899, which is
            // above 32767, so HP is capped at Short.MAX_VALUE.
            super.setMaxHp((short) Math.min((level * 910) - 10781, Short.MAX_VALUE));
            super.setHp((short) Math.min((level * 910) - 10781, Short.MAX_VALUE));
            super.setAttackPower((short) ((((level * 1500) - 24500) / 45) + ((level * 15) - 245)));
            super.setExperience((level * 240) - 3000);
        }
        super.setMaxStamina((short) 50);
        super.setStamina((short) 50);
        super.setMaxEnergy((short) 50);
        super.setEnergy((short) 50);
        super.setDefense((short) (level * 10));
        super.setSpeed((short) 50);
    }

    public final void updateState(int delta) {
        // While paused, the boss skips its state update entirely.
        if (!GameController.getInstance().paused) {
            super.updateState(delta);
        }
    }
}
