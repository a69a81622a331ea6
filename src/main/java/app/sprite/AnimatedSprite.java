package app.sprite;

import engine.core.game.base.util.CollisionUtil;
import game.sprite.SpriteMap;

/**
 * AnimatedSprite extends the Sprite class and represents a sprite that is animated.
 */
public abstract class AnimatedSprite extends Sprite {

    /** Current frame in the animation sequence. */
    protected int frameIndex;

    /** Current sequence in the sprite map. */
    protected int sequenceIndex;


    /** Timer for controlling frame delay. */
    protected int frameTimer;

    /** Indicates if the current frame is done animating. */
    protected boolean frameDone;

    /** The sprite map for animation frames. */
    protected SpriteMap sequence;

    /** Indicates if the animation is looping. */
    private boolean looping = false;

    /**
     * Constructs an AnimatedSprite.
     *
     * @param type     The type of the sprite.
     * @param isStatic Not used.
     * @param x        Initial X position.
     * @param y        Initial Y position.
     * @param z        Initial Z position.
     * @param width    Width of the sprite frame.
     * @param height   Height of the sprite frame.
     * @param depth    Depth of the sprite frame.
     */

    public AnimatedSprite(byte type, boolean isStatic,short x, short y, short z, short width, short height, short depth) {
        // isStatic is ignored.
        super(type, x, y, z, width, height, depth);
    }

    /**
     * Sets the sprite map for this animated sprite.
     *
     * @param sequence The sprite map containing animation frames.
     */
    public final void setSequence(SpriteMap sequence) {


        this.sequence = sequence;

    }


    /**
     * Sets the sequence index and restarts the animation.
     *
     * @param sequenceIndex Sequence to play.
     * @param looping       Whether the animation loops.
     */
    public final void setSequenceIndex(int sequenceIndex, boolean looping) {
        // An out-of-range index is ignored and the current animation keeps playing. setSequence
        // must be called first.
        if (sequenceIndex >= 0 && sequenceIndex < sequence.getRowCount()) {
            this.sequenceIndex = sequenceIndex;
            frameIndex = 0;
            frameTimer = 0;
            this.looping = looping;
            frameDone = false;
        }
    }

    /**
     * Restarts the first sequence without looping; the arguments are not used.
     */
    public final void restart(int sequenceIndex, int offset, boolean looping) {
        // The arguments are ignored. The column check uses the current sequence, but the reset
        // always switches to sequence 0, non-looping.
        if (0 < sequence.getRowCount()) {
            if (0 < sequence.getColumnCount(this.sequenceIndex)) {
                this.sequenceIndex = 0;
                frameIndex = 0;
                frameTimer = 0;
                this.looping = false;
                frameDone = false;
            }
        }

    }

    /**
     * Rewinds the current sequence to its first frame; the argument is not used.
     */
    public final void resetFrame(int frameIndex) {
        // Does nothing when the current sequence has no frames.
        if (0 < sequence.getColumnCount(sequenceIndex)) {
            this.frameIndex = 0;
            frameTimer = 0;
            frameDone = false;
        }

    }

    /**
     * Returns the sprite map for this animated sprite.
     *
     * @return The sprite map.
     */
    public final SpriteMap getSequence() {
        return sequence;
    }


    public final short[][][] getMoveSteps() {

        return sequence.getMoveSteps();
    }


    /**
     * Returns the current sequence index.
     *
     * @return The current sequence index.
     */
    public final int getSequenceIndex() {
        return sequenceIndex;
    }

    /**
     * Returns the current frame index.
     *
     * @return The current frame index.
     */
    public final int getFrameIndex() {
        return frameIndex;
    }
    /**
     * Holds only on the last frame with its duration loaded and used up. After advance, a looping
     * sequence will already have wrapped to frame 0.
     */
    public final boolean isAnimationDone() {
        return (frameIndex >= sequence.getColumnCount(sequenceIndex) - 1 &&
                frameTimer <= 0 && frameDone);
    }
    /**
     * Advances the animation frame based on elapsed time.
     *
     * @param elapsedTime Time elapsed since the last update.
     * @return True if the frame was advanced; false otherwise.
    */
    public boolean advance(int elapsedTime) {
        // frameDone means the current frame's duration has been added to frameTimer. It is added
        // once per frame on top of any leftover, so overshoot carries over. With 100 ms frames and
        // 30 ms ticks, the timer goes 70, 40, 10, -20, and the next frame starts at 80.
        if (!frameDone) {
            frameDone = true;
            frameTimer = frameTimer + (sequence.getFrameDurations()[sequenceIndex][frameIndex]);
        }
        frameTimer = frameTimer - elapsedTime;
        // At most one frame per call, however large the elapsed time. Without looping, the last
        // frame is held.
        if (frameTimer <= 0 && (looping || frameIndex < (sequence.getColumnCount(sequenceIndex)) - 1)) {
            // The modulo only matters when looping, wrapping the last frame to 0.
            frameIndex = (frameIndex + 1) % sequence.getColumnCount(sequenceIndex);
            frameDone = false;
            return true;
        }
        return false;
    }

    /**
     * Checks if this sprite collides with a rectangular region.
     *
     * @param x      The x-coordinate of the rectangular region.
     * @param y      The y-coordinate of the rectangular region.
     * @param width  The width of the rectangular region.
     * @param height The height of the rectangular region.
     * @param type   The type of collision check: 1 for rectangle; 2 is not supported.
     * @return True if a collision is detected; false otherwise.
     */
    public final boolean collidesWith(int x, int y, int width, int height, byte type) {
        // Inactive sprites never collide, so SpriteLayer drops them from its active list.
        if (!active)return false;
        if (type == 1) {
            // The region is the current frame's bounds offset by the sprite position. Elevation is
            // not applied here, unlike in ImageSprite.
            return CollisionUtil.overlaps(super.x+sequence.getSprite(sequenceIndex, frameIndex).getRegionLeft(),super.y+ sequence.getSprite(sequenceIndex, frameIndex).getRegionTop(),
                    sequence.getSprite(sequenceIndex, frameIndex).getRegionRight()-sequence.getSprite(sequenceIndex, frameIndex).getRegionLeft(),
                    sequence.getSprite(sequenceIndex, frameIndex).getRegionBottom()-sequence.getSprite(sequenceIndex, frameIndex).getRegionTop(),
                    x, y, width, height);

        } else if (type == 2) {
            return false;
        }
        return false;
    }
    /**
     * Releases resources used by this sprite.
     */
    public void release() {
        // Only the reference is dropped; the frames themselves are not released here.
        if (sequence != null) {
            sequence = null;
        }
    }

}
