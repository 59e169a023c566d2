package app.invasion.ui;

import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.LayoutScreen;
import app.ui.Widget;
import app.dialog.ScrollList;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.ObjectList;
/**
 * The invasion board the HUD opens (layout 96): a row of cells along the progress bar, one a row
 * of the board; the cell picked is the board's selection. Any other button closes it.
 */
public final class InvasionScreen extends LayoutScreen {

	// Told once the screen has closed.
	public app.ui.Listener listener;

	// The screen's layouts, the layout shown and its frame element.
	public UiCache scene = this.game.createUiCache();
	public LayoutNode group;
	public LayoutElement frame;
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

	@Override
	protected final UiCache layouts() {
		return this.scene;
	}

	@Override
	protected final LayoutNode shown() {
		return this.group;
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

	@Override
	protected final void closed(int pressed) {
		if (this.listener != null) {
			this.listener.onComplete(this);
		}
	}
}
