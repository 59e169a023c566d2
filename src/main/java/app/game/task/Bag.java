package app.game.task;

import app.mathutil.Text;

/**
 * The item held by building 3007; its name is null while it holds none.
 */
public final class Bag {

	public Item items = new Item();

	public static final class Item {
		public Text name;

		public final Text getName() {
			return this.name;
		}
	}
}
