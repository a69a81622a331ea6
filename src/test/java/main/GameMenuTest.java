/*
 * Drives the in-play menu through simulated key presses and checks the game's fields through
 * Phone's reflection paths. Each test begins with play(), which leaves any open menu, starts a
 * game when not in state 21 and jumps to a stage. One booted game serves the whole class, so each
 * test must cope with whatever the previous one left. The helpers at the bottom are shared:
 * SaveTest imports them all, and PauseTouchTest and StageTest call enterStage.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** 游戏菜单（左软键）：属性、技能、查看地图、快捷键设置。 */
public class GameMenuTest {
	@BeforeClass
	public static void start() throws Exception {
		// False answers the sound prompt with RIGHT_SOFT.
		bootToTitle(false);
	}

	@Test
	public void menuOpensOnLeftSoftKeyCyclesFiveItemsAndBackResumesPlay() throws Exception {
		play(1, 2);
		key(LEFT_SOFT);
		assertEquals(2, subState());
		assertTrue(screen().contains("ImageGrid"));
		// From the first item UP wraps to the last, index 4, and two DOWNs go 4 → 0 → 1, so the
		// menu has five items and wraps both ways.
		key(UP);
		assertEquals(4, getInt("cursor"));
		key(DOWN);
		key(DOWN);
		assertEquals(1, getInt("cursor"));
		// RIGHT_SOFT closes the menu, returns to subState 0 and takes the menu out of the render
		// list.
		key(RIGHT_SOFT);
		assertEquals(0, subState());
		assertFalse(widgets().contains(get("ui.gameMenu")));
	}

	@Test
	public void statsPageShowsThePlayersValues() throws Exception {
		play(1, 2);
		keys(LEFT_SOFT, FIRE);
		assertEquals(1, getInt("currentMenu"));
		// Each getter is compared with the digits shown by the label at the same index of
		// ui.statLabels, so both must stay in this order.
		String[] getters = { "getLevel", "getHp", "getMaxHp", "getStamina", "getMaxStamina", "getEnergy", "getMaxEnergy",
				"getExperience", "getExperienceToNext", "getAttackPower", "getDefense", "getSpeed" };
		Object[] labels = (Object[]) get("ui.statLabels");
		for (int i = 0; i < getters.length; i++) {
			assertEquals(getters[i], ((Number) invoke("player", getters[i])).longValue(), shown(labels[i]));
			assertTrue(widgets().contains(labels[i]));
		}
		keys(RIGHT_SOFT);
		assertEquals(0, getInt("currentMenu"));
	}

	@Test
	public void skillListShowsLockedSkillsAndScrollsALearnedOnesDescription() throws Exception {
		play(1, 2);
		// The level is set while the game is paused so that its thread does not run beside the
		// change.
		invokePaused("player", "setLevel", (byte) 10);
		keys(LEFT_SOFT, DOWN, FIRE);
		assertEquals(2, getInt("currentMenu"));
		Object[] images = (Object[]) get("ui.skillMenu.images");
		// At level 10 the first skill, learned at 21, shows the locked image at index 10, and the
		// second does not.
		Object locked = ((Object[]) get("ui.skillImages"))[10];
		assertSame(locked, images[0]); // 降魔闪 21级
		assertNotSame(locked, images[1]);
		// FIRE on a locked skill stays in the list; on a learned one it opens the description
		// (menu 6).
		key(FIRE);
		assertEquals(2, getInt("currentMenu"));
		keys(DOWN, FIRE);
		assertEquals(6, getInt("currentMenu"));
		assertTrue(screen().contains("TextList"));
		// 到最后一个字才超宽的文字不丢掉最后一个字
		String[] lines = (String[]) invokeStatic("main.MultiLineLabel", "wrapText", "啊啊啊", '^', 2);
		assertEquals("啊啊啊", String.join("", lines));
		// 描述有几行取决于机器的字体：让面板只显示三行，描述（至少五行）就总是比它长
		set("ui.skillDescText.lineCount", (byte) 3);
		// With three lines shown and a text of at least five, two DOWNs scroll to offset 2 and UP
		// back to 1.
		keys(DOWN, DOWN, UP);
		assertEquals(1, getInt("ui.skillDescText.scrollOffset"));
		key(RIGHT_SOFT);
		assertEquals(2, getInt("currentMenu"));
		assertTrue(widgets().contains(get("ui.skillMenu")));
	}

	@Test
	public void gridsAndListsScrollByTheirOwnRowsAndColumns() throws Exception {
		// 三列两行的网格：选中第9项时滚到第二行，显示第4到第9项
		Object grid = create("main.ImageGrid", 0, 0, 150, 100);
		// 150 / 50 gives three columns and 100 / 50 two rows; item 8 lies in row 8 / 3 = 2, so the
		// first row shown is 2 - 2 + 1 = 1.
		callOn(grid, "setImages", null, Image.createImage(50, 50), 50, false);
		callOn(grid, "setItems", new Image[9], 0);
		callOn(grid, "select", (byte) 8);
		assertEquals((byte) 1, fieldOf(grid, "scrollRow"));
		// 还不知道列数时也能放进空表
		callOn(create("main.ImageGrid", 0, 0, 150, 100), "setItems", new Image[0], 0);
		// 两行的列表：焦点到第3项时滚一行
		Object list = create("main.ListMenu", 0, 0, 240, 100);
		// Four items with two shown: focusing index 2 scrolls the first shown item to 2 - 2 + 1 =
		// 1.
		callOn(list, "setItems", (byte) 2, new int[4], -1, null, null, false);
		callOn(list, "setLabels", (Object) new String[] { "a", "b", "c", "d" });
		callOn(list, "setFocus", (byte) 2);
		assertEquals((byte) 1, fieldOf(list, "scrollOffset"));
	}

	@Test
	public void mapMovesAlongThePathTravelsToClearedStagesAndAsksBeforeABoss() throws Exception {
		// 新手教程中不能打开地图
		newGame();
		// Confirms any dialog (subState 3) and skips narration until the tutorial reaches step 3
		// in plain play.
		waitFor(() -> {
			if (subState() == 3) {
				key(FIRE);
			}
			skipNarration();
			return subState() == 0 && getInt("tutorialFlow.step") == 3;
		}, 20000, "tutorial step 3");
		// Two DOWNs from the first item pick the map; during the tutorial it does not open and the
		// menu stays at 0.
		keys(LEFT_SOFT, DOWN, DOWN, FIRE);
		assertEquals(0, getInt("currentMenu"));
		assertFalse(screen().contains("MapView"));
		key(RIGHT_SOFT);

		// Enters 2-2 and 1-4 before settling in 1-2, the stages the map later travels to.
		play(2, 2);
		play(1, 4);
		play(1, 2);
		keys(LEFT_SOFT, DOWN, DOWN, FIRE);
		assertTrue(screen().contains("MapView"));
		// The map opens on the current stage, 2.
		assertEquals(2, getInt("ui.mapView.stage"));
		keys(LEFT, KEY_5); // 1-3 未通过
		assertEquals(3, getInt("currentMenu"));
		keys(LEFT, KEY_5); // 1-4 BOSS关
		assertEquals(12, getInt("currentMenu"));
		assertEquals("BOSS关^是否进入？", get("ui.tipsDialog.text"));
		// Declining the boss prompt goes back to the map (menu 3).
		key(RIGHT_SOFT);
		assertEquals(3, getInt("currentMenu"));
		// UP then RIGHT moves the cursor from chapter 1 to 2-2, and KEY_5 travels there.
		keys(UP, RIGHT);
		assertEquals(2, getInt("ui.mapView.cursorChapter"));
		assertEquals(2, getInt("ui.mapView.cursorStage"));
		key(KEY_5);
		waitStage(2, 2);

		// The same path in one go: open the map, move to 1-4 and accept the boss prompt with
		// LEFT_SOFT.
		keys(LEFT_SOFT, DOWN, DOWN, FIRE, LEFT, DOWN, KEY_5, LEFT_SOFT);
		waitStage(1, 4);
	}

	@Test
	public void shortcutSlotTakesAnAllowedSkillAndTheHudAndKeyUseIt() throws Exception {
		play(1, 2);
		invokePaused("player", "setLevel", (byte) 10);
		keys(LEFT_SOFT, UP, UP, FIRE, FIRE);
		assertEquals(7, getInt("currentMenu"));
		key(FIRE); // 混天纭 → 7键
		assertEquals(4, getInt("currentMenu"));
		assertEquals(1, type(0));
		keys(DOWN, FIRE); // 9键的技能列表
		// The key-9 list opens with its cursor on index 2.
		assertEquals(2, getInt("skillCursor"));
		key(FIRE); // 阴阳剑 11级才习得
		assertEquals(7, getInt("currentMenu"));
		// 8个主动技能中跳过已装备在7键的一个，7步回到原处
		for (int i = 0; i < 7; i++) {
			key(DOWN);
			// The cursor never rests on index 1, the skill already on key 7, so eight skills take
			// seven steps round.
			assertNotEquals(1, getInt("skillCursor"));
		}
		assertEquals(2, getInt("skillCursor"));
		keys(DOWN, DOWN, FIRE); // 中级回复术
		assertEquals(4, getInt("currentMenu"));
		assertEquals(4, type(1));
		keys(DOWN, DOWN, DOWN, FIRE); // 被动技能栏
		// The passive slot's list has two entries, and FIRE puts skill type 8 in slot 4.
		assertEquals(2, invoke("ui.skillMenu", "getCount"));
		key(FIRE);
		assertEquals(8, type(4));

		keys(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(0, subState());
		// Back in play, the HUD shows the icons of all three equipped skills.
		assertTrue(widgets().contains(icon(1)) && widgets().contains(icon(4)) && widgets().contains(icon(8)));

		keys(LEFT_SOFT, UP, UP, FIRE, FIRE, DOWN, DOWN, FIRE); // 7键换成初级回复术
		assertEquals(3, type(0));
		keys(RIGHT_SOFT, RIGHT_SOFT);
		assertTrue(widgets().contains(icon(3)));
		// Replacing the key-7 skill swaps its icon, and pressing 7 starts the cooldown of the new
		// skill only.
		assertFalse(widgets().contains(icon(1)));
		key(SKILL_7);
		assertTrue(cooldown(3) > 0);
		assertEquals(0L, cooldown(1));
	}

	private static void newGame() throws Exception {
		// In play, goes through the system menu back to the title, then presses FIRE there and
		// waits up to 20 s for state 21.
		backToPlay();
		if (state() == 21) {
			keys(LEFT_SOFT, UP, FIRE, UP, FIRE, LEFT_SOFT);
			waitState(10, 20000);
		}
		key(FIRE);
		waitState(21, 20000);
	}

	static void play(int chapter, int stage) throws Exception {
		backToPlay();
		// Reuses a game already in play and only changes the stage.
		if (state() != 21) {
			newGame();
		}
		enterStage(chapter, stage);
	}

	// 切换关卡会打断正在放的旁白，旁白就不再结束：先让它放完再切换
	static void enterStage(int chapter, int stage) throws Exception {
		skipNarration();
		// Waits for subState 5 to end so that the stage change does not cut a narration off.
		waitFor(() -> subState() != 5, 5000, "the narration");
		// startStage is called on the GameController, the empty path, while the game is paused.
		invokePaused("", "startStage", null, (byte) chapter, (byte) stage);
		waitStage(chapter, stage);
	}

	// 上一个测试停在菜单里时先退出菜单
	private static void backToPlay() throws Exception {
		// Nested menus may need several RIGHT_SOFT presses, so it loops until subState 2 is gone.
		while (state() == 21 && subState() == 2) {
			key(RIGHT_SOFT);
		}
	}

	static void waitStage(int chapter, int stage) throws Exception {
		// Confirms dialogs and skips narration on each poll until the chapter and stage match in
		// plain play, for up to 20 s.
		waitFor(() -> {
			if (state() == 21 && subState() == 3) {
				key(FIRE);
			}
			skipNarration();
			return state() == 21 && subState() == 0 && getInt("chapter") == chapter && getInt("stage") == stage;
		}, 20000, "stage " + chapter + "-" + stage);
	}

	static Vector<?> widgets() {
		return (Vector<?>) get("ui.renderList.widgets");
	}

	private static long shown(Object label) throws Exception {
		long n = 0;
		// Digits are read most significant first: {1, 2, 5} gives 125.
		for (byte d : (byte[]) fieldOf(label, "digits")) {
			n = n * 10 + d;
		}
		return n;
	}

	private static Object skill(int i) {
		return ((Object[]) get("player.allSkills"))[i];
	}

	private static Object icon(int i) throws Exception {
		return fieldOf(skill(i), "icon");
	}

	private static long cooldown(int i) throws Exception {
		return (Long) fieldOf(skill(i), "cooldownLeft");
	}

	static int type(int slot) throws Exception {
		Object s = ((Object[]) get("player.equippedSkills"))[slot];
		// An empty slot reads as -1.
		return s == null ? -1 : (Byte) fieldOf(s, "skillType");
	}
}
