/*
 * Draws a player's avatar inside a layout node, taking its image cache and UI cache from the
 * shared game state. The constructor creates the UI cache, and each update empties it. On draw,
 * the texture with id 3 gets the avatar image, the node moves to the widget's origin, and its
 * alpha is blended from opacity and pointer state. Task queueing and running go through Widget's
 * shared helpers.
 */
package app.scene.state;

import app.mathutil.Canvas2;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.config.GameState;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Widget;

public final class MapSceneState extends Widget {

	public UiCache updater;
	public GameState context = (GameState) PLACEHOLDER;
	public PlayerInfo arrow;
	public LayoutNode sprite;
	public Point2 link;

	public boolean active5;

	/**
	 * The constructor reads the game state singleton first, because the UI cache is created from
	 * it.
	 */
	public MapSceneState() {
		active5 = true;
		context = GameState.getInstance();

		updater = context.createUiCache();

	}

	@Override
	public final Widget findChild(final Text which, final boolean deep) {
		return null;
	}

	@Override
	public final Rect findById(final int hash) {
		return null;
	}

	@Override
	public final void update() {
		updater.clear();
	}

	@Override
	public final void queueTask(final Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void draw(final Canvas2 canvas) {
		// Before draw, set sprite and arrow, since both are used here without null checks; a node
		// with id 3 that is not a TextureElement throws ClassCastException.
		final TextureElement texture = (TextureElement) sprite.findById(3);

		/* show the player's avatar in the sprite */
		texture.image = context.imageCache.fetch(arrow.avatar, texture.image)
				.getImage();

		/* place the sprite at this widget's origin */
		sprite.posX = (short) Widget.originX(this);
		sprite.posY = (short) Widget.originY(this);

		sprite.alpha = Canvas2.blend(opacity, pointerState);
		sprite.draw(canvas);
	}

	@Override
	public final void runTasks() {
		Widget.updateTasks(this);

	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

}
