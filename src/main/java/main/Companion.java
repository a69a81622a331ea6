package main;

public final class Companion extends CombatUnit {
    public Companion(byte modelId, boolean visible, short x, short y, short width, short height, short pad_x, short pad_y, short depth) {
        super(modelId, true, x, y, width, height, pad_x, pad_y);
        super.setBounds((short) 100, (short) 20, (short) 480, (short) 480);
        super.setInsets(40, 10, 50, 0);
        // per state: {animation sequence, loop flag}
        stateAnimations = new byte[][]{{0, 1}, {1, 1}, {2, 0}, {2, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {6, 0}, null, {7, 0},
                null, null};
        short[] offsetWeapon = GameUnit.stats[1][0];
        super.offsetX = offsetWeapon[0];
        super.offsetY = offsetWeapon[1];
        super.setPriority(depth);
        this.skills = new Skill[1];
        switch (getClassId()) {
            case 5:
                this.skills[0] = Skill.getSkill(10);
                break;
            case 6:
                this.skills[0] = Skill.getSkill(11);
                break;
            case 7:
                this.skills[0] = Skill.getSkill(12);
                break;
            case 8:
                this.skills[0] = Skill.getSkill(13);
                break;
            default:
                break;
        }
        this.consumables = new Skill[1];
        super.setOffset(0, 0);
    }

    public final void setLevel(byte level) {
        super.setLevel(level);
        if (level > 0 && level <= 15) {
            super.setX((short) ((level * 310) + 316));
            super.setY((short) ((level * 310) + 316));
            super.setAttack((short) (((level * 80) + 80) / 6));
            super.setExpReward(level * 100);
        } else if (level > 15 && level <= 35) {
            super.setX((short) ((level * 610) - 2582));
            super.setY((short) ((level * 610) - 2582));
            super.setAttack((short) ((level * 30) - 210));
            super.setExpReward((level * 165) - 825);
        } else if (level > 35 && level <= 99) {
            super.setX((short) ((level * 910) - 10781));
            super.setY((short) ((level * 910) - 10781));
            super.setAttack((short) ((((level * 1500) - 24500) / 45) + ((level * 15) - 245)));
            super.setExpReward((level * 240) - 3000);
        }
        super.setWidth((short) 50);
        super.setHeight((short) 50);
        super.setPadX((short) 50);
        super.setPadY((short) 50);
        super.setDefense((short) (level * 10));
        super.setSpeed((short) 50);
    }

    public final void updateState(int drawOpt) {
        if (!BattleManager.getInstance().needReload) {
            super.updateState(drawOpt);
        }
    }
}
