/*
 * Saves and restores game progress and two purchased flags in MIDP record stores, with one record
 * per store. loadGame fills the controller's chapter, stage and cleared table. It keeps level,
 * experience and skill slots in static fields until applyPlayer copies them to the player. Both
 * load methods swallow exceptions: loadGame then reports no save, and loadSettings leaves the
 * flags as they were.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 存档：游戏进度保存在NEZHA_SAVE，购买得到的永久设置保存在NEZHA_SET
 */
final class SaveManager {
	private static final String SAVE_STORE = "NEZHA_SAVE";
	private static final String SETTINGS_STORE = "NEZHA_SET";
	// 读档时暂存的主角数据，主角创建后再应用
	private static byte level;
	private static long experience;
	/**
	 * Stays null until loadGame succeeds; applyPlayer reads slots.length, so it must only run
	 * after a successful load.
	 */
	private static byte[] slots;

	/**
	 * 读取翻倍经验和激活状态
	 */
	static void loadSettings(GameController gc) {
		try {
			DataInputStream dis = read(SETTINGS_STORE);
			if (dis != null) {
				// The read order must match markFreeSms: the double-experience flag first, then
				// the story-restart flag.
				gc.doubleExp = dis.readBoolean();
				gc.storyRestarted = dis.readBoolean();
				dis.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 保存翻倍经验和激活状态
	 */
	static void markFreeSms(GameController gc) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(gc.doubleExp);
			dos.writeBoolean(gc.storyRestarted);
			write(SETTINGS_STORE, baos.toByteArray());
			dos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 没有游戏存档时返回true
	 */
	static boolean hasNoSave() {
		try {
			// Opening with create set to true makes an empty store if none exists, and a store
			// with zero records counts as no save.
			return read(SAVE_STORE) == null;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * 读取游戏存档，没有读到存档时返回true
	 */
	static boolean loadGame(GameController gc) {
		boolean notLoaded = true;
		try {
			DataInputStream dis = read(SAVE_STORE);
			if (dis != null) {
				byte chapter = dis.readByte();
				byte stage = dis.readByte();
				// Row lengths come from the controller's table, not the file, so a save must have
				// been written with the same table shape.
				boolean[][] cleared = new boolean[gc.cleared.length][];
				for (int i = 0; i < cleared.length; i++) {
					cleared[i] = new boolean[gc.cleared[i].length];
					for (int j = 0; j < cleared[i].length; j++) {
						cleared[i][j] = dis.readBoolean();
					}
				}
				byte savedLevel = dis.readByte();
				long savedExperience = dis.readLong();
				// A negative count throws, and the catch turns that into a not-loaded result.
				byte[] savedSlots = new byte[dis.readByte()];
				for (int i = 0; i < savedSlots.length; i++) {
					savedSlots[i] = dis.readByte();
				}
				dis.close();
				// Controller state changes only after the whole record has been read, so a
				// truncated save throws first and leaves the controller untouched.
				gc.setChapter(chapter);
				gc.setStage(stage);
				for (int i = 0; i < cleared.length; i++) {
					System.arraycopy(cleared[i], 0, gc.cleared[i], 0, cleared[i].length);
				}
				level = savedLevel;
				experience = savedExperience;
				slots = savedSlots;
				notLoaded = false;
			}
		} catch (Exception e) {
		}
		return notLoaded;
	}

	/**
	 * 把读档得到的等级、经验和装备的技能应用到主角，可重复调用
	 */
	static void applyPlayer(Player player) {
		// 等级决定哪些技能可用，必须先设置
		player.setLevel(level);
		player.setExperience(experience);
		Skill[] equipped = player.getEquippedSkills();
		// Skills already equipped are deactivated and their slots emptied before re-equipping from
		// the saved values, so repeated calls don't leave earlier skills active.
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null) {
				equipped[i].deactivate();
				equipped[i] = null;
			}
		}
		for (int i = 0; i < slots.length; i++) {
			player.equipSkill(i, slots[i]);
		}
	}

	/**
	 * 保存章节、关卡、通关记录和主角数据
	 */
	static void saveGame(GameController gc) {
		try {
			Player player = gc.getPlayer();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Layout, which loadGame reads back in the same order: chapter, stage, cleared flags
			// row by row, level, experience as a long, slot count, then one byte per slot.
			dos.writeByte(gc.getChapter());
			dos.writeByte(gc.getStage());
			for (int i = 0; i < gc.cleared.length; i++) {
				for (int j = 0; j < gc.cleared[i].length; j++) {
					dos.writeBoolean(gc.cleared[i][j]);
				}
			}
			dos.writeByte(player.getLevel());
			dos.writeLong(player.getExperience());
			Skill[] equipped = player.getEquippedSkills();
			dos.writeByte(equipped.length);
			for (int i = 0; i < equipped.length; i++) {
				// 空栏位记为-1
				dos.writeByte(equipped[i] == null ? -1 : equipped[i].getSkillType());
			}
			// If any earlier write throws, nothing is stored and the previous save stays in place.
			write(SAVE_STORE, baos.toByteArray());
			dos.close();
		} catch (Exception e) {
		}
	}

	// 读取存储中的第一条记录，没有记录时返回null
	private static DataInputStream read(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		// Only the first record is used; an empty store yields null.
		byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		rs.closeRecordStore();
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	private static void write(String name, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		// The first save adds record 1 to the empty store, and later saves overwrite it, so the
		// store holds a single record.
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}
}
