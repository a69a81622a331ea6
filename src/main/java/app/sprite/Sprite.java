package app.sprite;

import app.story.StoryTrigger;
import javax.microedition.lcdui.Graphics;

/**
 * Sprite represents a basic sprite class with position, size, type, and priority attributes.
 */
public abstract class Sprite {

    /** The type of the sprite. */
    protected byte type;

    /** Priority of the sprite for rendering. */
    protected short priority;

    /** Indicates whether the sprite is visible. */
    protected boolean visible;

    /** Indicates whether the sprite is active. */
    boolean active;

    /** Indicates whether the sprite has been removed. */
    private boolean removed;

    /** X position of the sprite. */
    protected short x;

    /** Y position of the sprite. */
    protected short y;

    /** Elevation of the sprite above its Y position. */
    protected short elevation;

    /** Width of the sprite. */
    protected short width;

    /** Height of the sprite. */
    protected short height;

    /** Depth of the sprite. */
    protected short depth;

    /**
     * Constructs a Sprite with the specified parameters.
     *
     * @param type   The type of the sprite.
     * @param x      Initial X position.
     * @param y      Initial Y position.
     * @param elevation  Initial Z position.
     * @param width  Width of the sprite.
     * @param height Height of the sprite.
     * @param depth  Depth of the sprite.
     */
    public Sprite(byte type , short x, short y, short elevation, short width, short height, short depth) {
        // The type is stored as given, without the 1..4 range check setType applies.
        this.type = type;
        // New sprites start active; visible stays false unless a subclass sets it.
        this.active = true;
        setPosition(x, y, elevation);
        setSize(width, height, depth);
    }
    /**
     * Sets the priority of the sprite.
     *
     * @param priority The priority value.
     */
    public final void setPriority(short priority) {
        this.priority = priority;
    }

    /**
     * Sets the type of the sprite; values outside 1..4 become 0.
     *
     * @param type The type of the sprite.
     */
    public final void setType(byte type) {
        // Types 2 and 3 select mirrored transforms in paint. 5 or -1 become 0.
        if ((type > 0) && (type <= 4))
            this.type = type;
        else
            this.type = 0;
    }

    /**
     * Sets the active status of the sprite.
     *
     * @param active True to activate the sprite; false to deactivate.
     */
    public final void setActive(boolean  active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * z is stored as the elevation.
     */
    public final void setPosition(short x, short y, short z) {
        this.x = x;
        this.y = y;
        this.elevation = z;
    }


    /**
     * Gets the type of the sprite.
     *
     * @return The type of the sprite.
     */
    public final byte getType() {
        return type;
    }

    /**
     * Gets the priority of the sprite.
     *
     * @return The priority value.
     */
    public final short getPriority() {
        return priority;
    }

    /**
     * Checks whether the sprite is visible.
     *
     * @return True if the sprite is visible; false otherwise.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Gets the X position of the sprite.
     *
     * @return The X position.
     */
    public final short getX() {
        return x;
    }

    /**
     * Gets the Y position of the sprite.
     *
     * @return The Y position.
     */
    public final short getY() {
        return y;
    }

    /**
     * Subtracted from Y when painting. Y ordering in SpriteLayer uses y alone.
     */
    public final short getElevation() {
        return elevation;
    }


    /**
     * x is the centre. With x 100 and width 31 the left edge is 85, since integer halving drops
     * the remainder.
     */
    public final short getLeft() {
        return (short) (x - (width / 2));
    }

    public final short getTop() {
        return (short) (y - (height / 2));
    }


    /**
     * Sets the size of the sprite.
     *
     * @param width  Width of the sprite.
     * @param height Height of the sprite.
     * @param depth  Depth of the sprite.
     */
    public final void setSize(short width, short height, short depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * Gets the width of the sprite.
     *
     * @return The width of the sprite.
     */
    public final short getWidth() {
        return width;
    }

    /**
     * Gets the height of the sprite.
     *
     * @return The height of the sprite.
     */
    public final short getHeight() {
        return height;
    }


    /**
     * Calculates the distance to another sprite.
     *
     * @param other The other sprite.
     * @return The distance to the other sprite.
     */
    public final int distanceTo(Sprite other) {
        // Squares are computed in int and the result truncated. Offsets 3,4 give 5; 1,1 gives 1.
        return (int) Math.sqrt(((x - other.x) * (x - other.x)) + (((y - other.y) * (y - other.y))));
    }

    /**
     * Calculates the distance to a specific point.
     *
     * @param destX The x-coordinate of the point.
     * @param destY The y-coordinate of the point.
     * @return The distance to the specified point.
     */
    public final int distanceToPoint(short destX, short destY) {
        return (int) Math.sqrt(((x - destX) * (x - destX)) + (((y - destY) * (y - destY))));
    }

    /**
     * Sets the removed status of the sprite.
     *
     * @param removed True if the sprite is removed; false otherwise.
     */
    public final void setRemoved(boolean removed) {
        // A removed sprite leaves its layer on the next update and the active list on the next
        // paint.
        this.removed = removed;
    }

    /**
     * Checks if the sprite has been removed.
     *
     * @return True if the sprite is removed; false otherwise.
     */
    public final boolean isRemoved() {
        return removed;
    }

    /**
     * Checks the collision with a rectangular region.
     */
    public abstract boolean collidesWith(int x, int y, int width, int height, byte type);

    /**
     * x and y are screen coordinates: the world position minus the camera, plus the clip origin.
     */
    public abstract void paint(Graphics g, int x, int y);

    /**
     * Called once by SpriteLayer.release for each sprite still in the layer.
     */
    public abstract void release();
    /**
     * update the animation.
     * @param elapsedTime The time gone by.
     * @return if true then the frame is rolled over in the animatedSprite
     */
    public abstract boolean advance(int elapsedTime);

    /**
     * Receives story triggers; the shown sprites ignore them.
     */
    public abstract void handleEvent(StoryTrigger trigger);
}
