/*
 * Drives the player character. setLevel derives stats and the experience threshold from piecewise
 * level formulas, and addExperience and levelUp raise the level and queue a popup that names newly
 * learned skills. updateState turns key input into a state machine covering idle, walking, chained
 * attacks, hits and death. initHitEffect creates the aura and popup sprites that advance and paint
 * use, so it must run before them, and release frees those sprites. The popup text reaches
 * GameController.showMessage only after the popup animation finishes.
 */
package main;

import app.sprite.AnimatedSprite;
import app.sprite.FrameSprite;
import engine.util.core.base.tools.RandomUtil;
import javax.microedition.lcdui.Graphics;

public final class Player extends Creature {
    /**
     * Experience carried toward the next level; each level gained subtracts experienceToNext, so
     * only the remainder stays.
     */
    private long experience;
    /**
     * Threshold for the current level, set only by setLevel.
     */
    private long experienceToNext;
    private AnimatedSprite auraEffect;
    private AnimatedSprite popupEffect;
    /**
     * Message built on a level-up and handed to showMessage once the popup animation ends.
     */
    String popupText;
    boolean popupVisible;
    /**
     * Filled only by levelUp: the names of skills learned on its last call, each prefixed with
     * '^'.
     */
    String learnedSkills = "";
    boolean hasLearned = false;

    public Player(byte type, boolean isStatic, short x, short y, short z, short width, short height, short depth) {
        super(type, true, x, y, z, width, height, depth);
        super.clearHit((byte) 0, (short) 0);
        // per state: {animation sequence, loop flag}
        stateAnims = new byte[][]{{0, 1}, {1, 1}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {8, 0}, null, {9, 0},
                null, null};
        // All ten skills, ids 0 to 9, are owned. The five equip slots start empty: slots 0 to 3
        // answer the four skill keys, and slot 4 is the chance-triggered skill used in state 4.
        this.allSkills = new Skill[10];
        for (int i = 0; i < 10; i++) {
            this.allSkills[i] = Skill.getSkill(i);
        }
        this.equippedSkills = new Skill[5];
    }

    public final void setLevel(byte level) {
        super.setLevel(level);
        // Level 15 gives 800 HP and 225*30 = 6750 experience to the next level. Level 16 gives 900
        // HP but 7680-4000 = 3680, and level 36 gives 38880-28000 = 10880. A level outside 1..99
        // leaves these values unchanged, while stamina and energy below are still set.
        if (level > 0 && level <= 15) {
            super.setMaxHp((short) ((level * 50) + 50));
            super.setHp((short) ((level * 50) + 50));
            super.setAttackPower((short) ((level * 20) + 10));
            super.setDefense((short) ((level * 5) + 5));
            super.setSpeed((short) ((level * 2) + 10));
            this.experienceToNext = (level * level) * 30;
        } else if (level > 15 && level <= 35) {
            super.setMaxHp((short) ((level * 100) - 700));
            super.setHp((short) ((level * 100) - 700));
            super.setAttackPower((short) ((level * 25) - 65));
            super.setDefense((short) ((level * 10) - 70));
            super.setSpeed((short) ((level * 4) - 22));
            this.experienceToNext = (level * level) * 30;
            this.experienceToNext -= 4000;
        } else if (level > 35 && level <= 99) {
            super.setMaxHp((short) ((level * 150) - 2450));
            super.setHp((short) ((level * 150) - 2450));
            super.setAttackPower((short) ((level * 30) - 240));
            super.setDefense((short) ((level * 15) - 245));
            super.setSpeed((short) ((level * 8) - 162));
            this.experienceToNext = (level * level) * 30;
            this.experienceToNext -= 28000;
        }
        super.setMaxStamina((short) ((level * 15) + 50));
        super.setStamina((short) ((level * 15) + 50));
        super.setMaxEnergy((short) 100);
        super.setEnergy((short) 100);
    }

    public final void addExperience(long experience) {
        if (GameController.getInstance().doubleExp) {
            // Double experience doubles the gain before the level check.
            experience <<= 1;
        }
        if (getLevel() < 99) {
            this.experience += experience;
            boolean leveledUp = false;
            boolean learnedSkill = false;
            String learnedNames = "";
            // One call can cross several thresholds. Each pass keeps the remainder, moves to the
            // next level's threshold and collects the names of skills whose learn level equals the
            // new level.
            while (getLevel() < 99 && this.experience >= this.experienceToNext) {
                this.experience -= this.experienceToNext;
                setLevel((byte) (getLevel() + 1));
                leveledUp = true;
                for (int j = 0; j < this.allSkills.length; j++) {
                    if (getLevel() == Skill.learnLevels[j]) {
                        learnedSkill = true;
                        learnedNames = learnedNames + "^" + Skill.skillNames[j];
                    }
                }
            }
            if (leveledUp) {
                this.popupText = "升至" + getLevel() + "级";
                if (learnedSkill) {
                    this.popupText += "^习得" + learnedNames;
                }
                this.popupVisible = true;
                // Restarting the popup sequence lets advance show popupText when this animation
                // ends.
                this.popupEffect.setSequenceIndex(0, false);
            }
        } else {
            // At level 99 any gain is discarded and the stored experience is held at 0.
            this.experience = 0L;
        }
    }

    /**
     * Raises exactly one level without touching experience, then rebuilds learnedSkills and
     * hasLearned for that level alone.
     */
    public final void levelUp() {
        if (getLevel() < 99) {
            setLevel((byte) (getLevel() + 1));
            this.hasLearned = false;
            this.learnedSkills = "";
            for (int j = 0; j < this.allSkills.length; j++) {
                if (getLevel() == Skill.learnLevels[j]) {
                    this.hasLearned = true;
                    this.learnedSkills += "^" + Skill.skillNames[j];
                }
            }
            this.popupText = "升至" + getLevel() + "级";
            if (this.hasLearned) {
                this.popupText += "^习得" + this.learnedSkills;
            }
            this.popupVisible = true;
            this.popupEffect.setSequenceIndex(0, false);
        }
    }

    public final boolean advance(int deltaMs) {
        // Inside these frame windows of sequences 14, 10 and 11, a pause is requested on every
        // advance, and refreshNeeded flips on each such call while frameDone is false.
        if ((getSequenceIndex() == 14 && getFrameIndex() > 2 && getFrameIndex() < 11) || (getSequenceIndex() == 10 && getFrameIndex() > 0 && getFrameIndex() < 7) || (getSequenceIndex() == 11 && getFrameIndex() > 1 && getFrameIndex() < 11)) {
            GameController.requestPause();
            if (!this.frameDone) {
                GameController.getInstance().refreshNeeded = !GameController.getInstance().refreshNeeded;
            }
        }
        if (this.invincible) {
            // The aura animates only while invincible, matching paint.
            this.auraEffect.advance(deltaMs);
        }
        if (this.popupVisible) {
            this.popupEffect.advance(deltaMs);
            if (this.popupEffect.isAnimationDone()) {
                this.popupVisible = false;
                // Once the popup has played through, it is hidden and its text moves to the
                // message display.
                GameController.getInstance().showMessage(this.popupText, (byte) 0);
            }
        }
        return super.advance(deltaMs);
    }

    public final void updateState(int delta) {
        // States 0 and 1 take input unless paused. States 2, 3 and 4 chain attacks when the attack
        // key is pressed again. State 7 branches on HP to 8, then 13 (removal), or to 9, then 11,
        // then back to idle. States 5, 6, 10 and 12 do nothing here.
        switch (getState()) {
            case 0:
                if (!GameController.getInstance().paused) {
                    if (!handleAttackKeys()) {
                        handleMoveKeys();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (!GameController.getInstance().paused) {
                    if (!handleAttackKeys()) {
                        handleMoveKeys();
                    }
                    // Releasing the key that matches the current direction returns to idle.
                    // Directions 1 to 4 use the same masks as handleMoveKeys. Releasing another
                    // direction's key keeps the walk going.
                    if (GameController.isKeyReleased(16448)) {
                        if (getDirection() == 1) {
                            setState((byte) 0);
                            return;
                        }
                        return;
                    } else if (GameController.isKeyReleased(36864)) {
                        if (getDirection() == 2) {
                            setState((byte) 0);
                            return;
                        }
                        return;
                    } else if (GameController.isKeyReleased(65792)) {
                        if (getDirection() == 3) {
                            setState((byte) 0);
                            return;
                        }
                        return;
                    } else if (GameController.isKeyReleased(132096) && getDirection() == 4) {
                        setState((byte) 0);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 2:
                if (GameController.isKeyPressed(262656)) {
                    setState((byte) 3);
                    return;
                }
                return;
            case 3:
                if (GameController.isKeyPressed(262656)) {
                    setState((byte) 4);
                    return;
                }
                return;
            case 4:
                // The draw must lie strictly between 0 and the skill's trigger chance, e.g. 1 to
                // 29 for a chance of 30, and the skill fires only once the current animation is
                // done.
                int chance = RandomUtil.nextInt(0, 100);
                if (this.equippedSkills[4] != null && chance > 0 && chance < this.equippedSkills[4].getTriggerChance() && isAnimationDone()) {
                    this.equippedSkills[4].use(this);
                    return;
                }
                return;
            case 5:
            case 6:
                return;
            case 7:
                if (getHp() <= 0) {
                    setState((byte) 8);
                    return;
                } else {
                    setState((byte) 9);
                    return;
                }
            case 8:
                setState((byte) 13);
                return;
            case 9:
                setState((byte) 11);
                return;
            case 10:
            default:
                return;
            case 11:
                setState((byte) 0);
                return;
            case 12:
                return;
            case 13:
                setRemoved(true);
                return;
        }
    }

    private boolean handleAttackKeys() {
        // Keys are checked in a fixed order, so the first pressed key wins. A pressed skill key
        // whose slot is empty ends the chain with false, so the caller still handles movement.
        if (GameController.isKeyPressed(262656)) {
            setState((byte) 2);
            return true;
        } else if (GameController.isKeyPressed(2048)) {
            if (this.equippedSkills[0] != null) {
                this.equippedSkills[0].use(this);
                return true;
            }
        } else if (GameController.isKeyPressed(8192)) {
            if (this.equippedSkills[1] != null) {
                this.equippedSkills[1].use(this);
                return true;
            }
        } else if (GameController.isKeyPressed(4)) {
            if (this.equippedSkills[2] != null) {
                this.equippedSkills[2].use(this);
                return true;
            }
        } else if (GameController.isKeyPressed(8) && this.equippedSkills[3] != null) {
            this.equippedSkills[3].use(this);
            return true;
        }
        return false;
    }

    private void handleMoveKeys() {
        // The first held direction key sets facing to 1 to 4; with none held, facing stays
        // unchanged.
        if (GameController.isKeyDown(16448)) {
            setFacing(1);
        } else if (GameController.isKeyDown(36864)) {
            setFacing(2);
        } else if (GameController.isKeyDown(65792)) {
            setFacing(3);
        } else if (GameController.isKeyDown(132096)) {
            setFacing(4);
        }
    }

    public final void paint(Graphics g, int worldOffsetX, int worldOffsetY) {
        super.paint(g, worldOffsetX, worldOffsetY);
        // Effects are drawn after the body so they appear on top of it.
        if (this.invincible) {
            this.auraEffect.paint(g, worldOffsetX, worldOffsetY);
        }
        if (this.popupVisible) {
            this.popupEffect.paint(g, worldOffsetX, worldOffsetY);
        }
    }

    public final void setMaxHp(short maxHp) {
        super.setMaxHp(maxHp);
    }

    public final void setHp(short hp) {
        super.setHp(hp);
    }

    public final void setMaxStamina(short maxStamina) {
        super.setMaxStamina(maxStamina);
    }

    public final void setStamina(short stamina) {
        super.setStamina(stamina);
    }

    public final void setMaxEnergy(short maxEnergy) {
        super.setMaxEnergy(maxEnergy);
    }

    public final void setEnergy(short energy) {
        super.setEnergy(energy);
    }

    public final long getExperience() {
        return experience;
    }

    public final void setExperience(long experience) {
        this.experience = experience;
    }

    public final long getExperienceToNext() {
        return experienceToNext;
    }

    public final void release() {
        super.release();
        // Nulling each effect makes a second release skip it.
        if (this.auraEffect != null) {
            this.auraEffect.release();
            this.auraEffect = null;
        }
        if (this.popupEffect != null) {
            this.popupEffect.release();
            this.popupEffect = null;
        }
    }

    public final void initHitEffect() {
        super.initHitEffect();
        // Both effect sprites copy the player's current position and size; they use effect
        // sequences 1 and 2 from SpriteLoader.
        this.auraEffect = new FrameSprite((byte) 0, true, this.x, this.y, this.elevation, this.width, this.height, this.depth);
        this.auraEffect.setSequence(SpriteLoader.loadEffect((byte) 1));
        this.auraEffect.setSequenceIndex(0, true);
        this.popupEffect = new FrameSprite((byte) 0, true, this.x, this.y, this.elevation, this.width, this.height, this.depth);
        this.popupEffect.setSequence(SpriteLoader.loadEffect((byte) 2));
        this.popupEffect.setSequenceIndex(0, false);
    }

    public final void reset() {
        // Returns to a fresh level-1 character: experience 0, cooldowns and invincibility cleared,
        // and every equip slot emptied.
        setLevel((byte) 1);
        this.experience = 0L;
        resetSkillTimers();
        for (int i = 0; i < this.equippedSkills.length; i++) {
            this.equippedSkills[i] = null;
        }
    }

    public final void clampStats() {
        // Passes the current HP, stamina and energy back through the superclass setters, so
        // whatever checks those setters make run again.
        super.setHp(getHp());
        super.setStamina(getStamina());
        super.setEnergy(getEnergy());
    }

    public final void resetSkillTimers() {
        for (int i = 0; i < this.allSkills.length; i++) {
            // Every owned skill's cooldown drops to zero, and invincibility ends together with its
            // timer.
            this.allSkills[i].setCooldownLeft(0L);
        }
        this.invincibleTimer = 0;
        this.invincible = false;
    }
}
