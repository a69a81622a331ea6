/*
 * Draws a modal text box: a black panel with white scroll chevrons, a centred title above the
 * wrapped body text, and soft-key labels along the bottom of the screen. The constructor insets
 * the text area by a 20-pixel margin. It leaves one line above for the title and one line below
 * for the key row, and sizes the wrap width as a count of CJK characters. When outlined text is
 * on, confirmMode chooses between a single left label and a left/right pair. The body text is
 * painted last by TextList, over the fill.
 */
package main;

import javax.microedition.lcdui.Graphics;

final class DialogBox extends TextList {
	String title = "";
	boolean confirmMode = false;
	
	public DialogBox(int x, int y, int width, int height) {
		// The x and y arguments are not passed on; the box is always created at the origin.
		super(0, 0, width, height);
		kind = 77;
		setAlign(Graphics.LEFT, Graphics.TOP);
		// The height subtracts the two 20-pixel margins plus two line heights, one for the title
		// row and one for the soft-key row.
		setBounds(20, 20 + GameUi.lineHeight, width - 40, height - 20 * 2 - (GameUi.lineHeight << 1));
		// The wrap width is given in characters. For example, a 200-pixel box gives (200 - 40) /
		// cjkCharWidth characters per line.
		setLayout((byte)((width - 40) / GameUi.cjkCharWidth), GameUi.lineHeight);
		setText("");
	}
	public final void paint(Graphics graphics) {
		graphics.setClip(x, y, width, height);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0xFFFFFF);
		// A double up-chevron at the right edge of the text area appears once at least one line
		// has scrolled off the top.
		if (scrollOffset > 0) {
			graphics.drawLine(textX + textWidth, textY + 10, textX + textWidth + 5, textY + 5);
			graphics.drawLine(textX + textWidth + 5, textY + 5, textX + textWidth + 10, textY + 10);
			graphics.drawLine(textX + textWidth, textY + 15, textX + textWidth + 5, textY + 10);
			graphics.drawLine(textX + textWidth + 5, textY + 10, textX + textWidth + 10, textY + 15);
		}
		// A double down-chevron appears while the last line's index is past the last visible one.
		// For example, with 8 lines, 5 visible and scrollOffset 2, 2 + 5 <= 7 holds, so the
		// chevron is drawn.
		if (scrollOffset + lineCount <= lines.length - 1) {
			graphics.drawLine(textX + textWidth, textY + textHeight - 5, textX + textWidth + 5, textY + textHeight);
			graphics.drawLine(textX + textWidth + 5, textY + textHeight, textX + textWidth + 10, textY + textHeight - 5);
			graphics.drawLine(textX + textWidth, textY + textHeight, textX + textWidth + 5, textY + textHeight + 5);
			graphics.drawLine(textX + textWidth + 5, textY + textHeight + 5, textX + textWidth + 10, textY + textHeight);
		}
		
		if (outlineColor >= 0) {
			GameUi.drawOutlinedString(graphics, title, textColor, outlineColor, textX + textWidth / 2, textY - GameUi.lineHeight, Graphics.HCENTER | Graphics.TOP);
		} else {
			graphics.drawString(title, textX + textWidth / 2, textY - GameUi.lineHeight, Graphics.HCENTER | Graphics.TOP);
		}

		if (outlineColor >= 0) {
			// In confirm mode only the left label is drawn. Otherwise a pair is drawn, anchored to
			// the left and right screen edges.
			if (confirmMode) {
				GameUi.drawOutlinedString(graphics, "\u786e\u5b9a", textColor, outlineColor, 1, GameUi.screenHeight - GameUi.lineHeight - 1, Graphics.TOP | Graphics.LEFT);
			} else {
				GameUi.drawOutlinedString(graphics, "\u70b9\u64ad", textColor, outlineColor, 1, GameUi.screenHeight - GameUi.lineHeight - 1, Graphics.TOP | Graphics.LEFT);
				GameUi.drawOutlinedString(graphics, "\u8fd4\u56de", textColor, outlineColor, GameUi.screenWidth - 1, GameUi.screenHeight - GameUi.lineHeight - 1, Graphics.TOP | Graphics.RIGHT);
			}
		} else {
			// Without an outline colour, the right label is anchored by its left edge one CJK
			// character width in from the right of the screen.
			graphics.drawString("\u786e\u8ba4", 1, GameUi.screenHeight - GameUi.lineHeight - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("\u53d6\u6d88", GameUi.screenWidth - GameUi.cjkCharWidth - 1, GameUi.screenHeight - GameUi.lineHeight - 1, Graphics.TOP | Graphics.LEFT);
		}
		// The body is painted last so the black fill above does not cover it.
		super.paint(graphics);
	}
}
