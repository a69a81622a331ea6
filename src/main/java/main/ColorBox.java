/*
 * Paints a plain rectangle widget with an optional fill and an optional one-pixel border.
 */
package main;

import javax.microedition.lcdui.Graphics;

class ColorBox extends Widget {
    private int borderColor;
    private int fillColor;

    public ColorBox(int x, int y, int width, int height, int borderColor, int fillColor) {
        super(x, y, width, height);
        kind = 14;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
    }

    /**
     * Switches the box to outline only: fill becomes -1, which paint skips.
     */
    public final void setBorder(int color, int fill) {
        borderColor = color;
        fillColor = -1;
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        // A negative color turns that part off. The border is drawn at width - 1 and height - 1 so
        // it stays inside the clip; a 20-wide box is outlined from x to x + 19.
        if (fillColor >= 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }
        if (borderColor >= 0) {
            g.setColor(borderColor);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
