/*
 * A thin wrapper around a Vector that gives index-based access, with get casting each element to
 * T.
 */
package app.mathutil;

import engine.Actor;
import java.util.Vector;

/**
 * 动态对象集合类
 * 
 */
public class ObjectList<T extends Actor> extends engine.Actor {

	protected Vector items;

	public ObjectList() {

		items = new Vector();
	}

	/**
	 * Fills the list with size null slots, so set can write any index below size straight away.
	 */
	public ObjectList(int size) {

		items = new Vector(size);
		items.setSize(size);

	}

	public void clear() {
		items.clear();
	}

	public final void setSize(int count) {
		items.setSize(count);
	}

	public final void swap(int offset0, int offset1) {
		Object a = items.get(offset0);
		items.setElementAt(items.get(offset1), offset0);
		items.setElementAt(a, offset1);
	}

	public final void set(int offset, Object newItem) {
		items.setElementAt(newItem, offset);
	}

	/**
	 * Inserting from last to first at the same offset keeps otherList's order: [x, y] inserted at
	 * 1 into [a, b] gives [a, x, y, b].
	 */
	public final void insertAll(int offset, ObjectList otherList) {
		for (int i = otherList.items.size() - 1; i >= 0; i--) {
			items.insertElementAt(otherList.get(i), offset);
		}
	}

	public final void add(Object newItem) {
		items.addElement(newItem);
	}

	public final void addAll(ObjectList otherList) {
		items.addAll(otherList.items);
	}

	/** A new list holding the same items, in the same order. */
	public final ObjectList copy() {
		// The new list shares the item references with this one.
		ObjectList list = new ObjectList();
		list.addAll(this);
		return list;
	}

	/** Replaces the contents with those of otherList. */
	public final void setItems(ObjectList otherList) {
		items.clear();
		items.addAll(otherList.items);
	}

	public final int size() {
		return items.size();
	}

	public final int indexOf(Object otherItem) {

		return items.indexOf(otherItem);
	}

	public T get(int offset) {

		return (T) items.elementAt(offset);
	}

	public final void insert(int offset, Object newItem) {
		items.insertElementAt(newItem, offset);
	}

	public final void removeAt(int offset) {
		items.removeElementAt(offset);
	}

	/**
	 * Removes only the first equal item.
	 */
	public final void remove(Object item) {
		items.removeElement(item);
	}

	/**
	 * 删除前max个元素
	 */
	public final void truncate(int max) {
		// Removes from the highest index down so earlier indices do not shift; a max larger than
		// size empties the list.
		for (int i = Math.min(items.size(), max + 0) - 1; i >= 0; i--) {
			items.removeElementAt(i);
		}
	}

}
