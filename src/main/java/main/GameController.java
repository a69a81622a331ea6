/*
 * Runs the whole game as a state machine. Each frame, update(tick) first latches the keys gathered
 * since the last frame, then acts on the single entry of stateStack: the logo, the sound prompt,
 * the loading steps, the intro cutscene, the main menu, building a stage, play, switching stages
 * or pause. paint(g) then draws the matching screen through GameUi and the Camera. Inside play
 * state 21, subState chooses between free play, the shop, the in-game menus, story dialog,
 * narration, game over, messages and the save prompt, and handleMenuInput steps through
 * currentMenu. States 0, 20 and 23 build the map, player, skills and stories, and releaseGame or
 * the last intro step tear them down, so builds and releases must pair. Paid features go through
 * buyWithSms, which runs its own blocking frame loop and keeps its send counts in a record store.
 */
package main;

import engine.billing.core.sms.config.SmsFactory;
import engine.billing.core.sms.config.SmsRecord;
import app.scene.Camera;
import app.sprite.FrameSprite;
import app.sprite.ImageSprite;
import app.sprite.Sprite;
import engine.util.core.base.tools.IntStack;
import engine.util.core.base.tools.RandomUtil;
import app.check.StubChecker;
import sound.SoundManager;
import app.story.StoryScript;
import app.story.StoryTrigger;
import app.tutorial.TutorialFlow;
import game.sprite.SpriteMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏逻辑控制器，持有对各类对象的引用，将数据绘制到屏幕上 保存和恢复游戏中的主要参数
 */
public final class GameController {
	// 开场动画
	private FrameSprite cutscene;
	/**
	 * The scrolling scene for the current stage. loadMap creates it, and releaseGame or the third
	 * intro step releases it and sets it to null, so play code that uses it assumes a build state
	 * has run first.
	 */
	private Camera map;
	/**
	 * Row index into cleared and chapterNames, so it must stay within 0..4. loadMap also builds
	 * the map file name from it.
	 */
	private byte chapter; // 章节
	/**
	 * Column index into cleared[chapter]. The stage numbers used by this class start at 1, and
	 * handleEvent takes the stage from the ones digit of a trigger's target.
	 */
	private byte stage; // 关卡编号
	// 角色出现在新场景的左侧（0）或右侧（1）
	private byte spawnSide;
	/**
	 * Built by initPlayer and set to null by releaseGame. Many menu and play paths dereference it
	 * without a check, so they may only run after state 0 or 20 has built it.
	 */
	private Player player;
	/**
	 * Assigned from outside through setBoss. updateBoss watches it to lock the arena, and sets it
	 * to null once the boss reports itself removed.
	 */
	private Boss boss;
	private GameUi ui;
	/**
	 * Two slots filled by addMapObject. updateBoss disarms and deactivates them for the length of
	 * a boss fight and rearms them afterwards.
	 */
	private Actor[] mapObjects;
	// BOSS战时封住场景两端的阻挡物
	private ImageSprite[] barriers;
	/**
	 * Per-stage visit flags with one row per chapter, of lengths 2, 5, 6, 7 and 8, indexed
	 * directly by stage number. For example, chapter 4 stage 7 reads cleared[4][7].
	 * showChapterTitle sets a flag on entry, the map menu only jumps to flagged stages, and
	 * initTutorial wipes every flag. The map cursor only moves over indices 1 to length-1 of a
	 * row.
	 */
	public boolean[][] cleared = { { false, false }, { false, false, false, false, false },
			{ false, false, false, false, false, false }, { false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false, false } };
	/**
	 * Set when a save has been read. The next build in state 20 or 23 applies the saved player
	 * data to the newly built player and clears the flag.
	 */
	private boolean loadPending = false;
	/**
	 * Indexed by chapter when a stage title is shown, so it needs one entry for each row of
	 * cleared.
	 */
	static final String[] chapterNames = { "\u8be1\u5f02\u5c71\u6797", "\u5c71\u8d3c\u672c\u8425", "\u4e1c\u6d77",
			"\u8be1\u5f02\u5c71\u6797", "\u5343\u9b54\u53f0" };

	// 地图界面中每个关卡向后 / 向前移动光标的按键
	private static int[][][] moveTable = { { { 65792, 132096 }, { 65792, 132096 }, { 65792, 132096 }, { 16448, 132096 } },
			{ { 132096, 102656 }, { 132096, 65792 }, { 132096, 65792 }, { 16448, 65792 }, { 82240, 36864 } },
			{ { 65792, 168960 }, { 65792, 132096 }, { 65792, 132096 }, { 65792, 132096 }, { 65792, 132096 }, { 16448, 132096 } },
			{ { 148544, 102656 }, { 148544, 102656 }, { 148544, 102656 }, { 132096, 102656 }, { 132096, 65792 }, { 132096, 65792 },
					{ 132096, 65792 } } };

	/**
	 * Percentage drawn by paintLoading. setProgress only stores values from 0 to 100.
	 */
	private byte progress = 0;
	/**
	 * Holds the top-level state. changeState overwrites the top entry instead of pushing, so
	 * within this class the stack holds at most one entry.
	 */
	private IntStack stateStack;
	/**
	 * Counts update calls since the last changeState.
	 */
	private int stateTicks;
	public boolean paused = false;
	/**
	 * Bit masks built from raw key codes by mapKeyCode between frames. shiftKeyState copies them
	 * into the static last* fields, then clears pressed and released. keyDown keeps its bits until
	 * a release clears them.
	 */
	private int keyDown;
	private int keyPressed;
	private int keyReleased;
	/**
	 * Snapshot read by the static isKey* queries, so all code that runs during one update sees the
	 * same input.
	 */
	private static int lastKeyDown;
	private static int lastKeyPressed;
	private static int lastKeyReleased;
	/**
	 * Frames a key has been held. A press increments it, shiftKeyState keeps incrementing it while
	 * it is positive, and every release resets it to 0.
	 */
	private static int repeatTicks;
	/**
	 * Time of the previous release in milliseconds, compared against doubleTapWindow.
	 */
	private static long lastKeyTime;
	/**
	 * 记录按键双击的状态
	 */
	private static int[] keyHistory = new int[4];
	/**
	 * Largest gap in milliseconds between two releases for the second one to be appended to
	 * keyHistory. A longer gap clears the history.
	 */
	private static long doubleTapWindow = 240L;
	/**
	 * Created lazily by getInstance. Static helpers such as spawnNumberEffect reach the UI through
	 * it.
	 */
	private static GameController instance = null;
	/**
	 * True while the opening cutscene owns the scene. updateBoss will not start a boss fight while
	 * it is set, and state 1 uses it to decide whether intro assets need releasing.
	 */
	public boolean introPlaying = false;
	/**
	 * Lets each intro step fire its skill only once. It is cleared when the skill is used and set
	 * again when the step advances.
	 */
	private boolean firstTurn = true;
	/**
	 * Main menu page: 0 is the item list, 1 sound, 2 help, 3 about, and 4 the restart
	 * confirmation.
	 */
	private byte menuPage;
	/**
	 * Main menu item 0..5, wrapping at both ends.
	 */
	private byte mainMenuCursor;
	/**
	 * Sound page choice: 0 turns music on, 1 turns it off.
	 */
	private byte soundCursor;
	/**
	 * Loading tip drawn by paintLoading. A new tip is chosen whenever setProgress(0) starts a
	 * load.
	 */
	private String tipText = "";

	// 触屏按钮的位置 {x, y, 宽, 高}
	private static int[] leftSoftRect = { 0, GameUi.screenHeight - 20, 40, 20 };
	/**
	 * Touch areas given as {x, y, width, height}. They are computed once at class load from
	 * GameUi's screen size. Hit tests use strict comparisons, so edge pixels miss: this area
	 * accepts x from screenWidth-39 to screenWidth-1.
	 */
	private static int[] rightSoftRect = { GameUi.screenWidth - 40, GameUi.screenHeight - 20, 40, 20 };
	/**
	 * Four 30x30 touch buttons side by side starting at x 45. The pointer handlers turn them into
	 * key codes 118, 110, 117 and 106.
	 */
	private static int[] keyVRect = { 45, GameUi.screenHeight - 30, 30, 30 };
	private static int[] keyNRect = { 75, GameUi.screenHeight - 30, 30, 30 };
	private static int[] keyURect = { 105, GameUi.screenHeight - 30, 30, 30 };
	private static int[] keyJRect = { 135, GameUi.screenHeight - 30, 30, 30 };

	/**
	 * Milliseconds elapsed in the current logo step.
	 */
	private int animTicks = 0;
	/**
	 * Drawn on white during logo step 0 and set to null when the logo sequence ends.
	 */
	private Image logoImage;
	/**
	 * Logo phase: 0 shows logoImage, 1 shows the UI logo.
	 */
	private int logoStep;
	/**
	 * While true, startStage stops a trigger from entering an uncleared boss stage and shows a
	 * warning. pushBack clears it so the next touch of the trigger goes through, and a completed
	 * startStage sets it again.
	 */
	private boolean bossWarningEnabled = true;
	/**
	 * Play sub-state within state 21: 0 play, 1 shop, 2 menus, 3 dialog, 4 game over, 5 narration,
	 * 7 message, 10 save prompt.
	 */
	private byte subState = 0;
	/**
	 * Shop view: 0 is the purchase list, 3 and 4 are messages that return to the list.
	 */
	private byte shopState = 0;
	/**
	 * Which in-game menu handleMenuInput serves. setMenuItem sets it, and confirm paths sometimes
	 * set it directly to go back one level.
	 */
	public byte currentMenu = 0;
	/**
	 * Cursor shared by the game menu, the system menu and the shop list. setMenuItem resets it to
	 * 0.
	 */
	private byte cursor;
	/**
	 * Position in the skill list. In the equip picker it is mapped to a skill index that depends
	 * on equipCursor.
	 */
	private byte skillCursor;
	/**
	 * Selected equipment slot, which wraps over the player's equipped-skill array.
	 */
	private byte equipCursor;
	/**
	 * Map menu cursor. It starts at the current stage and moves with moveTable keys.
	 */
	private byte mapCursorChapter;
	private byte mapCursorStage;
	/**
	 * Shake state: updateShake sets a random shakeOffset each frame until 300 ms have passed, then
	 * clears all three fields.
	 */
	private boolean shaking;
	private int shakeTicks = 0;
	public int shakeOffset = 0;
	/**
	 * Set by requestPause.
	 */
	public static boolean pauseRequested;
	public boolean refreshNeeded;
	/**
	 * Story lines used by dialogs. Created in state 20 and released by releaseGame.
	 */
	private StoryScript stories;
	/**
	 * Script being shown, current line in it, and the subState to return to when the script ends.
	 */
	private byte storyIndex;
	private byte storyLine;
	private byte storyReturnState;
	/**
	 * Set once updateBoss has locked the arena for the current boss. If it is still set after boss
	 * becomes null, updateBoss moves on to the next chapter.
	 */
	private boolean bossFight = false;
	/**
	 * Set by showMessage for type 2 and cleared by closeMessage. The system menu waits for confirm
	 * while it is set.
	 */
	private boolean dialogPending = false;
	/**
	 * Milliseconds spent on the game-over screen.
	 */
	private int gameOverTicks = 0;
	/**
	 * subState entered when the current narration finishes.
	 */
	private byte storyNextState;
	/**
	 * subState restored after a message (7) or the save prompt (10).
	 */
	private byte returnState;
	public boolean inTutorial = false;
	/**
	 * Exists only while inTutorial; it is created in state 20 and released by releaseGame.
	 */
	private TutorialFlow tutorialFlow;
	/**
	 * Restored when state 24 is left by a key press.
	 */
	public int stateBeforePause;
	public boolean wasPaused;
	/**
	 * Used by drawWrappedText: lines are centred on textMargin + width / 2 with this anchor.
	 */
	private static int textMargin = 20;
	private static int textAnchor = Graphics.HCENTER | Graphics.TOP;
	/**
	 * Per purchase type, passed to SmsFactory.create when a type has no messages sent yet.
	 */
	private static String[] smsNumbers = { null, null, null, null };
	private static String smsCache = null;
	/**
	 * Per purchase type, indexed the same as sms and smsCounts.
	 */
	private static String[] smsPrices = { "4", "2", "2", "2" };
	/**
	 * buyWithSms progress: 0 prompt, 1 sending, 2 sent, 3 failed, 4 purchase complete.
	 */
	private byte smsStatus = 0;
	/**
	 * True only while a send inside buyWithSms is in progress.
	 */
	public boolean sendingSms = false;
	public boolean storyRestarted = false;
	/**
	 * Bought through purchase type 2. A second purchase attempt shows shop message 3 instead.
	 */
	public boolean doubleExp = false;
	private String smsTitle = "";
	private String smsBody = "";
	/**
	 * Whether the free message has already gone out during the current purchase. Reset at the
	 * start of every buyWithSms call.
	 */
	private boolean smsFreeSent = false;
	/**
	 * One record per purchase type (0 activate, 1 revive, 2 double experience, 3 levels). init
	 * fills every slot before any purchase.
	 */
	private SmsRecord[] sms = new SmsRecord[4];
	/**
	 * Paid messages sent so far per type. It is persisted by saveSmsRecords and reset to 0 once a
	 * purchase completes.
	 */
	private int[] smsCounts = new int[4];
	/**
	 * True after the save prompt has saved, so the next confirm only dismisses the success
	 * message.
	 */
	private boolean saved = false;

	/**
	 * Creates the controller on first use. Every later caller shares the same key state and UI.
	 */
	public static GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}

	/**
	 * Only the state stack and the UI are built here. The billing records, settings and first
	 * state wait for init().
	 */
	private GameController() {
		stateStack = new IntStack();
		stateTicks = 0;
		ui = new GameUi(this);
	}

	/**
	 * Must run once before the first update. It fills sms so buyWithSms and buildSmsText always
	 * find a record, loads saved settings, and enters state 6 so the first frame starts the logo
	 * sequence.
	 */
	public final void init() {
		for (int i = 0; i < 4; i++) {
			sms[i] = new SmsRecord();
		}
		// 存储还不存在时填入空记录
		if (loadSmsRecords()) {
			// Empty strings make the free-message checks in buyWithSms and buildSmsText treat each
			// type as having no free message.
			for (int i = 0; i < 4; i++) {
				sms[i].setFreeNumber("");
				sms[i].setFreeCode("");
				sms[i].setPaidNumber("");
				sms[i].setPaidCode("");
				sms[i].setNote("");
				sms[i].setCount(0);
				sms[i].setPrice(0);
			}
		}
		SaveManager.loadSettings(this);
		changeState(6);
		SoundManager.init();
		SoundManager.setVolume(100);
	}

	/**
	 * Frees what only the intro used: the render list, the cutscene frames and the number images.
	 * The third intro step has already released the map, player and boss, so the main menu runs
	 * with no scene loaded.
	 */
	private void releaseIntro() {
		ui.getRenderList().clear();
		if (cutscene != null) {
			cutscene.getSequence().release();
			cutscene.setSequence(null);
			cutscene.release();
			cutscene = null;
		}
		for (int i = 0; i < ui.numberImages.length; i++) {
			ui.numberImages[i] = null;
		}
		ui.numberImages = null;
	}

	/**
	 * Plays the scripted opening. While the cutscene's sequence index is below 3, the map, boss
	 * check, shake and effects update too. Each finished sequence fires one scripted skill, waits
	 * for the caster to leave state 12, repositions the actors and advances. Step 0 uses the
	 * player's first equipped skill, step 1 the boss's skill, and step 2 the second equipped skill
	 * before releasing the whole scene. When the index-3 animation finishes, state 1 opens the
	 * main menu.
	 */
	private void updateIntro(int tick) {
		if (cutscene.getSequenceIndex() < 3) {
			map.update(tick);
			updateBoss();
			if (shaking) {
				updateShake(tick);
			}
			ui.getRenderList().update(tick);
		}
		// The cutscene keeps advancing after the scene is released, which is why the scene updates
		// above are limited to indices below 3.
		cutscene.advance(tick);
		if (cutscene.isAnimationDone()) {
			if (cutscene.getSequenceIndex() < 3) {
				switch (cutscene.getSequenceIndex()) {
				case 0:
					if (firstTurn) {
						firstTurn = false;
						player.getEquippedSkill(0).use(player);
					}
					// The step does not advance while the player is still in state 12. The return
					// below retries on the next frame.
					if (player.getState() != 12) {
						cutscene.setSequenceIndex(cutscene.getSequenceIndex() + 1, false);
						// Places both actors for the next shot. The level is forced back to 90
						// after each skill.
						player.setPosition((short) 2300, (short) 300, (short) 0);
						boss.setPosition((short) 2350, (short) 300, (short) 0);
						player.setLevel((byte) 90);
						firstTurn = true;
						return;
					}
					break;
				case 1:
					if (firstTurn) {
						firstTurn = false;
						boss.useSkill();
					}
					if (boss.getState() != 12) {
						cutscene.setSequenceIndex(cutscene.getSequenceIndex() + 1, false);
						player.setPosition((short) 600, (short) 300, (short) 0);
						player.setLevel((byte) 90);
						firstTurn = true;
						return;
					}
					break;
				case 2:
					if (firstTurn) {
						firstTurn = false;
						player.getEquippedSkill(1).use(player);
					}
					if (player.getState() != 12) {
						cutscene.setSequenceIndex(cutscene.getSequenceIndex() + 1, false);
						firstTurn = true;
						// From here on map, player and boss are null. update and paint therefore
						// touch them only while the index is below 3.
						SpriteLoader.releaseAll();
						if (mapObjects != null) {
							for (int i = 0; i < mapObjects.length; i++) {
								mapObjects[i] = null;
							}
							mapObjects = null;
						}
						if (barriers != null) {
							for (int i = 0; i < barriers.length; i++) {
								barriers[i] = null;
							}
							barriers = null;
						}
						map.release();
						map = null;
						Skill.unloadAll();
						Skill.releaseAll();
						player.release();
						player = null;
						if (boss != null) {
							boss.release();
							boss = null;
						}
					}
					break;
				default:
					break;
				}
				return;
			}
			// setProgress(0) also picks a new loading tip.
			changeState(1);
			setProgress((byte) 0);
		}
	}

	/**
	 * The default cursor is the first item when there is no save and the second item otherwise.
	 * The two setProgress calls repaint the loading bar while the menu assets load.
	 */
	private void initMainMenu() {
		setProgress((byte) 30);
		setProgress((byte) 40);
		ui.initMainMenu();
		if (SaveManager.hasNoSave()) {
			mainMenuCursor = 0;
		} else {
			mainMenuCursor = 1;
		}
		ui.selectMainMenuItem(mainMenuCursor);
	}

	public final Player getPlayer() {
		return player;
	}

	public final void setBoss(Boss boss) {
		this.boss = boss;
	}

	public final Camera getMap() {
		return map;
	}

	/**
	 * 设置加载进度，进度为0时随机选一条提示
	 */
	public final void setProgress(byte value) {
		if (value >= 0 && value <= 100) {
			progress = value;
		}
		if (value == 0) {
			int tip = RandomUtil.nextInt(0, 5);
			String text = null;
			switch (tip) {
			case 0:
				text = "\u5728\u83dc\u5355\u201c\u5feb\u6377\u952e\u8bbe\u7f6e\u201d\u9009\u9879\u4e2d\u53ef\u4ee5\u5bf9\u5feb\u6377\u952e\u8fdb\u884c\u8bbe\u7f6e\u3002";
				break;
			case 1:
				text = "\u653b\u51fb\u529b\u8d8a\u9ad8\uff0c\u88ab\u52a8\u653b\u51fb\u6280\u80fd\u7684\u4f24\u5bb3\u8d8a\u9ad8\u3002";
				break;
			case 2:
				text = "\u7cbe\u795e\u529b\u8d8a\u9ad8\uff0c\u4e3b\u52a8\u653b\u51fb\u6280\u80fd\u7684\u4f24\u5bb3\u8d8a\u9ad8\u3002";
				break;
			case 3:
				text = "\u5408\u7406\u7684\u8bbe\u7f6e\u5feb\u6377\u952e\u4f1a\u8ba9\u4f60\u4e8b\u500d\u529f\u534a\u3002";
				break;
			case 4:
				text = "\u5f00\u542f\u7684\u5730\u56fe\u53ef\u4ee5\u901a\u8fc7\u83dc\u5355\u4e2d\u201c\u67e5\u770b\u5730\u56fe\u201d\u9009\u9879\u968f\u610f\u9009\u62e9\u8df3\u8f6c\u3002";
				break;
			case 5:
				text = "\u88ab\u52a8\u653b\u51fb\u6280\u80fd\u7684\u89e6\u53d1\u53d6\u51b3\u4e8e\u54ea\u5412\u7684\u7b2c\u4e09\u51fb\u3002";
				break;
			default:
				break;
			}
			tipText = text;
		}
		Game.canvas.repaint();
		if (value == 100) {
			System.gc();
		}
	}

	/**
	 * 绘制加载进度和提示
	 */
	private void paintLoading(Graphics g) {
		int progressY = GameUi.screenHeight / 2;
		int progressWidth = GameUi.screenWidth / 2 - 20;
		// progress never exceeds 100 here, so the int product stays small.
		int progressFill = progress * progressWidth / 100;
		g.setColor(0);
		g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);
		g.setColor(16777215);
		g.fillRect(0, progressY, progressWidth, 2);
		g.fillRect(GameUi.screenWidth - progressWidth, progressY, progressWidth, 2);
		g.setColor(16711680);
		g.fillRect(0, progressY, progressFill, 2);
		g.fillRect(GameUi.screenWidth - progressFill, progressY, progressFill, 2);
		g.drawString(progress + "%", GameUi.screenWidth / 2, GameUi.screenHeight / 2 - GameUi.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
		g.setColor(16777215);
		drawWrappedText(g, "\u6e29\u99a8\u63d0\u793a", 20, GameUi.screenHeight * 5 / 8 - GameUi.lineHeight,
				GameUi.screenWidth - 40, GameUi.lineHeight, 1, true);
		drawWrappedText(g, tipText, 20, GameUi.screenHeight * 5 / 8, GameUi.screenWidth - 40, GameUi.lineHeight, 1,
				true);
	}

	public final GameUi getUi() {
		return ui;
	}

	/**
	 * 游戏主循环
	 */
	public final void update(int tick) {
		shiftKeyState();
		// 暂停状态
		if (getState() == 24) {
			// 262656 combines the bits mapKeyCode gives codes -5 (262144) and 103 (512).
			if (isKeyPressed(262656)) {
				paused = wasPaused;
				changeState(stateBeforePause);
				if (SoundManager.soundOn) {
					SoundManager.resume();
				}
			}
			return;
		}
		switch (getState()) {
		case 0: {
			// Builds the intro scene in order: cutscene frames, skills, the map, the player and
			// the number images, then the cutscene state. A failed image load is caught and
			// loading carries on.
			cutscene = new FrameSprite((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) GameUi.screenWidth,
					(short) GameUi.screenHeight, (short) 0);
			SpriteMap animation = null;
			setProgress((byte) 5);
			try {
				animation = SpriteMap.load("/cg/0.sprite", Image.createImage("/cg/0.png"));
			} catch (IOException e) {
			}
			cutscene.setSequence(animation);
			cutscene.setSequenceIndex(0, false);
			setProgress((byte) 10);
			// These choose the intro map. loadMap then reads "/Map/3_6.gb" with "/Map/3.png".
			chapter = 3;
			stage = 6;
			introPlaying = true;
			Skill.createAll();
			setProgress((byte) 15);
			loadMap();
			setProgress((byte) 20);
			initPlayer();
			setProgress((byte) 25);
			ui.numberImages = new Image[5];
			try {
				for (int i = 0; i < ui.numberImages.length; i++) {
					ui.numberImages[i] = Image.createImage("/GameUI/gamenum" + i + ".png");
				}
			} catch (IOException e) {
			}
			setProgress((byte) 30);
			player.setLevel((byte) 90);
			player.setPosition((short) 200, (short) 300, (short) 0);
			player.equipSkill(0, 0);
			player.equipSkill(1, 2);
			// The main menu is prepared during this load, so when the intro ends state 1 only has
			// to release intro assets.
			initMainMenu();
			changeState(3);
			break;
		}
		case 1:
			if (introPlaying) {
				releaseIntro();
				introPlaying = false;
			} else {
				initMainMenu();
			}
			ui.showMainMenu();
			menuPage = 0;
			changeState(10);
			break;
		case 2:
			// Step 0 shows logoImage for 3000 ms and then the UI logo. Step 1 lasts another 5000
			// ms before the sound prompt (state 4).
			animTicks += tick;
			switch (logoStep) {
			case 0:
				if (animTicks >= 3000) {
					animTicks = 0;
					ui.showLogo();
					logoStep = 1;
				}
				break;
			case 1:
				if (animTicks >= 5000) {
					animTicks = 0;
					ui.hideLogo();
					changeState(4);
					ui.disposeLogo();
					logoImage = null;
					setProgress((byte) 0);
				}
				break;
			default:
				break;
			}
			break;
		case 3:
			updateIntro(tick);
			break;
		case 4:
			// 是否开启声音
			if (isKeyPressed(1)) {
				SoundManager.prepare();
				SoundManager.soundOn = true;
				SoundManager.play(0, true);
				changeState(0);
				setProgress((byte) 0);
				break;
			}
			if (isKeyPressed(2)) {
				SoundManager.soundOn = false;
				changeState(0);
				setProgress((byte) 0);
			}
			break;
		case 6:
			// Entry state set by init. It prepares the logo and moves to state 2 on the same
			// frame.
			ui.initLogo();
			Game.canvas.release();
			try {
				logoImage = Image.createImage("/logo/logo_down.png");
			} catch (Exception e) {
			}
			logoStep = 0;
			changeState(2);
			break;
		case 10:
			// 游戏主菜单
			switch (menuPage) {
			case 0:
				// 262657 combines the bits for codes -5, 103 and -6 (262144 + 512 + 1), so any of
				// the three confirms.
				if (isKeyPressed(262657)) {
					switch (mainMenuCursor) {
					case 0:
						// With no save a new game starts at chapter 0 stage 1 right away.
						// Otherwise page 4 asks for confirmation first.
						if (SaveManager.hasNoSave()) {
							chapter = 0;
							stage = 1;
							ui.hideMainMenu();
							changeState(20);
							setProgress((byte) 0);
							ui.disposeMainMenu();
							break;
						}
						showMessage("\u6e38\u620f\u6709\u5b58\u6863\uff0c\u662f\u5426\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\uff1f",
								(byte) 1);
						menuPage = 4;
						break;
					case 1:
						// Here a false result from loadGame leads to building the game in state
						// 20. loadPending then applies the saved player once it exists. A true
						// result shows the message instead.
						if (!SaveManager.loadGame(this)) {
							ui.hideMainMenu();
							changeState(20);
							setProgress((byte) 0);
							ui.disposeMainMenu();
							loadPending = true;
							break;
						}
						showMessage("\u6ca1\u6709\u8bb0\u5f55", (byte) 0);
						break;
					case 2:
						soundCursor = 0;
						ui.hideMainMenu();
						menuPage = 1;
						ui.showMusicMenu();
						ui.musicMenu.setFocus(soundCursor);
						ui.showButtons();
						break;
					case 3:
						ui.hideMainMenu();
						menuPage = 2;
						ui.showHelp();
						ui.showButtons();
						break;
					case 4:
						ui.hideMainMenu();
						menuPage = 3;
						ui.showAbout();
						ui.showButtons();
						break;
					case 5:
						ui.hideMainMenu();
						Game.stop();
						MainMidlet.instance.destroyApp(true);
						break;
					default:
						break;
					}
					break;
				}
				// The cursor only moves when bit 2 was not pressed this frame. 16448 combines the
				// bits for codes -1 and 116, 36864 those for -2 and 98. The cursor wraps over
				// 0..5.
				if (!isKeyPressed(2)) {
					if (isKeyPressed(16448)) {
						// Moving off item 1 hides any message that a load attempt left open.
						if (mainMenuCursor == 1) {
							closeMessage();
						}
						mainMenuCursor--;
						if (mainMenuCursor < 0) {
							mainMenuCursor = 5;
						}
						ui.selectMainMenuItem(mainMenuCursor);
					} else if (isKeyPressed(36864)) {
						if (mainMenuCursor == 1) {
							closeMessage();
						}
						mainMenuCursor++;
						if (mainMenuCursor >= 6) {
							mainMenuCursor = 0;
						}
						ui.selectMainMenuItem(mainMenuCursor);
					}
				}
				break;
			case 1:
				// 声音设置
				if (isKeyPressed(262657)) {
					if (soundCursor == 0) {
						if (!SoundManager.soundOn) {
							SoundManager.soundOn = true;
							SoundManager.play(0, true);
						}
					} else if (SoundManager.soundOn) {
						SoundManager.soundOn = false;
						SoundManager.stop();
					}
					soundCursor = 0;
					ui.showMainMenu();
					menuPage = 0;
					ui.hideMusicMenu();
					ui.hideButtons();
					break;
				}
				if (isKeyPressed(2)) {
					soundCursor = 0;
					ui.showMainMenu();
					menuPage = 0;
					ui.hideMusicMenu();
					ui.hideButtons();
					break;
				}
				// With only two entries, moving up or down simply toggles between them.
				if (isKeyPressed(16448)) {
					soundCursor++;
					if (soundCursor >= 2) {
						soundCursor = 0;
					}
					ui.musicMenu.setFocus(soundCursor);
					break;
				}
				if (isKeyPressed(36864)) {
					soundCursor--;
					if (soundCursor < 0) {
						soundCursor = 1;
					}
					ui.musicMenu.setFocus(soundCursor);
				}
				break;
			case 2:
				if (isKeyPressed(262657)) {
					ui.showMainMenu();
					menuPage = 0;
					ui.hideHelp();
					ui.hideButtons();
					break;
				}
				if (isKeyPressed(2)) {
					ui.showMainMenu();
					menuPage = 0;
					ui.hideHelp();
					ui.hideButtons();
				}
				break;
			case 3:
				if (isKeyPressed(262657)) {
					ui.showMainMenu();
					menuPage = 0;
					ui.hideAbout();
					ui.hideButtons();
					break;
				}
				if (isKeyPressed(2)) {
					ui.showMainMenu();
					menuPage = 0;
					ui.hideAbout();
					ui.hideButtons();
				}
				break;
			case 4:
				// 已有存档时确认是否重新开始
				if (isKeyPressed(262657)) {
					closeMessage();
					chapter = 0;
					stage = 1;
					ui.hideMainMenu();
					changeState(20);
					setProgress((byte) 0);
					ui.disposeMainMenu();
					break;
				}
				if (isKeyPressed(2)) {
					closeMessage();
					menuPage = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 20:
			// Builds a stage from scratch. The map must exist before initPlayer adds the player to
			// its sprite layer, and the player must exist before the HUD is shown and a pending
			// load is applied.
			initTutorial();
			setProgress((byte) 10);
			Skill.createAll();
			setProgress((byte) 20);
			Skill.loadIcons();
			setProgress((byte) 40);
			stories = new StoryScript();
			stories.load();
			setProgress((byte) 60);
			loadMap();
			setProgress((byte) 70);
			initPlayer();
			setProgress((byte) 90);
			ui.initGameScreen();
			ui.showHud();
			if (loadPending) {
				SaveManager.applyPlayer(player);
				loadPending = false;
				ui.showSkillIcons();
			}
			setProgress((byte) 100);
			// subState is reset before showChapterTitle because that call may start a narration,
			// which sets subState 5.
			setSubState((byte) 0);
			bossWarningEnabled = true;
			showChapterTitle();
			// initTutorial set inTutorial only for chapter 0, so only then is a tutorial flow
			// created.
			if (inTutorial) {
				tutorialFlow = new TutorialFlow(this);
			}
			if (SoundManager.soundOn) {
				SoundManager.stop();
				SoundManager.play(1, true);
			}
			bossFight = false;
			changeState(21);
			break;
		case 21:
			switch (subState) {
			case 0:
				ui.updateHud();
				map.update(tick);
				updateBoss();
				// buyWithSms blocks until the player confirms or cancels. On success the player is
				// revived in state 11 with experience reset and one level gained, then asked to
				// save. On cancel the game-over screen runs.
				if (player.getState() == 13) {
					// 主角死亡，可购买原地复活
					if (buyWithSms((byte) 1)) {
						closeMessage();
						player.setState((byte) 11);
						player.setSequence(player.getSequence());
						player.setExperience(0L);
						player.levelUp();
						promptSave();
					} else {
						gameOverTicks = 0;
						ui.showGameOver();
						setSubState((byte) 4);
					}
				}
				// Bit 1 opens the game menu. Bit 2 opens the shop, except during the tutorial.
				if (isKeyPressed(1)) {
					setMenuItem((byte) 0);
					ui.showButtons();
					break;
				}
				if (isKeyPressed(2) && !inTutorial) {
					openShop((byte) 0);
				}
				break;
			case 1:
				switch (shopState) {
				case 0:
					if (isKeyPressed(262657)) {
						// cursor + 1 turns the list position into the item number: 1 double
						// experience, 2 levels.
						switch (cursor + 1) {
						case 1:
							if (doubleExp) {
								openShop((byte) 3);
								break;
							}
							if (buyWithSms((byte) 2)) {
								closeMessage();
								doubleExp = true;
								// Records the purchase through SaveManager so it survives the
								// session.
								SaveManager.markFreeSms(this);
							}
							break;
						case 2:
							// At level 99 or above the shop shows a message instead of selling
							// levels.
							if (player.getLevel() >= 99) {
								openShop((byte) 4);
								break;
							}
							if (buyWithSms((byte) 3)) {
								purchaseSmsLevel();
							}
							break;
						default:
							break;
						}
						break;
					}
					// Leaving the shop also clears any popup text above the player.
					if (isKeyPressed(2)) {
						player.popupText = "";
						player.popupVisible = false;
						closeShop(shopState);
						ui.hideButtons();
						setSubState((byte) 0);
						break;
					}
					if (isKeyPressed(16448)) {
						cursor--;
						if (cursor < 0) {
							cursor = 1;
						}
						ui.expBuyMenu.setFocus(cursor);
						break;
					}
					if (isKeyPressed(36864)) {
						cursor++;
						if (cursor >= 2) {
							cursor = 0;
						}
						ui.expBuyMenu.setFocus(cursor);
					}
					break;
				// Both messages close through closeShop(3), which resets shopState to 0 and shows
				// the list again.
				case 3:
				case 4:
					if (isKeyPressed(262657)) {
						closeShop((byte) 3);
						break;
					}
					if (isKeyPressed(2)) {
						closeShop((byte) 3);
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				handleMenuInput();
				break;
			case 3:
				// 对话框，翻页或显示下一句
				if (isKeyPressed(262657)) {
					// A page holds textHeight / lineHeight lines, and the current line is finished
					// once offset plus one page reaches its length. For example, 7 lines at 3 per
					// page shows offsets 0, 3 and 6 before moving on.
					if (ui.dialogBox.scrollOffset + ui.dialogBox.textHeight / ui.dialogBox.lineHeight >= ui.dialogBox.lines.length) {
						// After the script's last line the player returns to state 0 and play
						// resumes at the subState saved by showDialog.
						if (storyLine >= stories.getScript(storyIndex).getLines().length - 1) {
							player.setState((byte) 0);
							ui.dialogBox.scrollOffset = 0;
							ui.hideDialog();
							setSubState(storyReturnState);
							break;
						}
						storyLine++;
						ui.dialogBox.scrollOffset = 0;
						ui.dialogBox.setText(stories.getLine(storyIndex, storyLine));
						break;
					}
					ui.dialogBox.scrollOffset += ui.dialogBox.textHeight / ui.dialogBox.lineHeight;
				}
				break;
			case 4:
				// 游戏结束，等待后返回主菜单
				gameOverTicks += tick;
				// After 2000 ms the run is released and the main menu rebuilt through state 1.
				if (gameOverTicks > 2000) {
					ui.hideGameOver();
					releaseGame();
					changeState(1);
				}
				break;
			case 5:
				// 旁白结束后转到下一状态
				if (ui.narrationText.fullyShown && ui.narrationText.elapsed + tick > 3000) { // 与 ScrollText 本帧满3秒移除自己同时
					ui.hideNarrationText();
					// storyNextState decides what follows. 0 resumes play with the tutorial or the
					// stage name, 6 ends the run and returns to the main menu, and 8 restarts at
					// chapter 1 stage 1 with skills and player reset.
					setSubState(storyNextState);
					if (subState == 0) {
						if (inTutorial) {
							tutorialFlow.start();
							break;
						}
						showText(chapterNames[chapter] + " " + stage);
						break;
					}
					if (subState == 6) {
						releaseGame();
						changeState(1);
						break;
					}
					if (subState == 8) {
						chapter = 1;
						stage = 1;
						// A null actor skips the boss warnings and spawns the player on the left.
						startStage(null, chapter, stage);
						setProgress((byte) 0);
						setSubState((byte) 0);
						Skill.resetAll();
						player.reset();
						ui.refreshEquipSlots();
						inTutorial = false;
					}
				}
				break;
			case 7:
				if (isKeyPressed(262657)) {
					// Any confirm dismisses a warning message and restores the subState saved by
					// saveSubState.
					setSubState(returnState);
					dialogPending = false;
					closeMessage();
				}
				break;
			case 10:
				// 是否保存
				if (saved) {
					if (isKeyPressed(262657)) {
						setSubState(returnState);
						saved = false;
						closeMessage();
					}
					break;
				}
				if (isKeyPressed(262657)) {
					SaveManager.saveGame(this);
					dialogPending = false;
					closeMessage();
					saved = true;
					showMessage("\u4fdd\u5b58\u6210\u529f\uff01", (byte) 2);
					break;
				}
				if (isKeyPressed(2)) {
					setSubState(returnState);
					dialogPending = false;
					closeMessage();
				}
				break;
			default:
				break;
			}
			// The tutorial flow updates every frame of state 21, whatever the subState.
			if (inTutorial) {
				tutorialFlow.update(tick);
			}
			break;
		case 22:
			// Tears the run down and rebuilds it through state 20 on the next frame.
			releaseGame();
			changeState(20);
			break;
		case 23: {
			// 切换到新关卡
			initTutorial();
			ui.getRenderList().clear();
			unloadMapObjects();
			loadMap();
			setProgress((byte) 90);
			int spawnX;
			// spawnSide 0 places the player at x 64 and side 1 at x 2334. The type set below (4 or
			// 3) matches the trigger types startStage maps to those sides.
			if (spawnSide == 0) {
				spawnX = 64;
			} else {
				spawnX = 2334;
			}
			player.setPosition((short) spawnX, (short) 300, (short) 0);
			SpriteLoader.loadCharacter((byte) 0).setMoveSteps(Creature.playerMoveSteps);
			player.setSequence(SpriteLoader.loadCharacter((byte) 0));
			player.initHitEffect();
			player.clampStats();
			player.setLayer(map.getSpriteLayer());
			map.getSpriteLayer().addSprite(player);
			player.setState((byte) 0);
			if (spawnSide == 0) {
				player.setType((byte) 4);
			} else {
				player.setType((byte) 3);
			}
			// Reset so a later switch through startStage with a null actor defaults to the left.
			spawnSide = 0;
			map.setViewSize(0, 0, GameUi.screenWidth, GameUi.screenHeight);
			map.reset(0, 0);
			map.setTarget(player, (short) (GameUi.screenWidth / 2 - 5), (short) (GameUi.screenHeight * 3 / 4),
					(short) (GameUi.screenWidth / 2 + 5), (short) (GameUi.screenHeight * 3 / 4 + 5));
			ui.showHud();
			if (loadPending) {
				SaveManager.applyPlayer(player);
				loadPending = false;
				ui.showSkillIcons();
			}
			setProgress((byte) 100);
			showChapterTitle();
			changeState(21);
			break;
		}
		default:
			break;
		}
		if (shaking) {
			updateShake(tick);
		}
		ui.getRenderList().update(tick);
		stateTicks++;
	}

	/**
	 * 显示更新后的游戏画面
	 */
	public final void paint(Graphics g) {
		g.setFont(GameUi.font);
		g.setColor(0);
		g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);
		if (getState() == 24) {
			GameUi.drawOutlinedString(g, "\u63095\u952e/\u786e\u8ba4\u952e\u7ee7\u7eed\u6e38\u620f\uff01", 16777215,
					16711680, GameUi.screenWidth / 2, GameUi.screenHeight / 2 - GameUi.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		switch (getState()) {
		case 0:
			paintLoading(g);
			break;
		case 2:
			switch (logoStep) {
			case 0:
				g.setColor(16777215);
				g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);
				g.drawImage(logoImage, GameUi.screenWidth / 2, GameUi.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			default:
				break;
			}
			break;
		case 3:
			// Once the index reaches 3 the map has been released, so only the cutscene is drawn.
			if (cutscene.getSequenceIndex() < 3) {
				map.paint(g);
				ui.getRenderList().paint(g);
			}
			g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
			cutscene.paint(g, GameUi.screenWidth / 2, GameUi.screenHeight / 2);
			// 左右两侧的黑边
			g.setColor(0);
			g.fillRect(0, 0, 40, GameUi.screenHeight);
			g.fillRect(GameUi.screenWidth - 40, 0, GameUi.screenWidth, GameUi.screenHeight);
			break;
		case 4:
			GameUi.drawOutlinedString(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3", 16777215, 16711680,
					GameUi.screenWidth / 2, GameUi.screenHeight / 2 - GameUi.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
			GameUi.drawOutlinedString(g, "\u662f", 16777215, 16711680, 1, GameUi.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
			GameUi.drawOutlinedString(g, "\u5426", 16777215, 16711680, GameUi.screenWidth - 1,
					GameUi.screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case 20:
			paintLoading(g);
			break;
		case 21:
			map.paint(g);
			break;
		case 23:
			paintLoading(g);
			break;
		default:
			break;
		}
		if (getState() != 3) {
			ui.getRenderList().paint(g);
		}
	}

	/**
	 * Turns a raw key code into one bit. Codes not listed give 0, so they change no mask. Callers
	 * then test several codes together as one mask: for example, 16448 = 16384 (code -1) | 64
	 * (code 116).
	 */
	private static int mapKeyCode(int keyCode) {
		int key = 0;
		switch (keyCode) {
		case -7:
			key = 2;
			break;
		case -6:
			key = 1;
			break;
		case -5:
			key = 262144;
			break;
		case -4:
			key = 131072;
			break;
		case -3:
			key = 65536;
			break;
		case -2:
			key = 32768;
			break;
		case -1:
			key = 16384;
			break;
		case 98:
			key = 4096;
			break;
		case 102:
			key = 256;
			break;
		case 103:
			key = 512;
			break;
		case 104:
			key = 1024;
			break;
		case 106:
			key = 8;
			break;
		case 109:
			key = 16;
			break;
		case 110:
			key = 8192;
			break;
		case 114:
			key = 32;
			break;
		case 116:
			key = 64;
			break;
		case 117:
			key = 4;
			break;
		case 118:
			key = 2048;
			break;
		case 121:
			key = 128;
			break;
		default:
			break;
		}
		return key;
	}

	/**
	 * keyPressed is OR-ed, so two presses of the same key before the next frame count as one.
	 */
	public final void addKeyPress(int keyCode) {
		int key = mapKeyCode(keyCode);
		keyDown |= key;
		keyPressed |= key;
		repeatTicks++;
	}

	/**
	 * If this release comes within doubleTapWindow of the previous one, the whole keyReleased mask
	 * so far goes into the first free slot of keyHistory; all four slots are cleared first when
	 * the last one is full. A slower release clears the history. The very first release has
	 * lastTime 0, which is replaced by now, so its gap of 0 counts as quick.
	 */
	public final void addKeyRelease(int keyCode) {
		int key = mapKeyCode(keyCode);
		keyDown &= ~key;
		keyReleased |= key;
		long lastTime = lastKeyTime;
		lastKeyTime = System.currentTimeMillis();
		if (lastTime == 0L) {
			lastTime = lastKeyTime;
		}
		if (lastKeyTime - lastTime < doubleTapWindow) {
			if (keyHistory[keyHistory.length - 1] != 0) {
				clearKeyHistory();
			}
			for (int i = 0; i < keyHistory.length; i++) {
				if (keyHistory[i] == 0) {
					keyHistory[i] = keyReleased;
					break;
				}
			}
		} else {
			clearKeyHistory();
		}
		repeatTicks = 0;
	}

	/**
	 * Touch path for presses. Nothing is recorded while paused.
	 */
	public final void pressKeyIfAllowed(int keyCode) {
		if (!paused) {
			int key = mapKeyCode(keyCode);
			keyDown |= key;
			keyPressed |= key;
			repeatTicks++;
		}
	}

	/**
	 * Touch path for releases. It ignores the release when no key is down or the game is paused;
	 * otherwise it follows the same double-tap bookkeeping as addKeyRelease.
	 */
	public final void releaseKeyIfAllowed(int keyCode) {
		if (keyDown == 0) {
			return;
		}
		if (!paused) {
			int key = mapKeyCode(keyCode);
			keyDown &= ~key;
			keyReleased |= key;
			long lastTime = lastKeyTime;
			lastKeyTime = System.currentTimeMillis();
			if (lastTime == 0L) {
				lastTime = lastKeyTime;
			}
			if (lastKeyTime - lastTime < doubleTapWindow) {
				if (keyHistory[keyHistory.length - 1] != 0) {
					clearKeyHistory();
				}
				for (int i = 0; i < keyHistory.length; i++) {
					if (keyHistory[i] == 0) {
						keyHistory[i] = keyReleased;
						break;
					}
				}
			} else {
				clearKeyHistory();
			}
			repeatTicks = 0;
		}
	}

	/**
	 * 切换至下一按键状态并清空当前按键记录
	 */
	private void shiftKeyState() {
		// keyDown is copied but not cleared, so a held key stays down across frames, while pressed
		// and released last exactly one frame.
		if (repeatTicks > 0) {
			repeatTicks++;
		}
		lastKeyDown = keyDown;
		lastKeyPressed = keyPressed;
		lastKeyReleased = keyReleased;
		keyPressed = 0;
		keyReleased = 0;
	}

	/**
	 * True when any bit of the mask was down in the latched snapshot.
	 */
	public static boolean isKeyDown(int key) {
		if ((lastKeyDown & key) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 清空上次按键记录
	 */
	public static void clearLastKeys() {
		// Called on every state or sub-state change so the key that caused the change is not seen
		// again by the new state in the same frame.
		lastKeyDown = 0;
		lastKeyPressed = 0;
		lastKeyReleased = 0;
	}

	/**
	 * 清空按键记录
	 */
	public final void clearKeys() {
		keyDown = 0;
		keyPressed = 0;
		keyReleased = 0;
	}

	/**
	 * True when any bit of the mask was pressed before this frame's shiftKeyState. For example,
	 * 262657 matches codes -5, 103 or -6.
	 */
	public static boolean isKeyPressed(int key) {
		if ((lastKeyPressed & key) != 0) {
			return true;
		}
		return false;
	}

	public static boolean isKeyReleased(int key) {
		if ((lastKeyReleased & key) != 0) {
			return true;
		}
		return false;
	}

	private static void clearKeyHistory() {
		for (int i = 0; i < keyHistory.length; i++) {
			keyHistory[i] = 0;
		}
	}

	/**
	 * 处理触屏按下事件
	 */
	public final void handlePointerPress(int x, int y) {
		if (x > leftSoftRect[0] && x < leftSoftRect[0] + leftSoftRect[2] && y > leftSoftRect[1]
				&& y < leftSoftRect[1] + leftSoftRect[3]) {
			pressKeyIfAllowed(-6);
			return;
		}
		if (x > rightSoftRect[0] && x < rightSoftRect[0] + rightSoftRect[2] && y > rightSoftRect[1]
				&& y < rightSoftRect[1] + rightSoftRect[3]) {
			pressKeyIfAllowed(-7);
			return;
		}
		if (x > keyVRect[0] && x < keyVRect[0] + keyVRect[2] && y > keyVRect[1] && y < keyVRect[1] + keyVRect[3]) {
			pressKeyIfAllowed(118);
			return;
		}
		if (x > keyNRect[0] && x < keyNRect[0] + keyNRect[2] && y > keyNRect[1] && y < keyNRect[1] + keyNRect[3]) {
			pressKeyIfAllowed(110);
			return;
		}
		if (x > keyURect[0] && x < keyURect[0] + keyURect[2] && y > keyURect[1] && y < keyURect[1] + keyURect[3]) {
			pressKeyIfAllowed(117);
			return;
		}
		if (x > keyJRect[0] && x < keyJRect[0] + keyJRect[2] && y > keyJRect[1] && y < keyJRect[1] + keyJRect[3]) {
			pressKeyIfAllowed(106);
		}
	}

	/**
	 * 处理触屏抬起事件
	 */
	public final void handlePointerRelease(int x, int y) {
		if (x > leftSoftRect[0] && x < leftSoftRect[0] + leftSoftRect[2] && y > leftSoftRect[1]
				&& y < leftSoftRect[1] + leftSoftRect[3]) {
			releaseKeyIfAllowed(-6);
			return;
		}
		if (x > rightSoftRect[0] && x < rightSoftRect[0] + rightSoftRect[2] && y > rightSoftRect[1]
				&& y < rightSoftRect[1] + rightSoftRect[3]) {
			releaseKeyIfAllowed(-7);
			return;
		}
		if (x > keyVRect[0] && x < keyVRect[0] + keyVRect[2] && y > keyVRect[1] && y < keyVRect[1] + keyVRect[3]) {
			releaseKeyIfAllowed(118);
			return;
		}
		if (x > keyNRect[0] && x < keyNRect[0] + keyNRect[2] && y > keyNRect[1] && y < keyNRect[1] + keyNRect[3]) {
			releaseKeyIfAllowed(110);
			return;
		}
		if (x > keyURect[0] && x < keyURect[0] + keyURect[2] && y > keyURect[1] && y < keyURect[1] + keyURect[3]) {
			releaseKeyIfAllowed(117);
			return;
		}
		if (x > keyJRect[0] && x < keyJRect[0] + keyJRect[2] && y > keyJRect[1] && y < keyJRect[1] + keyJRect[3]) {
			releaseKeyIfAllowed(106);
		}
	}

	/**
	 * The event source is cast to Actor. Kind 0 opens dialog script target. Kind 1 switches stage:
	 * for example, target 36 gives chapter 3 stage 6.
	 */
	public final void handleEvent(StoryTrigger event) {
		Actor trigger = (Actor) event.getSource();
		switch (trigger.getKind()) {
		case 0:
			showDialog((byte) trigger.getTarget());
			return;
		case 1:
			// 十位为章节，个位为关卡
			startStage(trigger, (byte) (trigger.getTarget() / 10), (byte) (trigger.getTarget() % 10));
			break;
		default:
			break;
		}
	}

	/**
	 * 切换游戏状态
	 */
	public final void changeState(int state) {
		if (stateStack.size() > 0) {
			getState();
		}
		if (stateStack.size() <= 0) {
			stateStack.push(state);
		} else {
			stateStack.set(stateStack.size() - 1, state);
		}
		switch (state) {
		case 1:
			inTutorial = false;
			break;
		default:
			break;
		}
		if (player != null && player.getState() == 1) {
			player.setState((byte) 0);
		}
		clearLastKeys();
		clearKeys();
		stateTicks = 0;
	}

	/**
	 * 第一章为新手教程，进入时清空关卡记录
	 */
	private void initTutorial() {
		if (chapter == 0) {
			inTutorial = true;
			for (int i = 0; i < cleared.length; i++) {
				for (int j = 0; j < cleared[i].length; j++) {
					cleared[i][j] = false;
				}
			}
			return;
		}
		inTutorial = false;
	}

	/**
	 * Drops everything states 20 and 23 built: render list, stories, sprites, map objects,
	 * barriers, map, skills, player, boss, the game screen and the tutorial flow. It dereferences
	 * stories, map and player without checks, so it must only run after a build.
	 */
	public final void releaseGame() {
		ui.getRenderList().clear();
		stories.release();
		stories = null;
		SpriteLoader.releaseAll();
		if (mapObjects != null) {
			for (int i = 0; i < mapObjects.length; i++) {
				mapObjects[i] = null;
			}
			mapObjects = null;
		}
		if (barriers != null) {
			for (int i = 0; i < barriers.length; i++) {
				barriers[i] = null;
			}
			barriers = null;
		}
		map.release();
		map = null;
		Skill.unloadAll();
		Skill.releaseAll();
		player.release();
		player = null;
		if (boss != null) {
			boss.release();
			boss = null;
		}
		ui.disposeGameScreen();
		if (inTutorial) {
			tutorialFlow.release();
			tutorialFlow = null;
		}
	}

	/**
	 * Creates a fresh Camera and two empty object slots before loading. For example, chapter 2
	 * stage 5 reads "/Map/2_5.gb" with tiles from "/Map/2.png". A load error is printed and the
	 * partly loaded map is kept.
	 */
	private void loadMap() {
		map = new Camera();
		mapObjects = new Actor[2];
		try {
			// 第一章复用第三章的地图图块
			if (chapter == 0) {
				map.setState(3);
				MapLoader.loadMap(map, "/Map/" + chapter + "_" + stage + ".gb", "/Map/3.png");
				return;
			}
			map.setState(chapter);
			MapLoader.loadMap(map, "/Map/" + chapter + "_" + stage + ".gb", "/Map/" + chapter + ".png");
		} catch (Exception ex) {
			System.out.println("Map load error !");
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the stage's sprites, map objects and barriers and releases the map's content, but
	 * keeps the player and the map reference; loadMap then replaces the map. The progress steps
	 * show on the state-23 loading screen.
	 */
	private void unloadMapObjects() {
		setProgress((byte) 10);
		SpriteLoader.releaseAll();
		setProgress((byte) 30);
		if (mapObjects != null) {
			for (int i = 0; i < mapObjects.length; i++) {
				mapObjects[i] = null;
			}
			mapObjects = null;
		}
		setProgress((byte) 50);
		if (barriers != null) {
			for (int i = 0; i < barriers.length; i++) {
				barriers[i] = null;
			}
			barriers = null;
		}
		map.release();
		setProgress((byte) 70);
	}

	/**
	 * 第一次进入章节时播放旁白，再次进入关卡时显示关卡名
	 */
	private void showChapterTitle() {
		if (!cleared[chapter][stage]) {
			if (stage == 1) {
				showNarration(chapter, (byte) 0);
			}
		} else {
			showText(chapterNames[chapter] + " " + stage);
		}
		cleared[chapter][stage] = true;
		bossFight = false;
	}

	/**
	 * 让主角退回一步，不进入BOSS关
	 */
	private void pushBack(Actor actor) {
		if (player != null && player.getState() == 1) {
			player.setState((byte) 0);
		}
		player.setPosition((short) (player.getX() - player.getWidth()), player.getY(), player.getElevation());
		bossWarningEnabled = false;
		actor.setArmed(true);
	}

	/**
	 * 进入游戏地图
	 * 
	 * @param actor
	 *            触发切换的对象，为null时主角出现在左侧
	 * @param chapter
	 *            章节
	 * @param stage
	 *            关卡编号
	 */
	private void startStage(Actor actor, byte chapter, byte stage) {
		if (bossWarningEnabled && chapter == 4 && stage == 7 && !cleared[chapter][stage] && actor != null) {
			pushBack(actor);
			showMessage("\u4e0b\u4e00\u5173\u662fboss\u5173\uff0c\u5efa\u8bae\u7b49\u7ea732\u7ea7\uff01", (byte) 2);
			saveSubState();
			return;
		}
		if (bossWarningEnabled && chapter == 3 && stage == 6 && !cleared[chapter][stage] && actor != null) {
			pushBack(actor);
			showMessage("\u4e0b\u4e00\u5173\u662fboss\u5173\uff0c\u5efa\u8bae\u7b49\u7ea724\u7ea7\uff01", (byte) 2);
			saveSubState();
			return;
		}
		if (bossWarningEnabled && chapter == 2 && stage == 5 && !cleared[chapter][stage] && actor != null) {
			pushBack(actor);
			showMessage("\u4e0b\u4e00\u5173\u662fboss\u5173\uff0c\u5efa\u8bae\u7b49\u7ea718\u7ea7\uff01", (byte) 2);
			saveSubState();
			return;
		}
		if (bossWarningEnabled && chapter == 1 && stage == 4 && !cleared[chapter][stage] && actor != null) {
			pushBack(actor);
			showMessage("\u4e0b\u4e00\u5173\u662fboss\u5173\uff0c\u5efa\u8bae\u7b49\u7ea710\u7ea7\uff01", (byte) 2);
			saveSubState();
			return;
		}
		bossFight = false;
		inTutorial = false;
		bossWarningEnabled = true;
		this.chapter = chapter;
		this.stage = stage;
		if (actor == null) {
			spawnSide = 0;
		} else if (actor.getType() == 3) {
			spawnSide = 1;
		} else if (actor.getType() == 4) {
			spawnSide = 0;
		}
		// The player is removed from the old sprite layer here; state 23 adds it to the new one.
		changeState(23);
		map.getSpriteLayer().removeSprite(player);
		boss = null;
		setProgress((byte) 0);
	}

	/**
	 * Needs the map from loadMap, since the player joins its sprite layer and the camera follows
	 * it. Level 80 is a starting value that the intro and saved data override.
	 */
	private void initPlayer() {
		player = new Player((byte) 4, true, (short) 64, (short) 300, (short) 0, (short) 32, (short) 20, (short) 70);
		SpriteLoader.loadCharacter((byte) 0).setMoveSteps(Creature.playerMoveSteps);
		player.setSequence(SpriteLoader.loadCharacter((byte) 0));
		player.setPriority((short) 0);
		player.setLayer(map.getSpriteLayer());
		player.setSequenceIndex(0, true);
		player.setLevel((byte) 80);
		map.getSpriteLayer().addSprite(player);
		map.setViewSize(0, 0, GameUi.screenWidth, GameUi.screenHeight);
		map.reset(0, 0);
		map.setTarget(player, (short) (GameUi.screenWidth / 2 - 5), (short) (GameUi.screenHeight * 3 / 4),
				(short) (GameUi.screenWidth / 2 + 5), (short) (GameUi.screenHeight * 3 / 4 + 5));
	}

	/**
	 * 获取当前游戏状态
	 */
	public final int getState() {
		return stateStack.get(stateStack.size() - 1);
	}

	/**
	 * Each number image is cut into ten equal-width cells, so one cell is the image width / 10; a
	 * 100-pixel image gives 10-pixel cells. color picks one of the five images, which exist only
	 * while ui.numberImages is loaded.
	 */
	public static void spawnNumberEffect(int value, int x, int y, byte color, byte digitCount) {
		ItemEffect effect = new ItemEffect(x, y, getInstance().ui.numberImages[color].getWidth() / 10,
				getInstance().ui.numberImages[color].getHeight(), color, digitCount);
		effect.setImage(getInstance().ui.numberImages[color]);
		effect.setValue(value);
		getInstance().ui.getRenderList().add(effect);
	}

	/**
	 * 设置游戏内部的子状态
	 */
	public final void setSubState(byte state) {
		subState = state;
		if (player != null && player.getState() == 1) {
			player.setState((byte) 0);
		}
		clearLastKeys();
		clearKeys();
	}

	/**
	 * 获取游戏内部的子状态
	 */
	public final byte getSubState() {
		return subState;
	}

	/**
	 * Enters subState 1. State 0 shows the purchase list with the cursor on the first item, and
	 * states 3 and 4 show a message instead.
	 */
	private void openShop(byte state) {
		shopState = state;
		setSubState((byte) 1);
		switch (shopState) {
		case 0:
			cursor = 0;
			ui.showExpMenu();
			ui.showButtons();
			ui.expBuyMenu.setFocus(cursor);
			return;
		case 3:
			showMessage("\u6b64\u529f\u80fd\u5df2\u5f00\u542f\uff01", (byte) 2);
			return;
		case 4:
			showMessage("\u7b49\u7ea7\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", (byte) 2);
			break;
		default:
			break;
		}
	}

	/**
	 * State 0 hides the list. States 3 and 4 close the message and fall back to the list.
	 */
	private void closeShop(byte state) {
		switch (state) {
		case 0:
			ui.hideExpMenu();
			ui.hideButtons();
			return;
		case 3:
		case 4:
			closeMessage();
			closeMessage();
			shopState = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the requested menu or question, then enters subState 2 so handleMenuInput serves it.
	 * Ids 8 to 12 are yes/no messages shown through showMessage.
	 */
	public final void setMenuItem(byte menu) {
		currentMenu = menu;
		switch (menu) {
		case 0:
			cursor = 0;
			ui.showGameMenu();
			ui.gameMenu.select(cursor);
			break;
		case 1:
			cursor = 0;
			ui.showStats();
			break;
		case 2:
			cursor = 0;
			this.skillCursor = 0;
			ui.showSkillMenu();
			break;
		case 3:
			cursor = 0;
			ui.showMap();
			// 地图光标从当前关卡开始
			mapCursorChapter = chapter;
			mapCursorStage = stage;
			break;
		case 4:
			cursor = 0;
			this.skillCursor = 0;
			equipCursor = 0;
			ui.showEquipMenu();
			break;
		case 5:
			cursor = 0;
			ui.showSystemMenu();
			ui.systemMenu.select(cursor);
			break;
		case 6:
			cursor = 0;
			ui.showSkillDetail(this.skillCursor);
			break;
		// Starts from the skill after skillCursor and skips any skill that is active but not the
		// one already in this slot. Slots 0 to 3 use the list index directly, while later slots
		// add 8: cursor 1 in slot 4 means skill 9.
		case 7: {
			cursor = 0;
			ui.showSkillPage(equipCursor);
			// 寻找下一个可装备的技能
			int skill;
			do {
				this.skillCursor++;
				if (this.skillCursor >= ui.skillMenu.getCount()) {
					this.skillCursor = 0;
				}
				if (equipCursor < 4) {
					skill = this.skillCursor;
				} else {
					skill = this.skillCursor + 10 - 2;
				}
			} while (player.getSkill(skill).isActive() && player.getEquippedSkill(equipCursor) != player.getSkill(skill));
			ui.skillMenu.select(this.skillCursor);
			break;
		}
		case 8:
			showMessage("\u662f\u5426\u4fdd\u5b58\u6e38\u620f", (byte) 1);
			break;
		case 9:
			showMessage("\u662f\u5426\u8bfb\u53d6\u6e38\u620f", (byte) 1);
			break;
		case 10:
			showMessage("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (byte) 1);
			break;
		case 11:
			showMessage("\u6ca1\u6709\u5b58\u6863", (byte) 1);
			break;
		case 12:
			showMessage("BOSS\u5173^\u662f\u5426\u8fdb\u5165\uff1f", (byte) 1);
			break;
		default:
			break;
		}
		setSubState((byte) 2);
	}

	/**
	 * Only hides what setMenuItem showed. Callers choose the next menu themselves.
	 */
	public final void closeMenuItem(byte menu) {
		switch (menu) {
		case 0:
			ui.hideGameMenu();
			return;
		case 1:
			ui.hideStats();
			return;
		case 2:
			ui.hideSkillMenu();
			return;
		case 3:
			ui.hideMap();
			return;
		case 4:
			ui.hideEquipMenu();
			return;
		case 5:
			ui.hideSystemMenu();
			return;
		case 6:
			ui.hideSkillDetail();
			return;
		case 7:
			ui.hideSkillPage();
			return;
		case 8:
			closeMessage();
			return;
		case 9:
			closeMessage();
			return;
		case 10:
			closeMessage();
			return;
		case 11:
			closeMessage();
			break;
		case 12:
			closeMessage();
			return;
		default:
			break;
		}
	}

	/**
	 * 处理游戏菜单中的按键
	 */
	private void handleMenuInput() {
		switch (currentMenu) {
		case 0:
			if (isKeyPressed(262657)) {
				// 新手教程中不能打开地图
				if (cursor + 1 == 3 && inTutorial) {
					break;
				}
				closeMenuItem(currentMenu);
				// Game menu positions 0..4 map to menu ids 1..5.
				setMenuItem((byte) (cursor + 1));
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				ui.hideButtons();
				// Hiding and showing the skill icons again refreshes them after equipment may have
				// changed.
				ui.hideSkillIcons();
				ui.showSkillIcons();
				setSubState((byte) 0);
				return;
			}
			if (isKeyPressed(16448)) {
				cursor--;
				if (cursor < 0) {
					cursor = 4;
				}
				ui.gameMenu.select(cursor);
				return;
			}
			if (isKeyPressed(36864)) {
				cursor++;
				if (cursor >= 5) {
					cursor = 0;
				}
				ui.gameMenu.select(cursor);
				return;
			}
			break;
		case 1:
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				setMenuItem((byte) 0);
				return;
			}
			break;
		case 2:
			if (isKeyPressed(262657)) {
				// Only enabled skills open the detail page.
				if (player.getSkill(this.skillCursor).isEnabled()) {
					closeMenuItem(currentMenu);
					setMenuItem((byte) 6);
					return;
				}
				break;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				setMenuItem((byte) 0);
				return;
			}
			if (isKeyPressed(16448)) {
				this.skillCursor--;
				if (this.skillCursor < 0) {
					this.skillCursor = 9;
				}
				ui.skillMenu.select(this.skillCursor);
				return;
			}
			if (isKeyPressed(36864)) {
				this.skillCursor++;
				if (this.skillCursor >= 10) {
					this.skillCursor = 0;
				}
				ui.skillMenu.select(this.skillCursor);
				return;
			}
			break;
		case 3:
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				setMenuItem((byte) 0);
				return;
			}
			// 262656 leaves out bit 1, so only the other two confirm codes select a map stage.
			if (isKeyPressed(262656)) {
				// Only visited stages other than the current one can be entered. The four boss
				// stages ask for confirmation through menu 12 first.
				if (cleared[mapCursorChapter][mapCursorStage] && (mapCursorChapter != chapter || mapCursorStage != stage)) {
					if (mapCursorChapter == 4 && mapCursorStage == 7) {
						setMenuItem((byte) 12);
						return;
					}
					if (mapCursorChapter == 3 && mapCursorStage == 6) {
						setMenuItem((byte) 12);
						return;
					}
					if (mapCursorChapter == 2 && mapCursorStage == 5) {
						setMenuItem((byte) 12);
						return;
					}
					if (mapCursorChapter == 1 && mapCursorStage == 4) {
						setMenuItem((byte) 12);
						return;
					}
					closeMenuItem(currentMenu);
					setSubState((byte) 0);
					startStage(null, mapCursorChapter, mapCursorStage);
					return;
				}
				break;
			}
			// moveTable is indexed by chapter - 1 and stage - 1. It has rows only for chapters 1
			// to 4, and the tutorial cannot open the map. Passing a chapter's last stage moves to
			// stage 1 of the next chapter: chapter 1 stage 4 forward becomes chapter 2 stage 1. At
			// chapter 4's last stage the cursor stays put.
			if (isKeyPressed(moveTable[mapCursorChapter - 1][mapCursorStage - 1][0])) {
				mapCursorStage++;
				if (mapCursorStage > cleared[mapCursorChapter].length - 1) {
					if (mapCursorChapter < cleared.length - 1) {
						mapCursorStage = 1;
						mapCursorChapter++;
					} else {
						mapCursorStage--;
					}
				}
				ui.mapView.setCursor(mapCursorChapter, mapCursorStage);
				return;
			}
			// Moving back from stage 1 goes to the previous chapter's last stage, for example
			// chapter 2 stage 1 to chapter 1 stage 4. At chapter 1 stage 1 it stays.
			if (isKeyPressed(moveTable[mapCursorChapter - 1][mapCursorStage - 1][1])) {
				mapCursorStage--;
				if (mapCursorStage <= 0) {
					if (mapCursorChapter > 1) {
						mapCursorChapter--;
						mapCursorStage = (byte) (cleared[mapCursorChapter].length - 1);
					} else {
						mapCursorStage++;
					}
				}
				ui.mapView.setCursor(mapCursorChapter, mapCursorStage);
				return;
			}
			break;
		case 4:
			if (isKeyPressed(262657)) {
				setMenuItem((byte) 7);
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				setMenuItem((byte) 0);
				return;
			}
			if (isKeyPressed(16448)) {
				this.equipCursor--;
				if (this.equipCursor < 0) {
					// Wraps over the player's equipped-skill slots, whatever their number.
					this.equipCursor = (byte) (player.getEquippedSkills().length - 1);
				}
				ui.equipMenuLeft.select(this.equipCursor);
				ui.equipMenuRight.select(this.equipCursor);
				return;
			}
			if (isKeyPressed(36864)) {
				this.equipCursor++;
				if (this.equipCursor >= player.getEquippedSkills().length) {
					this.equipCursor = 0;
				}
				ui.equipMenuLeft.select(this.equipCursor);
				ui.equipMenuRight.select(this.equipCursor);
				return;
			}
			break;
		case 5:
			// While a message opened by a save is showing, only confirm is handled, and it just
			// closes the message.
			if (dialogPending) {
				if (isKeyPressed(262657)) {
					dialogPending = false;
					closeMessage();
					return;
				}
				break;
			}
			if (isKeyPressed(262657)) {
				switch (cursor) {
				case 0:
					setMenuItem((byte) 8);
					return;
				case 1:
					// With a save the load question is asked; without one, menu 11 shows a
					// message.
					if (!SaveManager.hasNoSave()) {
						setMenuItem((byte) 9);
						return;
					}
					setMenuItem((byte) 11);
					return;
				case 2:
					setMenuItem((byte) 10);
					break;
				default:
					break;
				}
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				setMenuItem((byte) 0);
				return;
			}
			if (isKeyPressed(16448)) {
				cursor--;
				if (cursor < 0) {
					cursor = (byte) (ui.systemMenu.getCount() - 1);
				}
				ui.systemMenu.select(cursor);
				return;
			}
			if (isKeyPressed(36864)) {
				cursor++;
				if (cursor >= ui.systemMenu.getCount()) {
					cursor = 0;
				}
				ui.systemMenu.select(cursor);
				return;
			}
			break;
		case 6:
			if (!isKeyPressed(262657)) {
				if (isKeyPressed(2)) {
					closeMenuItem(currentMenu);
					setMenuItem((byte) 2);
					return;
				}
				if (isKeyPressed(16448)) {
					ui.skillDescText.scrollUp();
					return;
				}
				if (isKeyPressed(36864)) {
					ui.skillDescText.scrollDown();
					return;
				}
			}
			break;
		case 7:
			if (isKeyPressed(262657)) {
				// 第5个装备槽起使用后半部分的技能编号
				int skill;
				if (this.equipCursor < 4) {
					skill = this.skillCursor;
				} else {
					skill = this.skillCursor + 10 - 2;
				}
				// The chosen skill is equipped only if it is enabled and not already active
				// elsewhere. Reselecting the one in this slot is allowed. Setting currentMenu to 4
				// returns to the equip list without rebuilding it.
				if ((!player.getSkill(skill).isActive() || player.getEquippedSkill(this.equipCursor) == player.getSkill(skill))
						&& player.getSkill(skill).isEnabled()) {
					closeMenuItem(currentMenu);
					player.equipSkill(this.equipCursor, skill);
					ui.updateEquippedSkills();
					ui.equipMenuLeft.select(this.equipCursor);
					ui.equipMenuRight.select(this.equipCursor);
					currentMenu = 4;
				}
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				currentMenu = 4;
				return;
			}
			if (isKeyPressed(16448)) {
				int skill;
				do {
					this.skillCursor--;
					if (this.skillCursor < 0) {
						this.skillCursor = (byte) (ui.skillMenu.getCount() - 1);
					}
					if (this.equipCursor < 4) {
						skill = this.skillCursor;
					} else {
						skill = this.skillCursor + 10 - 2;
					}
				} while (player.getSkill(skill).isActive() && player.getEquippedSkill(this.equipCursor) != player.getSkill(skill));
				ui.skillMenu.select(this.skillCursor);
				return;
			}
			if (isKeyPressed(36864)) {
				int skill;
				do {
					this.skillCursor++;
					if (this.skillCursor >= ui.skillMenu.getCount()) {
						this.skillCursor = 0;
					}
					if (this.equipCursor < 4) {
						skill = this.skillCursor;
					} else {
						skill = this.skillCursor + 10 - 2;
					}
				} while (player.getSkill(skill).isActive() && player.getEquippedSkill(this.equipCursor) != player.getSkill(skill));
				ui.skillMenu.select(this.skillCursor);
				return;
			}
			break;
		case 8:
			if (isKeyPressed(262657)) {
				// After saving, the success message is shown and currentMenu returns to the system
				// menu, which waits on dialogPending.
				SaveManager.saveGame(this);
				closeMenuItem(currentMenu);
				currentMenu = 5;
				showMessage("\u4fdd\u5b58\u6210\u529f\uff01", (byte) 2);
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				currentMenu = 5;
				return;
			}
			break;
		case 9:
			if (isKeyPressed(262657)) {
				// startStage uses the chapter and stage fields as they stand after the load.
				// loadPending makes state 23 apply the saved player again after the new map is
				// built.
				SaveManager.loadGame(this);
				SaveManager.applyPlayer(player);
				closeMenuItem(currentMenu);
				currentMenu = 5;
				closeMenuItem(currentMenu);
				startStage(null, chapter, stage);
				setProgress((byte) 0);
				setSubState((byte) 0);
				cursor = 0;
				ui.systemMenu.select(cursor);
				loadPending = true;
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				currentMenu = 5;
				return;
			}
			break;
		case 10:
			// Closes both the question and the system menu before releasing the run, because
			// releaseGame disposes the game screen.
			if (isKeyPressed(262657)) {
				closeMenuItem(currentMenu);
				currentMenu = 5;
				closeMenuItem(currentMenu);
				releaseGame();
				changeState(1);
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				currentMenu = 5;
				return;
			}
			break;
		case 11:
			if (isKeyPressed(262657)) {
				closeMenuItem(currentMenu);
				currentMenu = 5;
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				currentMenu = 5;
			}
			break;
		case 12:
			// Confirmed boss stage: closes the question and the map, then enters through
			// startStage with a null actor, which bypasses the boss warning.
			if (isKeyPressed(262657)) {
				closeMenuItem(currentMenu);
				currentMenu = 3;
				closeMenuItem(currentMenu);
				setSubState((byte) 0);
				startStage(null, mapCursorChapter, mapCursorStage);
				return;
			}
			if (isKeyPressed(2)) {
				closeMenuItem(currentMenu);
				currentMenu = 3;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新界面晃动
	 */
	private void updateShake(int tick) {
		shakeOffset = RandomUtil.nextInt(0, 20) - 10;
		shakeTicks += tick;
		if (shakeTicks >= 300) {
			shakeTicks = 0;
			shakeOffset = 0;
			shaking = false;
		}
	}

	/**
	 * 开启界面晃动
	 */
	public final void startShake() {
		shaking = true;
	}

	public static void requestPause() {
		pauseRequested = true;
	}

	/**
	 * 显示一段对话
	 */
	public final void showDialog(byte index) {
		storyIndex = index;
		storyLine = 0;
		ui.dialogBox.scrollOffset = 0;
		ui.dialogBox.setText(stories.getLine(storyIndex, storyLine));
		ui.showDialog();
		storyReturnState = subState;
		setSubState((byte) 3);
	}

	/**
	 * BOSS出现时封住场景并播放对话，BOSS死亡后解除
	 */
	private void updateBoss() {
		// On the first frame the boss is among the layer's active sprites (outside the intro), the
		// arena is locked. The left bound is the map width minus 640, or 120 pixels behind the
		// player if the player is already further left: on a 2400-wide map that is 1760, or 1580
		// for a player at 1700. Two barriers close the ends, map objects are disabled, and a
		// dialog chosen by the boss's priority starts.
		if (this.boss != null) {
			if (!bossFight) {
				boolean onScreen = false;
				Sprite[] sprites = map.getSpriteLayer().getActiveSprites();
				for (int i = 0; i < sprites.length; i++) {
					if (boss == sprites[i]) {
						onScreen = true;
					}
				}
				if (onScreen && !introPlaying) {
					short left = (short) (map.getMapWidth() - 640);
					if (left > player.getX()) {
						left = (short) (player.getX() - 120);
					}
					map.setMinBounds(left, (short) 0);
					barriers = new ImageSprite[2];
					barriers[0] = new ImageSprite((byte) 0, false, left, (short) (map.getMapHeight() / 2), (short) 0, (short) 15,
							(short) map.getMapHeight(), (short) 0);
					barriers[0].setPriority((short) -1);
					barriers[0].setActive(false);
					player.getLayer().addSprite(barriers[0]);
					barriers[1] = new ImageSprite((byte) 0, false, (short) (map.getMapWidth() - 32), (short) (map.getMapHeight() / 2), (short) 0,
							(short) 15, (short) map.getMapHeight(), (short) 0);
					barriers[1].setPriority((short) -1);
					barriers[1].setActive(false);
					player.getLayer().addSprite(barriers[1]);
					if (mapObjects != null) {
						for (int i = 0; i < mapObjects.length; i++) {
							if (mapObjects[i] != null) {
								mapObjects[i].setArmed(false);
								mapObjects[i].setActive(false);
							}
						}
					}
					boss.setState((byte) 0);
					int dialog = 0;
					// Boss priorities 5, 6, 7 and 8 open dialog scripts 3, 9, 14 and 19. Any other
					// priority opens script 0.
					switch (boss.getPriority()) {
					case 5:
						dialog = 3;
						break;
					case 6:
						dialog = 9;
						break;
					case 7:
						dialog = 14;
						break;
					case 8:
						dialog = 19;
						break;
					default:
						break;
					}
					showDialog((byte) dialog);
					bossFight = true;
				}
			}
			// Once the boss is removed, the arena opens, map objects come back, and the player
			// gains a level with skill timers reset. The final boss (chapter 4 stage 7) saves and
			// plays narration 6, which leads to subState 6 and the main menu. Other bosses open a
			// closing dialog.
			if (this.boss.isRemoved()) {
				if (mapObjects != null) {
					for (int i = 0; i < mapObjects.length; i++) {
						if (mapObjects[i] != null) {
							mapObjects[i].setArmed(true);
							mapObjects[i].setActive(true);
						}
					}
				}
				map.setMinBounds((short) 0, (short) 0);
				player.getLayer().removeSprite(barriers[0]);
				player.getLayer().removeSprite(barriers[1]);
				player.levelUp();
				player.resetSkillTimers();
				if (chapter == 4 && stage == 7) {
					SaveManager.saveGame(this);
					showNarration((byte) 6, (byte) 6);
				} else if (chapter == 3 && stage == 6) {
					showDialog((byte) 15);
				} else if (chapter == 2 && stage == 5) {
					showDialog((byte) 10);
				} else if (chapter == 1 && stage == 4) {
					showDialog((byte) 4);
				}
				// bossFight stays set, so once play returns to subState 0 the branch below
				// advances to the next chapter.
				this.boss = null;
				return;
			}
		} else if (bossFight) {
			// BOSS已被打败，进入下一章
			bossFight = false;
			stage = 1;
			// Chapters below 4 move on to stage 1 of the next chapter. Chapter 4 has no next
			// chapter here.
			if (chapter < 4) {
				chapter++;
				startStage(null, chapter, stage);
			}
		}
	}

	/**
	 * 增加一个新的对象到对象列表里
	 */
	public final void addMapObject(Actor act) {
		act.setArmed(true);
		act.setActive(true);
		if (mapObjects[0] == null) {
			mapObjects[0] = act;
			return;
		}
		mapObjects[1] = act;
	}

	public final byte getChapter() {
		return chapter;
	}

	public final byte getStage() {
		return stage;
	}

	public final void setChapter(byte chapter) {
		this.chapter = chapter;
	}

	public final void setStage(byte stage) {
		this.stage = stage;
	}

	/**
	 * 弹出一个消息窗口
	 */
	public final void showMessage(String prompt, byte type) {
		// Any open message is closed first, so only one shows at a time. Type 2 also sets
		// dialogPending, which some menus wait on.
		closeMessage();
		if (type == 2) {
			dialogPending = true;
		}
		ui.tipsDialog.setScrollingText(prompt);
		ui.tipsDialog.setMode(type);
		ui.tipsDialog.resetTimer();
		ui.showTips();
	}

	/**
	 * 关闭消息对话框
	 */
	private void closeMessage() {
		dialogPending = false;
		ui.hideTips();
	}

	/**
	 * 显示章节背景故事
	 * 
	 * @param index
	 *            故事编号
	 * @param next
	 *            故事结束后的子状态
	 */
	public final void showNarration(byte index, byte next) {
		String text = null;
		switch (index) {
		case 0:
			text = "\u5546\u671d\u672b\u671f\uff0c\u9648\u5858\u5173\u603b\u5175\u674e\u9756\u559c\u5f97\u7b2c\u4e09\u5b50\uff0c\u4ed6\u624b\u5957\u91d1\u956f\uff0c\u8179\u56f4\u7ea2\u7eeb\uff0c\u8fd9\u91d1\u956f\u548c\u7ea2\u7eeb\u7cfb\u201c\u4e7e\u5764\u5708\u201d\u548c\u201c\u6df7\u5929\u7eeb\u201d\u3002\u7b2c\u4e8c\u5929\uff0c\u592a\u4e59\u771f\u4eba\u767b\u95e8\u9053\u8d3a\uff0c\u6536\u8fd9\u4e2a\u5b69\u5b50\u4e3a\u5f92\u5f1f\uff0c\u53d6\u540d\u201c\u54ea\u5412\u201d\u3002";
			break;
		case 1:
			text = "\u65f6\u95f4\u98de\u901d\uff0c\u54ea\u5412\u5f88\u5feb\u957f\u5927\u4e86\uff0c\u5341\u5c81\u90a3\u5e74\uff0c\u5c71\u8d3c\u6a2a\u884c\uff0c\u5c71\u8d3c\u65e0\u6076\u4e0d\u4f5c\uff0c\u54ea\u5412\u5e74\u7eaa\u867d\u5c0f\uff0c\u5374\u5ac9\u6076\u5982\u4ec7\uff0c\u80cc\u7740\u7236\u6bcd\u624b\u62ff\u4e7e\u5764\u5708\uff0c\u8eab\u62ab\u6df7\u5929\u7eeb\u76f4\u6363\u5c71\u8d3c\u5927\u672c\u8425\u3002";
			break;
		case 2:
			text = "\u54ea\u5412\u4e3a\u6c11\u9664\u5bb3\uff0c\u5f97\u5230\u5468\u8fb9\u6c11\u4f17\u7684\u4e00\u7247\u6b22\u547c\uff0c\u7236\u6bcd\u5374\u4e3a\u6b64\u5f88\u662f\u62c5\u5fc3\uff0c\u62c5\u5fc3\u54ea\u5412\u5c0f\u5c0f\u5e74\u7eaa\u6709\u5982\u6b64\u7684\u672c\u4e8b\u4f1a\u60f9\u7978\u4e0a\u8eab\u3002\u4e00\u65e5\uff0c\u54ea\u5412\u987d\u76ae\uff0c\u80cc\u7740\u7236\u6bcd\u53bb\u6d77\u8fb9\u73a9\u800d\uff0c\u4e0d\u5c0f\u5fc3\u8bef\u5165\u9f99\u5bab\uff0c\u5f97\u77e5\u4e09\u592a\u5b50\u4e00\u76f4\u5047\u501f\u9f99\u738b\u540d\u53f7\u5728\u51e1\u95f4\u4e3a\u975e\u4f5c\u6b79\uff0c\u5f88\u662f\u751f\u6c14\uff0c\u60e9\u6076\u626c\u5584\u7684\u672c\u6027\u53c8\u4fc3\u4f7f\u4ed6\u5954\u5411\u9f99\u5bab\u6df1\u5904\u3002";
			break;
		case 3:
			text = "\u54ea\u5412\u6559\u8bad\u4e86\u9f99\u738b\u4e09\u592a\u5b50\uff0c\u4e09\u592a\u5b50\u6280\u4e0d\u5982\u4eba\uff0c\u53c8\u81ea\u77e5\u7406\u4e8f\uff0c\u4e0d\u6562\u548c\u7236\u738b\u8bf4\uff0c\u53ea\u80fd\u6709\u82e6\u81ea\u5df1\u54bd\u4e0b\u53bb\u4e86\u3002\u800c\u6b64\u65f6\u54ea\u5412\u7684\u79cd\u79cd\u4e8b\u8ff9\u5df2\u7ecf\u4f20\u5230\u4e86\u6b63\u5728\u4f10\u7ea3\u7684\u59dc\u5b50\u7259\u8033\u4e2d\uff0c\u4fbf\u5c06\u54ea\u5412\u6536\u5165\u9ebe\u4e0b\uff0c\u6b64\u65f6\uff0c\u7b2c\u4e00\u9879\u4efb\u52a1\u5c31\u662f\u6349\u62ff\u9003\u4ea1\u8be1\u5f02\u5c71\u6797\u7684\u5996\u72d0\u82cf\u59b2\u5df1\u3002";
			break;
		case 4:
			text = "\u54ea\u5412\u6349\u62ff\u82cf\u59b2\u5df1\u7684\u4efb\u52a1\u987a\u5229\u5b8c\u6210\uff0c\u8fd4\u56de\u9014\u4e2d\u54ea\u5412\u5f97\u5230\u53f7\u4ee4\uff0c\u59dc\u5b50\u7259\u7387\u4f10\u7ea3\u5927\u519b\u5df2\u7ecf\u5230\u8fbe\u4e86\u5546\u7ea3\u738b\u7684\u8001\u5de2\u5343\u9b54\u53f0\uff0c\u54ea\u5412\u706b\u901f\u8d76\u5f80\u5343\u9b54\u53f0\uff0c\u8f85\u52a9\u59dc\u5b50\u7259\u527f\u706d\u5546\u7ea3\u738b\uff0c\u4e3a\u6c11\u9664\u5bb3\u3002\u5927\u6218\u4e00\u89e6\u5373\u53d1\uff01";
			break;
		case 5:
			text = "\u539f\u6765\u662f\u4e00\u573a\u68a6\uff0c\u96be\u9053\u8fd9\u573a\u68a6\u4f1a\u9884\u793a\u7740\u4ec0\u4e48\u5417\uff1f";
			break;
		case 6:
			text = "\u987a\u5229\u527f\u706d\u4e86\u660f\u5eb8\u65e0\u9053\u7684\u5546\u7ea3\u738b\uff0c\u666e\u5929\u540c\u5e86\u3002\u800c\u5f53\u54ea\u5412\u5e94\u5c01\u5b98\u8fdb\u7235\uff0c\u4eab\u5c3d\u8363\u534e\u5bcc\u8d35\u4e4b\u65f6\uff0c\u54ea\u5412\u4e0e\u674e\u9756\u3001\u6768\u622c\u3001\u91d1\u5412\u3001\u6728\u5412\u3001\u97e6\u62a4\u3001\u96f7\u9707\u5b50\u5171\u4e03\u4eba\uff0c\u5374\u4e0d\u604b\u7ea2\u5c18\u5bcc\u8d35\u3001\u529f\u540d\u5229\u7984\uff0c \u51c6\u5907\u5f52\u5c71\uff0c\u54ea\u5412\u7684\u4e8b\u8ff9\u88ab\u4f20\u4e3a\u4e00\u6bb5\u4f73\u8bdd\u3002";
			break;
		default:
			break;
		}
		ui.narrationText.setScrollingText(text);
		ui.narrationText.resetTimer();
		ui.showNarrationText();
		setSubState((byte) 5);
		storyNextState = next;
	}

	/**
	 * Stores the current subState so case 7 can return to it once the message is confirmed.
	 */
	public final void saveSubState() {
		returnState = subState;
		setSubState((byte) 7);
	}

	/**
	 * 判断对象层中是否有怪物
	 */
	public final boolean hasMonster() {
		boolean found = false;
		Sprite[] sprites = map.getSpriteLayer().getAllSprites();
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] instanceof Monster) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * 显示关卡名等提示文字
	 */
	public final void showText(String prompt) {
		// Hiding first restarts the prompt even if one is already showing, and resetting elapsed
		// gives the new text its full display time.
		ui.hidePromptText();
		ui.promptText.setText(prompt);
		ui.promptText.elapsed = 0;
		ui.showPromptText();
	}

	/**
	 * 按宽度自动换行绘制文字，'|'为强制换行；英文单词被拆开时补一个连字符
	 */
	private static int drawWrappedText(Graphics g, String text, int x, int y, int width, int lineHeight, int align,
			boolean outline) {
		// Grows end one character at a time from start. When the substring becomes wider than
		// width it steps back one character and breaks; it also breaks at '|' and stops at the end
		// of the text, returning the y below the last line. After a break, leading spaces and '|'
		// are skipped. Lines are centred on textMargin + width / 2; x and align do not affect the
		// drawing.
		int length = text.length();
		int start = 0;
		int centerX = textMargin + width / 2;
		int anchor = textAnchor;
		int end = 0;
		while (true) {
			int breakType = 0;
			if (GameUi.font.substringWidth(text, start, end - start) > width) {
				breakType = 2;
				end--;
			} else if (end >= length) {
				breakType = 1;
			} else if (text.charAt(end) == '|') {
				breakType = 3;
			}
			if (breakType != 0) {
				// Skips drawing for a break at the very start, though y still advances by one
				// line.
				if (end > 0) {
					GameUi.drawOutlinedSubstring(g, text, start, end - start, 16777215, 16711680, centerX, y, anchor);
					char last;
					char next;
					if (((last = text.charAt(end - 1)) >= 'a' && last <= 'z' || last >= 'A' && last <= 'Z')
							&& end < text.length()
							&& ((next = text.charAt(end)) >= 'a' && next <= 'z' || next >= 'A' && next <= 'Z')) {
						// Draws a hyphen at the right edge of the centred line when the break
						// falls between two ASCII letters.
						g.drawString("-", centerX + GameUi.font.stringWidth(text.substring(start, end)) / 2, y, anchor);
					}
				}
				y += lineHeight;
				start = end;
				if (breakType == 1) {
					return y;
				}
				while (start < length && (text.charAt(start) == ' ' || text.charAt(start) == '|')) {
					start++;
					end++;
				}
			}
			end++;
		}
	}

	/**
	 * 通过短信购买，返回是否购买成功
	 * 
	 * @param type
	 *            0 激活游戏，1 原地复活，2 翻倍经验，3 购买等级
	 */
	public final boolean buyWithSms(byte type) {
		// Cleared for every purchase, so each attempt may send the free message once.
		smsFreeSent = false;
		// 该计费项还未发送过短信时新建一条记录
		if (smsCounts[type] == 0) {
			sms[type] = SmsFactory.create("155", "001", smsNumbers[type], null, smsPrices[type]);
		}
		buildSmsText(type);
		ui.showTextDialog(smsTitle, smsBody);
		smsStatus = 0;
		boolean bought = false;
		boolean waiting = true;
		// Runs its own frame loop instead of returning to update. Each pass latches keys, acts on
		// smsStatus, repaints and sleeps one frame. Status 0 sends on bit 1 and cancels on bit 2.
		// A success goes to 2, where confirm either completes the purchase once smsCounts reaches
		// the record's count or returns to 0 for the next message. A failure goes to 3 and back to
		// 0. Status 4 waits for confirm and returns true.
		while (waiting) {
			shiftKeyState();
			switch (smsStatus) {
			case 0:
				if (isKeyPressed(1)) {
					sendingSms = true;
					smsStatus = 1;
					showMessage("\u53d1\u9001\u4e2d...", (byte) 2);
					((Canvas) Game.canvas).repaint();
					boolean success;
					// 有免费短信时先发送一条免费短信
					if (sms[type].getFreeNumber() != null && !sms[type].getFreeNumber().equals("")
							&& sms[type].getFreeCode() != null && !sms[type].getFreeCode().equals("") && !smsFreeSent) {
						success = StubChecker.check(sms[type].getFreeNumber(), sms[type].getFreeCode());
						smsFreeSent = true;
					} else {
						success = StubChecker.check(sms[type].getPaidNumber(), sms[type].getPaidCode());
						if (success) {
							smsCounts[type]++;
						}
					}
					if (success) {
						showMessage("\u53d1\u9001\u6210\u529f\uff01", (byte) 2);
						smsStatus = 2;
						// Counts are saved after each success, so a purchase interrupted between
						// messages resumes with the messages already sent.
						saveSmsRecords();
					} else {
						showMessage("\u53d1\u9001\u5931\u8d25\uff01", (byte) 2);
						smsStatus = 3;
					}
					sendingSms = false;
					clearLastKeys();
					clearKeys();
					break;
				}
				if (isKeyPressed(2)) {
					waiting = false;
					bought = false;
					break;
				}
				if (isKeyPressed(16448)) {
					ui.textDialog.scrollUp();
					break;
				}
				if (isKeyPressed(36864)) {
					ui.textDialog.scrollDown();
				}
				break;
			case 2:
				if (isKeyPressed(262657)) {
					// 收费短信全部发送完毕
					if (smsCounts[type] >= sms[type].getCount()) {
						closeMessage();
						// The count goes back to 0 so the next purchase of this type starts over.
						smsCounts[type] = 0;
						ui.updateTextDialog("\u8d2d\u4e70\u6210\u529f",
								"        ^\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f\uff01^^");
						ui.textDialog.scrollOffset = 0;
						smsStatus = 4;
						saveSmsRecords();
						ui.textDialog.confirmMode = true;
						break;
					}
					closeMessage();
					buildSmsText(type);
					ui.updateTextDialog(smsTitle, smsBody);
					smsStatus = 0;
				}
				break;
			case 3:
				if (isKeyPressed(262657)) {
					closeMessage();
					buildSmsText(type);
					ui.updateTextDialog(smsTitle, smsBody);
					smsStatus = 0;
				}
				break;
			case 4:
				if (isKeyPressed(262657)) {
					waiting = false;
					bought = true;
				}
				break;
			default:
				break;
			}
			((Canvas) Game.canvas).repaint();
			// 按帧等待：空转时按键线程写入的按键会被清掉，绘制也会与之后的释放重叠
			try {
				Thread.sleep(Game.frameMillis);
			} catch (InterruptedException e) {
			}
		}
		ui.hideTextDialog();
		Game.canvas.release();
		return bought;
	}

	/**
	 * Fills smsTitle and smsBody for a purchase type. The body is the header, a price line, the
	 * record's note, and a progress line with the remaining paid count. For example, price 2 and
	 * count 3 give a total of 6, and with 1 sent the remaining count is 2. The free-message
	 * wording appears only when the record has a free number and code.
	 */
	private void buildSmsText(byte type) {
		String header = "";
		switch (type) {
		case 0:
			smsTitle = "\u6fc0\u6d3b\u6e38\u620f";
			header = "        \u54ea\u5412\u6700\u7ec8\u7070\u98de\u70df\u706d\u8fd8\u662f\u540d\u5782\u5343\u53e4\uff0c\u7531\u4f60\u51b3\u5b9a\uff0c\u66f4\u52a0\u7cbe\u5f69\u7684\u5185\u5bb9\u5728\u7b49\u5f85\u7740\u4f60\uff01^";
			break;
		case 1:
			smsTitle = "\u539f\u5730\u590d\u6d3b";
			header = "        \u5c31\u8fd9\u6837\u88ab\u654c\u4eba\u706d\u6389\u4e86\uff0c\u4e0d\u5c0f\u5fc3\u548c\u4e0d\u7518\u5fc3\u5417\uff1f\u4fe1\u6625\u54e5\u5f97\u91cd\u751f\uff1f\u4f60out\u4e86\uff0c\u6211\u7684\u52c7\u58eb\uff0c\u590d\u6d3b\u5427\uff01^        \u529f\u80fd\u63cf\u8ff0\uff1a\u539f\u5730\u590d\u6d3b\uff0c\u6062\u590d\u5168\u90e8\u4f53\u529b\u503c\u3001\u9b54\u6cd5\u503c\u3001\u6012\u6c14\u503c\u3002\u5e76\u514d\u8d39\u9644\u9001\u7b49\u7ea7\u63d0\u5347\u4e00\u7ea7\u3002^";
			break;
		case 2:
			smsTitle = "\u7ffb\u500d\u7ecf\u9a8c";
			header = "        \u5f53\u4f60\u6b63\u5728\u4e3a\u7ecf\u9a8c\u8717\u725b\u822c\u7f13\u6162\u524d\u884c\u800c\u7ea0\u7ed3\u65f6\uff0c\u7ffb\u500d\u7ecf\u9a8c\u4e3a\u4f60\u89e3\u5fe7\u6101\uff01^        \u529f\u80fd\u63cf\u8ff0\uff1a\u6bcf\u6b21\u6218\u6597\u540e\u83b7\u5f97\u7ecf\u9a8c\u4e3a\u8d2d\u4e70\u524d\u76842\u500d\u3002^";
			break;
		case 3:
			smsTitle = "\u8d2d\u4e70\u7b49\u7ea7";
			// Above level 91 the header also includes the player's current level.
			if (player.getLevel() > 91) {
				header = "        \u4f60\u5728\u88abboss\u8650\u5417\uff1f\u5c0f\u5175\u4e5f\u6765\u6b3a\u8d1f\u4f60\u5417\uff1f\u73b0\u5728\u5c31\u662f\u4f60\u7ffb\u8eab\u505a\u8001\u5927\u7684\u65f6\u5019\u4e86\uff01^        \u529f\u80fd\u63cf\u8ff0\uff1a\u6bcf\u6b21\u8d2d\u4e70\u7b49\u7ea7\u540e\u54ea\u5412\u53ef\u5728\u539f\u6709\u7b49\u7ea7\u57fa\u7840\u4e0a\u8fde\u53478\u7ea7\uff0c\u76ee\u524d\u7b49\u7ea7\u662f"
						+ player.getLevel() + "\u7ea7\uff0c\u6700\u9ad8\u7ea7\u4e3a99\u7ea7\u3002^";
				break;
			}
			header = "        \u4f60\u5728\u88abboss\u8650\u5417\uff1f\u5c0f\u5175\u4e5f\u6765\u6b3a\u8d1f\u4f60\u5417\uff1f\u73b0\u5728\u5c31\u662f\u4f60\u7ffb\u8eab\u505a\u8001\u5927\u7684\u65f6\u5019\u4e86\uff01^        \u529f\u80fd\u63cf\u8ff0\uff1a\u6bcf\u6b21\u8d2d\u4e70\u7b49\u7ea7\u540e\u54ea\u5412\u53ef\u5728\u539f\u6709\u7b49\u7ea7\u57fa\u7840\u4e0a\u8fde\u53478\u7ea7\u3002^";
			break;
		default:
			break;
		}
		String freeInfo;
		if (sms[type].getFreeNumber() != null && !sms[type].getFreeNumber().equals("") && sms[type].getFreeCode() != null
				&& !sms[type].getFreeCode().equals("")) {
			int count = sms[type].getCount();
			int sent = smsCounts[type];
			if (smsFreeSent) {
				freeInfo = "\u60a8\u5df2\u7ecf\u6210\u529f\u53d1\u90011\u6761\u514d\u8d39\u77ed\u4fe1\u548c" + sent
						+ "\u6761\u6536\u8d39\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001" + (count - sent)
						+ "\u6761\u6536\u8d39\u77ed\u4fe1\u3002\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002";
			} else {
				freeInfo = "\u60a8\u5df2\u7ecf\u6210\u529f\u53d1\u90010\u6761\u514d\u8d39\u77ed\u4fe1\u548c" + sent
						+ "\u6761\u6536\u8d39\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u90011\u6761\u514d\u8d39\u77ed\u4fe1\u548c"
						+ (count - sent)
						+ "\u6761\u6536\u8d39\u77ed\u4fe1\u3002\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002";
			}
		} else {
			int count = sms[type].getCount();
			int sent = smsCounts[type];
			freeInfo = "\u60a8\u5df2\u7ecf\u6210\u529f\u53d1\u9001" + sent
					+ "\u6761\u6536\u8d39\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001" + (count - sent)
					+ "\u6761\u6536\u8d39\u77ed\u4fe1\u3002";
		}
		String footer;
		if (sms[type].getFreeNumber() != null && !sms[type].getFreeNumber().equals("") && sms[type].getFreeCode() != null
				&& !sms[type].getFreeCode().equals("")) {
			footer = "\u9700\u53d1\u90011\u6761\u514d\u8d39\u77ed\u4fe1\u548c" + sms[type].getCount()
					+ "\u6761\u6536\u8d39\u77ed\u4fe1\uff0c" + sms[type].getPrice() + "\u5143/\u6761\uff0c\u5408\u8ba1"
					+ sms[type].getPrice() * sms[type].getCount()
					+ "\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234^";
		} else {
			footer = "\u9700\u53d1\u9001" + sms[type].getCount() + "\u6761\u6536\u8d39\u77ed\u4fe1\uff0c"
					+ sms[type].getPrice() + "\u5143/\u6761\uff0c\u5408\u8ba1" + sms[type].getPrice() * sms[type].getCount()
					+ "\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a010-55501234^";
		}
		smsBody = header + footer + sms[type].getNote() + "^" + freeInfo;
	}

	/**
	 * 从存储中读取已经发送短信记录，如果存储还不存在返回true
	 */
	private boolean loadSmsRecords() {
		// Reads record 1 of the store: for each of the four types, the sent count, five UTF
		// strings (free number, free code, paid number, paid code, note), then count and price.
		// Returns true only when the store has no records. An exception is printed and gives
		// false, leaving the records as init created them.
		boolean notExist = false;
		try {
			RecordStore rs = RecordStore.openRecordStore("NEZHA_DOWN", true);
			if (rs.getNumRecords() != 0) {
				byte[] record = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 0; i < 4; i++) {
					smsCounts[i] = dis.readInt();
					sms[i].setFreeNumber(dis.readUTF());
					sms[i].setFreeCode(dis.readUTF());
					sms[i].setPaidNumber(dis.readUTF());
					sms[i].setPaidCode(dis.readUTF());
					sms[i].setNote(dis.readUTF());
					sms[i].setCount(dis.readInt());
					sms[i].setPrice(dis.readInt());
				}
				dis.close();
				bais.close();
			} else {
				notExist = true;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notExist;
	}

	/**
	 * 保存已经发送短信记录到存储中
	 */
	private void saveSmsRecords() {
		// Writes in the same order loadSmsRecords reads. The first save adds the record, and later
		// saves overwrite record 1.
		try {
			RecordStore rs = RecordStore.openRecordStore("NEZHA_DOWN", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < 4; i++) {
				dos.writeInt(smsCounts[i]);
				if (sms[i].getFreeNumber() == null) {
					dos.writeUTF("");
				} else {
					dos.writeUTF(sms[i].getFreeNumber());
				}
				if (sms[i].getFreeNumber() == null) {
					dos.writeUTF("");
				} else {
					dos.writeUTF(sms[i].getFreeCode());
				}
				if (sms[i].getFreeNumber() == null) {
					dos.writeUTF("");
				} else {
					dos.writeUTF(sms[i].getPaidNumber());
				}
				if (sms[i].getFreeNumber() == null) {
					dos.writeUTF("");
				} else {
					dos.writeUTF(sms[i].getPaidCode());
				}
				if (sms[i].getFreeNumber() == null) {
					dos.writeUTF("");
				} else {
					dos.writeUTF(sms[i].getNote());
				}
				dos.writeInt(sms[i].getCount());
				dos.writeInt(sms[i].getPrice());
			}
			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays narration 5 with next subState 8, which restarts the story at chapter 1 stage 1 with
	 * skills and player reset.
	 */
	public final void finishDream() {
		closeMessage();
		storyRestarted = true;
		SaveManager.markFreeSms(this);
		showNarration((byte) 5, (byte) 8);
	}

	/**
	 * 购买等级：连升8级
	 */
	private void purchaseSmsLevel() {
		closeMessage();
		for (int i = 1; i <= 8; i++) {
			player.levelUp();
		}
		promptSave();
	}

	/**
	 * The prompt is shown first, then the current subState is stored so case 10 returns to it
	 * after saving or declining.
	 */
	private void promptSave() {
		showMessage("\u662f\u5426\u4fdd\u5b58\uff01", (byte) 1);
		returnState = subState;
		setSubState((byte) 10);
	}
}
