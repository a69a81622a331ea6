/*
 * Tests whether two axis-aligned rectangles overlap, given either raw coordinates or two sprites'
 * bounds.
 */
package engine.core.game.base.util;

import app.sprite.Sprite;

public final class CollisionUtil {
	/**
	 * 两个矩形是否重叠，边缘相接不算重叠
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The comparisons are strict, so touching edges do not count: for x1 0, w1 10 and x2 10,
		// the test 10 < 0 + 10 fails.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean overlaps(Sprite a, Sprite b) {
		return overlaps(a.getLeft(), a.getTop(), a.getWidth(), a.getHeight(), b.getLeft(), b.getTop(), b.getWidth(),
				b.getHeight());
	}
}
