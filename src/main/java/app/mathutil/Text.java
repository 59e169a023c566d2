/*
 * Wraps a String and offers the string operations the rest of the app uses: searching, padding,
 * splitting, replacing, localizing, and converting to and from UTF-8 bytes through ByteReader.
 * Most operations return a new Text and leave this one unchanged. set and length are the ones that
 * change value in place. equals and hashCode follow the wrapped string.
 */
package app.mathutil;

import engine.BaseRenderer;

import java.io.UnsupportedEncodingException;

public final class Text extends BaseRenderer {
	public String value = "";
	public Text(){}
	public Text(String value) { this.value = value;}

	/**
	 * Formats a count in the smallest unit, precision, as fields up to unit_type: unit 0 splits by
	 * 100, units 1 and 2 by 60, and unit 3 by 24 with a days label. formatTime(3725, 1, 3) builds
	 * ":05" leaving 62, then ":02:05" leaving 1, giving "01:02:05".
	 */
	public static Text formatTime(int duration_sec, int precision, int unit_type) {
		int value = duration_sec;
		// When unit_type does not exceed precision, the value is only padded to two digits.
		if (unit_type > precision) {
			StringBuffer buf = new StringBuffer();
			for (int unit = precision;unit<unit_type;unit++) {
				switch(unit) {
				case 0: { buf.insert(0, ':'); buf.insert(1, Text.valueOf(value%100).padLeft(2, '0').value); value = value/100; break; }
				case 1:
				case 2: { buf.insert(0, ':'); buf.insert(1, Text.valueOf(value%60).padLeft(2, '0').value); value = value/60; break; }
				case 3: { buf.insert(0, ' '); buf.insert(1, Text.valueOf(value%24).padLeft(2, '0').value); buf.insert(0, " days "); value = value/24; break; }
				}
			}
			// The leading value is padded to two digits but never cut, so 100 hours stays "100".
			return new Text(String.valueOf(new StringBuilder(String.valueOf(Text.valueOf(value).padLeft(2, '0').value)).append(buf.toString()).toString()));
		} else {
			return Text.valueOf(value).padLeft(2, '0');
		}
	}
	public final int indexOf(Text texttoFind) { return this.value.indexOf(texttoFind.value);}
	public final Text replaceChar(char oldChar, char newChar) { return new Text(this.value.replace(oldChar,  newChar));}
	public static Text fromByteBuf(ByteReader buf) { return fromBytes(buf.bytes);}
	public final char charAt(int index) { return this.value.charAt(index);}
	public final int indexOf(int ch, int fromIndex) { return this.value.indexOf(ch, fromIndex);}
	public final Text substring(int begin, int end) { return new Text(this.value.substring(begin, end));}
	public final int indexOf(Text str, int fromIndex) { return this.value.indexOf(str.value, fromIndex);}
	// Keys starting with $LANGUAGE$ are looked up (without the prefix) in the bindings.
	public static Text localize(RenderContext bindings, Text key) {
		// A key whose binding is missing comes back unchanged, prefix included.
		if (key.startsWith(new Text("$LANGUAGE$"))) {
			Text new_key = key.substringFrom(10);
			if (bindings.hasKey(new_key)) {
				return (Text)bindings.get(new_key);
			}
		}
		return key;
	}
	public final Text append(String str) { return new Text(this.value.concat(str));}
	/**
	 * Returns this same instance when it is already long enough; otherwise it pads on the left, so
	 * "7" to width 2 with '0' gives "07".
	 */
	public final Text padLeft(int targetLength, char padChar) {
		if (targetLength <= this.value.length()) {
			return this;
		} else {
			StringBuffer buf = new StringBuffer();
			for (int i = targetLength - this.value.length(); i > 0; i--)
				buf.append(padChar);
			return new Text(buf.append(this.value).toString());
		}
	}
	public final boolean endsWith(Text suffix) {return this.value.endsWith(suffix.value);}
	public final int indexOf(int chr) { return this.value.indexOf(chr);}
	public final Text append(Text str) { return new Text(this.value.concat(str.value));}
	// Decodes UTF-8 with sequences of up to three bytes.
	public static Text fromBytes(byte[] b) {
		StringBuffer s = new StringBuffer();
		int i = 0;
		while ( i < b.length ) {
			byte b1 = b[i];
			i ++;
			// Lead bytes below 0x80 are one character, and 0xC0 to 0xDF start two-byte sequences;
			// anything else is taken as a three-byte sequence. E4 B8 AD combine as 0x4000 | 0xE00
			// | 0x2D = 0x4E2D. A sequence cut off at the end of the array throws
			// ArrayIndexOutOfBoundsException.
			if ( (b1&0xff) < 0x80)
				s.append((char) (b1&0xff));
			else if ( (b1&0xff) > 0xbf && (b1&0xff) < 0xe0)
				s.append((char) (((b1&0x1f)<<6)|(b[i++]&0x3f)));
			else {
				int c = ((b1&0xf)<<12) | ((b[i++]&0x3f)<<6);
				s.append((char) (c | (b[i++]&0x3f)));
			}
		}
		return new Text(s.toString());
	}

	public static Text ofChar(char charValue) { return new Text(String.valueOf(charValue)); }
	/**
	 * Replaces every literal occurrence rather than a regular expression, so "2021T05" with "T" to
	 * "-" gives "2021-05". With no match the result holds the same string, and a null string stays
	 * null.
	 */
	public final Text replace(Text matchText, Text substituteText) {
		Text r = new Text();
		String str = this.value;
		String regex = matchText.value;
		String replacement = substituteText.value;
		if (str == null) {
			str = null;
		} else {
			int index = str.indexOf(regex, 0);
			if (index >= 0) {
			    char[] input = str.toCharArray();
			    char[] replace = replacement.toCharArray();
			    int regexLength = regex.length();
			    StringBuffer buf = new StringBuffer(input.length);
			    buf.append(input, 0, index).append(replace);
			    index += regexLength;
			    int oldIndex = index;
			    while ((index = str.indexOf(regex, oldIndex)) > 0) {
			        buf.append(input, oldIndex, index - oldIndex).append(replace);
			        oldIndex = index + regexLength;
			    }
			    str = buf.append(input, oldIndex, input.length - oldIndex).toString();
			}
		}
		r.set(str);
		return r;
	}
	public static final boolean isDigit(char c) { return c >= 48 && c <= 57;}
	public final int lastIndexOfChar(int ch) {return this.value.lastIndexOf(ch);}
	/**
	 * Encodes as UTF-8, falling back to the platform default charset if UTF-8 is reported
	 * unsupported.
	 */
	public static byte[] toBytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = str.getBytes();
		}
		return bytes;
	}

	public final Text append(int value) {
		return new Text(new StringBuilder(String.valueOf(this.value)).append(String.valueOf(value)).toString());
	}
	public final Text trim() {return new Text(this.value.trim());}
	// The key without its trailing number, e.g. "pet_2" and "pet2" give "pet".
	public final Text baseName() {
		int end = this.value.length();
		// Strips digits and underscores alike, so "a_b_1" gives "a_b" and an all-digit key gives
		// empty text.
		while (end > 0 && (Character.isDigit(this.value.charAt(end - 1)) || this.value.charAt(end - 1) == '_')) {
			end--;
		}
		return new Text(this.value.substring(0, end));
	}
	public final ByteReader toByteBuf() { return toByteBufOf(this);}
	public final Text toLowerCase() {return new Text(this.value.toLowerCase());}
	public final boolean startsWith(Text prefix) { return this.value.startsWith(prefix.value);}
	public final boolean matches(Text target) { return this.value.equals(target.value);}
	public static Text valueOf(int value) { return new Text(String.valueOf(value));}
	public static ByteReader toByteBufOf(Text str) { return new ByteReader(toBytes(str.value));}
	public final int toInt() {return Integer.parseInt(this.value);}
	public final Text substringFrom(int startIndex) { return new Text(this.value.substring(startIndex));}
	/**
	 * Pads on the right with '0' only, which parseIso uses to turn a fraction such as "5" into 500
	 * milliseconds; it returns this when the text is already long enough.
	 */
	public final Text padRight(int targetLength) {
		Text result = this;
		if (targetLength > this.value.length()) {
			StringBuffer buf = new StringBuffer();
			buf.append(this.value);
			for (int i = targetLength - this.value.length(); i > 0; i--)
				buf.append('0');
			result = new Text(buf.toString());
		}
		return result;
	}
	public final int length() {
		// A null value is replaced by empty text here, so later calls see "".
		if (this.value == null) {
			this.value = "";
		}
		return this.value.length();
	}
	@Override
	public final String toString() {
		return this.value;
	}
	/**
	 * Empty text yields one empty part. Separators at either end or side by side yield empty
	 * parts: "a,,b" gives a, "", b, and "a," gives a, "".
	 */
	public final ObjectList split(char separator) {
		ObjectList parts = new ObjectList();
		if (this.value.length() == 0) {
			parts.add(new Text());
			return parts;
		}
		int start_index = 0;
		int pos = 0;
		while (pos < this.value.length()) {
			// The search resumes after the last separator. When none remains, the rest of the
			// string becomes the final part, and pos reaching the length ends the loop.
			pos = this.value.indexOf(separator, start_index);
			if (pos == -1)
				pos = this.value.length();
			parts.add(new Text(this.value.substring(start_index, pos)));
			start_index = pos + 1;
		}
		return parts;
	}
	public final void set(String value) {this.value = value;}
	/** count copies of c, e.g. a password shown as stars. */
	public final Text repeat(int count, char c) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < count; i++)
			buf.append(c);
		return new Text(buf.toString());
	}
	public final Text copy() { return new Text(this.value); }
	/** Writes this text and detail to the log, e.g. a condition that was not recognised. */
	public final void log(Text detail) { System.out.println(this.value + detail.value); }
	public static Text copy(Text source) { return new Text(source.value); }
	public final boolean contains(Text part) { return this.value.indexOf(part.value) >= 0; }
	/** Two Texts are equal when their strings are, so a Text can key a table. */
	@Override
	public final boolean equals(Object other) {
		return other instanceof Text && String.valueOf(this.value).equals(String.valueOf(((Text) other).value));
	}
	@Override
	public final int hashCode() {
		return String.valueOf(this.value).hashCode();
	}

	/** The text URL-encoded over UTF-8, as the p field of a request is sent. */
	public static Text encode(Text text) {
		// Spaces become + and other reserved characters are %-escaped, as URLEncoder does.
		return new Text(java.net.URLEncoder.encode(text.value, java.nio.charset.StandardCharsets.UTF_8));
	}
}
