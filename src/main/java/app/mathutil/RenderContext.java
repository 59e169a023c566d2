/*
 * A string-keyed Hashtable of objects, with Text overloads that key by the Text's string, so "a"
 * and new Text("a") reach the same entry. keys and values copy the current entries into new lists
 * in Hashtable enumeration order.
 */
package app.mathutil;

import engine.Actor;
import engine.BaseRenderer;

import java.util.Enumeration;
import java.util.Hashtable;

public final class RenderContext extends BaseRenderer {
	public Hashtable map = new Hashtable();
	public final Object get(String key) { return map.get(key);}
	public final void clear() { map.clear();}
	public final void put(String key, Object obj) { map.put(key, obj);}
	public final ObjectList keys() {
		ObjectList keys = new ObjectList();
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			String k = (String)e.nextElement();
			keys.add(new Text(k));
		}
		return keys;
	}
	public final boolean hasKey(String key) {
		return map.containsKey(key);
	}
	public final boolean hasKey(Text key) {
		return map.containsKey(key.value);
	}
	public final ObjectList values() {
		ObjectList items = new ObjectList();
		for (Enumeration e = map.elements(); e.hasMoreElements();) {
			// Each value is cast to Actor, so this needs every stored value to be an Actor; Text
			// qualifies because it extends Actor.
			items.add((Actor)e.nextElement());
		}
		return items;
	}
	public final void removeKey(String key) { map.remove(key); }
	public final void removeKey(Text key) { map.remove(key.value); }
	public final void put(Text key,Actor obj) {map.put(key.value, obj);};
	public final Actor get(Text key) { return (Actor)map.get(key.value);}
}
