/*
 * A growable int array. Every change of length copies the data into a new array through insertGap,
 * and values is read and written directly by callers.
 */
package app.mathutil;

/**
 * 可变长度的int数组类.
 * 
 */
public final class IntList extends engine.BaseRenderer {
	public int[] values;

	public IntList() {
		values = new int[0];
	}

	public IntList(int initialSize) {
		values = new int[initialSize];
	}

	/**
	 * 在index处插入(count>0)或删除(count<0)元素,返回新数组
	 * 
	 * @param source
	 * @param index
	 * @param count
	 * @return new int-array
	 */
	static int[] insertGap(int[] source, int index, int count) {
		// Builds a new array with a gap of count zeros at index, or with -count elements removed
		// there: [a, b, c] at index 1 with count 2 gives [a, 0, 0, b, c], and with count -1 gives
		// [a, c].
		int sourceLength = source.length;
		int newLength = sourceLength + count;
		int[] target = new int[newLength];

		System.arraycopy(source, 0, target, 0, index);
		if (count > 0) {
			System.arraycopy(source, index, target, index + count, sourceLength - index);
		} else {
			System.arraycopy(source, index - count, target, index, sourceLength + count - index);
		}

		return target;
	}

	public final void clear() {
		values = new int[0];
	}

	/**
	 * Grows by appending zeros or shrinks by cutting off the tail.
	 */
	public final void resize(int newSize) {
		if (values.length < newSize) {
			insertAt(values.length, newSize - values.length);
		} else {
			if (values.length > newSize) {
				insertAt(newSize, newSize - values.length);
			}
		}
	}

	public final int get(int offset) {
		return values[offset];
	}

	public final void setAt(int offset, int newVal) {
		values[offset] = newVal;
	}

	public final void add(int v) {
		insertAt(values.length, 1);
		setAt(values.length - 1, v);
	}

	public final void insertAt(int offset, int growth) {

		values = insertGap(values, offset, growth);
	}

	/**
	 * Returns the index of the first match, or -1 when none matches.
	 */
	public final int indexOf(int v1) {
		int index = -1;
		int[] values = this.values;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == v1) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Each later element moves down by one.
	 */
	public final void removeAt(int found) {
		insertAt(found, -1);
	}

}
