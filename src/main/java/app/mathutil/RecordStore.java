/*
 * Keeps a string-keyed table of Text values and saves or restores it through a ResourceBuffer.
 * writeTo emits the entry count followed by each key and value. readFrom reads a count and then
 * that many key/value pairs. Integers are stored as decimal text.
 */
package app.mathutil;

import app.resource.loader.ResourceBuffer;
import engine.BaseRenderer;

import java.util.Enumeration;
import java.util.Hashtable;

public final class RecordStore extends BaseRenderer {
	Hashtable map = new Hashtable();

	public final int getInt(Text key) {
		int value = 0;
		try {
			// A missing key yields empty text, and non-numeric text fails to parse, so both read
			// as 0.
			value = Integer.valueOf(getString(key).value);
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}
	public final void clear() { map.clear(); }
	public final void putInt(Text key, int value) { map.put(key.value, Text.valueOf(value)); }
	public final void putString(Text key, Text value) { map.put(key.value, value); }	
	public final void readFrom(ResourceBuffer buf) {
		// The old table is replaced first, so a read that fails midway leaves only the pairs read
		// before the failure.
		map = new Hashtable();
		try {
			int count = buf.readInt();
			for (int i=0;i<count;i++) {
				Text k = buf.readAd();
				Text v = buf.readAd();
				map.put(k.value, v);
			}
		} catch (Exception e) {}
	}
	public final ObjectList keys() {
		ObjectList keys = new ObjectList();
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			String k = (String)e.nextElement();
			keys.add(new Text(k));
		}
		return keys;
	}

	public final Text getString(Text key) {
		return map.containsKey(key.value) ? (Text)map.get(key.value) : new Text();
	}
	public final void writeTo(ResourceBuffer buf) {
		buf.writeInt(map.size());
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			String k = (String)e.nextElement();
			buf.writeString(new Text(k));
			Text v = (Text)map.get(k);
			buf.writeString(v);
		}
	}
	public final void remove(Text key) { map.remove(key.value); }
	public final boolean contains(Text key) { return map.containsKey(key.value);}
}
