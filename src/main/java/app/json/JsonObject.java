/*
 * Holds a JSON object as an ordered map from key strings to Actor values. It parses text into that
 * map and writes it back as compact JSON. Parsing goes through the nested Reader, which walks the
 * string once with a shared position and builds JsonObject and JsonArray nodes recursively; parse
 * then takes over the top object's members. Getters convert on read: toInt turns Text number
 * literals into ints, and toText turns numbers and nested nodes into text. toString and toText
 * serialize through write, which recurses over objects and arrays and escapes strings in
 * writeString.
 */
package app.json;

import java.util.Iterator;
import java.util.LinkedHashMap;

import engine.Actor;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * A JSON object read from a server reply or built for a request body. Strings are held as Text,
 * whole numbers that fit an int and booleans as HeatList, other numbers as the Text of their
 * literal, nested values as JsonObject/JsonArray, and null as null. Keys keep their order.
 */
public class JsonObject extends Actor {

	/**
	 * Keys stay in insertion order, so toString writes members in the order they were put or
	 * parsed; putting an existing key replaces its value but keeps its place.
	 */
	final LinkedHashMap<String, Actor> fields = new LinkedHashMap<String, Actor>();

	public JsonObject() {
	}

	/**
	 * Parses json; a malformed text throws IllegalArgumentException.
	 */
	public JsonObject(String json) {
		parse(new Text(json));
	}

	/**
	 * Replaces this object's members with those of the JSON object in json.
	 */
	public final void parse(Text json) {
		Reader reader = new Reader(json.value);
		Actor value = reader.readValue();
		// Without this check, text after the first value, as in "{} x", would be ignored.
		reader.expectEnd();
		if (!(value instanceof JsonObject)) {
			throw new IllegalArgumentException("not a JSON object");
		}
		// Clearing comes only after parsing has succeeded, so a malformed text leaves the old
		// members in place.
		fields.clear();
		// The parsed object's value references are shared with this object, not deep-copied.
		fields.putAll(((JsonObject) value).fields);
	}

	public final boolean has(Text key) {
		return fields.containsKey(key.value);
	}

	public final int size() {
		return fields.size();
	}

	/** Keys as Text, in order. */
	public final ObjectList keys() {
		ObjectList list = new ObjectList();
		for (Iterator<String> it = fields.keySet().iterator(); it.hasNext();) {
			list.add(new Text(it.next()));
		}
		return list;
	}

	/** 0 when the key is missing or its value is no number. */
	public final int getInt(Text key) {
		return toInt(fields.get(key.value));
	}

	public final boolean getBoolean(Text key) {
		// A parsed true or false is stored as HeatList 1 or 0, so it reads back through getInt;
		// any nonzero number, or a text number such as "2", also counts as true.
		return getInt(key) != 0;
	}

	/** The value as text (a number's digits too); null when missing or null. */
	public final Text getText(Text key) {
		return toText(fields.get(key.value));
	}

	/** null when missing or not an object. */
	public final JsonObject getObject(Text key) {
		Actor value = fields.get(key.value);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	/** null when missing or not an array. */
	public final JsonArray getArray(Text key) {
		Actor value = fields.get(key.value);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public final void put(Text key, int value) {
		HeatList number = new HeatList();
		number.value = value;
		fields.put(key.value, number);
	}

	public final void put(Text key, boolean value) {
		// Booleans are stored as 1 or 0, so the written JSON carries a number, not true or false.
		put(key, value ? 1 : 0);
	}

	public final void put(Text key, Text value) {
		fields.put(key.value, value);
	}

	public final void put(Text key, JsonObject value) {
		fields.put(key.value, value);
	}

	public final void put(Text key, JsonArray value) {
		fields.put(key.value, value);
	}

	public final Text toText() {
		return new Text(toString());
	}

	/** The compact JSON text, as sent in a request body. */
	public final String toString() {
		StringBuilder out = new StringBuilder();
		write(this, out);
		return out.toString();
	}

	/**
	 * A Text is tried as an int first, then as a double cut toward zero: "2.9" gives 2 and "1e3"
	 * gives 1000. "3000000000" fails parseInt, and the cast of its double gives Integer.MAX_VALUE.
	 */
	static int toInt(Actor value) {
		if (value instanceof HeatList) {
			return ((HeatList) value).value;
		}
		if (value instanceof Text) {
			String s = ((Text) value).value.trim();
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(s);
				} catch (NumberFormatException e2) {
					// Only a text that is exactly "true" gives 1 here; any other non-numeric text
					// gives 0.
					return isTrue(value) ? 1 : 0;
				}
			}
		}
		return 0;
	}

	static boolean isTrue(Actor value) {
		return value instanceof Text && "true".equals(((Text) value).value);
	}

	static Text toText(Actor value) {
		if (value instanceof Text) {
			return (Text) value;
		}
		if (value instanceof HeatList) {
			// A HeatList is returned as its decimal digits, so a stored boolean comes back as "1"
			// or "0".
			return new Text(String.valueOf(((HeatList) value).value));
		}
		if (value instanceof JsonObject || value instanceof JsonArray) {
			return new Text(value.toString());
		}
		// JSON null and missing keys both end here.
		return null;
	}

	static void write(Actor value, StringBuilder out) {
		if (value == null) {
			// Writing null as the literal lets a parsed JSON null round-trip.
			out.append("null");
		} else if (value instanceof HeatList) {
			out.append(((HeatList) value).value);
		} else if (value instanceof Text) {
			writeString(((Text) value).value, out);
		} else if (value instanceof JsonObject) {
			out.append('{');
			boolean first = true;
			for (java.util.Map.Entry<String, Actor> e : ((JsonObject) value).fields.entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeString(e.getKey(), out);
				out.append(':');
				write(e.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof JsonArray) {
			ObjectList items = ((JsonArray) value).items;
			out.append('[');
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					out.append(',');
				}
				write(items.get(i), out);
			}
			out.append(']');
		} else {
			// Any other Actor is written as the quoted string of its toString.
			writeString(value.toString(), out);
		}
	}

	static void writeString(String s, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				case '\b': out.append("\\b"); break;
				case '\f': out.append("\\f"); break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		out.append('"');
	}

	/** Recursive-descent reader over one JSON text. */
	static final class Reader {
		private final String s;
		/**
		 * Index of the next unread character; each read method moves it past what it consumed and
		 * leaves it there for its caller.
		 */
		private int pos;

		Reader(String s) {
			this.s = s;
		}

		Actor readValue() {
			skipSpace();
			if (pos >= s.length()) {
				throw error("unexpected end");
			}
			char c = s.charAt(pos);
			switch (c) {
				case '{': return readObject();
				case '[': return readArray();
				case '"': return new Text(readString());
				case 't': return readWord("true", 1);
				case 'f': return readWord("false", 0);
				case 'n': readWord("null", 0); return null;
				// Anything else is taken as a number; readNumber rejects it when no number literal
				// starts here.
				default: return readNumber();
			}
		}

		void expectEnd() {
			skipSpace();
			if (pos < s.length()) {
				throw error("trailing text");
			}
		}

		private JsonObject readObject() {
			JsonObject obj = new JsonObject();
			// Steps over the opening brace that readValue looked at but did not consume.
			pos++;
			skipSpace();
			if (peek() == '}') {
				pos++;
				return obj;
			}
			while (true) {
				skipSpace();
				if (peek() != '"') {
					throw error("key expected");
				}
				String key = readString();
				skipSpace();
				if (peek() != ':') {
					throw error("':' expected");
				}
				pos++;
				// A repeated key replaces the earlier value and keeps the first key's position.
				obj.fields.put(key, readValue());
				skipSpace();
				char c = peek();
				// The separator is consumed before it is checked, so an error position points one
				// past the unexpected character.
				pos++;
				if (c == '}') {
					return obj;
				}
				if (c != ',') {
					throw error("',' or '}' expected");
				}
			}
		}

		private JsonArray readArray() {
			JsonArray arr = new JsonArray();
			pos++;
			skipSpace();
			if (peek() == ']') {
				pos++;
				return arr;
			}
			while (true) {
				// A trailing comma, as in [1,], sends ']' to readNumber with an empty literal, and
				// parseDouble rejects it.
				arr.items.add(readValue());
				skipSpace();
				char c = peek();
				pos++;
				if (c == ']') {
					return arr;
				}
				if (c != ',') {
					throw error("',' or ']' expected");
				}
			}
		}

		private String readString() {
			StringBuilder b = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= s.length()) {
					throw error("unterminated string");
				}
				char c = s.charAt(pos++);
				if (c == '"') {
					return b.toString();
				}
				if (c != '\\') {
					b.append(c);
					continue;
				}
				if (pos >= s.length()) {
					throw error("unterminated string");
				}
				c = s.charAt(pos++);
				switch (c) {
					case 'n': b.append('\n'); break;
					case 'r': b.append('\r'); break;
					case 't': b.append('\t'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u':
						if (pos + 4 > s.length()) {
							throw error("bad \\u escape");
						}
						try {
							b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						} catch (NumberFormatException e) {
							throw error("bad \\u escape");
						}
						pos += 4;
						break;
					// Any other escaped character, such as \" \\ or \/, stands for itself.
					default: b.append(c);
				}
			}
		}

		private Actor readWord(String word, int value) {
			if (!s.startsWith(word, pos)) {
				throw error("unexpected text");
			}
			pos += word.length();
			HeatList v = new HeatList();
			v.value = value;
			return v;
		}

		private Actor readNumber() {
			int start = pos;
			// Takes the longest run of number characters; parseDouble then checks the whole run,
			// so "1-2" or an empty run is rejected.
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
				pos++;
			}
			String literal = s.substring(start, pos);
			try {
				Double.parseDouble(literal);
			} catch (NumberFormatException e) {
				throw error("unexpected text");
			}
			try {
				HeatList v = new HeatList();
				// Literals that fit an int, e.g. "42", become HeatList; "4.5", "1e3" or
				// "3000000000" are kept as Text of the literal, which getInt converts later.
				v.value = Integer.parseInt(literal);
				return v;
			} catch (NumberFormatException e) {
				return new Text(literal);
			}
		}

		private char peek() {
			if (pos >= s.length()) {
				throw error("unexpected end");
			}
			return s.charAt(pos);
		}

		private void skipSpace() {
			// Every char up to and including space counts as whitespace, control characters too.
			while (pos < s.length() && s.charAt(pos) <= ' ') {
				pos++;
			}
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + pos);
		}
	}
}
