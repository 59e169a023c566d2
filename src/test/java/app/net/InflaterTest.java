package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** Game server replies may come gzipped; PostQueue tells them apart and inflates them. */
public class InflaterTest {
	@Test
	public void gzippedReplyIsRecognisedAndInflatedToTheOriginal() throws Exception {
		StringBuilder json = new StringBuilder("{\"code\":0,\"list\":[");
		for (int i = 0; i < 300; i++) {
			json.append("{\"id\":").append(i * 7919 % 1000).append(",\"name\":\"item").append(i).append("\"},");
		}
		byte[] plain = json.append("{}]}").toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
			gzip.write(plain);
		}

		assertTrue(Inflater.isGzip(packed.toByteArray()));
		assertArrayEquals(plain, Inflater.inflate(packed.toByteArray()));
		assertFalse(Inflater.isGzip(plain));
	}

	@Test
	public void aRepeatCodeMayRunFromTheLiteralIntoTheDistanceLengths() throws Exception {
		// "abab" in one dynamic block whose run of four zero lengths (code 17) covers literals
		// 257 to 259 and distance 0, as RFC 1951 allows; java.util.zip reads it the same
		byte[] packed = {31, -117, 8, 0, 0, 0, 0, 0, 0, -1, 29, -63, 33, 1, 0, 0, 0, -128, -96, -83, -8, 127,
				-124, 5, 105, -90, 10, -41, 54, 4, 0, 0, 0};
		byte[] plain = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(packed)).readAllBytes();
		assertArrayEquals("abab".getBytes(StandardCharsets.UTF_8), plain);
		assertArrayEquals(plain, Inflater.inflate(packed));
	}
}
