/*
 * A multi-line label that can scroll. When lines overflow the text box, paint draws every line
 * shifted up by scrollOffset whole lines plus a pixel lineOffset, clipped to the text area.
 * scrollUp and scrollDown move scrollOffset one line at a time within bounds.
 */
package main;

import javax.microedition.lcdui.Graphics;

class TextList extends MultiLineLabel {
    int scrollOffset;
    int lineOffset = 0;
    boolean fullyShown = false;

    public TextList(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.kind = 7;
    }

    public void paint(Graphics g) {
        // Falls back to the plain label when nothing needs scrolling, i.e. every line fits in
        // textHeight/lineHeight rows; the lineHeight check also guards that division.
        if (this.lines == null || this.lineHeight <= 0 || this.lines.length <= this.textHeight / this.lineHeight) {
            super.paint(g);
            return;
        }
        g.setClip(this.x, this.y, this.width, this.height);
        if (this.bgColor >= 0) {
            g.setColor(this.bgColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        if (this.image != null) {
            g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
        g.setColor(this.textColor);
        int vOffset = 0;
        if (this.lineHeight * this.lines.length > this.textHeight) {
            vOffset = 0;
        } else if (this.verticalAlign == Graphics.TOP) {
            vOffset = 0;
        } else {
            vOffset = (this.textHeight - (this.lineHeight * this.lines.length)) / 2;
        }
        // Graphics anchors x at the right or centre of the string, so the x base moves to the
        // right edge or middle of the text box to match align.
        int textOffsetX = 0;
        if (this.align == Graphics.RIGHT) {
            textOffsetX = this.textWidth;
        } else if (this.align == Graphics.HCENTER) {
            textOffsetX = this.textWidth / 2;
        }
        for (int i = 0; i < this.lines.length; i++) {
            if (this.lines[i] != null) {
                if (this.outlineColor >= 0) {
                    GameUi.drawOutlinedString(g, this.lines[i], this.textColor, this.outlineColor, this.textX + textOffsetX, this.textY + vOffset + ((i - this.scrollOffset) * this.lineHeight) + this.lineOffset, this.align | Graphics.TOP);
                } else {
                    g.drawString(this.lines[i], this.textX + textOffsetX, this.textY + vOffset + ((i - this.scrollOffset) * this.lineHeight) + this.lineOffset, this.align | Graphics.TOP);
                }
            }
        }
    }

    public final void scrollUp() {
        if (this.scrollOffset > 0) {
            this.scrollOffset--;
        }
    }

    public final void scrollDown() {
        if (this.scrollOffset + this.lineCount <= this.lines.length - 1) {
            this.scrollOffset++;
        }
    }
}
