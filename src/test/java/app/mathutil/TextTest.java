/*
 * Tests Text conversions between numbers, strings and bytes, its value equality and hashing, and
 * its split, padding, time formatting and replace helpers.
 */
package app.mathutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class TextTest {

	@Test
	public void numbersAndBytesConvertBothWays() {
		assertEquals("-42", Text.valueOf(-42).value);
		assertEquals(1234, new Text("1234").toInt());
		String mixed = "Lv.5 \u9f99 \u00e9";
		// The round trip includes non-ASCII characters, so the byte encoding must keep them
		// intact.
		assertEquals(mixed, Text.fromBytes(Text.toBytes(mixed)).value);
		assertEquals("+7", new Text("+").append(7).value);
	}

	@Test
	public void equalTextsMatchAndKeyATable() {
		Text a = new Text("gold");
		Text b = new Text("gold");
		assertTrue(a.matches(b));
		assertEquals(a, b);
		assertFalse(a.matches(new Text("gems")));
		Hashtable<Text, Integer> table = new Hashtable<Text, Integer>();
		table.put(a, 3);
		// A distinct but equal instance finds the entry, so equal texts must hash alike.
		assertEquals(Integer.valueOf(3), table.get(b));
		Text copy = a.copy();
		assertNotSame(a, copy);
		assertEquals(a, copy);
	}

	@Test
	public void splitKeepsEmptyPartsAndPaddingFormatsTime() {
		// "a,,b," gives a, an empty part, b and a trailing empty part: empty parts are kept.
		ObjectList parts = new Text("a,,b,").split(',');
		assertEquals(4, parts.size());
		assertEquals("", ((Text) parts.get(1)).value);
		assertEquals("", ((Text) parts.get(3)).value);
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, each shown as two digits.
		assertEquals("01:02:05", Text.formatTime(3725, 1, 3).value);
		assertEquals("07", Text.valueOf(7).padLeft(2, '0').value);
		assertEquals("x-y", new Text("x+y").replace(new Text("+"), new Text("-")).value);
	}
}
