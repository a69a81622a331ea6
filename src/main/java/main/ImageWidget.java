/*
 * Paints only its background, clipped to its box; frame is stored here but not read by this class.
 */
package main;

import javax.microedition.lcdui.Graphics;

// 只绘制背景和图片的控件
class ImageWidget extends Widget {
    int frame;

    public ImageWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        paintBackground(g);
    }
}
