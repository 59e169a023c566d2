package app.game.task;

/**
 * The daily quota of building 3001: data.limit is the server time it resets at, data.highlight
 * marks its label.
 */
public final class Quota {

	public Data data = new Data();

	public static final class Data {
		public int limit;
		public boolean highlight;
	}
}
