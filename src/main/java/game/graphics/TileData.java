package game.graphics;

/**
 * Extra data of a tile (it holds nothing yet).
 */
public final class TileData {
}
