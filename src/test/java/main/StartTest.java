/*
 * Boots the emulated MIDlet and waits for each stage of the opening: the sound prompt, where the
 * right soft key turns sound off, then the intro on map 3_6, then the title menu. It then checks
 * that a looping AnimatedImage wraps around. Finally it starts a new game and loads each stage of
 * chapters 1 to 4.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void bootsThroughLogoSoundPromptAndIntroToTitleThenLoadsEveryStage() throws Exception {
		boot();
		// 开场：标志画面之后询问是否开启声音
		waitState(2, 5000);
		waitState(4, 20000);
		key(RIGHT_SOFT);
		assertEquals(Boolean.FALSE, getStatic("sound.SoundManager", "soundOn"));
		// 开场动画在3_6地图上播放，然后进入主菜单
		waitState(3, 10000);
		assertEquals(3, getInt("chapter"));
		assertEquals(6, getInt("stage"));
		waitState(10, 60000);
		assertTrue(screen().contains("ImageGrid"));
		// 循环播放的动画放完最后一帧从头再来
		Object wheel = create("main.AnimatedImage", 0, 0, 10, 10);
		callOn(wheel, "setFrames", new Image[2], 0, true);
		for (int i = 0; i < 3; i++) {
			callOn(wheel, "update", 0);
		}
		assertEquals(0, fieldOf(wheel, "frameIndex"));

		// 新游戏：教程关卡
		key(FIRE);
		waitState(21, 20000);
		assertEquals(0, getInt("chapter"));
		// Index 0 is unused, and stages[c] is the last stage of chapter c, so chapters 1 to 4 load
		// 4, 5, 6 and 7 stages.
		int[] stages = { 0, 4, 5, 6, 7 };
		for (int c = 1; c <= 4; c++) {
			for (int s = 1; s <= stages[c]; s++) {
				invokePaused("", "startStage", null, (byte) c, (byte) s);
				waitState(21, 20000);
				assertEquals(s, getInt("stage"));
				assertNotNull(invoke("map", "getSpriteLayer"));
			}
		}
		assertNull(error);
	}
}
