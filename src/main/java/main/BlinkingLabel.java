/*
 * Makes a ColorBox label blink: each paint call swaps its border between two colour values, so it
 * flashes at the repaint rate, and the frame counter wraps after passing 1000.
 */
package main;

import javax.microedition.lcdui.Graphics;

final class BlinkingLabel extends ColorBox {
    private int frameCounter = 0;

    public BlinkingLabel(int x, int y, int width, int height) {
        super(x, y, width, height, 16711680, -1);
        this.kind = 16;
    }

    public final void paint(Graphics g) {
        this.frameCounter++;
        if (this.frameCounter % 2 == 0) {
            super.setBorder(16711680, -1);
        } else {
            super.setBorder(16777215, -1);
        }
        if (this.frameCounter > 1000) {
            this.frameCounter = 0;
        }
        super.paint(g);
    }
}
