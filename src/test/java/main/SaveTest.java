/*
 * Checks saving, loading, returning to the title and the save prompt after a bought level, through
 * menu key sequences. Tests run in name order, so the first starts with no save and the later ones
 * rely on the one it writes.
 */
package main;

import static main.GameMenuTest.*;
import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 系统菜单（保存、读取、返回主菜单）和存档。测试按名字顺序运行：第一个在还没有存档时开始。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	@BeforeClass
	public static void start() throws Exception {
		bootToTitle(false);
	}

	@Test
	public void loadWithoutSaveSaysSoThenSaveAndLoadRestoresTheStage() throws Exception {
		play(1, 2);
		// UP wraps from the first menu item to the last, the system menu; DOWN, FIRE picks load,
		// which reports no save.
		keys(LEFT_SOFT, UP, FIRE, DOWN, FIRE);
		assertEquals("没有存档", get("ui.tipsDialog.text"));
		key(FIRE);
		assertEquals(5, getInt("currentMenu"));
		keys(UP, FIRE);
		assertEquals("是否保存游戏", get("ui.tipsDialog.text"));
		key(LEFT_SOFT);
		assertEquals("保存成功！", get("ui.tipsDialog.text"));
		assertFalse((Boolean) invokeStatic("main.SaveManager", "hasNoSave"));
		keys(FIRE, RIGHT_SOFT, RIGHT_SOFT);

		// Saved in 1-2, then loading from 1-3 goes back to 1-2, and stage 1-3 is not marked
		// cleared.
		play(1, 3);
		keys(LEFT_SOFT, UP, FIRE, DOWN, FIRE, LEFT_SOFT);
		waitStage(1, 2);
		assertFalse(((boolean[][]) get("cleared"))[1][3]);
	}

	@Test
	public void returnToTitleThenContinueRestoresTheSaveInAFreshGame() throws Exception {
		play(1, 2);
		invokePaused("player", "setLevel", (byte) 12);
		invokePaused("player", "setExperience", 345L);
		// Key 7 gets the skill read back as type 1 after the reload.
		keys(LEFT_SOFT, UP, UP, FIRE, FIRE, FIRE, RIGHT_SOFT); // 7键：混天纭
		keys(UP, FIRE, FIRE, LEFT_SOFT, FIRE); // 系统 → 保存游戏
		keys(DOWN, DOWN, FIRE);
		assertEquals("是否返回主菜单？", get("ui.tipsDialog.text"));
		key(LEFT_SOFT);
		waitState(10, 20000);
		// Returning to the title releases the player.
		assertNull(get("player"));

		key(FIRE); // 有存档时光标在继续游戏
		waitStage(1, 2);
		assertEquals(12, getInt("player.level"));
		assertEquals(345L, get("player.experience"));
		assertEquals(1, type(0));
	}

	@Test
	public void savePromptAfterABoughtLevelSavesOnLeftSoftKey() throws Exception {
		play(1, 2);
		// With StubChecker.paid on, the bought level ends in the save prompt (subState 10).
		setStatic("app.check.StubChecker", "paid", true);
		keys(RIGHT_SOFT, DOWN, FIRE); // 商店：购买等级
		// 购买时游戏线程在忙循环里读按键，一次按键可能被它漏掉
		keyUntil(LEFT_SOFT, () -> getInt("smsStatus") == 2); // 发送成功
		keyUntil(FIRE, () -> getInt("smsStatus") == 4); // 购买成功
		keyUntil(FIRE, () -> subState() == 10);
		assertEquals("是否保存！", get("ui.tipsDialog.text"));
		key(LEFT_SOFT);
		assertEquals("保存成功！", get("ui.tipsDialog.text"));
		keys(FIRE, RIGHT_SOFT);
		assertEquals(0, subState());
		assertFalse((Boolean) invokeStatic("main.SaveManager", "loadGame", invokeStatic("main.GameController", "getInstance")));
		// The saved level must match the player's current level.
		assertEquals(get("player.level"), getStatic("main.SaveManager", "level"));
	}

	private static void keyUntil(int code, Check done) throws Exception {
		// Presses at most five times, stopping as soon as done holds, then fails if it still does
		// not.
		for (int i = 0; i < 5 && !done.ok(); i++) {
			key(code);
		}
		assertTrue(done.ok());
	}
}
