package app.scene;

import javax.microedition.lcdui.Graphics;

/**
 * This class represents a single layer in the camera.
 * <p>
 * This class manages a single tiled image or a sprite layer.
 * It can be scaled and offset within the camera view.
 *
 */
public abstract class Layer {
    /** Layer type: Tiled or Sprite. */
    byte type;

    /** Offset of the layer from the camera origin. */
    short offsetX = 0;

    short offsetY = 0;

    /** Scaling factors for the layer. */
    byte divX;

    /**
     * Scale is applied as camera * mul / div. With mul 1 and div 2, a camera X of 100 scrolls this
     * layer to 50.
     */
    byte mulX;

    byte divY;

    byte mulY;

    /**
     * Constructs a Layer with the specified type.
     * <p>
     * Initializes the layer with default offset (0,0) and unit scaling factors.
     * </p>
     *
     * @param type The type of the layer ({@code 0} for Tiled, {@code 1} for Sprite).
     */
    public Layer(byte type) {
        // Camera reads the type: type 1 layers are never covered by the pause fill. Subclasses
        // also check it before painting.
        this.type = type;

        // Unit factors make the scale an identity until setScale is called.
        this.mulY = 1;
        this.divY = 1;
        this.mulX = 1;
        this.divX = 1;

    }
    
    /**
     * Sets the offset of the layer from the camera origin.
     * 
     * @param x X-coordinate offset.
     * @param y Y-coordinate offset.
     */
    public final void setOffset(int x, int y) {
        // Offsets are truncated to short.
        offsetX = (short) x;
        offsetY = (short) y;
    }

    /**
     * Sets the scaling factors for the layer.
     * 
     * @param divX Division factor for X-axis.
     * @param mulX Multiplication factor for X-axis.
     * @param divY Division factor for Y-axis.
     * @param mulY Multiplication factor for Y-axis.
     */
    public final void setScale(byte divX, byte mulX, byte divY, byte mulY) {
        // Any factor of zero or less rejects the whole set and keeps the previous values, so paint
        // never divides by zero.
        if (divX > 0 && mulX > 0 && divY > 0 && mulY > 0) {
            this.divX = divX;
            this.mulX = mulX;
            this.divY = divY;
            this.mulY = mulY;
        }
        else return;
    }

    /**
     * Updates the layer state.
     * 
     * @param elapsedMillis Time elapsed since the last update.
     */
    public abstract void update(int elapsedMillis);


    /**
     * Releases resources used by the layer.
     */
    public abstract void release();

    /**
     * Paints the layer onto the specified graphics context.
     *
     * @param g Graphics context to paint on.
     * @param clipX X-coordinate of the clipping rectangle.
     * @param clipY Y-coordinate of the clipping rectangle.
     * @param cameraX X-coordinate of the camera's position.
     * @param cameraY Y-coordinate of the camera's position.
     * @param clipW Width of the clipping rectangle.
     * @param clipH Height of the clipping rectangle.
     */
    public abstract void paint(Graphics g, int clipX, int clipY, int cameraX, int cameraY, int clipW, int clipH);

    /**
     * Constructs a Layer without initializing its type or scaling factors.
     */
    public Layer() {
    }

}
