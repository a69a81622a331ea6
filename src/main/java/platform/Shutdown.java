/*
 * Holds a release hook whose body is empty.
 */
package platform;

public final class Shutdown {
	// notifyDestroyed之后的最后一个钩子，声音已在Game.destroy中停止
	public static void release() {
	}
}
