package app.mathutil;

/**
 * A long read from its decimal text; the clocks take their times as milliseconds in this form.
 */
public final class LongValue {
	public long value;

	public static LongValue parse(Text text) {
		LongValue result = new LongValue();
		result.value = Long.parseLong(text.value.trim());
		return result;
	}
}
