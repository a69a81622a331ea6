/*
 * Checks pausing and touch input in one booted game; tests run in name order, so a_ starts at the
 * title (state 10), b_ turns sendingSms off again before c_, and c_ starts play from the title.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTouchTest {
	@BeforeClass
	public static void start() throws Exception {
		bootToTitle(false);
	}

	@Test
	public void a_hiddenOrPausedGameWaitsForFiveOrEnterAndResumesTheSameState() throws Exception {
		call("hide");
		assertEquals(24, state());
		// 第二次暂停（hideNotify之后又pauseApp）不能把暂停状态当作暂停前的状态
		call("pauseApp");
		assertEquals(10, getInt("stateBeforePause"));
		// Any key but 5 or FIRE leaves the game in state 24.
		key(LEFT);
		assertEquals(24, state());
		key(KEY_5);
		assertEquals(10, state());
		call("pauseApp");
		assertEquals(24, state());
		key(FIRE);
		assertEquals(10, state());
	}

	@Test
	public void b_noPauseWhileAnSmsIsBeingSent() throws Exception {
		set("sendingSms", true);
		call("hide");
		// While sendingSms is set, hide does not leave state 10.
		assertEquals(10, state());
		set("sendingSms", false);
	}

	@Test
	public void c_touchingTheSoftKeyAndSkillAreasActsLikeTheKeys() throws Exception {
		key(FIRE);
		waitState(21, 20000);
		GameMenuTest.enterStage(1, 1);
		invoke("player", "equipSkill", 0, 0);
		// Touch points at the bottom act as keys: (50, 225) uses slot 0's skill, (10, 230) opens
		// the menu and (310, 230) closes it.
		touch(50, 225);
		assertTrue(getInt("player.equippedSkills.0.cooldownLeft") > 0);
		waitSubState(0, 5000);
		touch(10, 230);
		assertEquals(2, subState());
		assertEquals(0, getInt("currentMenu"));
		touch(310, 230);
		assertEquals(0, subState());
		// 教程锁住按键时触屏也无效
		set("paused", true);
		touch(10, 230);
		touch(50, 225);
		assertEquals(0, subState());
		// With paused set, neither touch opens the menu nor starts a skill.
		assertEquals(0, getInt("player.state"));
		set("paused", false);
		// 暂停后恢复时保留锁定状态
		call("hide");
		key(KEY_5);
		assertEquals(21, state());
		// No exception escaped the game's threads.
		assertNull(error);
	}
}
