/*
 * Computes a 16-bit checksum over the first length bytes of an array. Each byte passes through two
 * fixed 16-entry lookup tables, indexed by the top two nibbles of the running value. compute
 * starts a fresh instance at crc 0 and runs update once. update can be called again on the same
 * instance to continue over more data.
 */
package app.mathutil;

// 16-bit table-driven checksum, two nibble lookups per byte.
public final class Checksum {
    public int[] table1;
	public int[] table2;
	public int crc;
	public Checksum() {
		table1 = new int[16];
		table1[1] = 4657;
        table1[2] = 9314;
        table1[3] = 13907;
        table1[4] = 18628;
        table1[5] = 23285;
        table1[6] = 27814;
        table1[7] = 32407;
        table1[8] = 37256;
        table1[9] = 33721;
        table1[10] = 46570;
        table1[11] = 42971;
        table1[12] = 55628;
        table1[13] = 52093;
        table1[14] = 64814;
        table1[15] = 61215;
				
		table2 = new int[16];
		table2[1] = 4129;
        table2[2] = 8258;
        table2[3] = 12387;
        table2[4] = 16516;
        table2[5] = 20645;
        table2[6] = 24774;
        table2[7] = 28903;
        table2[8] = 33032;
        table2[9] = 37161;
        table2[10] = 41290;
        table2[11] = 45419;
        table2[12] = 49548;
        table2[13] = 53677;
        table2[14] = 57806;
        table2[15] = 61935;
	}
	public static int compute(ByteReader buf, int length) {
		Checksum checksum = new Checksum();
		checksum.update(buf.bytes, length);
		return checksum.crc;
	}
	public final void update(byte[] a, int length) {
		for (int idx = 0;idx < length;idx++) {
			int value = a[idx] & 0xff;
			short crcHigh = (short)(crc >> 12 & 0xf);
			short crcLow = (short)(crc >> 8 & 0xf);
			// Shifts the low byte up and appends the new byte; from crc 0 the bytes 0x41 then 0x42
			// give 0x0041 then 0x4142, since index 0 of both tables is 0.
			int newCrc = ((short)crc & 0xff) << 8 | value;
			newCrc = (short)newCrc;
			newCrc ^= table2[crcLow - 1 + 1] ^ table1[crcHigh - 1 + 1];
			newCrc = (short)newCrc & 0xffff;
			crc = newCrc;
		}
	}
}
