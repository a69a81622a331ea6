/*
 * Runs inside the MIDlet's class loader so it can reach GameController, Game.canvas and MainMidlet
 * directly, while Phone finds these public static methods by name and argument count. Key, touch
 * and hide calls go straight to the canvas handlers on the calling thread. get and set walk a
 * dotted path of field names from the GameController, where a numeric part indexes an array and
 * "size" gives an array's length, and hand the value back.
 */
package main;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Loaded by MicroEmulator's MIDlet class loader (see Phone): it reaches the running game's own classes
 * and hands plain values back to the tests.
 */
public final class Probe {
	public static int state() {
		return GameController.getInstance().getState();
	}

	public static int subState() {
		return GameController.getInstance().getSubState();
	}

	public static void press(int keyCode) {
		Game.canvas.keyPressed(keyCode);
	}

	public static void release(int keyCode) {
		Game.canvas.keyReleased(keyCode);
	}

	public static void touch(int x, int y, boolean down) {
		if (down) {
			Game.canvas.pointerPressed(x, y);
		} else {
			Game.canvas.pointerReleased(x, y);
		}
	}

	public static void hide() {
		Game.canvas.hideNotify();
	}

	public static void pauseApp() {
		MainMidlet.instance.pauseApp();
	}

	/** A GameController field, or a path such as "player.level", "player.equippedSkills.0.cost" or "ui.bubbles.size". */
	public static Object get(String path) throws Exception {
		Object o = GameController.getInstance();
		// An empty path returns the controller itself; splitting it would give one empty name,
		// whose charAt(0) would throw.
		String[] names = path.length() == 0 ? new String[0] : path.split("\\.");
		for (int i = 0; i < names.length; i++) {
			o = field(o, names[i]);
		}
		return o;
	}

	public static void set(String path, Object value) throws Exception {
		Object o = GameController.getInstance();
		String[] names = path.split("\\.");
		// Walks all names but the last, then writes the last field on the object reached.
		for (int i = 0; i < names.length - 1; i++) {
			o = field(o, names[i]);
		}
		Field f = find(o.getClass(), names[names.length - 1]);
		f.set(o, value);
	}

	/** Calls a static method of a game class. */
	public static Object callStatic(String className, String name, Object[] args) throws Exception {
		// Takes the first declared method with that name and parameter count, so overloads of
		// equal arity are not told apart.
		Method[] ms = Class.forName(className).getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
				ms[i].setAccessible(true);
				return ms[i].invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Object getStatic(String className, String name) throws Exception {
		Field f = find(Class.forName(className), name);
		return f.get(null);
	}

	public static void setStatic(String className, String name, Object value) throws Exception {
		find(Class.forName(className), name).set(null, value);
	}

	/** Class names of the widgets now in the render list. */
	public static String screen() throws Exception {
		// Names are joined with a trailing space each, so a test can match a whole name such as
		// "CooldownIcon ".
		java.util.Vector ws = (java.util.Vector) field(GameController.getInstance().getUi().getRenderList(), "widgets");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ws.size(); i++) {
			sb.append(ws.elementAt(i).getClass().getSimpleName()).append(' ');
		}
		return sb.toString();
	}

	private static Object field(Object o, String name) throws Exception {
		// "size" is tested before any field lookup, so a field named size can't be reached by
		// path.
		if (name.equals("size")) {
			return new Integer(java.lang.reflect.Array.getLength(o));
		}
		// A part starting with a digit is an array index, as in "player.equippedSkills.0".
		if (Character.isDigit(name.charAt(0))) {
			return java.lang.reflect.Array.get(o, Integer.parseInt(name));
		}
		return find(o.getClass(), name).get(o);
	}

	private static Field find(Class<?> c, String name) throws NoSuchFieldException {
		// Walks up the superclasses so inherited and private fields are found, and makes each
		// accessible.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
