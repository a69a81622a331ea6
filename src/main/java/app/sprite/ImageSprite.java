package app.sprite;

import app.story.StoryTrigger;
import engine.core.game.base.util.CollisionUtil;
import javax.microedition.lcdui.Graphics;

/**
 * ImageSprite represents a sprite that uses a single image for rendering.
 */
public class ImageSprite extends Sprite {

    /** The image used for painting this sprite. */
    private game.sprite.Sprite image;

    /**
     * Constructs an ImageSprite with the specified parameters.
     *
     * @param type     The type of the sprite.
     * @param visible  Whether the sprite is visible.
     * @param x        Initial X position.
     * @param y        Initial Y position.
     * @param z        Initial Z position.
     * @param width    Width of the sprite frame.
     * @param height   Height of the sprite frame.
     * @param depth    Depth of the sprite frame.
     */
    public ImageSprite(byte type,boolean visible, short x, short y, short z, short width, short height, short depth) {
        // visible is stored but never gates painting or collision; only active does.
        super(type, x, y, z, width, height, depth);
        this.visible =visible;
    }
    /**
     * Sets the image for this sprite.
     *
     * @param image The image to be used.
     */
    public final void setImage(game.sprite.Sprite image) {
        this.image = image;
    }

    /**
     * Advances the sprite's state (currently does nothing for ImageSprite).
     *
     * @param elapsedTime Elapsed time since the last update.
     * @return False (no update for ImageSprite).
     */
    public final boolean advance(int elapsedTime) {
        // SpriteLayer calls this every frame; a static image never reports a frame change.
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
        // Inactive sprites never collide. The region is raised by the elevation: with y 100,
        // elevation 20 and region top -8, it starts at 72.
        if (!active)  return false;
        if (type == 1) {
            // the region is raised by the elevation
            return CollisionUtil.overlaps(super.x+image.getRegionLeft(),super.y+ -getElevation()+image.getRegionTop(),
                    image.getRegionRight()-image.getRegionLeft(), image.getRegionBottom()-image.getRegionTop(),
                    x, y, width, height);
        } else if (type == 2) {
            return false;
        }
        return false;
    }
    /**
     * Paints the sprite on the canvas at the specified position.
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

        // Only active gates drawing, not visible.
        if (active) {
            // drawn raised by the elevation, as its region is
            image.paint(g, x, y - getElevation(), (byte)transform);
        }
    }

    /**
     * Releases resources used by this sprite.
     */
    public final void release() {
        // A second call does nothing, but paint and collidesWith need the image afterwards.
        if (image != null) { image.release();image = null;}
    }

    /**
     * Story events are ignored by this sprite.
     */
    public final void handleEvent(StoryTrigger trigger) {

    }
}
