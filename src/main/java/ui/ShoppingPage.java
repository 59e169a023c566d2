/*
 * A tiled list cell that shows one ShoppingRecord through a LayoutNode. setItem only stores the
 * record; draw notices the change by comparing it with lastRecord and calls onShow. onShow picks
 * resource 2 for an empty slot or 3 for a day and writes a month.day label. setPageData must run
 * before draw or runTasks, and newCell gives each cell its own copy of the node.
 */
package ui;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.DateTime;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import rewards.ShoppingRecord;

final public class ShoppingPage extends TileCell
	{
	public UiCache view;
	public LayoutNode pageData;
	public ShoppingRecord currentRecord;
	public ShoppingRecord lastRecord;
	@Override
	final public Widget findChild(Text nameText, boolean hasDescendant)
		{
		return Group.findChildAt(this, nameText, hasDescendant);
		}
	@Override
	final public Rect findById(int id)
		{
		return null;
		}
	@Override
	final public void update()
		{
		if (this.view != null)
			this.view.clear();
		Group.updateChildren(this);
		}
	@Override
	final public void queueTask(Action action)
		{
		Widget.addTask(this, action);
		}
	@Override
	final public void addChild(Widget widget, Action descendant)
		{
		Group.addChild(this, widget, descendant);
		}
	@Override
	final public void draw(Canvas2 canvas)
		{
		Group.drawChildren(this, canvas);
		// This is a reference comparison, and onShow updates lastRecord, so a label is rebuilt
		// once per record change and not again when the same record is set.
		if (this.lastRecord != this.currentRecord)
			this.onShow();
		// --- this element is a single view node
		this.pageData.posX = (short) Widget.originX(this);
		this.pageData.posY = (short) Widget.originY(this);
		// The casts to short keep only the low 16 bits of the size set by setPageData.
		this.pageData.width2 = (short) this.screenX;
		this.pageData.height2 = (short) this.screenY;
		this.pageData.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.pageData.draw(canvas);
		}
	@Override
	final public void runTasks()
		{
		Group.layoutChildren(this);
		this.pageData.renderFrame();
		Group.dispatchInput(this);
		}
	@Override
	final public void removeChild(Widget widget, Action descendant)
		{
		Group.removeChild(this, widget, descendant);
		}
	@Override
	final public boolean hasPendingTasks()
		{
		return Widget.hasPending(this);
		}
	@Override
	public void setItem(Actor item)
		{
		this.currentRecord = (ShoppingRecord) item;
		}
	final public void setPageData(LayoutNode node)
		{
		this.pageData = node;
		node.resourceId = 3;
		node.hasPendingTasks();
		// The cell takes its size from the node, so the list lays cells out at the node's size.
		this.screenX = node.width2;
		this.screenY = node.height2;
		}
	@Override
	public void onHide()
		{
		}
	@Override
	final public boolean isTappable()
		{
		return false;
		}
	@Override
	public void onLayout(Canvas2 canvas, int width, int height)
		{
		}
	@Override
	final public Actor getItem()
		{
		return this.currentRecord;
		}
	@Override
	public void onShow()
		{
		this.lastRecord = this.currentRecord;
		// A slot with no record, such as padding past the last day, shows resource 2 with no
		// label.
		if (this.currentRecord == null)
			this.pageData.resourceId = 2;
		else
			{
			this.pageData.resourceId = 3;
			// 设置日期文字
			Text selectedItemTime = Text.valueOf(currentRecord.shoppingDate).append("000");
			DateTime date = DateTime.fromMillisString(selectedItemTime);
			// If month() + 1 is 3 and the day is 7, the label becomes "3.7", written into the
			// layer with id 8.
			Text dateText = Text.valueOf(date.month() + 1).append(".");
			int day = date.dayOfMonth();
			((TiledImageLayer) this.pageData.findById(8)).image = dateText.append(day);
			}
		}
	@Override
	public TileCell newCell()
		{
		// The node is copied because draw writes position, size and alpha into it, and cells
		// sharing one node would overwrite each other.
		LayoutNode pageData = this.pageData.createCopy();
		ShoppingPage cell = new ShoppingPage();
		cell.setPageData(pageData);
		return cell;
		}
	}
