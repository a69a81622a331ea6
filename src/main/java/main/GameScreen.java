/*
 * A full-screen canvas that forwards painting, key and pointer events to the GameController
 * singleton, pauses the game when hidden and can release all held keys.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 全屏画布，把按键和触屏事件交给GameController
 */
final class GameScreen extends Canvas {

	GameScreen() {
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		GameController.getInstance().paint(g);
	}

	protected void keyPressed(int keyCode) {
		GameController.getInstance().pressKeyIfAllowed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		GameController.getInstance().releaseKeyIfAllowed(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		GameController.getInstance().handlePointerPress(x, y);
	}

	protected void pointerReleased(int x, int y) {
		GameController.getInstance().handlePointerRelease(x, y);
	}

	/**
	 * Runs whenever the canvas leaves the display; Game.pause ignores the call before
	 * initialisation, while sending SMS or when already in state 24.
	 */
	protected void hideNotify() {
		Game.pause();
	}

	/**
	 * 松开所有按键
	 */
	void release() {
		GameController.getInstance().clearKeys();
		GameController.clearLastKeys();
	}
}
