package app.mathutil;

import engine.BaseRenderer;

public final class ByteReader extends BaseRenderer {
	public byte[] bytes;
	public ByteReader() { this.bytes = new byte[0];}
	public ByteReader(int length) {  this.bytes = new byte[length];}
	public ByteReader(byte[] bytes) {  this.bytes = bytes;}
	public final int length() { return this.bytes.length;}
	// Returns a copy grown (positive delta) or shrunk (negative delta) at from_index.
	public static byte[] insertGap(byte[] bytes, int from_index, int delta_length) {
		int old_length = bytes.length;
		int new_length = old_length + delta_length;
		byte[] a = new byte[new_length];
		// Same rule as ShortArray.resize: from_index must lie within the array, and a shrink must
		// not run past its end. The input array is never modified.
		System.arraycopy(bytes, 0, a, 0, from_index);
		if (delta_length > 0) {
			System.arraycopy(bytes, from_index, a, from_index + delta_length, old_length - from_index);
		} else {
			System.arraycopy(bytes, from_index - delta_length, a, from_index, old_length - from_index + delta_length);
		}
		return a;
	}
	/** Returns data itself when count more bytes fit at position, else a copy grown to fit them. */
	public static byte[] ensureCapacity(byte[] data, int position, int count) {
		if (position + count <= data.length) {
			return data;
		}
		byte[] grown = new byte[Math.max(position + count, data.length * 2)];
		System.arraycopy(data, 0, grown, 0, data.length);
		return grown;
	}
	/**
	 * Each call copies the whole array, so appending n bytes one at a time copies O(n²) bytes.
	 * Only the low 8 bits are kept, so 300 is stored as 44.
	 */
	public final void append(int byteValue) {
		int src_len = this.bytes.length;
		this.bytes = insertGap(this.bytes, src_len, 1);
		this.bytes[this.bytes.length - 1] = (byte)byteValue;
	}
}
