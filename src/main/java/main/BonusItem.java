package main;

import app.sprite.ImageSprite;

public final class BonusItem extends ImageSprite {
    public BonusItem(byte kind, boolean solid, short x, short y, short width, short height, short depth, short priority) {
        super(kind, true, x, y, width, height, depth, priority);
        visible = true;
    }

    public final void applyEffect(Creature target) {
        switch (priority - 32) {
            case 0:
                target.addGold((short) 100);
                break;
            case 1:
                target.addGold((short) 500);
                break;
            case 2:
                target.addGold((short) 1500);
                break;
            case 3:
                target.addHealth((short) 30);
                break;
            case 4:
                target.addHealth((short) 150);
                break;
            case 5:
                target.addHealth((short) 350);
                break;
            case 6:
                target.addMana((short) 100);
                break;
        }
        setRemoved(true);
    }
}
