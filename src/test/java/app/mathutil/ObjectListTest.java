/*
 * Tests ObjectList removal, truncation, bulk insertion and replacement, and IntList2 value
 * storage; the helper builds each list by appending items in argument order.
 */
package app.mathutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectListTest {

	private static ObjectList of(Text... items) {
		ObjectList list = new ObjectList();
		for (Text t : items) {
			list.add(t);
		}
		return list;
	}

	@Test
	public void removalByIndexByItemAndPrefix() {
		Text a = new Text("a"), b = new Text("b"), c = new Text("c"), d = new Text("d");
		ObjectList list = of(a, b, c, d);
		// Removing index 1 from a, b, c, d shifts c down to index 1.
		list.removeAt(1);
		assertEquals(3, list.size());
		assertSame(c, list.get(1));
		list.remove(d);
		assertEquals(2, list.size());
		// Truncating by 1 leaves c at index 0, so the count is taken off the front.
		list.truncate(1);
		assertEquals(1, list.size());
		assertSame(c, list.get(0));
		// A count past the size empties the list instead of failing.
		list.truncate(5);
		assertEquals(0, list.size());
	}

	@Test
	public void insertAllKeepsOrderAndSetItemsReplaces() {
		Text a = new Text("a"), b = new Text("b"), c = new Text("c");
		ObjectList list = of(a);
		list.insertAll(0, of(b, c));
		assertSame(b, list.get(0));
		assertSame(c, list.get(1));
		assertSame(a, list.get(2));
		list.setItems(of(c));
		assertEquals(1, list.size());
		assertSame(c, list.get(0));
	}

	@Test
	public void intList2KeepsValuesThroughItsEncoding() {
		IntList2 values = new IntList2();
		values.add(-7);
		values.add(123456);
		assertEquals(-7, values.get(0));
		values.set(1, 99);
		assertEquals(99, values.get(1));
		// After two adds the backing array holds exactly two entries.
		assertEquals(2, values.values.length);
	}
}
