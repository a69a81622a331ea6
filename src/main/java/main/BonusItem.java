/*
 * A map pickup that heals the creature it is applied to, or restores its stamina or energy, then
 * marks itself removed.
 */
package main;

import app.sprite.ImageSprite;

public final class BonusItem extends ImageSprite {
    public BonusItem(byte type, boolean isStatic, short x, short y, short z, short width, short height, short depth) {
        super(type, true, x, y, z, width, height, depth);
        visible = true;
    }

    /**
     * MapLoader stores the map kind as priority, and that value picks the effect. Kinds 32 to 34
     * heal 100, 500 or 1500, kinds 35 to 37 restore 30, 150 or 350 stamina, and 38 restores 100
     * energy. Any other kind has no effect but is still removed.
     */
    public final void applyEffect(Creature target) {
        switch (priority - 32) {
            case 0:
                target.healHp((short) 100);
                break;
            case 1:
                target.healHp((short) 500);
                break;
            case 2:
                target.healHp((short) 1500);
                break;
            case 3:
                target.restoreStamina((short) 30);
                break;
            case 4:
                target.restoreStamina((short) 150);
                break;
            case 5:
                target.restoreStamina((short) 350);
                break;
            case 6:
                target.restoreEnergy((short) 100);
                break;
        }
        setRemoved(true);
    }
}
