/*
 * Draws a horizontal bar: the fill image is clipped to the share progress / maximum of the widget
 * width and drawn over the widget's background.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ProgressBar extends Widget {
    long progress;
    long maximum;
    Image fillImage;

    public ProgressBar(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.kind = 12;
    }

    public final void clearImage() {
        super.clearImage();
        this.fillImage = null;
    }

    public void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        super.paintBackground(g);
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        // With width 80, progress 30 and maximum 120, the fill is 30 × 80 / 120 = 20 px. maximum
        // must not be 0, or the long division throws. The clip is reset to the full screen after
        // each part.
        int filledWidth = (int) ((this.progress * this.width) / this.maximum);
        g.setClip(this.x, this.y, filledWidth, this.height);
        if (this.fillImage != null) {
            g.drawImage(this.fillImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
    }
}
