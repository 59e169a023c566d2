package app.ui.guildhall;

import app.mathutil.Response;
import app.dialog.TileCell;
import app.guild.GuildMember;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.ui.Group;
import app.ui.Action;
import app.ui.Widget;

/**
 * Guild name display in guild selection list.
 */
public final class GuildSelector extends TileCell {

	public UiCache scene;
	public LayoutNode layout;
	public Text selectedGuild;
	/**
	 * Starts as an empty Text rather than null so layoutChildren() can call differsFrom() before
	 * any selection is shown.
	 */
	public Text currentGuild = new Text();
	public TextureElement nameLabel;

	/**
	 * Search children by name.
	 */
	@Override
	public final Widget findChild(Text name, boolean forward) {
		return Group.findChildAt(this, name, forward);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	/**
	 * Clear scene cache and update children.
	 */
	@Override
	public final void update() {
		if (scene != null) {
			scene.clear();
		}
		Group.updateChildren(this);
	}

	/**
	 * Enqueue action.
	 */
	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	/**
	 * Add child widget.
	 */
	@Override
	public final void addChild(Widget child, Action yield) {
		Group.addChild(this, child, yield);
	}

	/**
	 * Render the cell layout.
	 */
	@Override
	public final void draw(Canvas2 canvas) {
		layout.posX = (short) Widget.originX(this);
		layout.posY = (short) Widget.originY(this);
		layout.width2 = (short) screenX;
		layout.height2 = (short) screenY;
		layout.alpha = Canvas2.blend(opacity, pointerState);
		layout.draw(canvas);
	}

	/**
	 * Unused.
	 */
	@Override
	public final void onLayout(Canvas2 canvas, int px, int py) {
		// no-op
	}

	/**
	 * Set selected guild name.
	 */
	@Override
	public final void setItem(Actor item) {
		// The item must be a Text guild key; any other Actor type fails this cast.
		selectedGuild = (Text) item;
	}

	/**
	 * Configure guild name text layer.
	 */
	public final void setLayout(LayoutNode layout) {
		this.layout = layout;
		this.layout.resourceId = 4;
		this.layout.hasPendingTasks();
		// Id 27 is the name element in this layout resource; the label stays null if it is absent.
		nameLabel = (TextureElement) this.layout.findById(27);
		screenX = this.layout.width2;
		screenY = this.layout.height2;
	}

	/**
	 * Refresh the label when the selection changed.
	 */
	@Override
	public final void runTasks() {
		// Refreshes only when the bound key changes, so the name table is not queried every frame.
		if (!currentGuild.matches(selectedGuild)) {
			onShow();
		}
		layout.renderFrame();
	}

	/**
	 * Remove child widget.
	 */
	@Override
	public final void removeChild(Widget child, Action yield) {
		Group.removeChild(this, child, yield);
	}

	/**
	 * Check for pending tasks.
	 */
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * Clickable status.
	 */
	@Override
	public final boolean isTappable() {
		// Unlike the village panel cell, this cell can be tapped to select it.
		return true;
	}

	/**
	 * Return guild name.
	 */
	@Override
	public final Actor getItem() {
		return selectedGuild;
	}

	/**
	 * Clone for reuse in list.
	 */
	@Override
	public final TileCell newCell() {
		// Each copy gets its own layout so per-cell label text stays independent.
		LayoutNode cloned = layout.createCopy();
		GuildSelector copy = new GuildSelector();
		copy.setLayout(cloned);
		return copy;
	}

	/**
	 * Unused.
	 */
	@Override
	public final void onHide() {
		// no-op
	}

	/**
	 * Show guild name in nameLabel.
	 */
	@Override
	public final void onShow() {
		// A null selection leaves the previous label and currentGuild unchanged, so the check
		// above keeps firing until a key is set.
		if (selectedGuild != null) {
			currentGuild = selectedGuild;
			GuildMember member = (GuildMember) game.guild.guildInfo.members.get(selectedGuild);
			// Keys without a member entry keep the old label text but still count as shown.
			if (member != null) {
				Response listName = game.loadAvatar(member.avatar);
				nameLabel.image = listName;
			}
		}
	}
}
