package app.json;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * A JSON array; its values are held in items as JsonObject holds its members.
 */
public class JsonArray extends Actor {

	public ObjectList items = new ObjectList();

	public JsonArray() {
	}

	/** An array of the given values, in their order (each as add takes it). */
	public JsonArray(java.util.Vector values) {
		for (int i = 0; i < values.size(); i++) {
			add(values.elementAt(i));
		}
	}

	/**
	 * Replaces the values with those of the JSON array in json; a malformed text throws
	 * IllegalArgumentException.
	 */
	public final void parse(Text json) {
		JsonObject.Reader reader = new JsonObject.Reader(json.value);
		Actor value = reader.readValue();
		reader.expectEnd();
		if (!(value instanceof JsonArray)) {
			throw new IllegalArgumentException("not a JSON array");
		}
		items = ((JsonArray) value).items;
	}

	public final int length() {
		return items.size();
	}

	/** Adds a Text, JsonObject, JsonArray or Integer. */
	public final void add(Object value) {
		if (value instanceof Integer) {
			app.mathutil.HeatList number = new app.mathutil.HeatList();
			number.value = ((Integer) value).intValue();
			value = number;
		}
		items.add(value);
	}

	/** null when the value is not an object. */
	public final JsonObject getObject(int index) {
		Actor value = items.get(index);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	/** null when the value is not an array. */
	public final JsonArray getArray(int index) {
		Actor value = items.get(index);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public final int getInt(int index) {
		return JsonObject.toInt(items.get(index));
	}

	public final Text getText(int index) {
		return JsonObject.toText(items.get(index));
	}

	public final Text toText() {
		return new Text(toString());
	}

	public final String toString() {
		StringBuilder out = new StringBuilder();
		JsonObject.write(this, out);
		return out.toString();
	}
}
