/*
 * Runs an enemy creature: its level sets its stats, and two nested state machines drive attacks,
 * dodges, chasing, wandering, waiting and death. updateState reads the sprite state. States 0 and
 * 1 hand control to updateAi. State 7 leads through 9 and 11 back to 0, or into 8 and then 13 when
 * hp has run out. State 13 removes the sprite, gives its experience to the player, and may spawn a
 * dropped item. updateAi keeps its own aiState and works relative to a home point recorded at
 * construction. moveTowards only sets the facing and reports arrival. It also resets aiState when
 * the position has not changed since its previous call.
 */
package main;

import app.sprite.Sprite;
import engine.util.core.base.tools.RandomUtil;
import javax.microedition.lcdui.Graphics;

/**
 * 怪物
 */
public class Monster extends Creature {

    /** 掉落物品编号 */
    private short dropItemId;
    /** 掉落概率（千分比） */
    private short dropChance;
    /** 死亡时获得的经验 */
    private int experience;
    /** 到达目标的判定距离 X、Y */
    short rangeX;
    short rangeY;
    /** AI 状态 */
    private byte aiState;
    /** 触发范围 X、Y */
    private short triggerX;
    private short triggerY;
    /** 视野范围 */
    private short sightRange;
    /** 领地范围 */
    private short leashRange;
    /** 目标玩家 */
    private Player target;
    /** 领地中心 */
    private short homeX;
    private short homeY;
    /** 游荡时相对领地中心的位移 */
    private short[] wanderOffset = new short[] { 10 * 2, 10 * 2 };
    /** 卡住检测 */
    private short lastX;
    private short lastY;
    /** 各种行为权重 */
    private int weightAttack;
    private int weightSkill;
    private int weightMove;

    public Monster(byte type, boolean isStatic, short x, short y, short z, short width, short height, short depth) {
        super(type, isStatic, x, y, z, width, height, depth);
        clearHit((byte) 0, (short) 0);
        homeX = x; // 记录领地起始位置
        homeY = y;
        // The engage box is 70 by 5 (8 * 3 + 25 + 21 = 70). Both the sight range and the leash
        // range are 8 * 20 + 10 = 170.
        setRanges((short)(8 * 3 + 25 + 21), (short)5, (short)(8 * 20 + 10), (short)(8 * 20 + 10));
        // Attack 20, skill 0 and move 70 leave the top 10 of each 100-roll to waiting. The wait
        // argument itself is not stored.
        setWeights(20, 0, 70, 10);
        this.dropItemId = -1;
        this.dropChance = 0;

        stateAnims = new byte[][]{
            {0, 1}, {1, 1}, {2, 0}, {2, 0}, {2, 0},
            {3, 0}, {0, 0}, {4, 0}, {5, 0}, {5, 0}, null,
            {6, 0}, null, null
        };
        // The arrival tolerance for moveTowards is taken from entry [1][0] of the move-step table.
        // This replaces any earlier value.
        short[] walkStep = monsterMoveSteps[1][0];
        rangeX = walkStep[0];
        rangeY = walkStep[1];
        // 没有技能
        equippedSkills = new Skill[0];
        allSkills = new Skill[0];
    }

    /**
     * Stats are piecewise linear by level band. Level 10 gives 446 hp, (990 / 8) = 123 attack and
     * 100 exp. Level 20 gives 1158 hp, 2210 / 7 = 315 attack and 225 exp. Level 50 gives 4319 hp,
     * 505 + 50500 / 65 = 1281 attack and 750 exp. Levels outside 1 to 99 keep their previous hp,
     * attack and experience, but still get the fixed values below.
     */
    public void setLevel(byte level) {
        super.setLevel(level);
        if (level > 0 && level <= 15) {
            setMaxHp((short) (40 * level + 46));
            setHp((short) (40 * level + 46));
            setAttackPower((short) ((90 * level + 90) / 8));
            experience = level * 10;
        } else if (level > 15 && level <= 35) {
            setMaxHp((short) (70 * level - 242));
            setHp((short) (70 * level - 242));
            setAttackPower((short) ((170 * level - 1190) / 7));
            experience = level * 15 - 75;
        } else if (level > 35 && level <= 99) {
            setMaxHp((short) (110 * level - 1181));
            setHp((short) (110 * level - 1181));
            setAttackPower((short) (15 * level - 245 + (1500 * level - 24500) / 65));
            experience = level * 20 - 250;
        }
        setMaxStamina((short)50);
        setStamina((short)50);
        setMaxEnergy((short)50);
        setEnergy((short)50);
        setDefense((short)(10 * level));
        setSpeed((short)50);
    }

    public final void setAiState(byte s) {
        aiState = s;
    }
    public final void setDrop(short dropItemId, short dropChance) {
        this.dropItemId = dropItemId;
        this.dropChance = dropChance;
    }
    public final void setExperience(int experience) {
        this.experience = experience;
    }

    public final void paint(Graphics g, int camX, int camY) {
        super.paint(g, camX, camY);
        if (isRemoved()) {
            return;
        }

        // The health bar is drawn with a full-screen clip. It is 40 pixels wide, centred on camX
        // and placed depth above camY.
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        // 血槽
        g.setColor(0xFF0000);
        // Multiplying before dividing keeps the integer width exact enough. For example, hp 30 of
        // 120 gives a 10-pixel red fill.
        g.fillRect(camX - 20, camY - depth, 40 * getHp() / getMaxHp(), 5);
        g.setColor(0x000000);
        g.drawRect(camX - 20, camY - depth, 40, 5);
    }

    public void updateState(int delta) {
        // 记录玩家
        if (target == null) {
            // The player is looked up once on the first update and kept until release clears it.
            target = GameController.getInstance().getPlayer();
        }
        // 状态
        switch (getState()) {
            case 0:
            case 1:
                updateAi(delta);
                return;
            case 2:
                return;
            case 3:
                return;
            case 5:
            case 6:
                return;
            // A hit with hp left goes 7 → 9 → 11 → 0, one step per call. A hit with no hp left
            // goes 7 → 8 → 13.
            case 7:
                if (getHp() <= 0) {
                    setState((byte) 8);
                    return;
                }
                setState((byte) 9);
                break;
            case 8:
                setState((byte) 13);
                // An active monster is switched off here and handled in state 13 on a later call.
                // An inactive one falls out of the switch.
                if (isActive()) {
                    setActive(false);
                    return;
                }
                break;
            case 9:
                setState((byte) 11);
                return;
            case 11:
                setState((byte) 0);
                return;
            case 12:
                return;
            case 13:
                // Only item ids 32 to 47 drop. The default of -1 never drops. The chance is out of
                // 1000, so dropChance 250 drops about one time in four. The item skin index is the
                // id minus 32.
                setRemoved(true);
                GameController.getInstance().getPlayer().addExperience(experience);
                if (dropItemId >= 32 && dropItemId < 48) { // 掉落物品
                    if (RandomUtil.nextInt(1, 1000) < dropChance) {
                        BonusItem item = new BonusItem((byte) 0, true, x, y, elevation, (short)20, (short)10, (short)0);
                        item.setImage(SpriteLoader.loadItemSkin((byte)(dropItemId - 32)));
                        item.setPriority(dropItemId);
                        layer.addSprite(item);
                    }
                }
                return;
            default:
                break;
        }
    }

    /**
     * The wait argument is ignored. The share for waiting is whatever the other three weights
     * leave of 100.
     */
    public final void setWeights(int attack, int skill, int move, int wait) {
        weightAttack = attack;
        weightSkill = skill;
        weightMove = move;
    }
    public final void setRanges(short triggerX, short triggerY, short sightRange, short leashRange) {
        this.triggerX = triggerX;
        this.triggerY = triggerY;
        this.sightRange = sightRange;
        this.leashRange = leashRange;
    }

    public void updateAi(int delta) {
        switch (aiState) {
            case 0:
                // Inside the engage box, one roll picks a behaviour by cumulative weight. With the
                // defaults, a roll under 20 attacks, 20 to 89 starts a dodge, and the rest waits.
                if (isNear(target)) {
                    // 在攻击范围内，按权重选择行为
                    int roll = RandomUtil.nextInt(0, 100);
                    if (roll >= 0 && roll < weightAttack) {
                        faceTarget();
                        setState((byte) 2);
                        aiState = 3;
                    } else if (roll >= weightAttack && roll < weightAttack + weightSkill) {
                        useSkill();
                    } else if (roll >= weightAttack + weightSkill && roll < weightAttack + weightSkill + weightMove) {
                        aiState = 7;
                        moveStage = 0;
                        planMove();
                    } else {
                        aiState = 8;
                    }
                } else if (distanceTo(target) <= sightRange) {
                    int roll = RandomUtil.nextInt(0, 100);
                    if (roll > 0 && roll < 90) {
                        moveToTarget();
                        aiState = 1;
                    } else {
                        aiState = 8;
                    }
                }
                // 离开领地过远则返回
                if (distanceToPoint(homeX, homeY) >= leashRange) {
                    moveTowards(homeX, homeY);
                    aiState = 6;
                    return;
                }
                break;
            case 1:
                // 追击玩家
                if (distanceToPoint(homeX, homeY) >= leashRange) {
                    moveTowards(homeX, homeY);
                    aiState = 6;
                    return;
                }
                if (isNear(target)) {
                    setState((byte) 0);
                    aiState = 0;
                    return;
                }
                if (distanceTo(target) <= sightRange) {
                    moveToTarget();
                    aiState = 1;
                    return;
                }
                // 返回领地
                moveTowards(homeX, homeY);
                aiState = 6;
                return;
            case 2:
                return;
            case 3:
                // After an attack, the monster always makes a dodge move.
                aiState = 7;
                moveStage = 0;
                planMove();
                return;
            case 4:
                return;
            case 5:
                // 随机游荡
                switch (wanderStep) {
                    case 0:
                        // A roll of 0 picks again on the next call. Values 1 to 4 pick a corner
                        // around home.
                        wanderStep = (byte)RandomUtil.nextInt(0, 4);
                        break;
                    case 1: // 左上
                        // moveTowards returns false on arrival, and then a new corner is chosen.
                        if (!moveTowards(homeX - wanderOffset[0], homeY - wanderOffset[1])) {
                            wanderStep = 0;
                        }
                        break;
                    case 2:
                        if (!moveTowards(homeX + wanderOffset[0], homeY - wanderOffset[1])) {
                            wanderStep = 0;
                        }
                        break;
                    case 3:
                        if (!moveTowards(homeX + wanderOffset[0], homeY + wanderOffset[1])) {
                            wanderStep = 0;
                        }
                        break;
                    case 4:
                        if (!moveTowards(homeX - wanderOffset[0], homeY + wanderOffset[1])) {
                            wanderStep = 0;
                        }
                        break;
                    default:
                        break;
                }
                // 发现玩家
                if (distanceTo(target) <= sightRange) {
                    wanderStep = 0;
                    aiState = 1;
                }
                return;
            case 6:
                // 返回领地
                if (!moveTowards(homeX, homeY)) {
                    setState((byte) 0);
                    return;
                }
                break;
            case 7:
                planMove();
                return;
            case 8:
                // 原地等待一段随机时间
                if (firstWait) {
                    faceTarget();
                    firstWait = false;
                    setState((byte) 0);
                    waitTicks = RandomUtil.nextInt(100, 2000);
                }
                waitTicks -= delta;
                if (waitTicks <= 0) {
                    waitTicks = 0;
                    firstWait = true;
                    aiState = 0;
                }
                return;
            case 9:
                // After a skill, the monster dodges the same way it does after an attack.
                aiState = 7;
                moveStage = 0;
                planMove();
                break;
            default:
                break;
        }
    }
    /** 等待时间 */
    private int waitTicks = 0;
    /** 第一次行动 */
    private boolean firstWait = true;
    /** 游荡步骤 */
    private byte wanderStep = 0;
    /** 规划移动的目标位置 */
    private short plannedX;
    private short plannedY;
    /** 规划移动的阶段 */
    private byte moveStage = 0;

    /**
     * A player at the same x counts as being to the right.
     */
    private void faceTarget() {
        // 面向玩家
        if (target.getX() < getX()) {
            setType((byte) 3);
        } else {
            setType((byte) 4);
        }
    }
    /**
     * The state and aiState are set before the skill runs.
     */
    public final void useSkill() {
        if (allSkills.length > 0 && allSkills[0] != null) {
            faceTarget();
            setState((byte) 12);
            aiState = 9;
            allSkills[0].use(this);
        }
    }

    /**
     * Runs a dodge in three calls' worth of stages. Stage 0 picks a target. Stage 1 moves until
     * arrival. The next stage returns aiState to 0. Under 45, the monster steps 10 horizontally
     * away from the player: at x 100 with the player at 140, the target becomes x 90. From 45 to
     * 90, it steps 10 up or down. Otherwise it jumps 150 in any of the four directions.
     */
    private void planMove() {
        if (moveStage == 0) {
            moveStage = 1;
            plannedX = getX();
            plannedY = getY();

            int randomMove = RandomUtil.nextInt(0, 100);
            int moveDir;
            int stepSize;

            if (randomMove >= 0 && randomMove < 45) {
                stepSize = 10;
                // 45% 概率背离玩家移动
                if (target.getX() > getX()) {
                    moveDir = 2;
                } else {
                    moveDir = 1;
                }
            } else if (randomMove >= 45 && randomMove <= 90) {
                stepSize = 10;
                // 随机上下移动
                moveDir = RandomUtil.nextInt(3, 4);
            } else {
                stepSize = 150; // 远距离跳
                // 随机方向大跳
                moveDir = RandomUtil.nextInt(1, 4);
            }
            // 根据方向更新目标位置
            switch (moveDir) {
                case 1: // 向右移动
                    plannedX += stepSize;
                    break;
                case 2: // 向左移动
                    plannedX -= stepSize;
                    break;
                case 3: // 向下移动
                    plannedY += stepSize;
                    break;
                case 4: // 向上移动
                    plannedY -= stepSize;
                    break;
                default:
                    break;
            }
            moveTowards(plannedX, plannedY);
        } else if (moveStage == 1) {
            if (!moveTowards(plannedX, plannedY)) {
                moveStage = 2;
            }
        } else {
            moveStage = 0;
            aiState = 0;
        }
    }
    /** 向玩家移动 */
    private void moveToTarget() {
        moveTowards(target.getX(), target.getY());
    }
    /** 向指定位置移动，已到达时返回 false */
    private boolean moveTowards(int targetX, int targetY) {
        // 上次之后没有移动过，则重置 AI 状态
        if (lastX == getX() && lastY == getY()) {
            aiState = 0;
        }
        lastX = getX();
        lastY = getY();

        // Arrival means strictly inside the tolerance on both axes.
        if (Math.abs(targetX - getX()) < rangeX && Math.abs(targetY - getY()) < rangeY) {
            return false;
        }
        
        // 更新方向
        if (Math.abs(targetX - getX()) > Math.abs(targetY - getY())) {
            // 水平移动
            if (targetX > getX()) {
                setFacing(4);
            } else {
                setFacing(3);
            }
        } else {
            // 垂直移动
            if (targetY > getY()) {
                setFacing(2);
            } else {
                setFacing(1);
            }
        }
        return true;
    }
    /** 是否在攻击范围内 */
    private boolean isNear(Sprite other) {
        // Both bounds are inclusive.
        if (Math.abs(other.getX() - getX()) <= triggerX
                && Math.abs(other.getY() - getY()) <= triggerY) {
            return true;
        }
        return false;
    }
    public final void release() {
        super.release();
        target = null;
    }
}
