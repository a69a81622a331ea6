package app.scene;

import app.sprite.ImageSprite;
import app.sprite.Sprite;
import javax.microedition.lcdui.Graphics;
import main.GameController;
import util.ObjectList;

/**
 * This class represents a single layer in the camera.
 * <p>
 * This class manages a list of sprites in the layer, allowing for their updating and rendering
 * as part of a game scene. It supports both the management of all sprites and the active sprites
 * visible in the current camera view.
 * </p>
 *
 * @see Layer
 *
 */
public final class SpriteLayer extends Layer {

    /** List of all sprites managed by this layer. */
    private ObjectList allSprites;

    /** List of active sprites currently displayed in the camera view. */
    private ObjectList activeSprites;

    /**
     * Constructs a SpriteLayer.
     *
     * @param type Not used; the layer type is always sprite ({@code 1}).
     */
    public SpriteLayer(byte type) {
        // The argument is ignored; the type is always 1, which Camera and paint rely on.
        super((byte) 1);

        allSprites = new ObjectList(128, 25);
        activeSprites = new ObjectList(32, 50);
    }
    /**
     * Adds a new Sprite to the layer.
     *
     * @param sprite A Sprite to be added to this layer.
     */
    public final void addSprite(Sprite sprite) {
        allSprites.add(sprite);
    }
    /**
     * Removes a Sprite from the layer.
     *
     * @param sprite A Sprite to be removed from this layer.
     */
    public final void removeSprite(Sprite sprite) {
        allSprites.remove(sprite);
    }

    /**
     * Returns all sprites in the layer.
     *
     * @return An array of all sprites.
     */
    public final Sprite[] getAllSprites() {
        // Returns an array sized to the current count, not the list itself.
        Sprite[] sprites = new Sprite[allSprites.size()];
        return (Sprite[]) allSprites.copyInto(sprites);
    }

    /**
     * Returns currently active sprites in the layer.
     *
     * @return An array of active sprites.
     */
    public final Sprite[] getActiveSprites() {
        Sprite[] sprites = new Sprite[activeSprites.size()] ;
        return (Sprite[]) activeSprites.copyInto(sprites);
    }

    /**
     * Paints all active sprites in the SpriteLayer onto the specified graphics context.
     *
     * @param g        The graphics context on which to paint the sprites.
     * @param x        The X-coordinate of the clipping rectangle.
     * @param y        The Y-coordinate of the clipping rectangle.
     * @param cameraX  The X-coordinate of the camera's position.
     * @param cameraY  The Y-coordinate of the camera's position.
     * @param width    The width of the clipping rectangle.
     * @param height   The height of the clipping rectangle.
     */
    @Override
    public final void paint(Graphics g, int x, int y, int cameraX, int cameraY, int width, int height) {
        if (type == 1) {
            int j;
            // drop sprites that left the view or were removed
            for (int i = 0; i < activeSprites.size(); i++) {
                // Drops sprites that no longer overlap the view or are flagged removed. i--
                // re-checks the element shifted into slot i.
                if (!((Sprite) activeSprites.get(i)).collidesWith(cameraX, cameraY, width, height,type) || ((Sprite) activeSprites.get(i)).isRemoved()) {
                    if (i >= 0 && i < activeSprites.size()) {
                        activeSprites.removeAt(i);
                        i--;
                    }
                }
            }
            // sort active sprites by Y so lower sprites are drawn on top
            for (int i = activeSprites.size() - 1; i > 0; i--) {
                // Bubble sort by ascending Y. Strict > keeps equal-Y sprites in their previous
                // order.
                for (j = 0; j < i;  j++)
                    if (((Sprite) activeSprites.get(j)).getY() > ((Sprite) activeSprites.get(j + 1)).getY()) {
                        // Swap: the value returned by set(j, ...) is placed at j+1.
                        activeSprites.set(j + 1, activeSprites.set(j, activeSprites.get(j + 1)));
                    }
            }

            // insert newly visible sprites in Y order
            for (int i = 0; i < allSprites.size(); i++) {
                // Every sprite in the layer is tested against the view each frame, not only the
                // active ones.
                if (((Sprite) allSprites.get(i)).collidesWith(cameraX,cameraY, width,height,type)) {
                    Sprite sprite = (Sprite) allSprites.get(i);
                    if (type == 1) {
                        boolean isFound = false;
                        // Sprites kept from earlier frames are skipped so none is listed twice.
                        if (!activeSprites.contains(sprite)) {
                            for (j = 0; j < activeSprites.size(); j++) {
                                // Inserting before the first larger Y keeps the list sorted; ties
                                // go after existing sprites.
                                if (sprite.getY() < ((Sprite) activeSprites.get(j)).getY()) {
                                    activeSprites.insertAt(j, sprite);
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                activeSprites.add(sprite);
                            }
                        }
                    }
                }
            }

            // image sprites are skipped while a pause is requested
            for (int i = 0; i < activeSprites.size(); i++) {
                // Index order is draw order, so larger Y is painted on top. Screen X is clip X +
                // sprite X - camera X, e.g. 0 + 130 - 100 = 30.
                if(!GameController.getInstance().pauseRequested ||  !(activeSprites.get(i)instanceof ImageSprite)){
                    ((Sprite) activeSprites.get(i)).paint(g, x + ((Sprite) activeSprites.get(i)).getX() - cameraX,
                        y + ((Sprite) activeSprites.get(i)).getY() - cameraY);}

            }


        }
    }

    /**
     * Updates all sprites in the layer.
     *
     * @param elapsedMils The time elapsed since the last update in milliseconds.
     */
    @Override
    public final void update(int elapsedMils) {
        // Removed sprites leave the full list here and the active list on the next paint. i--
        // re-checks the shifted slot.
        for (int i = 0; i < allSprites.size(); i++) {
            Sprite sprite;
            if ((sprite = (Sprite) allSprites.get(i)).isRemoved()) {
                removeSprite(sprite);
                i--;

            } else {
                ((Sprite) allSprites.get(i)).advance(elapsedMils);
            }

        }
    }

    /**
     * Releases resources used by the sprite layer.
     * <p>
     * This method should be called to properly dispose of any sprite resources held by this layer.
     * </p>
     */
    @Override
    public final void release() {
        // The lists are nulled afterwards, so the layer cannot be updated or painted again.
        for (int i = 0; i < allSprites.size(); i++) {
            ((Sprite) allSprites.get(i)).release();
        }
        allSprites.clear();
        allSprites = null;
        activeSprites.clear();
        activeSprites = null;
    }
}
