/*
 * Paints the background, then draws the label image at an anchor point chosen from the horizontal
 * and vertical alignment, clipped to the button's box.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 按钮：背景图片上按对齐方式画文字图片
final class Button extends TextLabel {
    Image labelImage;

    public Button(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        paintBackground(g);
        if (labelImage != null) {
            // For a button at x 10 with width 60, HCENTER puts the anchor at 40 and RIGHT puts it
            // at 70; any other value keeps the left edge, and the vertical case works the same
            // way.
            int ax = x;
            if (align == Graphics.HCENTER) {
                ax = x + width / 2;
            } else if (align == Graphics.RIGHT) {
                ax = x + width;
            }
            int ay = y;
            if (verticalAlign == Graphics.VCENTER) {
                ay = y + height / 2;
            } else if (verticalAlign == Graphics.BOTTOM) {
                ay = y + height;
            }
            // The alignment flags are also used as the anchor, so the image is positioned relative
            // to the point computed above.
            g.drawImage(labelImage, ax, ay, align | verticalAlign);
        }
    }

    public void clearImage() {
        super.clearImage();
        labelImage = null;
    }
}
