/*
 * Runs the game loop on its own thread. start initialises the controller once, shows the canvas
 * and starts the loop if it is not already running. Each pass feeds the controller the elapsed
 * time, repaints synchronously and sleeps for the rest of the frame. pause moves the controller to
 * state 24 and saves its prior state.
 */
package main;

import javax.microedition.lcdui.Display;

import sound.SoundManager;

/**
 * 游戏主循环：更新逻辑并重绘画面
 */
final class Game implements Runnable {
	static GameScreen canvas;
	// 每帧的时长（毫秒）
	static int frameMillis = 32;
	private static volatile boolean running = false;
	private static boolean initialised = false;

	Game() {
		canvas = new GameScreen();
	}

	void start() {
		// 第一次启动时初始化游戏
		if (!initialised) {
			GameController.getInstance().init();
			initialised = true;
		}
		Display.getDisplay(MainMidlet.instance).setCurrent(canvas);
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	public void run() {
		GameController gc = GameController.getInstance();
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			int tick = (int) (now - last);
			// Elapsed time is capped, so a 900 ms stall advances the game by only 100 ms.
			if (tick > 100) {
				tick = 100;
			}
			last = now;
			gc.update(tick);
			// update may call stop, so the loop checks again here and exits without repainting.
			if (!running) {
				break;
			}
			canvas.repaint();
			canvas.serviceRepaints();
			long spent = System.currentTimeMillis() - now;
			try {
				// Sleeps for the rest of the 32 ms frame; if the frame took 40 ms, it still sleeps
				// 1 ms.
				Thread.sleep(Math.max(1, frameMillis - spent));
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 暂停游戏，由游戏自己在按5键/确认键时恢复
	 */
	static void pause() {
		if (!initialised) {
			return;
		}
		GameController gc = GameController.getInstance();
		// 发送短信时的系统提示不暂停游戏，已暂停时不再重复
		if (gc.sendingSms || gc.getState() == 24) {
			return;
		}
		gc.stateBeforePause = gc.getState();
		gc.wasPaused = gc.paused;
		gc.paused = false;
		gc.changeState(24);
		SoundManager.stop();
	}

	// 在主循环线程上调用，不能等待线程结束
	static void stop() {
		running = false;
	}

	static void destroy() {
		running = false;
		SoundManager.stop();
	}
}
