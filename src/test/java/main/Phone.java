package main;

import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

/**
 * Boots main.MainMidlet headless inside MicroEmulator, once per JVM (surefire forks one per test class),
 * and talks to the running game through Probe, loaded by the MIDlet's own class loader.
 */
public final class Phone {
	/**
	 * Codes handed straight to the canvas's keyPressed and keyReleased.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final int KEY_5 = 'g', SKILL_7 = 'v', SKILL_9 = 'n', SKILL_STAR = 'u', SKILL_POUND = 'j';

	/** The first exception that escaped any thread of the game. */
	public static volatile Throwable error;
	/**
	 * It must come from the MIDlet's loader: the same class loaded by the test's loader would be a
	 * separate class with its own statics.
	 */
	private static Class<?> probe;

	private Phone() {
	}

	/** Boots the game and answers the sound prompt; returns once the title menu is up. */
	public static void bootToTitle(boolean sound) throws Exception {
		boot();
		// State 4 is the sound prompt and state 10 is the title menu.
		waitState(4, 20000);
		key(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitState(10, 30000);
	}

	public static void boot() throws Exception {
		// MicroEmulator's MIDletThread catches what escapes the game's thread and logs it after this line
		System.setOut(watch(System.out));
		System.setErr(watch(System.err));
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "320", "240", "main.MainMidlet" });
		ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		probe = loader.loadClass("main.Probe");
	}

	private static java.io.PrintStream watch(final java.io.PrintStream out) {
		return new java.io.PrintStream(new java.io.OutputStream() {
			private final StringBuilder line = new StringBuilder();
			private boolean next;

			public void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.append((char) b);
					return;
				}
				String text = line.toString();
				line.setLength(0);
				// The first untabbed line after "MIDletThread throws" is the exception itself;
				// stack frames start with a tab. Only the first one is kept.
				if (next && !text.startsWith("\t") && error == null) {
					error = new AssertionError(text);
				}
				// Once set, this stays true, so a later failure would also be seen if none was
				// recorded yet.
				next |= text.startsWith("MIDletThread throws");
			}
		}, true);
	}

	/**
	 * Matches by name and argument count only and calls the first match. Arguments cross the
	 * loaders, so they must be JDK types.
	 */
	public static Object call(String name, Object... args) {
		try {
			for (Method m : probe.getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					return m.invoke(null, args);
				}
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the exception so the test sees the one the game threw.
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	public static int state() {
		return (Integer) call("state");
	}

	public static int subState() {
		return (Integer) call("subState");
	}

	public static Object get(String path) {
		return call("get", path);
	}

	public static int getInt(String path) {
		return ((Number) get(path)).intValue();
	}

	public static void set(String path, Object value) {
		call("set", path, value);
	}

	/** Calls a method on the object at path ("" = the GameController). */
	public static Object invoke(String path, String method, Object... args) {
		try {
			return callOn(get(path), method, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Leaves the game for the title, as the game's own "back to title" paths do. */
	public static void toTitle() throws Exception {
		call("hide");
		waitState(24, 2000);
		invoke("", "releaseGame");
		invoke("", "changeState", 1);
		waitState(10, 5000);
	}

	/** Calls a method while the game stands paused, so that the game's thread does not run beside it. */
	public static Object invokePaused(String path, String method, Object... args) throws Exception {
		// Game objects are fetched by path and then called while the game stands paused.
		return callPaused(get(path), method, args);
	}

	/** The same for any object of the running game. */
	public static Object callPaused(Object target, String method, Object... args) throws Exception {
		call("hide");
		waitState(24, 2000);
		Object result = callOn(target, method, args);
		// KEY_5 resumes play only if the call itself left the game paused.
		if (state() == 24) {
			key(KEY_5);
		}
		return result;
	}

	/** Calls a method, found by name and argument count, of an object of the running game. */
	public static Object callOn(Object target, String method, Object... args) throws Exception {
		// Searches the class first and then its superclasses, so a subclass's method wins. Private
		// methods are included.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** A new object of a class of the running game, through its (only) constructor. */
	public static Object create(String type, Object... args) throws Exception {
		ClassLoader l = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		// Only meant for classes with one constructor; with several, which one comes first is not
		// defined.
		java.lang.reflect.Constructor<?> c = l.loadClass(type).getDeclaredConstructors()[0];
		c.setAccessible(true);
		return c.newInstance(args);
	}

	/** A field of an object of the running game. */
	public static Object fieldOf(Object target, String name) throws Exception {
		// The loop ends only by returning or by rethrowing once Object has no such field.
		for (Class<?> c = target.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	public static Object invokeStatic(String className, String method, Object... args) {
		return call("callStatic", className, method, args);
	}

	public static Object getStatic(String className, String name) {
		return call("getStatic", className, name);
	}

	public static void setStatic(String className, String name, Object value) {
		call("setStatic", className, name, value);
	}

	public static String screen() {
		return (String) call("screen");
	}

	/** Presses and releases a key; the game sees it on its next frame. */
	public static void key(int code) throws Exception {
		call("press", code);
		call("release", code);
		// on a slow machine two presses of one key could fall into one frame and count once
		waitFor(() -> getInt("keyPressed") == 0, 5000, "the game to take the key");
		// Gives the game a moment before the next key.
		Thread.sleep(100);
	}

	public static void keys(int... codes) throws Exception {
		for (int c : codes) {
			key(c);
		}
	}

	public static void hold(int code, int millis) throws InterruptedException {
		call("press", code);
		Thread.sleep(millis);
		call("release", code);
		Thread.sleep(60);
	}

	public static void touch(int x, int y) throws InterruptedException {
		call("touch", x, y, true);
		Thread.sleep(60);
		call("touch", x, y, false);
		Thread.sleep(120);
	}

	/** Runs a narration's 3 s out at once, for tests that don't look at it; the game then goes on as after them. */
	public static void skipNarration() {
		if (state() == 21 && subState() == 5) {
			set("ui.narrationText.fullyShown", true);
			set("ui.narrationText.elapsed", 3000);
		}
	}

	public static void waitState(int state, long millis) throws Exception {
		waitFor(() -> state() == state, millis, "state " + state);
	}

	public static void waitSubState(int sub, long millis) throws Exception {
		waitFor(() -> state() == 21 && subState() == sub, millis, "subState " + sub);
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * A game-thread failure fails the wait at once instead of waiting for the timeout. The check
	 * is polled every 20 ms.
	 */
	public static void waitFor(Check check, long millis, String what) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (error != null) {
				throw new AssertionError("game thread failed", error);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + state() + ", sub "
						+ subState() + ")");
			}
			Thread.sleep(20);
		}
	}
}
