package app.battle3;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.ui.Widget;

/**
 * One stage in an area's stage lists: window 1 of the area layout (ui50), with the stage name in
 * element 1 and the stars earned in elements 2 to 4. The target stage is drawn in window 2.
 */
public final class StageCell extends TileCell
{
	public UiCache ui;
	public LayoutNode node;
	public ItemSlot slot;

	// loads the cell window; StageScene calls this on the template the lists copy
	public final void setup()
	{
		ui = game.createUiCache();
		ui.loadScreen(50, -1);
		setNode(ui.createView(50));
	}

	private void setNode(LayoutNode node)
	{
		this.node = node;
		node.resourceId = 1;
		// takes the window's natural size
		node.hasPendingTasks();
		width = node.width2;
		height = node.height2;
	}

	@Override
	public final TileCell newCell()
	{
		StageCell cell = new StageCell();
		cell.ui = ui;
		cell.setNode(node.createCopy());
		return cell;
	}

	@Override
	public final void setItem(Actor item)
	{
		slot = (ItemSlot)item;
	}

	@Override
	public final Actor getItem()
	{
		return slot;
	}

	@Override
	public final void draw(Canvas2 canvas)
	{
		node.resourceId = (short)(slot != null && slot.unlocked ? 2 : 1);
		node.posX = (short)Widget.originX(this);
		node.posY = (short)Widget.originY(this);
		if(slot != null)
		{
			TextLayer name = (TextLayer)node.findById(1);
			name.setText(slot.item.name, '/');
			// column holds the stars earned on the stage
			for(int i = 0; i < 3; i++)
			{
				SpriteElement star = (SpriteElement)node.findById(i + 2);
				star.visible = slot.position.column > i;
			}
		}
		node.draw(canvas);
	}
}
