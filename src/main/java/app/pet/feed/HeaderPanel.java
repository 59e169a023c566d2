/*
 * Builds one row of a list. buildHeader creates its own UI cache and layout, picks a background by
 * row parity, and composes a caption from the item name and level. It wraps the caption with a
 * TextPager to measure it, and grows the row when the text needs more height. The row has no
 * children, so findChild returns null and runTasks consumes input rather than dispatching it.
 * buildHeader must run before update, draw or runTasks, which all use display or layout.
 */
package app.pet.feed;

import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.ItemRecord;
import app.model2.PetLookup;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Widget;

public final class HeaderPanel extends Widget {
	public LayoutNode layout;
	public UiCache display;
	public ItemRecord unit;

	public HeaderPanel() {
		super();
		this.enabled = true;
	}
	@Override
	public final Widget findChild(Text key, boolean recursive) {
		return null;
	}
	@Override
	public final Rect findById(int id) {
		return null;
	}
	@Override
	public final void update() {
		this.display.clear();
	}
	/**
	 * For level 5 the caption reads the item name, " [Lv.5]|" and the item icon; for level 0 or
	 * below a fixed text takes the place of "Lv." and the number.
	 */
	public final void buildHeader(int index, ItemRecord item, int level) {
		this.unit = item;
		this.display = GameState.getInstance().createUiCache();
		this.display.loadScreen(36, -1);
		this.layout = this.display.createView(36);
		this.layout.resourceId = 10;
		IndexedElement background = (IndexedElement)this.layout.findById(12);
		// alternate the background of even and odd rows
		if (index % 2 == 0) {
			background.resourceIndex = 25;
		} else {
			background.resourceIndex = 24;
		}
		this.layout.hasPendingTasks();
		short baseHeight = this.layout.height2;
		Rect textArea = this.layout.computeRect(11);
		AnimatedLayer textLayer = (AnimatedLayer)this.layout.findById(11);
		Text caption = PetLookup.getItemName(item.petId).append(" [");
		if (level > 0) {
			caption = caption.append("Lv.").append(level);
		} else {
			caption = caption.append(" ").append(new Text("\u672a\u6fc0\u6d3b"));
		}
		caption = caption.append("]").append("|").append(item.icon);
		TextPager pager = new TextPager();
		// The pager wraps to the text area's width; the height passed is the row's current
		// screenY.
		pager.setSize(textArea.width, this.screenY);
		pager.setOptions(textLayer.speed, 0, 0, textLayer.frameWidth, textLayer.frameHeight, textLayer.frameCount, textLayer.direction, textLayer.lineSpacing);
		pager.layoutText(caption);
		pager.updateViewHeight();
		// grow the layout when the wrapped text is taller than its area
		if (pager.viewHeight > textArea.height) {
			LayoutNode node = this.layout;
			// Example: a text area 20 high and wrapped text 32 high add 12 to the layout height.
			node.height2 = (short) (node.height2 + (pager.viewHeight - textArea.height));
		}
		textLayer.name = caption;
		// baseHeight was read before any growth and the layout only grows, so screenY ends up
		// equal to the layout height.
		this.screenY = MathUtil.max(baseHeight, this.layout.height2);
	}
	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	@Override
	public final void draw(Canvas2 canvas) {
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.width2 = (short) this.screenX;
		this.layout.height2 = (short) this.screenY;
		this.layout.draw(canvas);
	}
	@Override
	public final void runTasks() {
		this.layout.renderFrame();
		Input.consume();
	}
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
