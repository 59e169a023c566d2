/*
 * Builds small .pak images in memory and checks that ResourceTable.parseStream reads them back:
 * pak writes the header and shifted bytes, and each test parses the result and inspects entries or
 * the return value.
 */
package app.resource.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The .pak container: a count, count + 1 offsets, then the entries, each byte shifted by 2 * count + 1. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

	/**
	 * Offsets are running sums of entry lengths, so the extra final offset equals the total data
	 * length.
	 */
	private static byte[] pak(byte[]... entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeShort(entries.length);
		int offset = 0;
		for (byte[] entry : entries) {
			data.writeInt(offset);
			offset += entry.length;
		}
		data.writeInt(offset);
		// With three entries the shift is 7, so byte 1 is written as 8; the 0xff mask wraps 0x7f
		// to 0x86.
		int shift = entries.length * 2 + 1;
		for (byte[] entry : entries) {
			for (byte b : entry) {
				data.writeByte((b + shift) & 0xff);
			}
		}
		return out.toByteArray();
	}

	@Test
	public void entriesAreReadBack() throws Exception {
		ResourceTable table = new ResourceTable();
		// Lengths 3, 0 and 2 give offsets 0, 3, 3 and 5, so the middle entry is an empty span.
		table.parseStream(new ByteArrayInputStream(pak(new byte[] {1, 2, 3}, new byte[0], new byte[] {-1, 0x7f})), false);
		assertArrayEquals(new byte[] {1, 2, 3}, table.getEntry(0).bytes);
		assertEquals(0, table.getEntry(1).bytes.length);
		assertArrayEquals(new byte[] {-1, 0x7f}, table.getEntry(2).bytes);
	}

	@Test
	public void aNegativeCountIsRefused() throws Exception {
		// 0xffff as a signed 16-bit count is -1, which parseStream must reject by returning false.
		byte[] bad = {(byte) 0xff, (byte) 0xff, 0, 0, 0, 0};
		assertFalse(new ResourceTable().parseStream(new ByteArrayInputStream(bad), false));
	}
}
