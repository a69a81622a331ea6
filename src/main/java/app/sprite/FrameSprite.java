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
        super(type,isStatic, x, y, z, width, height, depth);
    }

    /**
     * Paints the sprite on the canvas at the specified position.
     * <p>
     * The painting mode is determined based on the sprite type:
     * <ul>
     *   <li>Type 3: mode 2.</li>
     *   <li>Type 2: mode 1.</li>
     *   <li>Other types: mode 0.</li>
     * </ul>
     * </p>
     *
     * @param g Graphics context for rendering.
     * @param x X position to paint the sprite.
     * @param y Y position to paint the sprite.
     */
    public void paint(Graphics g, int x, int y) {
        int mode;
        if (type == 3)
            mode = 2;
        else if (type == 2)
            mode = 1;
        else
            mode = 0;
        if (active) {
            // drawn raised by the elevation
            sequence.getSprite(sequenceIndex, frameIndex).paint(g, x, y - getElevation(), (byte) mode);
        }
    }

    public final void handleEvent(StoryTrigger myTrigger) {

    }

}
