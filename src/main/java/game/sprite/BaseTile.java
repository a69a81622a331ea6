package game.sprite;

/**
 * Common base type of tiles.
 */
public abstract class BaseTile {
}
