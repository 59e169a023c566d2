/*
 * Keeps ints XOR-masked with a per-instance key taken from the clock, so values holds only encoded
 * words, while set also writes the plain value into plainValues.
 */
package app.mathutil;

/**
 * 以异或编码保存int值的数组类.
 * 
 */
public final class IntList2 extends engine.BaseRenderer {
	private int key = 13684;
	public int[] values;
	private IntList plainValues;

	public IntList2() {
		values = new int[0];
		plainValues = new IntList();
		key = Clock.currentSeconds() + 12345;
	}
	

	public final void clear() {
		values = new int[0];
		plainValues.values = new int[0];
	}

	/**
	 * The encoded array is resized to newSize here. The first newSize entries are then reset to 0, so values
	 * held before are lost.
	 */
	public final void setSize(int newSize) {
		if (values.length < newSize) {
			values = IntList.insertGap(values, values.length, newSize - values.length);
		} else if (values.length > newSize) {
			values = java.util.Arrays.copyOf(values, newSize);
		}
		plainValues.resize(newSize);
		for (int i=0;i<newSize;i++)set(i, 0);
	
	}

	public final void set(int offset, int newVal) {
		
		// get reverses this: ~((~v ^ key) ^ key) gives v back.
		values[offset] = ~newVal^key;
		plainValues.values[offset] = newVal;
	}

	public final int get(int offset) {
		
		return ~(values[offset]^key) ;
	}

	public final void add(int v) {
		// The new slot is appended at the end before set writes v into it.
		int realOffset = values.length;
		values = IntList.insertGap(values,realOffset , 1);
		plainValues.insertAt(realOffset, 1);
		set(values.length - 1, v);
		plainValues.add(v);
	}

}
