package util;

import java.util.Vector;

/**
 * 基于Vector的对象列表
 */
public final class ObjectList {
	private final Vector items;

	public ObjectList(int capacity, int increment) {
		items = new Vector(capacity, increment);
	}

	public void add(Object item) {
		items.addElement(item);
	}

	public boolean remove(Object item) {
		return items.removeElement(item);
	}

	public void removeAt(int index) {
		items.removeElementAt(index);
	}

	public void insertAt(int index, Object item) {
		items.insertElementAt(item, index);
	}

	public Object get(int index) {
		return items.elementAt(index);
	}

	/**
	 * 替换元素，返回原来的元素
	 */
	public Object set(int index, Object item) {
		Object old = items.elementAt(index);
		items.setElementAt(item, index);
		return old;
	}

	public boolean contains(Object item) {
		return items.contains(item);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.removeAllElements();
	}

	/**
	 * 复制到数组并返回该数组
	 */
	public Object[] copyInto(Object[] dst) {
		items.copyInto(dst);
		return dst;
	}
}
