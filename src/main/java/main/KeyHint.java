/*
 * Shows one of four key glyphs, each 7 pixels wide, by drawing the skill index through
 * DigitDisplay.
 */
package main;

import javax.microedition.lcdui.Image;

// 技能栏下方的按键提示（7、9、*、#）
final class KeyHint extends DigitDisplay {
    static final byte[] keyWidths = new byte[]{7, 7, 7, 7};

    public KeyHint(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void setImage(Image image) {
        setImages(image, keyWidths);
    }

    public void setSkillIndex(int index) {
        setValue(index);
    }
}
