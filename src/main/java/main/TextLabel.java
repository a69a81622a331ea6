/*
 * A widget that paints a background colour, an image and one line of text, in that order, each
 * clipped to its area. The text goes in a separate rectangle set by setBounds, anchored by the
 * chosen alignment, and is drawn with an outline unless outlineColor is negative.
 */
package main;

import javax.microedition.lcdui.Graphics;

class TextLabel extends Widget {

	int textColor;
	/**
	 * A negative value turns off the outline, but the constructor sets red, so outlining is on by
	 * default.
	 */
	int outlineColor = -1;
	String text;
	int textX, textY, textWidth, textHeight, align, verticalAlign;

	public TextLabel(int x, int y, int width, int height) {
		super(x, y, width, height);
		this.kind = 1;
		setBounds(x, y, width, height);
		setAlign(Graphics.LEFT, Graphics.TOP);
		textColor = 0xffffff;
		outlineColor = 0xff0000;
	}

	public final void setBounds(int x, int y, int w, int h) {
		this.textX = x;
		this.textY = y;
		this.textWidth = w;
		this.textHeight = h;
	}

	public void setText(String text) {
		this.text = text;
	}

	public final void setAlign(int hAlign, int vAlign) {
		this.align = hAlign;
		this.verticalAlign = vAlign;
	}

	public void paint(Graphics g) {
		g.setClip(x, y, width, height);

		if (bgColor >= 0) {
			g.setColor(bgColor);
			g.fillRect(x, y, width, height);
		}
		
		if (image != null) {
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
		
		if( text != null ) {
			g.setColor(textColor);
			g.setClip(textX, textY, textWidth, textHeight);

			int offsetY = 0;
			int offsetX = 0;
			// Moves the anchor point to match the alignment. For example, HCENTER with a width of
			// 100 anchors at textX plus 50.
			if (align == Graphics.RIGHT) {
				offsetX = textWidth;
			} else if (align == Graphics.HCENTER) {
				offsetX = textWidth / 2;
			}
			int ay = verticalAlign;
			if (verticalAlign == Graphics.BOTTOM) {
				ay = Graphics.BOTTOM;
				offsetY = textHeight;
			} else if (verticalAlign == Graphics.VCENTER) {
				ay = Graphics.TOP;
				offsetY = (textHeight - g.getFont().getHeight()) / 2;
			}
			if (outlineColor >= 0) {
				GameUi.drawOutlinedString(g, text, textColor, outlineColor, textX + offsetX,
						textY + offsetY, align | ay);
			} else {
				g.drawString(text, textX + offsetX, textY + offsetY, align | ay);
			}			
		}		
	}

	public void clearImage() {
		super.clearImage();
		text = null;
	}
}
