/*
 * These tests share one boot and run in name order, so each one must end with the cursor on item 0
 * of menu page 0. The last test, g, exits the MIDlet and so must sort last.
 */
package main;

import static main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title screen's jobs, in one boot: each test starts and ends on the title menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	@BeforeClass
	public static void start() throws Exception {
		bootToTitle(true);
	}

	private static int cursor() {
		return getInt("mainMenuCursor");
	}

	@Test
	public void a_soundYesPlaysTheTitleTrack() {
		assertEquals(Boolean.TRUE, getStatic("sound.SoundManager", "soundOn"));
		assertEquals(0, getStatic("sound.SoundManager", "current"));
	}

	@Test
	public void b_upAndDownMoveTheArrowOverSixItems() throws Exception {
		assertEquals(0, cursor());
		int arrowY = getInt("ui.menuArrow.y");
		key(DOWN);
		assertEquals(1, cursor());
		assertEquals(1, getInt("ui.mainMenu.cursor"));
		// Each step down the menu moves the arrow 25 pixels.
		assertEquals(arrowY + 25, getInt("ui.menuArrow.y"));
		key(UP);
		// From item 1, two presses of UP pass item 0 and wrap to item 5, the last of six. One
		// press of DOWN then wraps back to 0.
		key(UP);
		assertEquals(5, cursor());
		key(DOWN);
		assertEquals(0, cursor());
		assertEquals(arrowY, getInt("ui.menuArrow.y"));
	}

	@Test
	public void c_continueWithoutSaveSaysSoAndTheNoteClosesByItself() throws Exception {
		// Item 1 is continue. With no save the state stays 10 and a note opens.
		keys(DOWN, FIRE);
		assertEquals(10, state());
		assertTrue(screen().contains("ScrollText"));
		assertEquals("没有记录", get("ui.tipsDialog.text"));
		Thread.sleep(3300);
		assertFalse(screen().contains("ScrollText"));
		// Moves the cursor from item 1 back to item 0 for the next test.
		key(UP);
	}

	@Test
	public void d_soundSettingsTurnMusicOffAndOn() throws Exception {
		// Item 2 opens the sound page, menuPage 1.
		keys(DOWN, DOWN, FIRE);
		assertEquals(1, getInt("menuPage"));
		assertEquals(0, getInt("ui.musicMenu.focusIndex"));
		keys(DOWN, FIRE);
		assertEquals(Boolean.FALSE, getStatic("sound.SoundManager", "soundOn"));
		assertEquals(0, getInt("menuPage"));
		// 再次打开时高亮的是确认键选中的项
		keys(FIRE);
		assertEquals(0, getInt("ui.musicMenu.focusIndex"));
		key(FIRE);
		assertEquals(Boolean.TRUE, getStatic("sound.SoundManager", "soundOn"));
		keys(UP, UP);
	}

	@Test
	public void e_helpAndAboutPagesGoBackWithEnterOrRightSoftKey() throws Exception {
		keys(DOWN, DOWN, DOWN, FIRE);
		assertEquals(2, getInt("menuPage"));
		assertTrue(screen().contains("TextList"));
		key(FIRE);
		assertEquals(0, getInt("menuPage"));
		assertTrue(screen().contains("ImageGrid"));
		keys(DOWN, FIRE);
		assertEquals(3, getInt("menuPage"));
		key(RIGHT_SOFT);
		assertEquals(0, getInt("menuPage"));
		assertFalse(screen().contains("TextList"));
		// Four presses of UP move the cursor from item 4 back to item 0.
		keys(UP, UP, UP, UP);
		assertEquals(0, cursor());
	}

	@Test
	public void f_withASaveNewGameAsksFirst() throws Exception {
		key(FIRE);
		waitState(21, 20000);
		// Saves the running game, so that the title screen sees a save.
		invokeStatic("main.SaveManager", "saveGame", get(""));
		toTitle();
		// 有存档时光标停在“继续游戏”（读档见SaveTest）
		assertEquals(1, cursor());
		keys(UP, FIRE);
		assertEquals(4, getInt("menuPage"));
		assertEquals("游戏有存档，是否重新开始游戏？", get("ui.tipsDialog.text"));
		key(RIGHT_SOFT);
		assertEquals(0, getInt("menuPage"));
		assertEquals(10, state());
		// With the cursor on new game, the left soft key opens the prompt again. Pressing it a
		// second time confirms the restart.
		key(LEFT_SOFT);
		assertEquals(4, getInt("menuPage"));
		key(LEFT_SOFT);
		waitState(21, 20000);
		assertEquals(0, getInt("chapter"));
		toTitle();
		// The save still exists, so the cursor starts on item 1 and UP returns it to 0.
		key(UP);
		assertEquals(0, cursor());
	}

	@Test
	public void g_exitEndsTheMidlet() throws Exception {
		// From item 0, UP wraps to the last item, exit.
		keys(UP, FIRE);
		waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().equals("main.MainMidlet")),
				5000, "the MIDlet to end");
		assertEquals(Boolean.FALSE, getStatic("main.Game", "running"));
		assertNull(error);
	}
}
