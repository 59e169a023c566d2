package app.sprite;

import engine.BaseRenderer;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;

public final class ScrollView extends BaseRenderer {
	public ScrollView() {
	}

	/**
	 * Creates a new scroll view backed by the specified sprite model.
	 * @param model the sprite model (scene)
	 */
	public ScrollView(SpriteManager model) {
		this.model = model;
		initLayers();
	}

	/**
	 * Draws one of the model's layers.
	 * @param g the graphics context
	 * @param layer the layer index to draw
	 */
	private void drawLayer(Canvas2 g, int layer) {
		ObjectList sprites = layers[layer];
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.get(i);
			int lf = sprite.lastFrame;
			if (fillColor != -1) {
				sprite.lastFrame = Canvas2.blend(lf, fillColor);
			}
			if (this.model.flipped) {
				sprite.drawScaled(g, this.screenX, this.screenY,
						this.scrollX - this.drawOffsetX, this.scrollY
								- this.drawOffsetY, this.scaleNum,
						this.scaleDen);
			} else {
				int viewX = this.scrollX - this.drawOffsetX;
				int viewY = this.scrollY - this.drawOffsetY;
				int x = (sprite.screenX - viewX) * this.scaleNum / this.scaleDen + this.screenX;
				int y = this.screenY + (sprite.screenY - sprite.screenZ - viewY) * this.scaleNum / this.scaleDen;
				// the extended overload also receives the scaled size and the color
				if (SpriteHeader.version >= 10) {
					sprite.stage.drawRotated(g, x, y, sprite.animIndex, sprite.frameIndex,
							sprite.direction, sprite.tick,
							sprite.scaleX * this.scaleNum / this.scaleDen,
							sprite.scaleY * this.scaleNum / this.scaleDen,
							sprite.lastFrame);
				} else {
					sprite.stage.drawFrame(g, x, y, sprite.animIndex, sprite.frameIndex,
							sprite.direction);
				}
			}
			sprite.lastFrame = lf;
		}
	}

	/**
	 * Draws the content of the scroll view. Any content outside of the visibile rectangle is discarded.
	 * @param g the graphics context
	 * @param x the horizontal draw offset
	 * @param y the vertical draw offset
	 */
	private void drawFrame(Canvas2 g, int x, int y) {
		drawOffsetX = (byte) x;
		drawOffsetY = (byte) y;

		// (clip after scaling)
		g.save();
		g.clipRect(screenX, screenY,
				visibleWidth * this.scaleNum / this.scaleDen, visibleHeight
						* this.scaleNum / this.scaleDen);

		if (this.model.maxLayer <= 0 && this.model.layerLimit >= 0) {
			this.drawLayer(g, 0);
		}
		if (this.model.maxLayer <= 1 && 1 <= this.model.layerLimit) {
			this.drawLayer(g, 1);
		}
		if (this.model.maxLayer <= 2 && 2 <= this.model.layerLimit) {
			this.drawLayer(g, 2);
		}
		if (this.model.maxLayer <= 3 && 3 <= this.model.layerLimit) {
			this.drawLayer(g, 3);
		}
		if (this.model.maxLayer <= 4 && 4 <= this.model.layerLimit) {
			this.drawLayer(g, 4);
		}

		g.restore();

		// fill the areas around the visible region
		int color = Canvas2.blend(this.fillColor, this.borderColor);
		if (this.visibleWidth < this.contentWidth) {
			g.fillRect(this.originX, this.screenY,
					this.clipX * this.scaleNum / this.scaleDen,
					(this.contentHeight - this.clipY) * this.scaleNum / this.scaleDen,
					color);
			g.fillRect(this.visibleWidth * this.scaleNum / this.scaleDen + this.screenX,
					this.originY,
					(this.contentWidth - this.clipX - this.visibleWidth) * this.scaleNum / this.scaleDen,
					(this.clipY + this.visibleHeight) * this.scaleNum / this.scaleDen,
					color);
		}
		if (this.visibleHeight < this.contentHeight) {
			g.fillRect(this.originX, this.originY,
					(this.clipX + this.visibleWidth) * this.scaleNum / this.scaleDen,
					this.clipY * this.scaleNum / this.scaleDen,
					color);
			g.fillRect(this.screenX,
					this.visibleHeight * this.scaleNum / this.scaleDen + this.screenY,
					(this.contentWidth - this.clipX) * this.scaleNum / this.scaleDen,
					(this.contentHeight - this.clipY - this.visibleHeight) * this.scaleNum / this.scaleDen,
					color);
		}
	}

	/** Updates the scroll view's on-screen position. */
	private void updateBounds() {
		this.screenX = (short) (this.originX + this.clipX * this.scaleNum
				/ this.scaleDen);
		this.screenY = (short) (this.originY + this.clipY * this.scaleNum
				/ this.scaleDen);
	}

	/** Initializes the layer lists. */
	final void initLayers() {
		layers = new ObjectList[5];
		for (int i = 0; i < 5; i++) {
			layers[i] = new ObjectList();
		}
	}

	/**
	 * Draws the scroll view, offsetting it while frames of an offset animation remain.
	 * @param g the graphics context
	 */
	public final void draw(Canvas2 g) {
		if (this.framesLeft > 0) {
			int dy = MathUtil.scaleSigned(this.frameStart, this.phase, this.frameStep, this.framesLeft);
			if (this.phase % 2 == 0) {
				drawFrame(g, 0, dy);
			} else {
				drawFrame(g, dy, 0);
			}
			--this.framesLeft;
			this.phase = (byte) -this.phase;
		} else {
			drawFrame(g, 0, 0);
		}
	}

	/**
	 * Converts an x-coordinate in the scroll view's virtual viewport to an unscaled x-coordinate on the screen.
	 * @param x the virtual viewport x-coordinate
	 * @return the corresponding screen x-coordinate
	 */
	public final int toScreenX(int x) {
		return this.screenX + (this.drawOffsetX - this.scrollX + x)
				* this.scaleNum / this.scaleDen;
	}

	/**
	 * Sets the scroll view's origin position.
	 * @param x the new origin x-coordinate
	 */
	public final void setOriginX(int x) {
		this.originX = (short) x;
		this.originY = 0;
		updateBounds();
	}

	/**
	 * Converts a point in the scroll view's virtual viewport to an unscaled y-coordinate on the screen.
	 * @param y the virtual viewport y-coordinate
	 * @return the corresponding screen y-coordinate
	 */
	public final int toScreenY(int y) {
		return this.screenY + (this.drawOffsetY - this.scrollY + y)
				* this.scaleNum / this.scaleDen;
	}

	/**
	 * Sets the scaling ratio of the scroll view. The scroll view's origin is kept constant.
	 * @param numerator the scaling ratio's numerator
	 * @param denominator the scaling ratio's denominator
	 */
	public final void setScale(int numerator, int denominator) {
		this.scaleNum = numerator;
		this.scaleDen = denominator;
		updateBounds();
	}

	/**
	 * Sets the scroll view's content size.
	 * @param width the content width
	 * @param height the content height
	 */
	public final void setContentSize(int width, int height) {
		initLayers();
		this.contentWidth = (short) width;
		this.contentHeight = (short) height;
		visibleWidth = (short) Math.min(width, model.offsetX);
		visibleHeight = (short) Math.min(height, model.offsetY);
		this.maxOffsetX = this.model.offsetX - width;
		if (this.maxOffsetX < 0) {
			this.clipX = (short) (-this.maxOffsetX >> 1);
			this.maxOffsetX = 0;
		} else {
			this.clipX = 0;
		}
		this.maxOffsetY = this.model.offsetY - height;
		if (this.maxOffsetY < 0) {
			this.clipY = (short) (-this.maxOffsetY >> 1);
			this.maxOffsetY = 0;
		} else {
			this.clipY = 0;
		}
		updateBounds();
	}

	/**
	 * Scrolls the view horizontally, keeping the scroll position within the scrollable range.
	 * @param dx the horizontal distance to scroll by
	 */
	public final void scrollBy(int dx) {
		setScroll(this.scrollX + dx);
	}

	/**
	 * Scrolls the view horizontally to x, kept within the scrollable range.
	 * @param x the new horizontal scroll position
	 */
	public final void setScroll(int x) {
		int dx = x - this.scrollX;
		int newScrollX = this.scrollX + dx;
		int newScrollY = this.scrollY + 0;
		if (newScrollX <= 0) {
			newScrollX = 0;
		} else if (newScrollX > this.maxOffsetX) {
			newScrollX = this.maxOffsetX;
		}
		if (newScrollY <= 0) {
			newScrollY = 0;
		} else if (newScrollY > this.maxOffsetY) {
			newScrollY = this.maxOffsetY;
		}
		if (newScrollX != this.scrollX || newScrollY != this.scrollY) {
			this.scrollX = newScrollX;
			this.scrollY = newScrollY;
		}
	}
	
	public short originX;
	public short originY;
	public short clipX;
	public short clipY;
	public short contentWidth;
	public short contentHeight;
	public short visibleWidth;
	public short visibleHeight;
	public int maxOffsetX;
	public int maxOffsetY;
	public int scrollX;
	public int scrollY;
	public int scaleNum = 1;
	public int scaleDen = 1;
	public byte phase;
	public byte frameStart;
	public byte frameStep;
	public byte framesLeft;
	public int borderColor = 0xFF000000;
	public int fillColor = 0xFFFFFFFF;
	public short screenX;
	public short screenY;
	ObjectList[] layers;
	SpriteManager model;
	protected byte drawOffsetX;
	protected byte drawOffsetY;
}
