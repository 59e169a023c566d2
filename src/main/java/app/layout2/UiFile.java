package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.ImageLoader;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.resource.loader.ResourceBuffer;
import engine.BaseRenderer;

/**
 * In-memory representation of a loaded {@code ui&lt;id&gt;.ui} binary resource file.
 * Contains the subscreens of the UI layout and the images loaded for it.
 */
public final class UiFile extends BaseRenderer {

	/**
	 * Numeric identifier for this UI file.
	 * Mapped from the filename pattern {@code ui&lt;id&gt;.ui}.
	 */
	public int id;

	/**
	 * Images loaded for this file; released again by {@link UiCache#clear()}.
	 */
	public ObjectList frames;

	/**
	 * Subscreens ({@link UiWindow} or {@link UiGroup}), indexed by subscreen ID.
	 */
	public ObjectList screens;

	/**
	 * Reference to the parent {@link UiCache} that owns this file.
	 * Used to resolve images during loading.
	 */
	UiCache resources;

	public UiFile() {
	}

	UiFile(UiCache uiCache) {
		this.resources = uiCache;
	}

	/**
	 * Returns the child list of the screen at the given index.
	 */
	public final ObjectList getScreenChildren(int idx) {
		// Fails with ClassCastException if the entry at idx is not a UiGroup.
		return ((UiGroup) this.screens.get(idx)).children;
	}

	final UiFile copy() {
		final UiFile clone = new UiFile();
		clone.id = this.id;
		clone.resources = this.resources;
		// The frames list is a new list holding the same entries, so images are shared between the
		// copies; a file its cache has cleared (UiCache.clear) has no frames left to share.
		clone.frames = new ObjectList();
		if (this.frames != null) clone.frames.addAll(this.frames);
		int count = this.screens.size();
		clone.screens = new ObjectList(count);
		for (int i = 0; i < count; i++) {
			clone.screens.set(i, ((UiGroup) this.screens.get(i)).copy(clone));
		}
		return clone;
	}

	/**
	 * Returns the images of the given frame, in the order the file lists them.
	 */
	public final ObjectList getFrames(int frame) {
		return (ObjectList) this.frames.get(frame);
	}

	/**
	 * Draws the {@link UiWindow} at the specified subscreen index.
	 */
	public final void draw(Canvas2 g, int screenIdx, int x, int y, int w, int h, int modes) {
		((UiWindow) this.screens.get(screenIdx)).draw(g, x, y, w, h, modes);
	}

	final void load(ResourceBuffer dis, int endProgress) {
		final int startProgress = Platform2.getProgress();
		final int progressRange = endProgress - startProgress;
		final byte frameCount = dis.readByte();
		if (frameCount > 0) {
			this.frames = new ObjectList();
			for (int frame = 0; frame < frameCount; frame++) {
				// Each frame's share of the progress bar is proportional to its index, for example
				// with range 90 and 3 frames the ends are 30, 60 and 90 plus startProgress.
				final int frameStart = progressRange * (frame + 1) / frameCount + startProgress;
				final int frameEndProgress = Platform2.getProgress();
				final int frameProgressRange = frameStart - frameEndProgress;
				final byte imageBank = dis.readByte();
				final byte imageCount = dis.readByte();
				final ObjectList images = new ObjectList();
				this.frames.add(images);
				int imageId = 0;
				while (imageId < imageCount) {
					final short firstImage = dis.readShort();
					final byte runLength = dis.readByte();
					int i = 0;
					while (i < runLength) {
						// Progress is updated every eighth image to limit calls.
						if (imageId % 8 == 0) {
							Platform2.setProgress(frameProgressRange * imageId / imageCount + frameEndProgress);
						}
						// Images are listed as runs of consecutive ids starting at firstImage.
						images.add(this.resources.imageCache.acquire(imageBank, firstImage + i, true));
						++imageId;
						++i;
					}
				}
				ImageLoader.invalidateCache();
			}
		}
		// The bar ends exactly at endProgress regardless of integer rounding.
		Platform2.setProgress(endProgress);
	}
}
