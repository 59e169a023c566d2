package game.tutorial;

import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.game.behavior.CityScene;
import app.game.behavior.Viewport;
import app.sprite.Margin;
import app.sprite.SlotPanel;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Arrow indicator that rotates to point toward a sprite.
 *
 * Visibility logic:
 *   - invisible if the sprite's centre point lies inside the screen area
 *     reduced by the arrow frame's margin
 *   - visible otherwise
 *
 * Position logic:
 *   - if visible: the sprite position is clamped into that area and the
 *     arrow is placed there
 *
 * Rotation logic:
 *   - rotate to point from the arrow's new position to the sprite
 */
public final class TargetArrow extends Action {

	public CityScene world = (CityScene) placeholder;

	/*
	 * The arrow sprite.
	 */
	public Sprite arrowSprite = null;

	/*
	 * The sprite whose position we follow.
	 */
	public Sprite targetSprite = null;

	public Rect arrowRect;

	/*
	 * First frame of the arrow sprite; its size reduces the screen area
	 * in which the target counts as visible.
	 */
	public Margin target;

	/**
	 * Rotation and frame of the second drawn copy
	 */
	public int offset;

	/**
	 * Both sprites are ready.
	 */
	private boolean isReady() {
		return arrowSprite.stage.isLoaded() && targetSprite.stage.isLoaded();
	}

	@Override
	public final void update() {
		// Until both sprites have loaded, no position or frame data is read.
		if (!done && isReady()) {

			/* stop after this frame when the target is flagged */
			if (targetSprite.flipY)
				done = true;

			// The margin is read lazily because the arrow frames exist only once the sprite is
			// ready.
			if (target == null)
				target = (Margin) arrowSprite.frameList.get(0);

			Viewport camera = world.camera;

			// 1. Calculate the marks screen area
			Rect markRect = new Rect();
			// Half of each margin is kept free on each side, so the whole arrow frame stays on
			// screen.
			markRect.x = target.bottom / 2;
			markRect.y = target.offsetX / 2;
			markRect.width = camera.screenWidth - target.bottom;
			markRect.height = camera.screenHeight - target.offsetX;

			// 1b. Transform marks rect from screen to world coordinates
			Rect markWorldRect = new Rect();
			markWorldRect.x = camera.toWorldX(markRect.x);
			markWorldRect.x -= camera.offsetX;
			markWorldRect.y = camera.toWorldY(markRect.y);
			markWorldRect.y -= camera.offsetY;
			// A screen length becomes a world length by the inverse zoom; e.g. 400 pixels at zoom
			// 2/1 covers 200 world units.
			markWorldRect.width = markRect.width * camera.zoomDen / camera.zoomNum;
			markWorldRect.height = markRect.height * camera.zoomDen / camera.zoomNum;

			// 2. Calculate the target sprite centre point
			arrowRect = new Rect();
			arrowRect.x = targetSprite.screenX + targetSprite.bounds.x + targetSprite.bounds.width / 2;
			// Height above ground is subtracted so the point follows the drawn sprite, not its
			// ground spot.
			arrowRect.y = targetSprite.screenY + targetSprite.bounds.y - targetSprite.screenZ + targetSprite.bounds.height / 2;
			arrowRect.width = 1;
			arrowRect.height = 1;

			// 3. Is the target visible? Check if inside the marks area.
			if (SlotPanel.intersects(markWorldRect.x, markWorldRect.y, markWorldRect.width, markWorldRect.height, arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height)) {
				arrowSprite.visible = false;
			}

			// 4. If not, move and rotate the arrow towards it.
			else {
				arrowSprite.visible = true;

				// 5. Clamp the target position into the marks area in world coords
				int markWorldLeft = markWorldRect.x;
				int markWorldRight = markWorldRect.x + markWorldRect.width;
				// The x clamp uses the bounds centre, like the intersection test.
				int arrowClampX = MathUtil.clamp(arrowRect.x, markWorldLeft, markWorldRight);

				int markWorldTop = markWorldRect.y;
				int markWorldBottom = markWorldRect.y + markWorldRect.height;
				int targetWorldY = targetSprite.screenY + targetSprite.bounds.y + targetSprite.bounds.height / 2 - targetSprite.screenZ;
				int arrowClampY = MathUtil.clamp(targetWorldY, markWorldTop, markWorldBottom);

				// Transform clamped world position back to screen for rendering
				int arrowScreenX = camera.toScreenX(arrowClampX);
				int arrowScreenY = camera.toScreenY(arrowClampY);
				arrowSprite.setScreenXY(arrowScreenX, arrowScreenY);

				// 6. Rotate the arrow towards the target
				int angle = FixedMath.toInt(FixedMath.atan2(FixedMath.fromInt(targetWorldY - arrowClampY), FixedMath.fromInt(arrowRect.x - arrowClampX)) * 10000);
				arrowSprite.tick = angle;
			}
		}
	}

	/**
	 * Configure and start this action.
	 *
	 * @param world Scene ref
	 * @param sprite The sprite to follow
	 * @param tickOffset Rotation and frame of the second drawn copy
	 */
	public final void attach(CityScene world, Sprite sprite, int tickOffset) {

		this.world = world;
		targetSprite = sprite;
		this.offset = tickOffset;

		// 1. Load the sprite
		Text assetName = new Text("ziyuanjiantou");
		// Loading is asynchronous as far as this class relies on it; update and draw do nothing
		// until the stage reports ready.
		arrowSprite = world.host.pakCache.getPakByName(assetName, null);

		// 2. Perform first update immediately
		update();
	}

	/**
	 * Draws frame 0, then frame {@code offset} rotated by {@code offset},
	 * and restores the rotation afterwards.
	 */
	@Override
	public final void draw(Canvas2 g) {
		if (isReady() && arrowSprite.visible) {

			/* save rotation of original sprite */
			int tick = arrowSprite.tick;

			/* draw both copies */
			arrowSprite.lastFrame = targetSprite.lastFrame;
			// The arrow takes the target's last frame value, then frame 0 and frame offset are
			// drawn on top of each other.
			arrowSprite.setFrame(0, 0);
			arrowSprite.draw(g, 0, 0);
			arrowSprite.tick = offset;
			arrowSprite.setFrame(offset, 0);
			arrowSprite.draw(g, 0, 0);

			/* revert rotation */
			arrowSprite.tick = tick;
		}
	}
}
