/*
 * A list cell bound to a HeatList row whose value picks the visible elements. Values above 1 show
 * upgradeButton with the avatar of the guild member keyed by that value. Value 1 shows
 * leaveButton, and other values show createButton. For value 0, runTasks switches between
 * memberPanel and guestPanel on every frame, depending on whether the player's own member record
 * has a guild. runTasks calls onShow whenever the row value differs from lastLevel, so rebinding a
 * row refreshes the cell. setLayout caches the elements by id, and newCell gives each new cell its
 * own copy of the layout.
 */
package app.guild3;

import app.mathutil.Response;
import app.dialog.TileCell;
import app.guild.GuildMember;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import engine.Actor;
import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;

/**
 * Guild panel cell. Shows one of several elements depending on the
 * level of the row it is bound to.
 */
public final class VillageGuildPanel extends TileCell {

	public UiCache scene;
	public LayoutNode builder;
	public HeatList guildData;
	public TiledImageLayer guestPanel;
	public TiledImageLayer memberPanel;
	public TextureElement upgradeButton;
	public TextureElement leaveButton;
	public TextureElement createButton;
	/**
	 * Because this starts at 0, a row bound with value 0 skips onShow until its value changes, and
	 * only the panel switch in runTasks applies.
	 */
	public int lastLevel = 0;

	@Override
	public final Widget findChild(Text name, boolean reverse) {
		return Group.findChildAt(this, name, reverse);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		if (scene != null) {
			// The null check is needed because neither setLayout nor newCell assigns scene.
			scene.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this, child, task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
		// Children are drawn first and the layout on top, at the cell's origin and sized to the
		// screenX/screenY captured in setLayout.
		builder.posX = (short) Widget.originX(this);
		builder.posY = (short) Widget.originY(this);
		builder.width2 = (short) screenX;
		builder.height2 = (short) screenY;
		builder.alpha = Canvas2.blend(width, height);
		builder.draw(canvas);
	}

	@Override
	public final void onLayout(Canvas2 canvas, int x, int y) {
		// unused
	}

	@Override
	public final void setItem(Actor item) {
		// Only stores the row; the visible elements change on the next runTasks through the
		// lastLevel comparison.
		guildData = (HeatList) item;
	}

	public final void setLayout(LayoutNode layout) {
		builder = layout;
		layout.resourceId = 2;
		layout.hasPendingTasks();
		// The layout's size becomes the cell size, and draw writes it back each frame.
		screenX = layout.width2;
		screenY = layout.height2;
		upgradeButton = (TextureElement) layout.findById(9);
		leaveButton = (TextureElement) layout.findById(8);
		createButton = (TextureElement) layout.findById(6);
		memberPanel = (TiledImageLayer) layout.findById(20);
		guestPanel = (TiledImageLayer) layout.findById(10);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// This comparison makes onShow run once per value change rather than every frame.
		if (lastLevel != guildData.value) {
			onShow();
		}
		if (guildData.value == 0) {
			// This is re-read every frame because membership can change while the row value stays
			// 0.
			if (game.guild.getSelfMember().hasGuild()) {
				memberPanel.visible = true;
				guestPanel.visible = false;
			} else {
				memberPanel.visible = false;
				guestPanel.visible = true;
			}
		}
		builder.renderFrame();
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this, child, task);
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
		return guildData;
	}

	@Override
	public final TileCell newCell() {
		// The copy keeps cells from sharing one set of layout elements and visibility flags.
		LayoutNode copy = builder.createCopy();
		VillageGuildPanel panel = new VillageGuildPanel();
		panel.setLayout(copy);
		return panel;
	}

	@Override
	public final void onHide() {
		// no-op
	}

	/** Shows the elements that match the row's level. */
	@Override
	public final void onShow() {
		// The value is recorded before branching so runTasks stops calling onShow until the value
		// changes again.
		lastLevel = guildData.value;
		if (guildData.value > 1) {
			Text rankKey = Text.valueOf(guildData.value);
			// The member is looked up by the value as text, so value 5 looks up key "5". If no
			// member is found, the buttons keep their previous visibility while both panels are
			// still hidden.
			GuildMember member = (GuildMember) game.guild.guildInfo.members.get(rankKey);
			if (member != null) {
				upgradeButton.visible = true;
				leaveButton.visible = false;
				createButton.visible = false;
				Response entry = game.loadAvatar(member.avatar);
				upgradeButton.image = entry;
			}
			memberPanel.visible = false;
			guestPanel.visible = false;
		} else if (guildData.value == 1) {
			upgradeButton.visible = false;
			leaveButton.visible = true;
			createButton.visible = false;
			memberPanel.visible = false;
			guestPanel.visible = false;
		} else {
			// Value 0, or any negative value, leaves the panel choice to runTasks.
			upgradeButton.visible = false;
			leaveButton.visible = false;
			createButton.visible = true;
		}
	}
}
