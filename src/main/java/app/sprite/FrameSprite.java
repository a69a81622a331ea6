package app.sprite;

import app.story.StoryTrigger;
import javax.microedition.lcdui.Graphics;

/**
 * FrameSprite represents a sprite that uses frames for animation.
 */
public class FrameSprite extends AnimatedSprite {

    /**
     * Constructs a FrameSprite with the specified parameters.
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
    public FrameSprite(byte type, boolean isStatic, short x, short y, short z, short width, short height, short depth) {
        // isStatic is passed on and not used.
        super(type,isStatic, x, y, z, width, height, depth);
    }

    /**
     * Paints the sprite on the canvas at the specified position.
     * <p>
     * The transform is chosen based on the sprite type:
     * <ul>
     *   <li>Type 3: transform 2.</li>
     *   <li>Type 2: transform 1.</li>
     *   <li>Other types: transform 0.</li>
     * </ul>
     * </p>
     *
     * @param g Graphics context for rendering.
     * @param x X position to paint the sprite.
     * @param y Y position to paint the sprite.
     */
    public void paint(Graphics g, int x, int y) {
        int transform;
        if (type == 3)
            transform = 2;
        else if (type == 2)
            transform = 1;
        else
            transform = 0;
        // Inactive sprites draw nothing. Painting is raised by the elevation, but the collision
        // region in AnimatedSprite is not.
        if (active) {
            // drawn raised by the elevation
            sequence.getSprite(sequenceIndex, frameIndex).paint(g, x, y - getElevation(), (byte) transform);
        }
    }

    /**
     * Story events are ignored by this sprite.
     */
    public final void handleEvent(StoryTrigger trigger) {

    }

}
