package app.invasion.ui;

import app.anim.FadeAction;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.ScrollList;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.ObjectList;
/**
 * The invasion board the HUD opens (layout 96): a row of cells along the progress bar, one a row
 * of the board; the cell picked is the board's selection. Any other button closes it.
 */
public final class InvasionScreen extends Group {

	// The screen's layouts, the layout shown, its frame element, and who is told when it closes.
	public UiCache scene = this.game.createUiCache();
	public LayoutNode group;
	public LayoutElement frame;
	public Listener listener;
	// The widget focused before the board opened, and the row selected then (-1 none).
	public Widget focus;
	public int lastSelection = -1;
	// The icon, bar and progress areas of the layout, the effect over the bar, and the progress
	// text.
	public Rect iconBounds;
	public Rect barBounds;
	public Rect bounds30;
	public NestedEffectLayer label;
	public TiledImageLayer progressLabel;
	// The list of board rows.
	public ScrollList groupHolder;
	private void close() {
		this.game.sound.play(0);
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 255, 0);
		this.container.removeChild(this, fade);
		if (this.listener != null) {
			this.listener.onComplete(this);
		}
	}

	/** Any button of the layout closes the screen. */
	@Override
	public void runTasks() {
		Group.layoutChildren(this);
		if (this.group.renderFrame() > 0) {
			close();
		}
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.group.posX = (short) Widget.originX(this);
		this.group.posY = (short) Widget.originY(this);
		this.group.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.group.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void update() {
		this.scene.clear();
		Group.updateChildren(this);
	}

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(int id) {
		return this.group.computeRect(id);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	/** Shows how many rows of the board are done, as "done/all". */
	public final void updateProgress() {
		ObjectList rows = this.game.invasion.board.rows;
		this.progressLabel.image = Text.valueOf(this.game.invasion.done).append("/").append(Text.valueOf(rows.size()));
	}

	/** Marks the selected row in the list. */
	public final void refreshList() {
		this.groupHolder.setSelected(this.game.invasion.selected);
	}

	/** The effect over the bar shows while a row is selected. */
	public final void refreshButtons() {
		this.label.visible = this.game.invasion.selected >= 0;
	}
}
