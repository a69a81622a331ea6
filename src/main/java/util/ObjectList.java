package util;

import java.util.Vector;

/**
 * A list of objects backed by a Vector.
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
     * Replaces an element and returns the one it replaced.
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
     * Copies the elements into the array and returns that array.
     */
    public Object[] copyInto(Object[] dst) {
        items.copyInto(dst);
        return dst;
    }
}
