/*
 * Shows the current treasure grid as an editable isometric tile map, with a scrolled viewport, a
 * backdrop sprite scaled to cover the screen, an optional debug grid and click-driven pickers. The
 * constructor places tile sprites through tileToScreen, sizes the scroll area and caches counts
 * taken from the grid. draw renders the ambient effect state, backdrop, shaking map, overlay and
 * child widgets, in that order. runTasks turns a click into tile coordinates by inverting
 * tileToScreen, then opens a style or type menu whose CityViewListener writes the choice back into
 * currentTile.
 */
package app.city.view;

import app.treasure.Stage;
import app.treasure.StatBonus;
import app.treasure.TileMap;
import app.treasure.TreasureState;
import m.cc.b.editor.GridMapScreen;
import m.cc.b.editor.GridState;
import m.cc.b.editor.StyleScreen;
import m.cc.b.game.GameScreen;

import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.mathutil.Input;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.sprite.Sprite;
import app.layout2.NestedEffectLayer;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;

import app.anim.FadeAction;
import app.menu.MenuScreen;

import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;

public final class CityView extends Group {
	public boolean initialized;
	public TileMap level = (TileMap) CityView.placeholder;
	/**
	 * When true, clicking a tile with a nonzero value opens the style picker; when false, it opens
	 * the tile type picker instead.
	 */
	public boolean ready7;
	/**
	 * Tile hit by the last click; CityViewListener reads and replaces it when a picker returns, so
	 * it must be set before any menu opens.
	 */
	public app.action.Action currentTile;
	/**
	 * Count of type-0 tiles; CityViewListener recomputes this, height4 and tileCount after each
	 * edit, while sectionCount is computed only in the constructor.
	 */
	public int startX;
	public int tileCount;
	public int sectionCount;
	public int height4;
	public Sprite camera = null;
	public BattleMapView viewport;
	public UiCache stage;
	public LayoutNode menu;
	public NestedEffectLayer ambientSound;
	/**
	 * Toggled by key 1; while set, the debug overlay also labels each cell with its coordinates.
	 */
	public boolean gridVisible;
	public CityView() {
		game.pakCache.pushLayer();
		this.level = game.treasure.grid;
		// level must already be assigned here, because tileToScreen reads its capacity and tile
		// sizes.
		this.layoutTiles();
		this.screenX = game.treasure.grid.getCapacity();
		TileMap grid_ = game.treasure.grid;
		// Scroll height is rows times tile height; clampPosition compares it and screenX against
		// the screen size.
		this.screenY = grid_.tiles.size() * grid_.level.tileHeight;
		this.viewport = new BattleMapView();
		this.viewport.owner = this;
		this.viewport.viewX = (short)ScreenMetrics.getScaledWidth();
		this.viewport.viewY = (short)ScreenMetrics.getScaledHeight();
		this.stage = game.createUiCache();
		this.stage.loadScreen(106, -1);
		this.menu = this.stage.createView(106);
		this.menu.resourceId = 2;
		this.menu.hasPendingTasks();
		TextureElement texture_ = (TextureElement)this.menu.findById(4);
		// Replaces the texture's image with the player's avatar from the image cache.
		texture_.image = game.imageCache.fetch(game.player.avatar, texture_.image).getImage();
		this.ambientSound = (NestedEffectLayer)this.menu.findById(29);
		Text name = new Text("tmeffect_jinzhongzhao");
		this.ambientSound.effect = game.pakCache.getPakByName(name, null);
		this.ambientSound.visible = false;
		this.startX = this.level.countTilesOfType(0);
		this.height4 = this.level.countOccupied();
		this.tileCount = game.treasure.countReachable(this.level.level.id);
		TreasureState state_ = game.treasure;
		int levelId_ = this.level.level.id;
		// Sums rotation over each stage view whose tileType equals this level's id: stages (3,
		// rotation 2), (3, 5) and (4, 1) on level 3 give 7.
		int count_ = state_.gridMaps.views.size();
		int total_ = 0;
		for (int index_ = 0; index_ < count_; index_++) {
			Stage stage_ = (Stage)state_.gridMaps.getView(index_);
			total_ = stage_.tileType == levelId_ ? stage_.rotation + total_ : total_;
		}
		this.sectionCount = total_;
		this.camera = Sprite.create(this.level.stylePak);
		this.ready7 = true;
		game.sound.play(0);
	}
	/**
	 * Builds and shows a GameScreen whose menu, editor and shop callbacks carry action types 35,
	 * 39 and 40, then starts it with a fade.
	 */
	public static void showIntro() {
		ActionCallback menuCallback_ = new ActionCallback();
		menuCallback_.actionType = 35;
		ActionCallback editorCallback_ = new ActionCallback();
		editorCallback_.actionType = 39;
		ActionCallback shopCallback_ = new ActionCallback();
		shopCallback_.actionType = 40;
		GameScreen screen_ = new GameScreen();
		screen_.menuScreen = menuCallback_;
		screen_.editorScreen = editorCallback_;
		screen_.shopScreen = shopCallback_;
		screen_.ticker.loadScreen(106, -1);
		screen_.view = screen_.ticker.createView(106);
		screen_.view.resourceId = 49;
		screen_.view.setBounds(0, 0, screen_.screenX, screen_.screenY);
		screen_.hudPanel = (GroupElement)screen_.view.findById(9);
		screen_.hudPanel.hasStates = true;
		screen_.infoPanel = (GroupElement)screen_.view.findById(64);
		screen_.infoPanel.hasStates = true;
		AnimatedLayer layer_ = (AnimatedLayer)screen_.view.findById(35);
		// Puts the level number into the title layer's text in place of the placeholder.
		layer_.name = layer_.name.replace(
				screen_.game.placeholder0, Text.valueOf(screen_.game.treasure.grid.level.level));
		FadeAction fade_ = new FadeAction();
		FadeAction.start(fade_, screen_, false, 6, 0, 255);
		Widget.beginInteraction(screen_, fade_, 0, 0, screen_.view.width2, screen_.view.height2);
	}
	/**
	 * The clamped offset reaches the viewport in the next draw and the grid in the next update.
	 */
	public final void centerOn(int x_, int y_) {
		Point2 p_ = this.clampPosition(x_, y_);
		this.left = p_.x;
		this.top = p_.y;
	}
	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}
	@Override
	public final Rect findById(int value) {
		return null;
	}
	@Override
	public final void update() {
		// The scroll offset is copied into the grid before the children update, so they read this
		// frame's value.
		this.level.scrollX = this.left;
		this.level.scrollY = this.top;
		Group.updateChildren(this);
		game.pakCache.popLayer();
		this.stage.clear();
	}
	@Override
	public final void queueTask(Action action_) {
		Widget.addTask(this, action_);
	}
	@Override
	public final void addChild(Widget child_, Action action_) {
		Group.addChild(this, child_, action_);
	}
	@Override
	public final void draw(Canvas2 canvas) {
		this.viewport.anchorX = 0 - this.left;
		this.viewport.anchorY = 0 - this.top;
		// Once the effect has loaded, its visibility follows whether the level has a default
		// bonus, changing only when that state flips.
		if (this.ambientSound.effect.stage.isLoaded()) {
			StatBonus bonus_ = this.level.getDefaultBonus();
			if (this.ambientSound.visible) {
				if (bonus_ == null) {
					this.ambientSound.visible = false;
				}
			} else if (bonus_ != null) {
				this.ambientSound.visible = true;
			}
		}
		// The backdrop is first drawn on the frame after the style pack loads; the frame that
		// detects loading only sets its scale and centre, once.
		if (this.initialized) {
			this.camera.draw(canvas, 0, 0);
		} else if (this.level.stylePak.isLoaded()) {
			this.initialized = true;
			int screenW_ =
					ScreenMetrics.getScaledWidth();
			int screenH_ =
					ScreenMetrics.getScaledHeight();
			// scale (in 1/10000 units) so the backdrop covers the whole screen
			int scale_ = MathUtil.max((screenW_ * 10000)
					/ this.camera.bounds.width,
					(screenH_ * 10000)
					/ this.camera.bounds.height);
			// Both axes take the larger ratio, which keeps the aspect: an 800x480 screen over a
			// 400x300 backdrop gives max(20000, 16000) = 20000, doubling it so its height of 600
			// overflows 480.
			this.camera.scaleX = scale_;
			this.camera.scaleY = this.camera.scaleX;
			int centerX_ = screenW_ / 2;
			int centerY_ = screenH_ / 2;
			this.camera.setScreenXY(centerX_, centerY_);
		}
		BattleMapView view_ = this.viewport;
		// shake: alternate the offset axis and sign while frames remain
		if (view_.shakeFramesLeft > 0) {
			// Offset is scaled by the remaining frame count so the shake fades out as shakeFramesLeft
			// falls to zero.
			int offset_ = MathUtil.scaleSigned(
					view_.shakeAmplitude,
					view_.shakeDirection,
					view_.shakeFrames,
					view_.shakeFramesLeft);
			// Negating shakeDirection each frame flips its parity only when it is odd, so the axis stays
			// fixed and the sign alternates.
			if ((view_.shakeDirection % 2) == 0) {
				view_.draw(canvas, 0, offset_);
			} else {
				view_.draw(canvas, offset_, 0);
			}
			// The countdown advances once per draw call, so the shake lasts as many drawn frames
			// as shakeFramesLeft held.
			view_.shakeFramesLeft -= 1;
			view_.shakeDirection = (byte)(0 - view_.shakeDirection);
		} else {
			view_.draw(canvas, 0, 0);
		}
		// The overlay uses the row count for both axes, treating the grid as size_ by size_.
		if (game.treasure.noRoads) {
			int size_ = this.level.tiles.size();
			// Row lines run from tile (0,row) to tile (size-1,row) after viewport conversion;
			// column lines shift their end left instead, because raising the row moves x left in
			// this projection.
			for (int row_ = 0; row_ < size_; row_++) {
				Point2 start_ = this.tileToScreen(0, row_);
				start_.x = view_.toScreenX(start_.x);
				start_.y = view_.toScreenY(start_.y);
				start_.y -= this.level.level.tileHeight / 2;
				Point2 end_ = this.tileToScreen(size_ - 1, row_);
				end_.x = view_.toScreenX(end_.x);
				end_.x += this.level.level.tileWidth / 2;
				end_.y = view_.toScreenY(end_.y);
				int color_ = -16711936;
				canvas.drawLine(start_.x, start_.y, end_.x, end_.y, color_);
			}
			for (int column_ = 0; column_ < size_; column_++) {
				Point2 start_ = this.tileToScreen(column_, 0);
				start_.x = view_.toScreenX(start_.x);
				start_.y = view_.toScreenY(start_.y);
				start_.y -= this.level.level.tileHeight / 2;
				Point2 end_ = this.tileToScreen(column_, size_ - 1);
				end_.x = view_.toScreenX(end_.x);
				end_.x -= this.level.level.tileWidth / 2;
				end_.y = view_.toScreenY(end_.y);
				int color_ = -16711936;
				canvas.drawLine(start_.x, start_.y, end_.x, end_.y, color_);
			}
			if (this.gridVisible) {
				int rows_ = this.level.tiles.size();
				// A flat index walks every cell once: with size 4, cell 6 is column 2, row 1,
				// labelled "2,1" at that tile's screen point.
				for (int cell_ = 0; cell_ < (rows_ * size_); cell_++) {
					int mapX_ = cell_ % size_;
					int mapY_ = cell_ / size_;
					Point2 p_ = this.tileToScreen(mapX_, mapY_);
					p_.x = view_.toScreenX(p_.x);
					p_.y = view_.toScreenY(p_.y);
					Text t_ = Text.valueOf(mapX_)
							.append(",")
							.append(mapY_);
					canvas.drawText(t_, p_.x, p_.y, -16711936, -16777216, 495);
				}
			}
		}
		Group.drawChildren(this, canvas);
	}
	/**
	 * A map narrower than the screen is centred and the argument ignored; otherwise the offset
	 * stays between screenWidth - (width + 80) and 80, a margin past each edge, 100 vertically.
	 * Screen 480 and map 1000 keep x in [-600, 80].
	 */
	public final Point2 clampPosition(int absX, int absY) {
		if (this.screenX < ScreenMetrics.screenWidth) {
			absX = (ScreenMetrics.screenWidth - this.screenX) / 2;
		} else if (absX > 80) {
			absX = 80;
		} else {
			int minX_ =
					ScreenMetrics.screenWidth
					- (this.screenX + 80);
			if (absX < minX_) {
				absX = minX_;
			}
		}
		if (this.screenY < ScreenMetrics.screenHeight) {
			absY = (ScreenMetrics.screenHeight - this.screenY)
					/ 2;
		} else if (absY > 100) {
			absY = 100;
		} else {
			int minY_ =
					ScreenMetrics.screenHeight
					- (this.screenY + 100);
			if (absY < minY_) {
				absY = minY_;
			}
		}
		Point2 result_ = new Point2();
		result_.x = absX;
		result_.y = absY;
		return result_;
	}
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		Input.isPressed(1);
		// A direction of -1 snaps the cursor onto its tile, using tile.cost as column and
		// tile.range as row, as CityViewListener stores tiles.
		if (this.level.cursor.cursorDirection == -1) {
			Point2 p_ =
					this.tileToScreen(
					this.level.cursor.tile.cost,
					this.level.cursor.tile.range);
			this.level.cursor.setPosition(p_.x, p_.y);
		}
		if ((game.treasure.noRoads) && (Input.wasClicked())) {
			int relX_ = Input.getX();
			int relY_ = Input.getY();
			// Subtracting half the capacity undoes the horizontal centring that tileToScreen adds.
			int mapX_ = this.viewport.toMapX(relX_)
					- (this.level.getCapacity() / 2);
			int mapY_ = this.viewport.toMapY(relY_);
			// inverse isometric projection to tile coordinates
			Point2 pos_ = new Point2();
			int w_ = this.level.level.tileHeight;
			int h_ = this.level.level.tileWidth;
			// With w_ holding the tile height and h_ the tile width, x = X/width + Y/height and y
			// = Y/height - X/width, undoing tileToScreen except for a half tile that truncation
			// drops: tile (2,1) at 64x32 projects to X 32, Y 64, giving 5120/2048 = 2 and
			// 3072/2048 = 1.
			pos_.x = (mapX_ * w_ + mapY_ * h_) / (w_ * h_);
			pos_.y = (mapY_ * h_ - mapX_ * w_) / (w_ * h_);
			this.currentTile = this.level.getTile(pos_.x, pos_.y);
			// A click with no tile under it does nothing.
			if (this.currentTile != null) {
				if (this.currentTile.value == 0) {
					this.runDialog();
				} else if (!this.ready7) {
					ObjectList items_ = new ObjectList();
					// Of the 29 types, only 0-8, 24 and 25 are offered. x holds each type's tile
					// count; y is 1 for types 1 and 24, the level's reward count for 2 and 25, and
					// stays at its default otherwise.
					for (int type_ = 0; type_ < 29; type_++) {
						GridState state_ = new GridState();
						state_.level = type_;
						state_.x = this.level.countTilesOfType(type_);
						switch (type_) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 24:
						case 25:
							switch (type_) {
							case 24:
							case 1:
								state_.y = 1;
								break;
							case 2:
								state_.y =
										game.treasure.countRewards(
												this.level.level.id,
												2);
								break;
							case 25:
								state_.y =
										game.treasure.countRewards(
												this.level.level.id,
												25);
								break;
							}
							items_.add(state_);
							break;
						}
					}
					// A 1x1 rectangle at the click point anchors the menu.
					Rect bounds_ = new Rect();
					bounds_.x = Input.getX();
					bounds_.y = Input.getY();
					bounds_.width = 1;
					bounds_.height = 1;
					GridMapScreen screen_ = new GridMapScreen();
					screen_.ticker = screen_.game.createUiCache();
					screen_.ticker.loadScreen(106, -1);
					screen_.bind(screen_.ticker.createView(106));
					CityViewListener listener_ = new CityViewListener();
					// Mode 1 makes the listener replace currentTile with a tile of the picked
					// type.
					listener_.setup(this, 1);
					new MenuScreen().openMenu(items_,
							bounds_.x,
							bounds_.y,
							bounds_.width,
							bounds_.height,
							screen_,
							listener_);
				} else {
					this.runDialog();
				}
			}
		}
		if (Input.isPressed(1)) {
			this.gridVisible = MathUtil.invert(this.gridVisible);
		}
		Group.dispatchInput(this);
	}
	@Override
	public final void removeChild(Widget child_, Action action_) {
		Group.removeChild(this, child_, action_);
	}
	/**
	 * x is half the capacity plus (column - row) times half the tile width; y is (column + row +
	 * 1) half tile heights. With capacity 640 and 64x32 tiles, tile (2,1) lands at (352, 64).
	 */
	public final Point2 tileToScreen(int mapX_, int mapY_) {
		int capacity_ = this.level.getCapacity();
		Point2 p_ = new Point2();
		p_.x = capacity_ / 2 + (mapX_ - mapY_) * this.level.level.tileWidth / 2;
		p_.y = ((mapX_ + mapY_) + 1) * (this.level.level.tileHeight / 2);
		return p_;
	}
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	/**
	 * Reads a size_ by size_ block, so each row list needs at least as many tiles as there are
	 * rows; both sprites of each tile get the same point.
	 */
	public final void layoutTiles() {
		int size_ = this.level.tiles.size();
		for (int row_ = 0; row_ < size_; row_++) {
			ObjectList tiles_ = (ObjectList)this.level.tiles.get(row_);
			for (int column_ = 0; column_ < size_; column_++) {
				Point2 p_ = this.tileToScreen(column_, row_);
				app.action.Action tile_ =
						(app.action.Action)tiles_.get(column_);
				tile_.target.setScreenXY(p_.x, p_.y);
				tile_.source.setScreenXY(p_.x, p_.y);
			}
		}
	}
	// Opens the style picker for the selected tile.
	private void runDialog() {
		// The last frame entry is excluded, so the picker lists one style fewer than the pack
		// holds.
		int count_ = this.level.stylePak.frames.size() - 1;
		ObjectList items_ = new ObjectList();
		for (int index_ = 0; index_ < count_; index_++) {
			HeatList entry_ = new HeatList();
			// CityViewListener shows value v as frame v+1, so these entries cover frames 1 up to
			// the pack's last frame.
			entry_.value = index_;
			items_.add(entry_);
		}
		Rect r_ = new Rect();
		r_.x = Input.getX();
		r_.y = Input.getY();
		r_.width = 1;
		r_.height = 1;
		StyleScreen screen_ = new StyleScreen();
		screen_.ticker = screen_.game.createUiCache();
		screen_.ticker.loadScreen(106, -1);
		screen_.bind(screen_.ticker.createView(106));
		CityViewListener listener_ = new CityViewListener();
		// Mode 0 makes the listener apply the picked value as the tile's style.
		listener_.setup(this, 0);
		new MenuScreen().openMenu(items_,
				r_.x,
				r_.y,
				r_.width,
				r_.height,
				screen_,
				listener_);
	}
}
