package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 新手教程走到底的三种结局，共用一次启动，按名称顺序进行。 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
	@Test
	public void a_unpaidActivationFailsAndReturnsToTitle() throws Exception {
		// Only the first test boots. Each later test starts where the one before it ended.
		bootToTitle(false);
		walkTutorial();
		assertEquals("激活游戏", get("ui.textDialog.title"));
		key(LEFT_SOFT);
		assertEquals("发送失败！", get("ui.tipsDialog.text"));
		key(FIRE);
		assertEquals(0, getInt("smsStatus"));
		assertArrayEquals(new int[4], (int[]) get("smsCounts"));
		key(RIGHT_SOFT);
		waitState(10, 5000);
		assertFalse((Boolean) get("storyRestarted"));
		assertNull(error);
	}

	@Test
	public void b_paidActivationKeepsCountAndStartsChapterOneAtLevelOne() throws Exception {
		walkTutorial();
		setStatic("app.check.StubChecker", "paid", true);
		key(LEFT_SOFT);
		assertEquals("发送成功！", get("ui.tipsDialog.text"));
		// 下次启动时 init 从 NEZHA_DOWN 读回已发送的条数
		set("smsCounts", new int[4]);
		assertEquals(false, invoke("", "loadSmsRecords"));
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, (int[]) get("smsCounts"));
		key(FIRE);
		assertEquals("购买成功", get("ui.textDialog.title"));
		assertEquals(0, ((int[]) get("smsCounts"))[0]);
		key(FIRE);
		setStatic("app.check.StubChecker", "paid", false);
		// Narration can appear more than once, so it is skipped on every poll.
		waitFor(() -> {
			skipNarration(); // 梦醒和第一章的旁白
			return state() == 21 && subState() == 0 && getInt("chapter") == 1 && getInt("stage") == 1;
		}, 10000, "chapter 1");
		assertEquals((byte) 1, invoke("player", "getLevel"));
		assertTrue((Boolean) get("storyRestarted"));
		assertNull(error);
	}

	@Test
	public void c_activationIsReadBackAndALaterTutorialSkipsThePurchase() throws Exception {
		keys(LEFT_SOFT, UP, FIRE, UP, FIRE, FIRE); // 菜单 → 系统 → 返回主菜单
		waitState(10, 5000);
		// 下次启动时 init 用 loadSettings 读回激活标记
		set("storyRestarted", false);
		invokeStatic("main.SaveManager", "loadSettings", get("ui.gameState"));
		assertTrue((Boolean) get("storyRestarted"));
		walkTutorial();
		waitFor(() -> {
			skipNarration();
			return state() == 21 && getInt("chapter") == 1;
		}, 10000, "chapter 1 without purchase");
		// No dialog box means the activation purchase was skipped.
		assertFalse(screen().contains("DialogBox"));
		assertNull(error);
	}

	/** 从主菜单开始新游戏，照提示操作直到第29步。 */
	private static void walkTutorial() throws Exception {
		key(FIRE);
		waitState(21, 20000);
		int[] moves = { RIGHT, LEFT, UP, DOWN }, arrows = { 2, 1, 0, 4 };
		String[] bars = { "hpBar", "staminaBar", "energyBar", "expBar" };
		// Tutorial dialogs must show storyIndex 20 upward in order. Each dialog is counted once
		// per step, so ending at 34 means 14 dialogs.
		int step, dialog = 20, dialogStep = 0;
		// Gives up after 90 seconds so a stuck step fails instead of hanging.
		long end = System.currentTimeMillis() + 90000;
		while ((step = getInt("tutorialFlow.step")) < 29) {
			assertTrue("stuck at step " + step, System.currentTimeMillis() < end);
			int sub = subState();
			if (sub == 3 && step != dialogStep) {
				assertEquals(dialog++, getInt("storyIndex"));
				dialogStep = step;
				// Steps 14 to 17 point the cursor at the hp, stamina, energy and exp bars in turn.
				if (step >= 14 && step <= 17) {
					assertEquals(pos(get("ui." + bars[step - 14])), pos(get("ui.cursorSprite")));
				}
			}
			if (sub == 3 || sub == 7) {
				key(FIRE);
			} else if (sub == 5) {
				skipNarration(); // 开场旁白
			} else if (step >= 3 && step <= 6) {
				assertEquals(arrows[step - 3], invoke("ui.tutorialArrow.sprite", "getSequenceIndex"));
				hold(moves[step - 3], 300);
			} else if (step == 9 || step == 12) {
				key(FIRE); // 第一击；三连击
			} else if (step == 18 || step == 20) {
				assertTrue((Boolean) get("paused"));
				// Step 18 points at skill slot 0 and step 20 at slot 4.
				assertEquals(pos(java.lang.reflect.Array.get(get("ui.skillSlots"), step == 18 ? 0 : 4)),
						pos(get("ui.cursorSprite")));
				Thread.sleep(50);
			} else if (step == 27) {
				assertFalse(Arrays.asList((Object[]) invoke("player", "getEquippedSkills")).contains(null));
				fight();
			} else {
				Thread.sleep(30);
			}
		}
		Thread.sleep(300);
		assertEquals(34, dialog);
	}

	/** 走向最近的怪物，站在同一行、面向它时出击。 */
	private static void fight() throws Exception {
		Object near = null;
		int px = ((Number) invoke("player", "getX")).intValue(), py = ((Number) invoke("player", "getY")).intValue();
		for (Object o : (Object[]) callOn(invoke("map", "getSpriteLayer"), "getAllSprites")) {
			// Picks the nearest monster by horizontal distance only.
			if (o.getClass().getSimpleName().equals("Monster") && (near == null
					|| Math.abs(((Number) callOn(o, "getX")).intValue() - px) < Math.abs(((Number) callOn(near, "getX")).intValue() - px))) {
				near = o;
			}
		}
		if (near == null) {
			Thread.sleep(50);
			return;
		}
		int dx = ((Number) callOn(near, "getX")).intValue() - px, dy = ((Number) callOn(near, "getY")).intValue() - py;
		if (Math.abs(dy) > 10) {
			// Holds 10 ms per pixel, capped at 500 ms. A dy of 30 holds for 300 ms.
			hold(dy > 0 ? DOWN : UP, Math.min(500, Math.abs(dy) * 10));
		} else if (Math.abs(dx) > 60 || (dx > 0) != (((Number) invoke("player", "getDirection")).intValue() == 4)) {
			// A dx of 100 holds for 600 ms. Results are kept between 40 and 800 ms.
			hold(dx > 0 ? RIGHT : LEFT, Math.max(40, Math.min(800, (Math.abs(dx) - 40) * 10)));
		} else {
			// Does one action per call. The tutorial loop calls this again until the step changes.
			key(FIRE);
		}
	}


	/**
	 * Joins both coordinates into one string so a single assertEquals compares x and y.
	 */
	private static String pos(Object widget) throws Exception {
		return fieldOf(widget, "x") + "," + fieldOf(widget, "y");
	}
}
