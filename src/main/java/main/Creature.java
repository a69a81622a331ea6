/*
 * Base class for the game's fighting characters: an animated sprite that carries stats, a state
 * machine and a set of skills. Each call to advance moves the sprite by a per-frame step that
 * depends on its direction and facing, and clips that step against blocking sprites in its layer.
 * For a Player it applies any bonus item it overlaps. When the animation frame changes, it tests
 * the current frame's attack boxes against opposing Player/Monster sprites and sends each one it
 * hits a StoryTrigger. The receiver's handleEvent turns that trigger into damage through takeHit
 * and switches to a hurt or knocked-down state. After that, advance runs the subclass hook
 * updateState, returns to lastState when a non-looping animation ends, and ticks skill cooldowns,
 * combos, regeneration and invincibility. setLayer must be called before any advance that moves,
 * because both movement and attack checks read the layer.
 */
package main;

import app.sprite.AnimatedSprite;
import app.sprite.FrameSprite;
import app.sprite.Sprite;
import app.scene.SpriteLayer;
import app.story.StoryTrigger;
import engine.core.game.base.util.CollisionUtil;
import engine.util.core.base.tools.RandomUtil;
import javax.microedition.lcdui.Graphics;

public abstract class Creature extends AnimatedSprite {
    /**
     * Step tables, indexed first by animation sequence and then by frame; each entry is {dx, dy}
     * in pixels. A null row means that sequence does not move. A non-null row needs an entry for
     * every frame that sequence can reach, because advance indexes it by frameIndex.
     */
    public static final short[][][] playerMoveSteps = {
        null,
        {{10, 5}, {10, 5}, {10, 5}, {10, 5}, {10, 5}, {10, 5}, {10, 5}, {10, 5},
            {10, 5}, {10, 5}},
        null,
        null,
        null,
        {{-2, 0}},
        {{-2, 0}},
        {{-10, 0}, {-10, 0}, {-10, 0}, {-10, 0}},
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };
    /**
     * Same layout as playerMoveSteps. For example, row 4 pushes the sprite 8 px per frame in the
     * negative x direction for nine frames, before any mirroring.
     */
    public static final short[][][] monsterMoveSteps = {
        null,
        {{6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3},
            {6, 3}},
        null,
        {{-2, 0}},
        {{-8, 0}, {-8, 0}, {-8, 0}, {-8, 0}, {-8, 0}, {-8, 0}, {-8, 0}, {-8, 0},
            {-8, 0}},
        null,
        null
    };
    /**
     * Same layout as playerMoveSteps, with its own per-sequence rows.
     */
    public static final short[][][] bossMoveSteps = {
        null,
        {{6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3}, {6, 3},
            {6, 3}},
        null,
        {{-2, 0}},
        {{-2, 0}},
        {{-8, 0}, {-8, 0}, {-8, 0}, {-8, 0}, {-8, 0}},
        null,
        null,
        null
    };
    /**
     * Depth assigned to a creature by its priority value, so the priority must be between 0 and 8
     * or the constructor throws. Entry 0 (70) is also the height above the creature at which the
     * heal and restore number popups appear.
     */
    private static short[] defaultDepths = {70, 60, 60, 60, 40, 70, 70, 70, 70
    };
    /**
     * Checked against Skill.learnLevels in setLevel to decide which skills are enabled.
     */
    private byte level;
    // trang thai hien tai;
    private byte state;
    // trang thai cu;
    private byte lastState;
    // hoat anh theo trang thai;
    //    [State][0] -> Animation sequenceIndex
    //    [State][1] -> 1: loop
    public byte[][] stateAnims;
    // huong;
    private byte direction = 0;
    /**
     * hitTimer is decremented once per frame change, but only while hitFlag is non-zero. Once
     * hitTimer is at or below 0, clearHit resets both fields.
     */
    private byte hitFlag;
    private short hitTimer;
    // Params
    private short maxHp;
    private short maxStamina;
    private short maxEnergy;
    private short hp;
    private short stamina;
    private short energy;
    // power
    private short attackPower;
    private short defense;
    private short speed;
    private short magicPower;
    protected SpriteLayer layer;
    public Skill[] allSkills;
    public Skill[] equippedSkills;
    /**
     * Each hit a Player lands sets comboTimer to 2000 ms and increments comboCount. When advance
     * has counted the timer down to 0, comboCount goes back to 0.
     */
    private int comboCount = 0;
    private int comboTimer = 0;
    /**
     * Set by takeHit. While true, paint and advance also draw and animate hitEffect until its
     * animation finishes.
     */
    private boolean showingHit = false;
    private AnimatedSprite hitEffect;
    /**
     * Random horizontal jitter for the hit effect, picked in takeHit. paint subtracts 10 from it,
     * so the effect is centred around mapMoveX.
     */
    private int hitEffectOffset = 0;
    /**
     * While invincible is set, handleEvent ignores every trigger. makeInvincible sets it, and
     * advance clears it once invincibleTimer has run down.
     */
    boolean invincible = false;
    boolean immune = false;
    int invincibleTimer = 0;
    /**
     * These timers collect elapsed milliseconds. At 1000 or more they add one point and reset to
     * 0, so any surplus is dropped: with 60 ms ticks, the 17th tick reaches 1020, adds 1 and
     * throws away 20 ms.
     */
    private int staminaRegenTimer = 0;
    private int energyRegenTimer = 0;

    // Constructor;
    public Creature(byte type, boolean isStatic, short x, short y, short z, short width, short height, short depth) {
        // khoi tao doi tuong cha;
        super(type, isStatic, x, y, z, width, height, depth);
        // Movement clipping in advance treats only non-visible sprites as blockers, so visible
        // creatures do not block each other.
        this.setRemoved(false);
        this.visible = true;
        // kich thuoc hinh chu nhat bao;
        this.setSize(width, height, defaultDepths[this.priority]);
        // hiệu ứng đánh;
        initHitEffect();
    }

    // ham khoi tao hieu ung danh;
    public void initHitEffect() {
        // tao sprite hieu ung;
        hitEffect = new FrameSprite((byte) 0, true, x, y, elevation, width, height, depth);
        hitEffect.setSequence(SpriteLoader.loadEffect((byte) 0));
    }

    public final void releaseHitEffect() {
        hitEffect.release();
        hitEffect = null;
    }

    /**
     * Requires allSkills to be non-null and Skill.learnLevels to be at least as long as allSkills.
     * For example, at level 5 a skill with learn level 3 is enabled through enable(), while one
     * with learn level 7 only has its enabled flag cleared.
     */
    public void setLevel(byte level) {
        this.level = level;
        for (int i = 0; i < allSkills.length; i++) {
            if (level >= Skill.learnLevels[i]) {
                allSkills[i].enable();
            } else {
                allSkills[i].enabled = false;
            }
        }
    }

    public final void setLayer(SpriteLayer layer) {
        this.layer = layer;
    }

    public void setMaxHp(short maxHp) {
        this.maxHp = maxHp;
    }

    /**
     * Clamps hp to the range 0..maxHp. Because maxHp starts at 0, setMaxHp must be called first:
     * setHp(100) on a fresh creature stores 0. With maxHp 120, setHp(150) stores 120 and setHp(-4)
     * stores 0.
     */
    public void setHp(short hp) {
        if (hp > this.maxHp) {
            this.hp = this.maxHp;
        } else {
            if (hp < 0) {
                this.hp = 0;
            } else {
                this.hp = hp;
            }
        }
    }

    public void setMaxStamina(short maxStamina) {
        this.maxStamina = maxStamina;
    }

    /**
     * Only the upper bound is clamped here, so a negative stamina value is stored as given.
     * setEnergy works the same way.
     */
    public void setStamina(short stamina) {
        if (stamina > this.maxStamina) {
            this.stamina = this.maxStamina;
        } else {
            this.stamina = stamina;
        }
    }

    public void setMaxEnergy(short maxEnergy) {
        this.maxEnergy = maxEnergy;
    }

    public void setEnergy(short energy) {
        if (energy > this.maxEnergy) {
            this.energy = this.maxEnergy;
        } else {
            this.energy = energy;
        }
    }

    /**
     * Any value of 0 or less is stored as 1, so the stat never reaches zero. setDefense and
     * setSpeed follow the same rule.
     */
    public final void setAttackPower(short power) {
        if (power > 0) {
            this.attackPower = power;
        } else {
            this.attackPower = 1;
        }
    }

    public final void setDefense(short defense) {
        if (defense > 0) {
            this.defense = defense;
        } else {
            this.defense = 1;
        }
    }

    public final void setSpeed(short speed) {
        if (speed > 0) {
            this.speed = speed;
        } else {
            this.speed = 1;
        }
    }

    /**
     * Both parameters are ignored; the method always zeroes hitFlag and hitTimer.
     */
    public final void clearHit(byte state, short timer) {
        hitFlag = 0;
        hitTimer = 0;
    }

    public final byte getLevel() {
        return this.level;
    }

    public final short getMaxHp() {
        return maxHp;
    }

    public final short getHp() {
        return hp;
    }

    public final short getMaxStamina() {
        return this.maxStamina;
    }

    public final short getStamina() {
        return this.stamina;
    }

    public final short getMaxEnergy() {
        return this.maxEnergy;
    }

    public final short getEnergy() {
        return this.energy;
    }

    public final short getAttackPower() {
        return this.attackPower;
    }

    public final short getDefense() {
        return this.defense;
    }

    public final short getSpeed() {
        return this.speed;
    }

    public final SpriteLayer getLayer() {
        return layer;
    }

    /**
     * A negative skillIndex leaves the slot untouched. Otherwise the skill currently in the slot
     * is deactivated before its replacement is activated, and equippedSkills must already be
     * allocated.
     */
    public final void equipSkill(int equipIndex, int skillIndex) {
        if (skillIndex < 0) {
            return;
        }
        if (equippedSkills[equipIndex] != null) {
            equippedSkills[equipIndex].deactivate();
        }
        equippedSkills[equipIndex] = allSkills[skillIndex];
        equippedSkills[equipIndex].activate();
    }

    public final Skill[] getEquippedSkills() {
        return this.equippedSkills;
    }

    public final Skill getEquippedSkill(int index) {
        return this.equippedSkills[index];
    }

    public void paint(Graphics g, int mapMoveX, int mapMoveY) {
        if (this.isRemoved()) {
            return;
        }
        // transform 2 is chosen when a Monster has type 4, or any other creature has type 3.
        // advance uses the same type test to mirror attack boxes, so the two must stay in step.
        byte transform = 0;
        if (this instanceof Monster) {
            if (type == 4) {
                transform = 2;
            } else {
                transform = 0;
            }
        } else {
            if (type == 3) {
                transform = 2;
            } else {
                transform = 0;
            }
        }
        // The frame is raised by the creature's elevation. The hit effect below is placed half the
        // depth above mapMoveY instead.
        sequence.getSprite(sequenceIndex, frameIndex).paint(g, mapMoveX, mapMoveY - this.getElevation(), transform);
        if (showingHit) {
            hitEffect.paint(g, mapMoveX + hitEffectOffset - 10, mapMoveY - depth / 2);
        }
    }

    // Ham thay doi trang thai hien tai;
    public final void setState(byte state) {
        // Setting the same non-zero state again is ignored, so a running animation is not
        // restarted. State 0 is always re-applied, which lets advance reset an idle animation.
        if (this.state == state && this.state != 0) {
            return;
        }

        this.state = state;

        // State 12 is recorded and clears direction, but it keeps the current animation and
        // lastState.
        if (state == 12) {
            direction = 0;
            return;
        }
        // trang thai 13 dung hoat anh cua trang thai 8;
        if (this.state == 13) {
            state = 8;
        }

        // The local state is now the animation key, so state 13 reads row 8 while this.state keeps
        // 13.
        if (stateAnims[state] != null) {
            boolean looping = stateAnims[state][1] == 1;
            this.setSequenceIndex(this.stateAnims[state][0], looping);
            // A looping animation records its own state as lastState. A one-shot animation stores
            // 0, so when it finishes advance calls setState(0).
            if (looping) {
                lastState = this.state;
            } else {
                lastState = 0;
            }
        } else {
            // A state with no animation row plays sequence 0 looping and leaves lastState as it
            // was.
            this.setSequenceIndex(0, true);
        }

        // Only the walking state 1 keeps the direction chosen by setFacing.
        if (this.state != 1) {
            direction = 0;
        }
    }

    public final byte getState() {
        return this.state;
    }

    public final void setLastState(byte lastState) {
        this.lastState = lastState;
    }

    public final byte getDirection() {
        return this.direction;
    }

    public boolean advance(int t) {
        // The superclass returns whether the frame changed this tick. Attack checks and hit timers
        // below run only on such ticks, while movement runs on every tick.
        boolean frameAdvanced = super.advance(t);
        // Once the hit effect has played through, it is hidden and rewound so the next takeHit can
        // show it from the start.
        if (showingHit) {
            hitEffect.advance(t);
            if (hitEffect.isAnimationDone()) {
                showingHit = false;
                hitEffect.restart(0, 0, false);
            }
        }
        // kiểm tra bước đi tiếp theo;
        short[][][] moveSteps;
        short nx = 0;
        short ny = 0;
        // The step comes from the table returned by getMoveSteps, indexed by the current sequence
        // and frame. With no table, a null row or a null entry, the creature does not move.
        if ((moveSteps = this.getMoveSteps()) != null
                && moveSteps[this.sequenceIndex] != null
                && moveSteps[this.sequenceIndex][this.frameIndex] != null) {

            // lấy vị trí của khung hình đang hoạt động;
            if (this.direction == 3) {
                // Direction 3 moves along x in the negative direction and direction 4 in the
                // positive direction, and both ignore dy. Direction 1 only moves y, inverted. For
                // example, a {10, 5} step gives (-10, 0) for direction 3 and (0, -5) for direction
                // 1.
                nx = (short) -moveSteps[this.sequenceIndex][this.frameIndex][0];
            } else if (this.direction == 4) {
                nx = moveSteps[this.sequenceIndex][this.frameIndex][0];
            } else if (this.direction == 1) {
                ny = (short) -moveSteps[this.sequenceIndex][this.frameIndex][1];
            } else {
                // Direction 2 keeps only dy. Direction 0 uses both components, mirroring dx when
                // type is 3, so {10, 5} becomes (-10, 5).
                if (this.direction == 2) {
                    nx = 0;
                } else if (this.type == 3) {
                    nx = (short) -moveSteps[this.sequenceIndex][this.frameIndex][0];
                } else {
                    nx = moveSteps[this.sequenceIndex][this.frameIndex][0];
                }
                ny = moveSteps[this.sequenceIndex][this.frameIndex][1];
            }
            // lấy tất cả sprite trong list;
            Sprite[] sprites = layer.getAllSprites();
            // Movement scans every sprite in the layer. The first null entry ends the list, and
            // the creature skips itself.
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] == null) {
                    break;
                }
                if (sprites[i].equals(this)) {
                    continue;
                }

                // sprite cản đường: rút ngắn bước đi tới sát cạnh;
                if (!sprites[i].isVisible()) {
                    // A non-visible sprite blocks movement. If moving by nx would overlap it, fx
                    // becomes the gap up to its near edge. Example: left 100, width 20, a blocker
                    // at left 125 and nx 10 give fx = 125 - 100 - 20 = 5. The same is done on the
                    // y axis.
                    short fx = 0;
                    short fy = 0;
                    if (nx != 0) {
                        fx = CollisionUtil.overlaps(this.getLeft() + nx, this.getTop(), this.getWidth(), this.getHeight(),
                                sprites[i].getLeft(), sprites[i].getTop(), sprites[i].getWidth(), sprites[i].getHeight())
                                ? nx > 0 ? (short) (sprites[i].getLeft() - this.getLeft() - this.getWidth())
                                        : (short) (sprites[i].getLeft() + sprites[i].getWidth() - this.getLeft())
                                : nx;
                    }
                    if (ny != 0) {
                        fy = CollisionUtil.overlaps(this.getLeft(), this.getTop() + ny, this.getWidth(), this.getHeight(),
                                sprites[i].getLeft(), sprites[i].getTop(), sprites[i].getWidth(), sprites[i].getHeight())
                                ? ny > 0 ? (short) (sprites[i].getTop() - this.getTop() - this.getHeight())
                                        : (short) (sprites[i].getTop() + sprites[i].getHeight() - this.getTop())
                                : ny;
                    }
                    // lấy khoảng cách nhỏ hơn;
                    if (Math.abs(fx) < Math.abs(nx)) {
                        nx = fx;
                    }
                    if (Math.abs(fy) < Math.abs(ny)) {
                        ny = fy;
                    }
                } else {
                    // A Player overlapping a visible sprite whose priority is in 32..47 has that
                    // sprite's BonusItem effect applied to it.
                    if (this instanceof Player && sprites[i].getPriority() >= 32 && sprites[i].getPriority() < 48 && (CollisionUtil.overlaps(this, sprites[i]))) {
                        ((BonusItem) sprites[i]).applyEffect(this);
                    }
                }
            }
            // Position changes by the clipped step; elevation is unchanged.
            this.setPosition((short) (x + nx), (short) (y + ny), elevation);
        }
        if (frameAdvanced) {
            if (hitFlag != 0) {
                hitTimer--;
            }
            if (hitTimer <= 0) {
                clearHit((byte) 0, (short) 0);
            }

            // Nếu tới khung hình Animation có khung tấn công;
            short[][] attackBoxes;
            // The current frame's bounds act as attack boxes, each laid out as {xOffset, yOffset,
            // width, height}.
            if ((attackBoxes = sequence.getSprite(sequenceIndex, frameIndex).getBounds()) != null && attackBoxes.length > 0) {
                // tạo một khung tấn công;
                short attackX = 0, attackY = 0, attackW = 0, attackH = 0;
                // xét với từng khung tấn công;
                for (int b = 0; b < attackBoxes.length; b++) {
                    // When a frame has exactly two boxes, box 0 is skipped, so only box 1 is
                    // tested. With one box, or three or more, every box is tested.
                    if (attackBoxes.length == 2 && b == 0) {
                        continue;
                    }

                    // A mirrored creature reflects the box around its x. At x 200, box {15, -40,
                    // 30, 20} covers 215..245 normally and 155..185 mirrored (200 - 15 - 30).
                    if (this instanceof Monster) {
                        if (type == 4) {
                            attackX = (short) (this.getX() - attackBoxes[b][0] - attackBoxes[b][2]);
                        } else {
                            attackX = (short) (attackBoxes[b][0] + this.getX());
                        }
                    } else {
                        if (type == 3) {
                            attackX = (short) (this.getX() - attackBoxes[b][0] - attackBoxes[b][2]);
                        } else {
                            attackX = (short) (attackBoxes[b][0] + this.getX());
                        }
                    }

                    attackY = (short) (this.getY() + attackBoxes[b][1]);
                    attackW = attackBoxes[b][2];
                    attackH = attackBoxes[b][3];

                    short targetX = 0;
                    short targetY = 0;
                    short targetW = 0;
                    short targetH = 0;

                    // Attacks test only the layer's active sprites. Only Player/Monster pairs
                    // interact, so monsters never hit monsters.
                    Sprite[] sprites = this.layer.getActiveSprites();

                    for (int j = 0; j < sprites.length; j++) {
                        // hết danh sách: dừng xét khung tấn công này;
                        if (sprites[j] == null) {
                            break;
                        }
                        // kiem tra các sprite khác;
                        if ((this instanceof Player && sprites[j] instanceof Monster)
                                || (sprites[j] instanceof Player && this instanceof Monster)) {
                            // không cần cho trường hợp Player;
                            if (!(this instanceof Player)) {
                                // When a Monster reaches box 1, the screen shakes once for each
                                // Player in the list, whether or not the box overlaps it.
                                if (b == 1) {
                                    GameController.getInstance().startShake();
                                }
                            }
                            // nếu không phải là chính nó;
                            if (!sprites[j].equals(this)) {
                                // Nếu đấm cho chiêu thứ nhất;
                                if (b == 1) {
                                    // Trung quai
                                    targetX = sprites[j].getLeft();
                                    targetY = sprites[j].getTop();
                                    targetW = sprites[j].getWidth();
                                    targetH = sprites[j].getHeight();
                                    // nếu có va chạm mới có thể trúng chiêu;
                                    if (CollisionUtil.overlaps(targetX, targetY, targetW, targetH, attackX, attackY, attackW, attackH)) {
                                        // Box 1 sends trigger order 1, which knocks the target
                                        // down in handleEvent. It also adds 50 to frameTimer while
                                        // frameTimer is below 200.
                                        StoryTrigger trigger = new StoryTrigger((short) 1, null, this);
                                        if (this.frameTimer < 200) {
                                            this.frameTimer += 50;
                                        }
                                        GameController.getInstance().startShake();
                                        if (this instanceof Player) {
                                            if (this.comboCount == 0) {
                                                GameController.getInstance();
                                            }
                                            this.comboTimer = 2000;
                                            this.comboCount++;
                                            GameController.getInstance();
                                        }
                                        sprites[j].handleEvent(trigger);
                                    }
                                } else {
                                    // không phải là chiêu thứ nhất;
                                    // Trung quai
                                    targetX = sprites[j].getLeft();
                                    targetY = sprites[j].getTop();
                                    targetW = sprites[j].getWidth();
                                    targetH = sprites[j].getHeight();
                                    // nếu có va chạm mới có thể trúng chiêu;
                                    if (CollisionUtil.overlaps(targetX, targetY, targetW, targetH, attackX, attackY, attackW, attackH)) {
                                        StoryTrigger trigger;
                                        // Any other box sends order 2 (magic damage) while the
                                        // attacker is in state 12, and order 0 (normal damage)
                                        // otherwise.
                                        if (this.state == 12) {
                                            trigger = new StoryTrigger((short) 2, null, this);
                                        } else {
                                            // tấn công đòn thường;
                                            trigger = new StoryTrigger((short) 0, null, this);
                                            if (this.frameTimer < 200) {
                                                this.frameTimer += 50;
                                            }
                                        }
                                        if (this instanceof Player) {
                                            if (this.comboCount == 0) {
                                                GameController.getInstance();
                                            }
                                            this.comboTimer = 2000;
                                            this.comboCount++;
                                            GameController.getInstance();
                                        }
                                        // phát hiện va chạm;
                                        sprites[j].handleEvent(trigger);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The subclass hook runs on every tick, before the check that falls back to lastState.
        updateState(t);
        if (this.isAnimationDone()) {
            this.setState(lastState);
        }

        // update count down skills!
        if (allSkills != null) {
            // Only enabled skills have their cooldown counted down. allSkills is null-checked
            // here, unlike in setLevel.
            for (int i = 0; i < allSkills.length; i++) {
                if (allSkills[i].isEnabled()) {
                    allSkills[i].updateCooldown(t);
                }
            }
        }
        // When the combo window expires, comboTimer is clamped to 0 and the combo count is reset.
        if (comboTimer > 0) {
            this.comboTimer -= t;
            if (comboTimer <= 0) {
                this.comboTimer = 0;
                this.comboCount = 0;
                GameController.getInstance();
                GameController.getInstance();
            }
        }

        staminaRegenTimer += t;
        if (this.staminaRegenTimer >= 1000) {
            this.setStamina((short) (stamina + 1));
            this.staminaRegenTimer = 0;
        }

        energyRegenTimer += t;
        if (this.energyRegenTimer >= 1000) {
            this.setEnergy((short) (energy + 1));
            this.energyRegenTimer = 0;
        }

        // t is subtracted each tick. A timer that overshoots below zero is clamped to 0 and
        // invincibility ends.
        if (invincible) {
            invincibleTimer -= t;
            if (invincibleTimer <= 0) {
                invincible = false;
                invincibleTimer = 0;
            }
        }
        return frameAdvanced;
    }

    /**
     * Called by advance on every tick with the same elapsed time t.
     */
    public abstract void updateState(int t);

    // xem xét các tín hiệu để cập nhật!
    public final void handleEvent(StoryTrigger trigger) {
        // Order 0 is a normal hit, 1 a heavy hit and 2 a magic hit; other orders are ignored.
        switch (trigger.getOrder()) {
            case 0:
                // No trigger has any effect while the target is in state 12, 11, 7 or 8, or while
                // it is invincible.
                if (this.state == 12 || this.state == 11 || this.state == 7 || this.state == 8 || invincible) {
                    return;
                }

                // Damage is the attacker's attackPower minus this creature's defense, plus a
                // random tenth either way. For example, 50 - 20 = 30 gives a roll from nextInt(-3,
                // 3) around 30, and takeHit raises any result below 1 to 1.
                short damage = (short) (((Creature) trigger.getSource()).attackPower - defense);
                takeHit((short) (damage + RandomUtil.nextInt(-damage / 10, damage / 10)), ((Creature) trigger.getSource()));
                // Consecutive hits alternate between states 5 and 6. setState ignores a repeat of
                // the same state, so alternating restarts the hurt animation. At 0 hp the target
                // goes to state 7.
                if (this.hp > 0) {
                    if (state == 5) {
                        setState((byte) 6);
                    } else {
                        setState((byte) 5);
                    }
                } else {
                    setState((byte) 7);
                }
                break;
            case 1:
                if (this.state == 12 || this.state == 11 || this.state == 7 || this.state == 8 || invincible) {
                    return;
                }
                short rawDMG = (short) (((Creature) trigger.getSource()).attackPower - defense);
                rawDMG = (short) (rawDMG + RandomUtil.nextInt(-rawDMG / 10, rawDMG / 10));
                // When the attacker is in state 12, magic damage replaces physical damage:
                // magicPower ± 15%. A magicPower of 40 gives 40 + nextInt(-6, 6).
                if (((Creature) trigger.getSource()).state == 12) {
                    rawDMG = (short) (((Creature) trigger.getSource()).magicPower + RandomUtil.nextInt(-(15 * ((Creature) trigger.getSource()).magicPower) / 100, (15 * ((Creature) trigger.getSource()).magicPower) / 100));
                }

                takeHit(rawDMG, ((Creature) trigger.getSource()));
                // A heavy hit always ends in state 7, whatever hp remains.
                setState((byte) 7);
                break;
            case 2:
                if (this.state == 12 || this.state == 11 || this.state == 7 || this.state == 8 || invincible) {
                    return;
                }

                // Magic damage uses the same magicPower ± 15% roll as above, followed by the same
                // hurt or down handling as order 0.
                takeHit((short) (((Creature) trigger.getSource()).magicPower + RandomUtil.nextInt(-(15 * ((Creature) trigger.getSource()).magicPower) / 100, (15 * ((Creature) trigger.getSource()).magicPower) / 100)), ((Creature) trigger.getSource()));
                if (this.hp > 0) {
                    if (state == 5) {
                        setState((byte) 6);
                    } else {
                        setState((byte) 5);
                    }
                } else {
                    setState((byte) 7);
                }
                break;
            default:
                break;
        }
    }

    public final void setFacing(int animDirection) {
        // Directions 3 and 4 also set type 3 or 4, which flips painting and attack boxes. Every
        // valid direction enters walking state 1, which keeps the direction; any other value
        // changes nothing.
        switch (animDirection) {
            case 1:
                direction = 1;
                setState((byte) 1);
                break;

            case 2:
                direction = 2;
                setState((byte) 1);
                break;

            case 3:
                direction = 3;
                setType((byte) 3);
                setState((byte) 1);
                break;

            case 4:
                direction = 4;
                setType((byte) 4);
                setState((byte) 1);
                break;

            default:
                break;
        }
    }

    private void takeHit(short dmg, Creature attacker) {
        // Damage of 0 or less is raised to 1, so every hit that gets through costs at least one
        // hp.
        dmg = (short) Math.max(1, dmg);
        showingHit = true;
        hitEffectOffset = RandomUtil.nextInt(0, 20);


        // The number popup uses color code 0 on a Player and 1 on any other creature. It appears
        // at screen coordinates (world position minus the map offset), 60 px above the creature.
        byte color = (byte) ((this instanceof Player) ? 0 : 1);
        // The creature turns toward the attacker: type 3 when the attacker's x is smaller, type 4
        // otherwise.
        if (attacker.getX() < this.getX()) {
            this.setType((byte) 3);
            GameController.spawnNumberEffect(dmg, (this.getX() - GameController.getInstance().getMap().getX()), (this.getY() - GameController.getInstance().getMap().getY()) - 60, color, (byte) 4);
        } else {
            this.setType((byte) 4);
            GameController.spawnNumberEffect(dmg, (this.getX() - GameController.getInstance().getMap().getX()), (this.getY() - GameController.getInstance().getMap().getY()) - 60, color, (byte) 3);
        }

        // setHp clamps the result, so hp stops at 0 instead of going negative.
        setHp((short) (this.hp - dmg));
    }

    public final void healHp(short amount) {
        // Amounts below 1 are raised to 1, and the setter caps the new value at its maximum.
        // restoreStamina and restoreEnergy follow the same pattern, both showing their popup with
        // code 3.
        short value = (short) Math.max(1, amount);
        GameController.spawnNumberEffect(value, (this.getX() - GameController.getInstance().getMap().getX()), (this.getY() - GameController.getInstance().getMap().getY()) - defaultDepths[0], (byte) 2, (byte) 1);
        setHp((short) (this.hp + value));
    }

    public final void restoreStamina(short amount) {
        short value = (short) Math.max(1, amount);
        GameController.spawnNumberEffect(value, (this.getX() - GameController.getInstance().getMap().getX()), (this.getY() - GameController.getInstance().getMap().getY()) - defaultDepths[0], (byte) 3, (byte) 1);
        setStamina((short) (this.stamina + value));
    }

    public final void restoreEnergy(short value) {
        value = (short) Math.max(1, value);
        GameController.spawnNumberEffect(value, (this.getX() - GameController.getInstance().getMap().getX()), (this.getY() - GameController.getInstance().getMap().getY()) - defaultDepths[0], (byte) 3, (byte) 1);
        setEnergy((short) (this.energy + value));
    }

    public final void setMagicPower(short power) {
        this.magicPower = power;
    }

    public void release() {
        // release memory;
        super.release();
        layer = null;
        if (allSkills != null) {
            for (int i = 0; i < allSkills.length; i++) {
                allSkills[i] = null;
            }
            allSkills = null;
        }
        if (equippedSkills != null) {
            for (int i = 0; i < equippedSkills.length; i++) {
                equippedSkills[i] = null;
            }
            equippedSkills = null;
        }
        // The null check lets release run after releaseHitEffect has already cleared the effect.
        if (hitEffect != null) {
            hitEffect.release();
            hitEffect = null;
        }
    }

    public final Skill getSkill(int index) {
        // An out-of-range index returns null instead of throwing, but allSkills itself must be
        // non-null.
        if (index >= allSkills.length || index < 0) {
            return null;
        }
        return allSkills[index];
    }

    /**
     * millis is counted down by the t values passed to advance. Calling this again replaces the
     * remaining time rather than adding to it.
     */
    public final void makeInvincible(int millis) {
        invincible = true;
        invincibleTimer = millis;
    }
}
