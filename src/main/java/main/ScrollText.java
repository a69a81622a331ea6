/*
 * Shows a text panel that scrolls its lines upward in a loop when they overflow the text area. In
 * mode 0 it removes itself from the render list once more than 3000 delta has passed and the text
 * has been fully shown. Overflowing text starts just below the area, and it counts as fully shown
 * each time it wraps around.
 */
package main;

import javax.microedition.lcdui.Graphics;

class ScrollText extends TextList implements Updatable {
	private byte mode;
	int elapsed = 0;
	
	public ScrollText(int x, int y, int width, int height) {
		super(x, y, width, height);
		kind = 73;
		setBounds(x + 10, y + 10, width - 10 * 2, height - 10 * 2);
		setAlign(Graphics.HCENTER, Graphics.VCENTER);
		setLayout((byte)((width - 10 * 2) / GameUi.cjkCharWidth), GameUi.lineHeight);
	}
	public void paint(Graphics graphics) {
		super.paint(graphics);
	}
	public void clearImage() {
		super.clearImage();
	}
	public void resetTimer() {
		elapsed = 0;
	}
	public final void setMode(byte mode) {
		this.mode = mode;
	}
	public final byte getMode() {
		return mode;
	}
	public void setScrollingText(String text) {
		setText(text);
		// For example, with a height of 100 and lines of 20, five lines fit, so eight lines
		// scroll, starting from offset 100.
		if (lines.length > textHeight / lineHeight) {
			fullyShown = false;
			lineOffset = textHeight;
		} else {
			fullyShown = true;
			lineOffset = 0;
		}
		
		setBounds(x + 10, y + 10, width - 10 * 2, height - 10 * 2);
	}
	public void update(int delta) {
		switch (mode) {
			case 0:
		        elapsed += delta;
		        if (elapsed > 3000 && fullyShown) {
		            fullyShown = false;
		            GameController.getInstance().getUi().getRenderList().remove(this);
		        }
				break;
			default:
				break;
		}
		// 文字超出显示区域时循环向上滚动
		if (lines.length > textHeight / lineHeight) {
		      lineOffset--;
		      if (lineOffset < -(lineHeight * lines.length)) {
		            lineOffset = textHeight;
		            fullyShown = true;
		        }
		}
	}
}
