package app.layout2;

import app.mathutil.ImageLoader;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.mathutil.RenderContext;
import app.mathutil.Response;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import app.sprite.SpriteBank;
import engine.Actor;

/**
 * Resource cache for {@link UiFile} instances loaded from UI binary files.
 * Extends {@link ObjectList} to store loaded file references.
 * Provides text transformation via {@link RenderContext} and holds the
 * image cache used by the UI layout system.
 */
public final class UiCache extends ObjectList {

	/** Image resource cache. */
	public ImageLoader imageCache;

	public SpriteBank soundBank;

	/** Text transformation context. */
	public RenderContext context;

	/**
	 * Applies the render context's transformations to the given text.
	 */
	public final Text applyTransform(Text text) {
		return Text.localize(this.context, text);
	}

	/**
	 * Releases all loaded {@link UiFile} instances and nulls their slots,
	 * releasing their images from the image cache.
	 */
	@Override
	public final void clear() {
		for (int i = 0; i < this.items.size(); i++) {
			// Empty slots are skipped; every filled slot is nulled afterwards so the next
			// loadScreen reloads it.
			if (this.items.elementAt(i) == null) {
				continue;
			}
			final UiFile file = (UiFile) this.items.elementAt(i);
			if (file.frames != null) {
				for (int j = 0; j < file.frames.size(); j++) {
					final ObjectList images = file.getFrames(j);
					for (int k = 0; k < images.size(); k++) {
						// Each image is returned to the file owner's image cache.
						file.resources.imageCache.release(((Response) images.get(k)).cacheKey);
					}
				}
				file.frames = null;
			}
			this.items.setElementAt(null, i);
		}
	}

	@Override
	public final Actor get(int m) {
		return (Actor) this.items.elementAt(m);
	}

	/**
	 * Loads a UI screen on first use and caches it for reuse.
	 *
	 * @param index    subscreen ID
	 * @param maxIndex upper bound for the progress range
	 */
	public final void loadScreen(int index, int maxIndex) {
		// Pads the list with nulls so index is a valid slot.
		while (index >= this.items.size()) {
			this.add((Object) null);
		}
		if (this.items.elementAt(index) == null) {
			UiFile file = new UiFile(this);
			file.id = index;

			int startProgress = Platform2.getProgress();
			int range = maxIndex - startProgress;

			// The first 5% of the range is reported before reading; the image frames then fill
			// progress up to 95%, and screen parsing ends at maxIndex. For example start 0 and max
			// 100 gives 5, then frames up to 95.
			Platform2.setProgress(range * 5 / 100 + startProgress);

			ResourceBuffer rb = new ResourceBuffer();
			rb.load("ui" + index + ".ui");

			file.load(rb, startProgress + range * 95 / 100);

			final short count = rb.readShort();
			file.screens = new ObjectList(count);
			for (int j = 0; j < count; j++) {
				// Screen type 0 is a window with elements, type 1 a plain image group; any other
				// type byte leaves the slot unset.
				switch (rb.readByte()) {
					case 0: {
						UiWindow window = new UiWindow();
						window.load(rb, file);
						file.screens.set(j, window);
						break;
					}
					case 1: {
						UiGroup group = new UiGroup();
						group.load(rb, file);
						file.screens.set(j, group);
						break;
					}
				}
			}

			Platform2.setProgress(maxIndex);

			// The file is cached only after fully loading, so a failure leaves the slot null.
			this.items.setElementAt(file, index);
		} else {
			Platform2.setProgress(maxIndex);
		}
	}

	public final LayoutNode createView(int index) {
		// Expects loadScreen to have run for index; an unloaded slot passes null.
		return new LayoutNode((UiFile) this.items.elementAt(index));
	}
}
