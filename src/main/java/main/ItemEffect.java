/*
 * A floating number that rises from its start point, can drift sideways, and removes itself from
 * the UI render list once more than a second has passed.
 */
package main;

import javax.microedition.lcdui.Image;

// 飘出的伤害/恢复数字，1 秒后消失
final class ItemEffect extends DigitDisplay implements Updatable {
    private static final int LIFE_TIME = 1000;
    private byte[] digitWidths = new byte[10];
    private int startX;
    private int startY;
    private byte direction;
    private int elapsed = 0;

    // direction：1 向上，3 向左，4 向右
    public ItemEffect(int x, int y, int digitWidth, int height, byte color, byte direction) {
        // The width fits ten digits, and every digit gets the same digitWidth.
        super(x, y, digitWidth * 10, height);
        for (int i = 0; i < digitWidths.length; i++) {
            digitWidths[i] = (byte) digitWidth;
        }
        this.startX = x;
        this.startY = y;
        this.direction = direction;
    }

    public void setImage(Image image) {
        setImages(image, digitWidths);
    }

    public void update(int delta) {
        elapsed += delta;
        // Rises 30 pixels over the lifetime, so after 500 ms y is startY - 15.
        y = startY - elapsed * 30 / LIFE_TIME;
        if (direction == 3) {
            // Directions 3 and 4 drift 20 pixels over the lifetime; any other direction moves only
            // upward.
            x = startX - elapsed * 20 / LIFE_TIME;
        } else if (direction == 4) {
            x = startX + elapsed * 20 / LIFE_TIME;
        }
        // Removal happens inside update, which works because RenderList.update iterates over a
        // copy.
        if (elapsed > LIFE_TIME) {
            GameController.getInstance().getUi().getRenderList().remove(this);
        }
    }
}
