/*
 * Shows one HeatList entry as a list cell. The frame at index model.value on sheet 12 of the
 * layout's owner goes to both the header sprite and the centered content image. attachCanvas must
 * run first, since it resolves both elements and sets the cell size; onShow then fills them. draw
 * calls onShow again whenever model.value no longer matches state. newCell copies the layout and
 * repeats attachCanvas, so each cell holds its own elements.
 */
package app.home.load;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * A list cell for one HeatList, drawing the image whose index is the item's type in both the
 * header and the content element.
 */
public final class PmScene extends TileCell {
	public HeatList model;
	public LayoutNode canvas;
	public UiCache ui;
	/**
	 * model.value as it was at the last onShow.
	 */
	public int state;
	public CenteredImageElement contentView;
	public SpriteElement headerView;

	public PmScene() {
	}

	@Override
	public final Widget findChild(Text token, boolean includeSelf) {
		return Group.findChildAt(this,token,includeSelf);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		if (ui != null) {
			ui.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action act) {
		Widget.addTask(this,act);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this,child,task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		
		if (state!=model.value)
			onShow();

		LayoutNode view=this.canvas;
		
		view.posX=(short) originX(this);
		// Stretches the layout to the cell size set in attachCanvas or by the list.
		view.posY=(short) originY(this);
		view.width2=(short) screenX;
		view.height2=(short) screenY;

		int alpha=Canvas2.blend(opacity, pointerState);
		view.alpha=alpha;
		
		view.draw(canvas);
	}


	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}

	@Override
	public final void setItem(Actor item) {
		this.model=(HeatList) item;
	}

	public final void attachCanvas(LayoutNode view) {
		this.canvas=view;
		
		// The resource is switched before each lookup because the two elements sit under different
		// resources: element 23 under resource 16, and element 22 under resource 15.
		final int BASE_ID=15;
		{
			int resourceId=BASE_ID+1;
			this.canvas.resourceId=(short)resourceId;
			
			int elementId=BASE_ID+8;
			
			{
				final SpriteElement imgView=(SpriteElement) canvas.findById(elementId);
				this.headerView=imgView;				
			}

			{
				int elementId2=BASE_ID+7;
				int resourceId2=BASE_ID+0;
				
				canvas.resourceId=(short)resourceId2;
				
				final CenteredImageElement imgField=(CenteredImageElement) canvas.findById(elementId2);
				this.contentView=imgField;
			}

			// Ends on resource 13, whose width and height become the cell size.
			resourceId=1+BASE_ID-3;
			this.canvas.resourceId=(short)resourceId;
			this.canvas.hasPendingTasks();
			
			{
				screenX=this.canvas.width2;
				screenY=this.canvas.height2;
			}
		}
		
	}

	@Override
	public final void runTasks() {
		// Only the layout is advanced here; children are neither laid out nor given input.
		canvas.renderFrame();
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this,child,task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final Actor getItem() {
		return model;
	}

	@Override
	public final TileCell newCell() {
		LayoutNode view=canvas.createCopy();
		PmScene scene=new PmScene();
		scene.attachCanvas(view);

		return scene;
	}

	@Override
	public final void onHide() {
	}


	@Override
	public final void onShow() {
		
		final int TYPE=model.value;
		this.state=TYPE;

		final int SHEET_ID=12;
		// The index equals the entry's value, so value 3 takes the fourth frame of sheet 12.
		Response entry=(Response) canvas.owner.getFrames(SHEET_ID).get(model.value);

		CenteredImageElement contentView1=contentView;
		contentView1.image=entry;

		SpriteElement spriteSheetView=headerView;
		spriteSheetView.image=entry;
		
	}
}
