/*
 * Plays stages inside the running game to check exits and warnings, boss arenas, death and the
 * paid revive, the shop, combat, skills, monsters, experience and item effects. stage() reaches
 * play from the title when needed, jumps to a stage and sets the player's level and skill timers.
 * The helpers place sprites with setPosition, hold direction keys for given milliseconds and read
 * values through n(), which calls a getter and returns it as an int. Changes to sprites go through
 * callPaused so the game thread is stopped while they run, and tests that turn StubChecker.paid on
 * turn it off again in finally.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** 关卡里的战斗、技能、怪物、成长、切换关卡、BOSS、死亡和商店（问题6）。 */
public class StageTest {
	@BeforeClass
	public static void title() throws Exception {
		bootToTitle(false);
	}

	@Test
	public void exitsLeadOnBossStagesWarnFirstAndTriggersOpenDialogs() throws Exception {
		Object p = stage(1, 1, 50);
		callPaused(sprite("Actor"), "setType", (byte) 3); // 出口在右侧出现
		// With the exit open, walkIn walks through it from x 2330 into stage 2, where the player
		// stands at x 2334.
		walkIn(p, 2);
		assertEquals(2334, n(p, "getX"));
		assertEquals(3, n(p, "getType"));
		stage(1, 3, 50);
		at(p, 2330, 300);
		hold(RIGHT, 400);
		// Walking right out of 1-3 toward the boss stage stops at the warning (subState 7)
		// instead, leaving the player in stage 3 short of x 2340.
		waitSubState(7, 3000);
		assertEquals("下一关是boss关，建议等级10级！", get("ui.tipsDialog.text"));
		assertTrue(getInt("stage") == 3 && n(p, "getX") < 2340);
		// FIRE closes the warning; the next walk goes through and puts the player at x 64 in stage
		// 4.
		key(FIRE);
		walkIn(p, 4);
		assertEquals(64, n(p, "getX"));
		Object a = create("main.Actor", (byte) 0, true, (short) 150, (short) 300, (short) 0, (short) 30, (short) 240,
				(short) 0);
		callOn(a, "setTarget", (short) 5);
		invokePaused("map.spriteLayer", "addSprite", a);
		hold(RIGHT, 400);
		waitSubState(3, 3000);
		assertEquals(5, getInt("storyIndex"));
		key(FIRE);
		assertEquals(1, getInt("storyLine"));
		key(FIRE);
		waitSubState(0, 1000);
		assertFalse(screen().contains("StoryDialog"));
	}

	@Test
	public void theBossClosesItsArenaAndItsDeathLeadsToTheNextChapter() throws Exception {
		Object p = stage(1, 4, 50);
		at(p, 1700, 300);
		hold(RIGHT, 800); // BOSS进入视野
		waitSubState(3, 3000);
		assertEquals(3, getInt("storyIndex"));
		// Entering the boss's view starts story 3 and places barrier 1 at x 2368 to close the
		// arena.
		Object[] bars = (Object[]) get("barriers");
		assertEquals(2368, n(bars[1], "getX"));
		keys(FIRE, FIRE, FIRE);
		waitSubState(0, 1000);
		// Walking left for 1.5 s ends against barrier 0: the player's left edge must stop 15 to 34
		// px right of the barrier's left edge.
		hold(LEFT, 1500);
		int gap = n(p, "getLeft") - n(bars[0], "getLeft") - 15;
		assertTrue("" + gap, gap >= 0 && gap < 20); // 阻挡物挡住主角
		// The boss's death starts story 4, raises the player from level 50 to 51 and removes
		// barrier 0; three FIREs then close the story and chapter 2 stage 1 follows.
		kill(p);
		assertEquals(4, getInt("storyIndex"));
		assertEquals(51, n(p, "getLevel"));
		assertFalse(Arrays.asList(sprites()).contains(bars[0]));
		keys(FIRE, FIRE, FIRE);
		waitFor(() -> getInt("chapter") == 2 && getInt("stage") == 1 && state() == 21, 10000, "chapter 2");
	}

	@Test
	public void theLastChapterWarnsBeforeItsBossAndItsDeathEndsTheGame() throws Exception {
		// Stage 4-6 warns before the last boss stage, 7; there story 19 starts at x 2000, and the
		// boss's death leads to the ending.
		Object p = stage(4, 6, 60);
		at(p, 2330, 300);
		hold(RIGHT, 400);
		waitSubState(7, 3000);
		assertEquals("下一关是boss关，建议等级32级！", get("ui.tipsDialog.text"));
		key(FIRE);
		walkIn(p, 7);
		at(p, 2000, 300);
		waitSubState(3, 3000);
		assertEquals(19, getInt("storyIndex"));
		keys(FIRE, FIRE, FIRE);
		kill(p);
		// 4_7：保存，结局旁白停留约3秒，然后回到标题
		waitFor(() -> getInt("ui.narrationText.elapsed") >= 1000, 5000, "ending shown 1 s");
		// The wait above for 1 s of ending narration makes sure subState 5 is still up when
		// checked, before the game returns to the title with a save written.
		assertEquals(5, subState());
		waitState(10, 10000);
		assertEquals(6, getInt("storyNextState"));
		assertEquals(false, invokeStatic("main.SaveManager", "hasNoSave"));
	}

	@Test
	public void deathOffersTheReviveWhichOnlyAPaymentGrants() throws Exception {
		// At level 1 with payment off, sending the revive payment fails, FIRE resets smsStatus to
		// 0, and RIGHT_SOFT declines into game over (subState 4), which stays up more than 1.5 s
		// before the title.
		die(stage(1, 1, 1));
		assertEquals("原地复活", get("ui.textDialog.title"));
		sms(LEFT_SOFT, () -> "发送失败！".equals(get("ui.tipsDialog.text")));
		sms(FIRE, () -> ((Number) get("smsStatus")).intValue() == 0);
		sms(RIGHT_SOFT, () -> subState() == 4);
		assertEquals("游戏结束！", get("ui.gameOverLabel.text"));
		long t = System.currentTimeMillis();
		waitState(10, 5000);
		assertTrue(System.currentTimeMillis() - t > 1500);
		// With StubChecker.paid on, the same death and a bought revive end in the save prompt
		// (subState 10) with the player's bars as listed.
		setStatic("app.check.StubChecker", "paid", true);
		try {
			Object p = stage(1, 1, 1);
			die(p);
			buy(() -> subState() == 10);
			assertEquals("是否保存！", get("ui.tipsDialog.text"));
			assertEquals("2 150 80 100", n(p, "getLevel") + " " + n(p, "getHp") + " " + n(p, "getStamina") + " " + n(p, "getEnergy"));
			key(RIGHT_SOFT);
			waitSubState(0, 1000);
		} finally {
			// Reset in finally, since the static flag would otherwise stay on for the later tests
			// sharing this JVM.
			setStatic("app.check.StubChecker", "paid", false);
		}
	}

	@Test
	public void theShopSellsDoubleExperienceAndLevels() throws Exception {
		Object p = stage(1, 1, 10);
		// RIGHT_SOFT in play opens the shop list (subState 1); its first item buys double
		// experience, so 10 added experience counts as 20, and choosing it again only shows the
		// already-on message.
		key(RIGHT_SOFT);
		assertTrue(subState() == 1 && screen().contains("ListMenu"));
		setStatic("app.check.StubChecker", "paid", true);
		try {
			key(FIRE);
			buy(() -> (Boolean) get("doubleExp"));
			callPaused(p, "setExperience", 0L);
			callPaused(p, "addExperience", 10L);
			assertEquals(20L, callOn(p, "getExperience"));
			key(FIRE);
			assertEquals("此功能已开启！", get("ui.tipsDialog.text"));
			key(FIRE);
			// The second item buys levels, taking the player from 10 to 18; at level 99 it only
			// shows the maximum-level message.
			key(DOWN);
			key(FIRE);
			buy(() -> subState() == 10);
			assertEquals(18, n(p, "getLevel"));
			key(RIGHT_SOFT);
			callPaused(p, "setLevel", (byte) 99);
			key(FIRE);
			assertEquals("等级已升至最高级！", get("ui.tipsDialog.text"));
			keys(RIGHT_SOFT, RIGHT_SOFT);
			assertEquals(0, subState());
		} finally {
			// paid and doubleExp are put back so later tests pay nothing and gain normal
			// experience.
			setStatic("app.check.StubChecker", "paid", false);
			set("doubleExp", false);
		}
	}

	@Test
	public void heroWalksToTheBlockersAndHitsWithTheCombo() throws Exception {
		Object p = stage(1, 1, 1);
		// Holding UP then LEFT stops at the upper blocker (y 230) and the map's left edge (x 16);
		// walking right then makes the camera keep the player 165 px right of the map's x.
		hold(UP, 900);
		hold(LEFT, 600);
		assertEquals(230, n(p, "getY")); // 上方阻挡
		assertEquals(16, n(p, "getX")); // 地图左边
		hold(RIGHT, 1500);
		assertTrue(n(p, "getX") > 400);
		waitFor(() -> n(p, "getX") - n(get("map"), "getX") == 165, 1000, "camera follows");
		Object m = near(p, sprite("Monster"));
		String seen = "";
		// Each FIRE records the player's state and the shaking flag: the combo goes through states
		// 2, 3 and 4, and only the third hit shakes.
		for (int i = 0; i < 3; i++) {
			key(FIRE);
			seen += n(p, "getState") + "" + get("shaking");
		}
		assertEquals("2false3false4true", seen); // 第三击震屏
		// A monster hp of at most 86 - 3 × 18 = 32 shows that all three hits landed.
		assertTrue(n(m, "getHp") <= 86 - 3 * 18 && screen().contains("ItemEffect")); // 三击都打中
		// 按住的键在状态切换时被清空，之后松开它不能又当作按住
		call("press", RIGHT);
		// clearKeys empties the held keys while RIGHT is down; releasing RIGHT and UP afterwards
		// must leave keyDown at 0.
		invoke("", "clearKeys");
		call("press", UP);
		call("release", RIGHT);
		call("release", UP);
		assertEquals(0, getInt("keyDown"));
	}

	@Test
	public void skillKeysUseTheEquippedSkillsWithCostsCooldownsAndMessages() throws Exception {
		Object p = stage(1, 1, 25);
		// Slots 0 to 3 get skills 1, 3, 7 and 0; key 7 uses slot 0, key 9 slot 1 and * slot 2.
		int[] slots = { 1, 3, 7, 0 };
		for (int i = 0; i < 4; i++) {
			callPaused(p, "equipSkill", i, slots[i]);
		}
		invokePaused("ui", "showSkillIcons");
		// With stamina 10 the slot-1 skill is refused; with 400 it costs about 35 and raises hp
		// from 100 to 400.
		callPaused(p, "setStamina", (short) 10);
		key(SKILL_9);
		assertEquals("魔法值不足", get("ui.promptText.text"));
		callPaused(p, "setStamina", (short) 400);
		callPaused(p, "setHp", (short) 100);
		key(SKILL_9);
		assertEquals(365, n(p, "getStamina"), 1);
		assertEquals(400, n(p, "getHp"));
		waitFor(() -> n(p, "getState") == 0, 2000, "heal done");
		// The slot-2 skill sets invincible for its duration.
		key(SKILL_STAR);
		assertTrue((Boolean) fieldOf(p, "invincible"));
		waitFor(() -> n(p, "getState") == 0, 2000, "invincible");
		// The slot-0 skill needs energy: 10 is refused, 100 drops to about 80 and starts a 5000 ms
		// cooldown, shown by a CooldownIcon with progress above 4000.
		callPaused(p, "setEnergy", (short) 10);
		key(SKILL_7);
		assertEquals("怒气值不足", get("ui.promptText.text"));
		Object m = near(p, sprite("Monster"));
		callPaused(p, "setEnergy", (short) 100);
		key(SKILL_7);
		assertEquals(80, n(p, "getEnergy"), 1); // 每秒回复一点
		Object icon = fieldOf(callOn(p, "getEquippedSkill", 0), "icon");
		assertTrue(screen().contains("CooldownIcon ") && (Long) fieldOf(icon, "progress") > 4000 && (Long) fieldOf(icon, "maximum") == 5000);
		waitFor(() -> (Boolean) callOn(m, "isRemoved"), 2000, "skill kills the monster");
		waitFor(() -> n(p, "getState") == 0, 2000, "skill done");
		// A second press during the cooldown is refused with the cooldown message.
		key(SKILL_7);
		assertEquals("技能冷却中", get("ui.promptText.text"));
		callPaused(p, "equipSkill", 4, 8); // 被动技能在第三击时按几率发动
		// The passive fires by chance, so each try plays a full combo and polls for sequence index
		// 10 ten times at 50 ms steps, for up to 40 s.
		waitFor(() -> {
			keys(FIRE, FIRE, FIRE);
			for (int i = 0; i < 10; i++, Thread.sleep(50)) {
				if (n(p, "getSequenceIndex") == 10) {
					return true;
				}
			}
			return false;
		}, 40000, "passive skill");
	}

	@Test
	public void monstersWanderChaseAttackDieAndGiveExperience() throws Exception {
		Object p = stage(1, 1, 1);
		Object far = sprites()[6]; // 地图里的怪物在领地内游荡
		// x + y stands for the far monster's starting position; the check below needs it to
		// change.
		int fx = n(far, "getX") + n(far, "getY");
		Object m = sprite("Monster");
		int mx = n(m, "getX");
		at(p, mx - 150, n(m, "getY"));
		// A one-element array lets the lambda keep the smallest x the chasing monster reaches; the
		// wait ends once the player has lost hp.
		int[] near = { mx };
		waitFor(() -> (near[0] = Math.min(near[0], n(m, "getX"))) > 0 && n(p, "getHp") < 100, 30000, "monster attacks");
		assertTrue(near[0] < mx - 50); // 追向主角
		assertTrue(n(far, "getX") + n(far, "getY") != fx); // 游荡
		// At level 5 with no experience, the kill must give exactly 10 experience.
		callPaused(p, "setLevel", (byte) 5);
		callPaused(p, "setExperience", 0L);
		callPaused(m, "setDrop", (short) 32, (short) 1001); // 这只怪物必定掉落体力物品
		near(p, m);
		waitFor(() -> {
			stayNear(p, m);
			keys(FIRE, FIRE, FIRE);
			return (Boolean) callOn(m, "isRemoved");
		}, 20000, "monster dies");
		assertEquals(10L, callOn(p, "getExperience"));
		// 走过掉落的物品时生效
		Object item = sprite("BonusItem");
		callPaused(p, "setHp", (short) 1);
		// Placed 40 px left of the dropped item, walking right 300 ms passes over it; the item is
		// removed and lifts hp from 1 above 50.
		at(p, n(item, "getX") - 40, n(item, "getY"));
		hold(RIGHT, 300);
		assertTrue((Boolean) callOn(item, "isRemoved"));
		assertTrue(n(p, "getHp") > 50);
	}

	@Test
	public void experienceRaisesTheLevelRefillsTheBarsAndTheHudFollows() throws Exception {
		Object p = stage(1, 1, 8);
		// Experience 1915 at level 8 plus one kill crosses the level-up: level 9 refills hp to
		// 500, leaves 5 of 2430 experience and the tip names the skill learned.
		callPaused(p, "setExperience", 1915L);
		callPaused(p, "setHp", (short) 10);
		Object m = near(p, sprite("Monster"));
		waitFor(() -> {
			// Steps back beside the monster whenever it wanders and attacks until it is removed.
			stayNear(p, m);
			key(FIRE);
			return (Boolean) callOn(m, "isRemoved");
		}, 10000, "kill");
		waitFor(() -> "升至9级^习得^中级回复术".equals(get("ui.tipsDialog.text")), 3000, "level-up text");
		assertEquals("9 500", n(p, "getLevel") + " " + n(p, "getHp")); // 升级补满
		assertEquals("500/500 5/2430 9 山贼本营 1", get("ui.hpBar.progress") + "/" + get("ui.hpBar.maximum") + " "
				+ get("ui.expBar.progress") + "/" + get("ui.expBar.maximum") + " "
				+ ((byte[]) get("ui.levelLabel.digits"))[9] + " " + get("ui.stageLabel.text"));
	}

	@Test
	public void hitsTakeAttackLessDefenceAndSkillHitsTheSkillDamage() throws Exception {
		Object p = stage(1, 4, 10);
		Object boss = get("boss");
		// hit() sends StoryTrigger orders 0, 1 and 2 from the player and returns the boss's hp
		// lost; at level 10 normal and combo hits take about 110.
		assertEquals(110, hit(boss, 0, p), 11); // 210 - 100
		assertEquals(110, hit(boss, 1, p), 11);
		// A magic power of 500 makes the order-2 hit take about 500; at level 1 a hit still takes
		// 1, and an invincible boss takes 0 until the given 300 ms run out.
		callPaused(p, "setMagicPower", (short) 500);
		assertEquals(500, hit(boss, 2, p), 75);
		callPaused(p, "setLevel", (byte) 1);
		assertEquals(1, hit(boss, 0, p), 0); // 防御高于攻击
		callPaused(boss, "makeInvincible", 10000);
		assertEquals(0, hit(boss, 0, p), 0);
		callPaused(boss, "makeInvincible", 300); // 无敌只持续给定的时间
		waitFor(() -> !(Boolean) fieldOf(boss, "invincible"), 5000, "the invincibility to end");
		callPaused(boss, "setLevel", (byte) 60); // 48级以上的BOSS血量不会溢出成负数
		assertEquals(Short.MAX_VALUE, n(boss, "getMaxHp"));
		// 倒回开头的动画（主角出招的两帧动作）先放满第一帧
		Object fx = create("app.sprite.FrameSprite", (byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0,
				(short) 0);
		// Index 2 advanced once, reset to frame 0 and advanced once more must stay on frame 0.
		callOn(fx, "setSequence", invokeStatic("main.SpriteLoader", "loadCharacter", (byte) 0));
		callOn(fx, "setSequenceIndex", 2, false);
		callOn(fx, "advance", 1);
		callOn(fx, "resetFrame", 0);
		callOn(fx, "advance", 1);
		assertEquals(0, n(fx, "getFrameIndex"));
	}

	@Test
	public void theFullHealFillsTheHpToItsMaximum() throws Exception {
		Object p = stage(1, 1, 30);
		callPaused(p, "setHp", (short) 100);
		// Skill 6 used at hp 100 fills hp to the maximum.
		assertEquals(true, callPaused(callOn(p, "getSkill", 6), "use", p));
		assertEquals(n(p, "getMaxHp"), n(p, "getHp"));
	}

	@Test
	public void levelsNeedTheirTierExperience() throws Exception {
		Object p = stage(1, 1, 1);
		callPaused(p, "setExperience", 0L);
		callPaused(p, "addExperience", 150L); // 30 + 120：一次升两级
		assertEquals(3, n(p, "getLevel"));
		assertEquals(0L, callOn(p, "getExperience"));
		// Pairs of a level and the experience it needs for the next.
		int[][] need = { { 15, 6750 }, { 16, 3680 }, { 36, 10880 } };
		for (int[] l : need) {
			callPaused(p, "setLevel", (byte) l[0]);
			assertEquals((long) l[1], callOn(p, "getExperienceToNext"));
		}
		// At level 99 added experience is dropped and the level stays.
		callPaused(p, "setLevel", (byte) 99);
		callPaused(p, "addExperience", 999999L);
		assertEquals(99, n(p, "getLevel"));
		assertEquals(0L, callOn(p, "getExperience"));
	}

	@Test
	public void itemsRestoreHpMpOrRage() throws Exception {
		Object p = stage(1, 1, 30);
		// Priorities 32 + k: k 0–2 restore hp by 100, 500 and 1500, k 3–5 stamina by 30, 150 and
		// 350, and k 6 energy by 100; for k 6, b is 2 and k % 3 is 0, so the expected gain is
		// gain[2][0] = 100.
		int[][] gain = { { 100, 500, 1500 }, { 30, 150, 350 }, { 100 } };
		String[] bar = { "Hp", "Stamina", "Energy" };
		for (int k = 0; k < 7; k++) {
			int b = k < 3 ? 0 : k < 6 ? 1 : 2;
			callPaused(p, "set" + bar[b], (short) 0);
			Object item = create("main.BonusItem", (byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 1, (short) 1,
					(short) 0);
			callOn(item, "setPriority", (short) (32 + k));
			callPaused(item, "applyEffect", p);
			assertEquals(bar[b] + k, gain[b][k % 3], n(p, "get" + bar[b]), 1);
			assertTrue((Boolean) callOn(item, "isRemoved"));
		}
		callPaused(p, "setEnergy", (short) 0);
		// restoreEnergy adds its argument: 0 + 30 = 30.
		callPaused(p, "restoreEnergy", (short) 30); // 回复给定的怒气值
		assertEquals(30, n(p, "getEnergy"), 1);
	}

	@Test
	public void itemsAreDrawnRaisedByTheirElevationFromTheirTilesRegion() throws Exception {
		int[] top = new int[2];
		// Two items at elevation 0 and 20 are painted at the same point on a white image; the row
		// (index / 100) of the first non-white pixel must be 20 higher for the raised one.
		for (int e = 0; e < 2; e++) {
			Object item = create("main.BonusItem", (byte) 0, true, (short) 0, (short) 0, (short) (20 * e), (short) 1,
					(short) 1, (short) 0);
			callOn(item, "setImage", invokeStatic("main.SpriteLoader", "loadItemSkin", (byte) 0));
			Image img = Image.createImage(100, 100);
			callOn(item, "paint", img.getGraphics(), 50, 80);
			int[] px = new int[100 * 100];
			img.getRGB(px, 0, 100, 0, 0, 100, 100);
			int i = 0;
			while (px[i] == -1) { // 白底上第一个画出的点
				i++;
			}
			top[e] = i / 100;
		}
		assertEquals(20, top[0] - top[1]);
		// 图块从图片里给定的位置取出
		Image src = Image.createImage(2, 1);
		// A 2×1 image with only its right pixel painted black; drawRegion from (1, 0) must copy
		// that black pixel, not the white one at (0, 0).
		src.getGraphics().fillRect(1, 0, 1, 1);
		Image dst = Image.createImage(1, 1);
		invokeStatic("main.ImageUtil", "drawRegion", dst.getGraphics(), src, 1, 0, 1, 1, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] px = new int[1];
		dst.getRGB(px, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFF000000, px[0]);
	}

	// 从标题画面（新游戏）或游戏中直接进入c_s关
	private static Object stage(int c, int s, int level) throws Exception {
		// From any state but 21 this waits for the title, moves the cursor to the first item and
		// presses FIRE, pressing FIRE again when a prompt keeps the game at the title.
		if (state() != 21) {
			waitState(10, 30000);
			if (getInt("mainMenuCursor") == 1) {
				key(UP);
			}
			key(FIRE);
			if (state() == 10) {
				key(FIRE); // 重新开始
			}
			waitState(21, 30000);
		}
		GameMenuTest.enterStage(c, s);
		Object p = get("player");
		// Level and skill timers are set after entering, so cooldowns left by earlier tests do not
		// block the skill keys.
		callPaused(p, "setLevel", (byte) level);
		callPaused(p, "resetSkillTimers");
		return p;
	}

	private static void walkIn(Object p, int stage) throws Exception {
		// Starts at x 2330 and walks right 600 ms into the given stage.
		at(p, 2330, 300);
		hold(RIGHT, 600);
		waitFor(() -> state() == 21 && getInt("stage") == stage, 10000, "stage " + stage);
	}

	private static void kill(Object p) throws Exception {
		Object boss = get("boss");
		// With boss hp 1, keeps stepping beside it and attacking every 500 ms until the game
		// leaves plain play.
		callPaused(boss, "setHp", (short) 1);
		waitFor(() -> {
			near(p, boss);
			key(FIRE);
			Thread.sleep(500);
			return state() != 21 || subState() != 0;
		}, 20000, "boss dies");
	}

	private static void die(Object p) throws Exception {
		// With hp 1 beside a monster that always attacks, waits until the death dialog (DialogBox)
		// appears.
		callPaused(p, "setHp", (short) 1);
		Object m = near(p, sprite("Monster"));
		callPaused(m, "setWeights", 100, 0, 0, 0); // 在身边时总是出手
		waitFor(() -> {
			if (screen().contains("DialogBox")) {
				return true;
			}
			stayNear(p, m); // 直到它的攻击打死主角
			return false;
		}, 30000, "revive offer");
	}

	// 购买对话框在游戏线程里空转，偶尔漏掉按键：按到有反应为止
	private static void sms(int code, Check done) throws Exception {
		waitFor(() -> {
			key(code);
			return done.ok();
		}, 5000, "purchase dialog");
	}

	private static void buy(Check done) throws Exception {
		// A purchase is three steps: LEFT_SOFT sends (smsStatus 2), FIRE confirms (4), and FIRE
		// closes into the caller's end check.
		sms(LEFT_SOFT, () -> ((Number) get("smsStatus")).intValue() == 2);
		sms(FIRE, () -> ((Number) get("smsStatus")).intValue() == 4);
		sms(FIRE, done);
	}

	private static int hit(Object target, int order, Object from) throws Exception {
		// Waits for the target to stand (state 0) so each hit is measured alone.
		waitFor(() -> n(target, "getState") == 0, 3000, "standing");
		int hp = n(target, "getHp");
		callPaused(target, "handleEvent", create("app.story.StoryTrigger", (short) order, null, from));
		return hp - n(target, "getHp");
	}

	private static void at(Object p, int x, int y) throws Exception {
		callPaused(p, "setPosition", (short) x, (short) y, (short) 0);
	}

	private static Object near(Object p, Object m) throws Exception {
		// Stands the player 30 px left of the sprite, on its row.
		at(p, n(m, "getX") - 30, n(m, "getY"));
		callPaused(p, "setType", (byte) 4);
		return m;
	}

	// 怪物游荡走远时再站到它旁边；它在身边时不暂停游戏，免得撞上死亡时的购买对话框
	private static void stayNear(Object p, Object m) throws Exception {
		// Steps back beside it only once they are over 100 px apart in x or 40 in y.
		if (Math.abs(n(m, "getX") - n(p, "getX")) > 100 || Math.abs(n(m, "getY") - n(p, "getY")) > 40) {
			near(p, m);
		}
	}

	private static Object[] sprites() {
		return (Object[]) invoke("map.spriteLayer", "getAllSprites");
	}

	private static Object sprite(String type) {
		// The first sprite with that simple class name, or null when none has it.
		for (Object s : sprites()) {
			if (s.getClass().getSimpleName().equals(type)) {
				return s;
			}
		}
		return null;
	}

	private static int n(Object t, String m) throws Exception {
		return ((Number) callOn(t, m)).intValue();
	}
}
