/*
 * A resizable array of shorts that callers read through the public values field.
 */
package app.mathutil;

import engine.BaseRenderer;

public final class ShortArray extends BaseRenderer {
	public short[] values;
	public ShortArray() {this.values = new short[0];}
	public ShortArray(int length) { this.values = new short[length];}
	
	public final void setAt(int index, int value) { this.values[index] = (short)value;}
	// Grows (positive delta) or shrinks (negative delta) the array at from_index.
	public final void resize(int from_index, int delta_length) {
		int old_length = this.values.length;
		int new_length = old_length + delta_length;
		short[] a =  new short[new_length];
		System.arraycopy(this.values, 0, a, 0, from_index);
		if (delta_length > 0) {
			System.arraycopy(this.values, from_index, a, from_index + delta_length, old_length - from_index);
		} else {
			System.arraycopy(this.values, from_index - delta_length, a, from_index, old_length - from_index + delta_length);
		}		
		this.values = a;
	}
}
