package main;

import app.sprite.AnimatedSprite;
import app.sprite.FrameSprite;
import app.util.RandomUtil;
import javax.microedition.lcdui.Graphics;

public final class Player extends GameUnit {
    private long experience;
    private long experienceToNext;
    private AnimatedSprite auraEffect;
    private AnimatedSprite popupEffect;
    private String popupText;
    String learnedSkills = "";
    boolean hasLearned = false;

    public Player(byte modelId, boolean is_active, short x, short y, short width, short height, short pad_x, short pad_y) {
        super(modelId, true, x, y, width, height, pad_x, pad_y);
        super.setup((byte) 0, (short) 0);
        // per state: {animation sequence, loop flag}
        stateAnimations = new byte[][]{{0, 1}, {1, 1}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {8, 0}, null, {9, 0},
                null, null};
        this.skills = new Skill[10];
        for (int i = 0; i < 10; i++) {
            this.skills[i] = Skill.getSkill(i);
        }
        this.consumables = new Skill[5];
    }

    public final void setLevel(byte level) {
        super.setLevel(level);
        if (level > 0 && level <= 15) {
            super.setX((short) ((level * 50) + 50));
            super.setY((short) ((level * 50) + 50));
            super.setAttack((short) ((level * 20) + 10));
            super.setDefense((short) ((level * 5) + 5));
            super.setSpeed((short) ((level * 2) + 10));
            this.experienceToNext = (long) ((level * level) * 30);
        } else if (level > 15 && level <= 35) {
            super.setX((short) ((level * 100) - 700));
            super.setY((short) ((level * 100) - 700));
            super.setAttack((short) ((level * 25) - 65));
            super.setDefense((short) ((level * 10) - 70));
            super.setSpeed((short) ((level * 4) - 22));
            this.experienceToNext = (long) ((level * level) * 30);
            this.experienceToNext -= 4000;
        } else if (level > 35 && level <= 99) {
            super.setX((short) ((level * 150) - 2450));
            super.setY((short) ((level * 150) - 2450));
            super.setAttack((short) ((level * 30) - 240));
            super.setDefense((short) ((level * 15) - 245));
            super.setSpeed((short) ((level * 8) - 162));
            this.experienceToNext = (long) ((level * level) * 30);
            this.experienceToNext -= 28000;
        }
        super.setWidth((short) ((level * 15) + 50));
        super.setHeight((short) ((level * 15) + 50));
        super.setPadX((short) 100);
        super.setPadY((short) 100);
    }

    public final void addExperience(long experience) {
        if (BattleManager.getInstance().smsFree) {
            experience <<= 1;
        }
        if (getLevel() < 99) {
            this.experience += experience;
            boolean flag = false;
            boolean flag1 = false;
            String name = "";
            while (this.experience >= this.experienceToNext) {
                this.experience -= this.experienceToNext;
                setLevel((byte) (byte) (getLevel() + 1));
                flag = true;
                for (int j = 0; j < this.skills.length; j++) {
                    if (getLevel() == Skill.iconIds[j]) {
                        flag1 = true;
                        name = ("" + name) + "^" + Skill.skillNames[j];
                    }
                }
            }
            if (flag) {
                this.popupText = "升至" + getLevel() + "级";
                if (flag1) {
                    this.popupText += "^习得" + name;
                }
                this.popupVisible = true;
                this.popupEffect.setSequenceIndex(0, false);
            }
        } else {
            this.experience = 0L;
        }
    }

    public final void levelUp() {
        if (getLevel() < 99) {
            setLevel((byte) (byte) (getLevel() + 1));
            for (int j = 0; j < this.skills.length; j++) {
                if (getLevel() == Skill.iconIds[j]) {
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
        if ((getSequenceIndex() == 14 && getFrameIndex() > 2 && getFrameIndex() < 11) || (getSequenceIndex() == 10 && getFrameIndex() > 0 && getFrameIndex() < 7) || (getSequenceIndex() == 11 && getFrameIndex() > 1 && getFrameIndex() < 11)) {
            BattleManager.getInstance().requestPause();
            if (!this.frameDone) {
                BattleManager.getInstance().refreshNeeded = !BattleManager.getInstance().refreshNeeded;
            }
        }
        if (this.auraVisible) {
            this.auraEffect.advance(deltaMs);
        }
        if (this.popupVisible) {
            this.popupEffect.advance(deltaMs);
            if (this.popupEffect.isAnimationDone()) {
                this.popupVisible = false;
                BattleManager.getInstance().showMessage(this.popupText, (byte) 0);
            }
        }
        return super.advance(deltaMs);
    }

    public final void handleInput(int key) {
        switch (getState()) {
            case 0:
                if (!BattleManager.getInstance().needReload) {
                    if (!useConsumable()) {
                        chooseAction();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (!BattleManager.getInstance().needReload) {
                    if (!useConsumable()) {
                        chooseAction();
                    }
                    if (BattleManager.isKeyReleased(16448)) {
                        if (getTarget() == 1) {
                            setTarget((byte) 0);
                            return;
                        }
                        return;
                    } else if (BattleManager.isKeyReleased(36864)) {
                        if (getTarget() == 2) {
                            setTarget((byte) 0);
                            return;
                        }
                        return;
                    } else if (BattleManager.isKeyReleased(65792)) {
                        if (getTarget() == 3) {
                            setTarget((byte) 0);
                            return;
                        }
                        return;
                    } else if (BattleManager.isKeyReleased(132096) && getTarget() == 4) {
                        setTarget((byte) 0);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 2:
                if (BattleManager.isKeyPressed(262656)) {
                    setState((byte) 3);
                    return;
                }
                return;
            case 3:
                if (BattleManager.isKeyPressed(262656)) {
                    setState((byte) 4);
                    return;
                }
                return;
            case 4:
                int chance = RandomUtil.nextInt(0, 100);
                if (this.consumables[4] != null && chance > 0 && chance < this.consumables[4].getBonus() && canAct()) {
                    this.consumables[4].use(this);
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
                setDead(true);
                return;
        }
    }

    private boolean useConsumable() {
        if (BattleManager.isKeyPressed(262656)) {
            setTarget((byte) 2);
            return true;
        } else if (BattleManager.isKeyPressed(2048)) {
            if (this.consumables[0] != null) {
                this.consumables[0].use(this);
                return true;
            }
        } else if (BattleManager.isKeyPressed(8192)) {
            if (this.consumables[1] != null) {
                this.consumables[1].use(this);
                return true;
            }
        } else if (BattleManager.isKeyPressed(4)) {
            if (this.consumables[2] != null) {
                this.consumables[2].use(this);
                return true;
            }
        } else if (BattleManager.isKeyPressed(8) && this.consumables[3] != null) {
            this.consumables[3].use(this);
            return true;
        }
        return false;
    }

    private void chooseAction() {
        if (BattleManager.wasKeyDown(16448)) {
            setAction(1);
        } else if (BattleManager.wasKeyDown(36864)) {
            setAction(2);
        } else if (BattleManager.wasKeyDown(65792)) {
            setAction(3);
        } else if (BattleManager.wasKeyDown(132096)) {
            setAction(4);
        }
    }

    public final void paint(Graphics g, int worldOffsetX, int worldOffsetY) {
        super.paint(g, worldOffsetX, worldOffsetY);
        if (this.auraVisible) {
            this.auraEffect.paint(g, worldOffsetX, worldOffsetY);
        }
        if (this.popupVisible) {
            this.popupEffect.paint(g, worldOffsetX, worldOffsetY);
        }
    }

    public final void setX(short x) {
        super.setX(x);
    }

    public final void setY(short y) {
        super.setY(y);
    }

    public final void setWidth(short width) {
        super.setWidth(width);
    }

    public final void setHeight(short height) {
        super.setHeight(height);
    }

    public final void setPadX(short pad_x) {
        super.setPadX(pad_x);
    }

    public final void setPadY(short pad_y) {
        super.setPadY(pad_y);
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
        if (this.auraEffect != null) {
            this.auraEffect.release();
            this.auraEffect = null;
        }
        if (this.popupEffect != null) {
            this.popupEffect.release();
            this.popupEffect = null;
        }
    }

    public final void initLayers() {
        super.initLayers();
        this.auraEffect = new FrameSprite((byte) 0, true, this.x, this.y, this.elevation, this.width, this.height, this.depth);
        this.auraEffect.setSequence(EffectFactory.loadEffect((byte) 1));
        this.auraEffect.setSequenceIndex(0, true);
        this.popupEffect = new FrameSprite((byte) 0, true, this.x, this.y, this.elevation, this.width, this.height, this.depth);
        this.popupEffect.setSequence(EffectFactory.loadEffect((byte) 2));
        this.popupEffect.setSequenceIndex(0, false);
    }

    public final void reset() {
        setLevel((byte) 1);
        this.experience = 0L;
        clearItems();
        for (int i = 0; i < this.consumables.length; i++) {
            this.consumables[i] = null;
        }
    }

    public final void refreshLayout() {
        super.setY(getY());
        super.setHeight(getHeight());
        super.setPadY(getPadY());
    }

    public final void clearItems() {
        for (int i = 0; i < this.skills.length; i++) {
            this.skills[i].setCooldownLeft(0L);
        }
        this.hp = 0;
        this.auraVisible = false;
    }
}
