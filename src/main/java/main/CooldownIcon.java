/*
 * Draws a progress bar whose fill image sits at the top over the background and is cut shorter
 * from the bottom as progress grows.
 */
package main;

import javax.microedition.lcdui.Graphics;

final class CooldownIcon extends ProgressBar {
    public CooldownIcon(int x, int y, int width, int height) {
        super(0, 0, width, height);
        kind = 13;
    }

    public final void paint(Graphics g) {
        g.setClip(x, y, width, height);
        paintBackground(g);
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        int fillHeight;
        // A zero maximum gives no fill and avoids dividing by zero; otherwise progress 4000 of
        // 5000 on a 40-pixel bar gives 32, leaving 8 rows of the fill image.
        if (maximum == 0L) {
            fillHeight = 0;
        } else {
            fillHeight = (int) (progress * height / maximum);
        }
        g.setClip(x, y, width, height - fillHeight);
        if (fillImage != null) {
            g.drawImage(fillImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
    }
}
