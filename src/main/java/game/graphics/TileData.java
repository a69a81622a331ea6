package game.graphics;

/**
 * 图块的附加数据（目前没有内容）
 */
public final class TileData {
}
