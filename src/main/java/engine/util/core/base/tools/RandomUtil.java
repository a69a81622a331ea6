/*
 * Returns random integers in an inclusive range from one shared Random.
 */
package engine.util.core.base.tools;

import java.util.Random;

public final class RandomUtil {
	private static final Random random = new Random();

	/**
	 * 返回[min, max]之间的随机整数，包括两端；min大于max时交换
	 */
	public static int nextInt(int min, int max) {
		if (max < min) {
			int t = min;
			min = max;
			max = t;
		}
		// For min 3 and max 5 the bound is 3, so the result is 3, 4 or 5.
		return min + random.nextInt(max - min + 1);
	}
}
