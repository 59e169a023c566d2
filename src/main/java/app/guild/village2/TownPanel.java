package app.guild.village2;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.guild.GuildInfo;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * The guild town's panel (layout 154, opened from the guild world's town building): the main
 * building's level, its experience against the next level as text and as a bar, and the guild
 * effect, shown once it has loaded. VillageMenuHandler builds it and fades it in.
 */
public final class TownPanel extends Group {
	public UiCache cache;
	public LayoutNode background;
	// Told when the panel closes (update); null when nobody waits for it.
	public Listener handler;
	public TiledImageLayer nameLayer;
	public Text nameFormat;
	public TiledImageLayer infoLayer;
	public Text infoFormat;
	public TiledImageLayer extraLayer;
	public SpriteLayer spriteLayer;
	public Rect spriteBounds;
	public NestedEffectLayer effectLayer;

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	// Closes the layout cache and the resource scope VillageMenuHandler opened for the panel.
	@Override
	public final void update() {
		cache.clear();
		Group.updateChildren(this);
		if (handler != null) {
			handler.onComplete(null);
		}
		host.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		background.posX = (short) Widget.originX(this);
		background.posY = (short) Widget.originY(this);
		background.alpha = Canvas2.blend(opacity, pointerState);
		background.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	// Shows the effect once its sprite has loaded; element 29 closes the panel with a fade.
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		if (!effectLayer.visible && effectLayer.effect.stage.isLoaded()) {
			effectLayer.visible = true;
		}
		switch (background.renderFrame()) {
			case 29: {
				host.sound.play(0);
				FadeAction fade = new FadeAction();
				FadeAction.start(fade, this, true, 6, 255, 0);
				DialogManager.show(this, fade);
				break;
			}
			default:
				break;
		}
		Group.dispatchInput(this);
	}

	/**
	 * Fills the labels from the main building's record; nothing changes until it is known.
	 */
	public final void refresh() {
		GuildInfo main = (GuildInfo) host.guild.guildInfo.builds.get(host.guild.mainKey);
		if (main == null) {
			return;
		}
		nameLayer.image = nameFormat.replace(host.placeholder0, Text.valueOf(main.level));
		Text info = infoFormat.replace(host.placeholder0, Text.valueOf(main.count));
		infoLayer.image = info.replace(host.placeholder1, Text.valueOf(main.capacity));
		// The bar's width is the experience over the next level's, on the width of its bounds.
		int barWidth = main.capacity > 0 ? MathUtil.scaleBetween(main.count, 0, 15, main.capacity, spriteBounds.width) : 0;
		spriteLayer.applyLayout(background.width2, background.height2, spriteBounds.x, spriteBounds.y, barWidth, spriteBounds.height);
		spriteLayer.visible = main.count > 0;
	}
}
