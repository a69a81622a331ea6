/*
 * Shows a fixed text panel at (10, 70), 150 wide, which leaves the render list once more than 3000
 * delta has built up since resetTimer. Its x, y and width arguments are unused, and its update
 * ignores mode and never scrolls.
 */
package main;

import javax.microedition.lcdui.Graphics;

final class TimedPanel extends ScrollText {
	public TimedPanel(int x, int y, int width, int height) {
		super(10, 10 + 60, 150, height);
		kind = 76;
		setImage(null, -1);
		setAlign(Graphics.LEFT, Graphics.TOP);
		setBounds(10, 70, 150, height);
	}
	public final void paint(Graphics graphics) {
		super.paint(graphics);
	}
	public final void clearImage() {
		super.clearImage();
	}
	public final void resetTimer() {
		elapsed = 0;
	}
	public final void setScrollingText(String text) {
		setText(text);
	}
	public final void update(int delta) {
		elapsed += delta;
		if (elapsed > 3000) {
			GameController.getInstance().getUi().getRenderList().remove(this);
		}
	}

}
