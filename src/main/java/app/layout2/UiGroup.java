package app.layout2;

import app.mathutil.ObjectList;
import app.resource.loader.ResourceBuffer;
import engine.BaseRenderer;

/**
 * Base screen type of a {@link UiFile}.
 * A plain group holds a list of image references; {@link UiWindow}
 * extends it with layout elements.
 */
public class UiGroup extends BaseRenderer {

	/**
	 * Child entries. For a plain group these are images
	 * retrieved via the {@link app.mathutil.ImageLoader}.
	 */
	ObjectList children;

	/**
	 * A plain group shares itself between file copies; only UiWindow makes a deep copy.
	 */
	UiGroup copy(UiFile s) {
		return this;
	}

	/**
	 * Loads the child list from a {@link ResourceBuffer}.
	 * Fetches each image reference from the resource image cache.
	 */
	void load(ResourceBuffer resBuffer, UiFile owner) {
		final short count = resBuffer.readShort();
		this.children = new ObjectList(count);
		for (int i = 0; i < count; ++i) {
			// Each entry has a leading byte that is read and discarded, then a bank byte and a
			// short image id; images are fetched without the flag that file frames use.
			resBuffer.readByte();
			this.children.set(i, owner.resources.imageCache.acquire(resBuffer.readByte(), resBuffer.readShort(), false));
		}
	}
}
