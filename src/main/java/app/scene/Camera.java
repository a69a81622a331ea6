package app.scene;

import app.sprite.Sprite;
import javax.microedition.lcdui.Graphics;
import main.GameController;
import main.GameUi;

/**
 * Scrolls over a map of layers. update moves the position, clamps it to the map and updates every
 * layer; paint draws the layers in array order, so later layers cover earlier ones.
 */
public final class Camera {

    /** The sprite layer for this scene. */
    private SpriteLayer spriteLayer;

    /** The camera's state. */
    private int state;

    /** Camera tracking mode: 1 follows the target sprite, 2 keeps the current position. */
    private byte trackingMode = 0;

    /** Margins for camera tracking. */
    private short marginLeft, marginTop, marginRight, marginBottom;

    /** Minimum bounds for the camera. */
    private short minX, minY;

    /** Target sprite for tracking. */
    private Sprite target;

    /** Camera's current X and Y position. */
    private int x, y;

    /** Size of the map in pixels. */
    private int mapWidth, mapHeight;

    /** Camera view dimensions and location. */
    private short viewX, viewY, viewWidth, viewHeight;

    /** Layers drawn by this camera. */
    private Layer[] layers;


    /**
     * Releases resources used by the camera.
     */
    public final void release() {
        spriteLayer = null;
        target = null;
        // Each layer is released and the array dropped, so update and paint cannot be called after
        // this.
        for (int i = 0; i < layers.length; i++) {
            layers[i].release();
            layers[i] = null;
        }
        layers = null;
    }

    /**
     * Sets the camera's state.
     *
     * @param state The new state.
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * @return The current camera state.
     */
    public final int getState() {
        return state;
    }
    /**
     * Sets the size of the map.
     *
     * @param width  Width of the map in pixels.
     * @param height Height of the map in pixels.
     */
    public final void setMapSize(int width, int height) {
        mapWidth = width;
        mapHeight = height;
    }

    /**
     * @return The width of the map in pixels.
     */
    public final int getMapWidth() {
        return mapWidth;
    }

    /**
     * @return The height of the map in pixels.
     */
    public final int getMapHeight() {
        return mapHeight;
    }

    /**
     * Sets the layers for this scene.
     *
     * @param layers Array of layers.
     */
    public final void setLayers(Layer[] layers) {
        this.layers = layers;
    }

    /**
     * Sets the sprite layer for this scene.
     *
     * @param spriteLayer The sprite layer to set.
     */
    public final void setSpriteLayer(SpriteLayer spriteLayer) {
        this.spriteLayer = spriteLayer;
    }

    /**
     * @return The sprite layer for this scene.
     */
    public final SpriteLayer getSpriteLayer() {
        return spriteLayer;
    }

    /**
     * Sets the camera's view dimensions. The view always starts at (0,0).
     *
     * @param x Not used.
     * @param y Not used.
     * @param w Width of the view.
     * @param h Height of the view.
     */
    public final void setViewSize(int x, int y, int w, int h) {
        // The view is always anchored at the screen origin; only the size is kept, truncated to
        // short.
        viewX = 0;
        viewY = 0;
        viewWidth = (short) w;
        viewHeight = (short) h;
    }

    /**
     * Sets the minimum bounds for the camera. The minimum Y is always 0.
     *
     * @param x Minimum X position.
     * @param y Not used.
     */
    public final void setMinBounds(short x, short y) {
        minX = x;
        // Only the X bound is configurable; minY stays 0 whatever is passed.
        minY = 0;
    }

    /**
     * Resets the camera's position to the origin, clamped to the minimum bounds.
     *
     * @param x Not used.
     * @param y Not used.
     */
    public final void reset(int x, int y) {
        // The order matters: x is clamped against the current minX before setMinBounds clears it.
        // With minX 40, x ends at 40 and later updates clamp against 0.
        this.x =  0;
        this.y =  0;
        if (this.x < minX) this.x = minX;
        if (this.y < minY) this.y = minY;
        setMinBounds((short) 0, (short) 0);
    }

    /**
     * Sets a target sprite for camera tracking.
     *
     * @param sprite The target sprite.
     * @param left   Left margin.
     * @param top    Top margin.
     * @param right  Right margin.
     * @param bottom Bottom margin.
     */
    public final void setTarget(Sprite sprite, short left, short top, short right, short bottom) {
        // Mode 1 makes update read the target every frame, so the sprite must not be null.
        trackingMode = 1;
        target = sprite;
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /**
     * @return The camera's current X position.
     */
    public final int getX() {
        return x;
    }

    /**
     * @return The camera's current Y position.
     */
    public final int getY() {
        return y;}

    /**
     * Update camera view.
     *
     * @param elapsedTime for velocity based layers
     */
    public final void update(int elapsedTime) {
        // tracking the target sprite
        if (trackingMode == 1) {
            // Dead zone: x moves only when the target leaves [x+marginLeft, x+marginRight]. With x
            // 100, margins 40 and 120: a target at 130 gives x 90, one at 250 gives x 130.
            if (target.getX() - x < marginLeft) {
                x = target.getX() - marginLeft;
            } else if (target.getX() - x > marginRight) {
                x = target.getX() - marginRight;
            }
            // Only one bound applies per frame. If the map is narrower than the view, the
            // right-edge clamp can leave x below minX.
            if (x < minX)
                x = minX;
            else if (x + viewWidth > mapWidth)
                x = mapWidth - viewWidth;

            // Same dead zone vertically, using the top and bottom margins.
            if (target.getY() - y < marginTop)
                y = target.getY() - marginTop;
            else if (target.getY() - y > marginBottom)
                y = target.getY() - marginBottom;
            if (y < minY)
                y = minY;
            else if (y + viewHeight > mapHeight) y = mapHeight - viewHeight;

        } else if (trackingMode == 2) {
            // keep the view inside the map
            if (x < 0)
                x = 0;
            else if (x + viewWidth > mapWidth)
                x = mapWidth - viewWidth;

            // In mode 2 the lower bound is 0, not minX or minY.
            if (y < 0)
                y = 0;
            else if (y + viewHeight > mapHeight)
                y = mapHeight - viewHeight;
        }

        // Layers update every frame in every tracking mode; setLayers must have been called.
        for (int i = 0; i < layers.length; i++) {
            layers[i].update(elapsedTime);
        }
    }
    /**
     * Paints the camera's current view.
     *
     * @param g Graphics context for rendering.
     */
    public final void paint(Graphics g) {
        for (int i = 0; i < layers.length; i++) {
            // Shake is added to the painted Y only, so the stored y and the tracking are
            // unaffected.
            layers[i].paint(g, viewX, viewY, this.x,this.y +GameController.getInstance().shakeOffset, viewWidth, viewHeight);
            // while a pause is requested, non-sprite layers are covered with a solid fill
            if (layers[i].type != 1 && GameController.getInstance().pauseRequested) {
                // The fill covers the whole screen after each non-sprite layer, so only layers
                // painted after it stay visible. Red when a refresh is needed, black otherwise.
                if(GameController.getInstance().refreshNeeded){
                    g.setColor(0xfF0000);
                    g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);}
                else{
                    g.setColor(0x000000);
                    g.fillRect(0, 0, GameUi.screenWidth, GameUi.screenHeight);
                }
            }
        }
        // The flag is cleared only after every layer has painted, because SpriteLayer.paint also
        // reads it. A request therefore lasts a single frame.
        if(GameController.getInstance().pauseRequested) {GameController.getInstance().pauseRequested=false;}
    }





}
