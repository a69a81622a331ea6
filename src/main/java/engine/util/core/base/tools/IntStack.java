/*
 * A growable stack of ints that only pushes; get and set read or change a slot by its index.
 */
package engine.util.core.base.tools;

/**
 * int栈
 */
public final class IntStack {
	private int[] items = new int[4];
	private int size;

	public int size() {
		return size;
	}

	public void push(int value) {
		// When the array is full, capacity doubles (4, 8, 16 and so on) and the used slots are
		// copied across.
		if (size == items.length) {
			int[] grown = new int[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = value;
	}

	public int get(int index) {
		return items[index];
	}

	public void set(int index, int value) {
		items[index] = value;
	}
}
