package app.scene;

import game.sprite.Tile;

import javax.microedition.lcdui.Graphics;

/**
 * This class represents a single layer in the camera.
 * <p>
 * This class is designed to manage tiled layers in a game scene, including the
 * ability to draw the tiles on a Canvas. It extends the base {@link Layer} class
 * and implements specific functionality for handling a tile-based map.
 * </p>
 *
 * @see Layer
 *
 */
public final class TiledLayer extends Layer {

    /** A 2D array holding the indices of tiles to be displayed from the sprites array. */
    private byte[][] tileMap;

    /** An array of Tile objects representing the graphical tiles used in the layer. */
    private Tile[] tiles;

    /** The width of a single tile. */
    private short tileWidth;

    /** The height of a single tile. */
    private short tileHeight;

    /**
     * Constructs a new TiledLayer.
     *
     * @param type Not used; the layer type is always tiled ({@code 0}).
     */
    public TiledLayer(byte type) {
        // The argument is ignored; the type is always 0.
        super((byte) 0);
    }

    /**
     * Sets the tiles and their properties for this layer.
     *
     * @param tiles      The array of Tile objects used as the tiles in the layer.
     * @param tileMap    The 2D array of indices representing the tile map.
     * @param tileWidth  The width of a single tile.
     * @param tileHeight The height of a single tile.
     */
    public final void setTiles(Tile[] tiles, byte[][] tileMap, int tileWidth, int tileHeight) {
        this.tiles = tiles;
        this.tileMap = tileMap;
        this.tileWidth = (short) tileWidth;
        this.tileHeight = (short) tileHeight;
    }

    /**
     * Updates the tiled layer.
     * <p>
     * This method is empty.
     * </p>
     *
     * @param elapsedMils The time elapsed since the last update in milliseconds.
     */
    @Override
    public final void update(int elapsedMils) {
    }

    /**
     * Paints the tiled layer onto the specified graphics context.
     *
     * @param g        The graphics context on which to paint the layer.
     * @param clipX    The X-coordinate of the clipping rectangle.
     * @param clipY    The Y-coordinate of the clipping rectangle.
     * @param cameraX  The X-coordinate of the camera's position.
     * @param cameraY  The Y-coordinate of the camera's position.
     * @param clipW    The width of the clipping rectangle.
     * @param clipH    The height of the clipping rectangle.
     */
    @Override
    public final void paint(Graphics g, int clipX, int clipY, int cameraX, int cameraY, int clipW, int clipH) {
        // The graphics clip is set to the full rectangle; the offset trim below only changes where
        // tiles are placed.
        g.setClip(clipX, clipY, clipW, clipH);
        if (type == 0) {
            // When the layer starts right of the camera, the left part of the view stays blank.
            // With offsetX 50 and camera 20, clipX grows by 30 and clipW shrinks by 30.
            if (offsetX > cameraX) {
                clipX = clipX + (offsetX - cameraX);
                clipW = clipW - (offsetX - cameraX);
            }
            if (offsetY > cameraY) {
                clipY = clipY + (offsetY - cameraY);
                clipH = clipH - (offsetY - cameraY);
            }
            // Nothing is visible once the offset covers the whole view.
            if (clipW <= 0 || clipH <= 0) {
                return;
            }
            // Scaling comes after the offset check, so offsets compare against the unscaled
            // camera. Integer division truncates: 101 * 1 / 2 = 50.
            cameraX = cameraX * mulX / divX;
            cameraY = cameraY * mulY / divY;

            // Two extra tiles cover the partial tiles at both edges. With clipW 176 and 16-pixel
            // tiles, 13 columns are drawn.
            short tilesX = (short) (clipW / tileWidth + 2);
            short tilesY = (short) (clipH / tileHeight + 2);
            int startTileX = cameraX / tileWidth;
            int startTileY = cameraY / tileHeight;
            // Pixel shift into the first tile, less clipX. With camera 37, tile 16 and clipX 0:
            // start tile 2, shift 5, first tile drawn at -5.
            short shiftX = (short) (cameraX - startTileX * tileWidth - clipX);
            short shiftY = (short) (cameraY - startTileY * tileHeight - clipY);
            for (int y = 0; y < tilesY; y++) {
                for (int x = 0; x < tilesX; x++) {
                    // Cells outside the map are skipped. Row length is checked per row, so rows
                    // may differ in length.
                    if (y + startTileY >= 0 && y + startTileY < tileMap.length && x + startTileX >= 0 && x + startTileX < tileMap[y + startTileY].length) {
                        // negative indices mark empty cells
                        if (tileMap[y + startTileY][x + startTileX] >= 0) {
                            // The byte index must lie within tiles; values run 0..127.
                            tiles[tileMap[y + startTileY][x + startTileX]]
                                    .draw(g, -shiftX + x * tileWidth, -shiftY + y * tileHeight,
                                            (byte) 0);
                        }
                    }
                }
            }
        }
    }


    /**
     * Releases resources used by the tiled layer.
     * <p>
     * This method should be called to properly dispose of the layer's resources.
     * </p>
     */
    @Override
    public final void release() {
        // Null entries are skipped; paint cannot be used after release.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i].release();
                tiles[i] = null;
            }
        }
        tiles = null;
        tileMap = null;
    }
}
