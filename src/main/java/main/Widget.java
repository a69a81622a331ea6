/*
 * Base for UI elements: it holds position, size, a kind code set by subclasses, an optional image
 * and background colours. Subclasses implement paint and can call paintBackground, which fills a
 * solid or gradient background and draws the image over it.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class Widget {
    int kind;
    int x;
    int y;
    int width;
    int height;
    byte alignX;
    byte alignY;
    Image image;
    /**
     * A negative colour means no fill; when both colours are set and differ, the fill is a
     * gradient.
     */
    int bgColor = -1;
    int bgColorEnd = -1;

    public Widget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alignX = 0;
        this.alignY = 0;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setImage(Image image, int drawOpt) {
        // Setting an image turns the solid background off, so the image replaces it.
        this.image = image;
        this.bgColor = -1;
    }

    public int getKind() {
        return this.kind;
    }

    public void paintBackground(Graphics g) {
        if (this.bgColor >= 0 && this.bgColorEnd >= 0 && this.bgColor != this.bgColorEnd) {
            // horizontal gradient from bgColor to bgColorEnd, one column at a time
            int rStart = (this.bgColor >>> 16) & 0xff;
            int gStart = (this.bgColor >>> 8) & 0xff;
            int bStart = this.bgColor & 0xff;
            int rEnd = (this.bgColorEnd >>> 16) & 0xff;
            int gEnd = (this.bgColorEnd >>> 8) & 0xff;
            int bEnd = this.bgColorEnd & 0xff;
            int rDiff = rEnd - rStart;
            int gDiff = gEnd - gStart;
            int bDiff = bEnd - bStart;
            for (int i = 0; i < this.width; i++) {
                // Column i gets start + diff*i/width for each channel; for example, red from 0 to
                // 255 over width 100 gives 127 at column 50. The last column stops one step short
                // of the end colour.
                g.setColor(rStart + ((rDiff * i) / this.width), gStart + ((gDiff * i) / this.width), bStart + ((bDiff * i) / this.width));
                g.fillRect(this.x + i, this.y, 1, this.height);
            }
        } else if (this.bgColor >= 0) {
            g.setColor(this.bgColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        if (this.image != null) {
            // The image is drawn last so it sits over whichever fill ran.
            g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public abstract void paint(Graphics graphics);

    public void clearImage() {
        this.image = null;
    }
}
