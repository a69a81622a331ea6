/*
 * Models the player's fourteen skills as a fixed static pool whose per-skill numbers come from
 * parallel tables indexed by skill type. createAll must run before getSkill, loadIcons or
 * unloadAll, since they index the pool directly, while releaseAll and resetAll tolerate an empty
 * pool. use checks cooldown and the resource cost, applies the skill's effect to the player, and
 * restarts the cooldown. updateCooldown counts that cooldown down and mirrors it into the skill's
 * CooldownIcon so the icon can show progress.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Skill {

	/**
	 * Only ten names and descriptions exist, against fourteen entries in the numeric tables, so
	 * only types 0 to 9 have text here.
	 */
	static final String[] skillNames = { "降魔闪", "混天纭", "阴阳剑", "初级回复术", "中级回复术",
			"高级回复术", "回春术", "九龙神火罩", "护体术", "莲花护体" };
	public static String[] skillDescriptions = { "技能类型：^主动攻击技能^消耗：怒气值60冷却时间：20秒持续时间：无^技能描述：哪吒的主动攻击绝学技能，召唤天神帮助自己作战，不仅可产生非常大的伤害，而且攻击范围也非常大。",
			"技能类型：^主动攻击技能^消耗：怒气值20冷却时间：5秒^持续时间：无^技能描述：哪吒初期的主动攻击技能之一，混天纭飞出对敌人造成伤害，伤害小，攻击范围为线性攻击。",
			"技能类型：^主动攻击技能^消耗：怒气值40冷却时间：15秒持续时间：无^技能描述：哪吒主动攻击技能之一，控制阴阳二剑敌人造成伤害，伤害较大，攻击范围为较大。",
			"技能类型：^主动辅助技能^消耗：法力值35冷却时间：60秒持续时间：无^技能描述：初期回复体力技能，可回复体力值300。",
			"技能类型：^主动辅助技能^消耗：法力值80冷却时间：100秒^持续时间：无^技能描述：中期回复体力的技能，可回复体力值800。",
			"技能类型：^主动辅助技能^消耗：法力值140^冷却时间：120秒^持续时间：无^技能描述：后期回复体力的技能，可回复体力值1500。",
			"技能类型：^主动辅助技能^消耗：法力值220^冷却时间：240秒^持续时间：无^技能描述：哪吒的救命绝学——回春术，可回复全部体力。",
			"技能类型：^主动辅助技能^消耗：法力值200^冷却时间：300秒^持续时间：10秒^技能描述：哪吒的无敌技能，可无视敌人攻击，使自己处于无敌状态，藐视一切敌人。^",
			"技能类型：^被动攻击技能^消耗：无^冷却时间：0^持续时间：无^技能描述：哪吒的被动攻击技能之一，攻击范围非常大，触发几率较高，但伤害较低。必要时是救命技能。",
			"技能类型：^被动攻击技能^消耗：无^冷却时间：0^持续时间：无^技能描述：哪吒的绝学，属被动攻击技能之一，攻击范围非常大，触发几率较低，但伤害较高。" };
	public boolean enabled;
	private byte skillType;

	/**
	 * Cooldowns are in milliseconds, matching the ten-second value passed to makeInvincible for
	 * type 7; zero means the skill never waits.
	 */
	private static long[] cooldownTimes = { 20000, 5000, 15000, 60000, 100000,
			120000, 240000, 300000, 0, 0, 0, 0, 0, 0 };

	private static byte[] effectIds = { 14,
			15, 
			16, 
			12, 
			12, 
			12, 
			13,	
			17,
			10, 
			11, 
			8, 
			8, 
			8, 
			8 };

	public static final byte[] learnLevels = { 21, 1, 11, 1, 9, 19, 23, 25, 1, 16, 1, 1, 1,
			1 };

	private long cooldownTime;
	private long cooldownLeft;

	/**
	 * Cost kinds as read by use: 0 is free, 1 draws on stamina, 2 draws on energy.
	 */
	private static byte[] costTypes = {
	2,
			2,
			2,
			1,
			1,
			1,
			1,
			1,
			0,
			0,
			0,
			0,
			0,
			0,
	};

	private static short[] costs = {
	60,
			20,
			40,
			35,
			80,
			140,
			220,
			200,
			0,
			0,
			0,
			0,
			0,
			0,
	};

	private byte costType;
	private short cost;

	private static Skill[] skills;

	/**
	 * Percent chances read through getTriggerChance; only types 8 and 9 have a nonzero value.
	 */
	private static final int[] triggerChances = { 0, 0, 0, 0, 0, 0, 0, 0, 30, 20,
			0, 0, 0, 0, };

	private boolean active;
	CooldownIcon icon;

	/**
	 * Builds one instance per type so each skill keeps its own cooldown and flags for the whole
	 * session.
	 */
	public static void createAll() {
		skills = new Skill[14];
		for (int i = 0; i < 14; i++) {
			skills[i] = new Skill((byte) i);
		}
	}

	public static Skill getSkill(int skillId) {
		return skills[skillId];
	}

	public static void releaseAll() {
		if (skills != null) {
			for (int i = 0; i < 14; i++) {
				if (skills[i] != null) {
					skills[i].disposeIcon();
					skills[i] = null;
				}
			}
			skills = null;
		}
	}

	public static void resetAll() {
		if(skills == null) {
			return;
		}
		for(int i = 0; i < 14; i++) {
			if(skills[i] != null) {
				skills[i].enabled = false;
				skills[i].active = false;				
			}
		}
	}

	/**
	 * Requires createAll first, because each slot is dereferenced without a null check. An icon
	 * that already exists is kept, and a failed image load leaves that skill without an icon.
	 */
	public static void loadIcons() {
		Image fullImage;
		Skill skill;
		for (int i = 0; i < 14; i++) {
			skill = skills[i];
			// only the first ten skills have an icon image
			if(skill.skillType < 10 && skill.icon == null) {
				try {
					fullImage = Image.createImage("/GameUI/skills"
							+ skill.skillType + ".png");
					skill.icon = new CooldownIcon(0, 0, fullImage
							.        getWidth(), fullImage.getHeight());
					// The icon starts in step with the skill's cooldown, so a skill still cooling
					// down when icons reload is shown as partly filled.
					skill.icon.maximum = skill.cooldownTime;
					skill.icon.progress = skill.cooldownLeft;
					skill.icon.fillImage = fullImage;
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Unlike releaseAll, this assumes every slot is filled and throws if the pool is already gone.
	 */
	public static void unloadAll() {
		for (int i = 0; i < 14; i++) {
			skills[i].disposeIcon();
			skills[i] = null;
		}
		skills = null;
	}

	public Skill() {

	}

	private Skill(byte skillType) {
		this.skillType = skillType;
		cooldownTime = cooldownTimes[skillType];
		costType = costTypes[skillType];
		cost = costs[skillType];
		cooldownLeft = 0;
		enabled = false;
	}

	// 释放图标
	private void disposeIcon() {
		if (icon != null) {
			icon.clearImage();
			icon = null;
		}
	}

	public final byte getSkillType() {
		return skillType;
	}

	public final boolean isActive() {
		return active;
	}

	public final void activate() {
		active = true;
	}

	public final void deactivate() {
		active = false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void enable() {
		enabled = true;
	}

	/**
	 * 减少冷却时间
	 * 
	 * @param elapsed
	 */
	public final void updateCooldown(int elapsed) {
		// Clamps at zero. For example, 300 ms left with an elapsed value of 500 gives -200, which
		// becomes 0 and makes the skill usable again.
		if (this.cooldownLeft > 0) {
			this.cooldownLeft -= elapsed;
			this.cooldownLeft = Math.max(0, this.cooldownLeft);
		}
		if (this.icon != null) {
			this.icon.progress = this.cooldownLeft;
		}
	}

	/**
	 * Returns false with an on-screen message, and spends nothing, when the skill is cooling down
	 * or the player lacks the resource. For example, type 0 needs 60 energy; with 100 energy, the
	 * player drops to 40 and a 20000 ms cooldown starts.
	 */
	public final boolean use(Creature player) {
		if (cooldownLeft > 0) {
			GameController.getInstance().showText("技能冷却中");
			return false;
		}
		switch (costType) {
		case 0:
			break;
		case 1:
			// 魔法值不足
			if (player.getStamina() < cost) {
				GameController.getInstance().showText("魔法值不足");
				return false;
			}
			player.setStamina((short) (player.getStamina() - cost));
			break;
		case 2:
			if (player.getEnergy() < cost) {
				GameController.getInstance().showText("怒气值不足");
				return false;
			}
			player.setEnergy((short) (player.getEnergy() - cost));
			break;
		}

		// Attack skills write their value through setMagicPower. For example, type 0 with speed 12
		// stores 84, and type 8 with attack 250 stores 75, using integer division.
		int damage = 0;
		
		switch(skillType) {
		case 0:
			damage = player.getSpeed() * 7;
			player.setMagicPower((short) damage);
			break;
		case 1:
			damage = player.getSpeed() * 5;
			player.setMagicPower((short) damage);
			break;
		case 2:
			damage = player.getSpeed() * 6;
			player.setMagicPower((short) damage);
			break;
		case 3:
			player.healHp((short) 300);
			break;
		case 4:
			player.healHp((short) 800);
			break;
		case 5:
			player.healHp((short) 1500);
			break;
		case 6:
			// Heals exactly the missing amount, so the player ends at max HP.
			player.healHp((short) (player.getMaxHp() - player.getHp()));
			break;
		case 7:
			player.makeInvincible(10000);
			break;
		case 8:
			damage = player.getAttackPower() * 3 / 10;
			player.setMagicPower((short) damage);
			break;
		case 9:
			damage = player.getAttackPower() * 6 / 10;
			player.setMagicPower((short) damage);
			break;
		case 10:
			damage = 150;
			player.setMagicPower((short) damage);
			break;
		case 11:
			damage = 260;
			player.setMagicPower((short) damage);
			break;
		case 12:
			damage = 200;
			player.setMagicPower((short) damage);
			break;
		case 13:
			damage = 500;
			player.setMagicPower((short) damage);
			break;
		}
		// Every successful use switches the player into state 12 and restarts its animation on
		// this skill's effect sequence from frame 0.
		player.setState((byte) 12);
		player.setSequenceIndex(effectIds[skillType],
				false);
		player.resetFrame((byte) 0);
		cooldownLeft = cooldownTime;
		return true;
	}

	public final int getTriggerChance() {
		return triggerChances[skillType];
	}

	public final long getCooldownLeft() {
		return cooldownLeft;
	}

	public final void setCooldownLeft(long cooldownLeft) {
		this.cooldownLeft = cooldownLeft;
	}

}
