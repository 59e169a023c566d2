/*
 * Applies a choice from a picker opened by CityView to the owner's currentTile, choosing by mode:
 * 0 sets the tile's style value, 1 replaces the tile with one of the chosen type, and 2 stores
 * teleport target coordinates. setup must run before the menu completes, since onComplete reads
 * owner and mode. Mode 1 with type 8 chains into an input screen whose own listener runs in mode
 * 2.
 */
package app.city.view;

import app.action.GridTeleportAction;
import app.action.Action;
import m.cc.b.editor.GridState;
import m.cc.b.editor.InputScreen;

import engine.Actor;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.layout2.TiledImageLayer;

import app.ui.Listener;
import app.ui.Widget;

public final class CityViewListener extends Listener {
	public CityView owner = (CityView) CityViewListener.placeholder;
	public int mode;
	public final void setup(Widget w_, int t_) {
		this.owner = (CityView)w_;
		this.mode = t_;
	}
	@Override
	public final void onComplete(Actor result_) {
		switch (mode) {
		case 0:
			{
				HeatList entry_ = (HeatList) result_;
				// Value 0 is accepted only on a type-0 tile; otherwise the choice is dropped and
				// nothing changes.
				boolean allowed_ =
						((entry_.value != 0)
								|| (this.owner.currentTile.type == 0));
				if (!allowed_) {
					return;
				}
				this.owner.currentTile.value = entry_.value;
				int frame_ = this.owner.currentTile.value + 1;
				this.owner.currentTile.source.setFrame(frame_, 0);
				// These recounts match the constructor's.
				this.owner.startX =
						this.owner.game.treasure.grid
								.countTilesOfType(0);
				this.owner.height4 = this.owner.game.treasure.grid.countOccupied();
				this.owner.tileCount =
						this.owner.game.treasure.countReachable(this.owner.game.treasure.grid.level.id);
			}
			break;
		case 1:
			GridState state_ = (GridState) result_;
			int type_ = state_.level;
			Action s_ = this.owner.currentTile;
			// The new tile keeps the old one's owner, value, cost, range, state and both sprites,
			// so only its type changes; it is stored at row range, column cost.
			Action t_ =
					Action.create(type_, s_.value);
			t_.owner = s_.owner;
			t_.value = s_.value;
			t_.cost = s_.cost;
			t_.range = s_.range;
			t_.state = s_.state;
			t_.target = s_.target;
			t_.source = s_.source;
			((ObjectList)this.owner.game.treasure.grid.tiles.get(t_.range))
					.set(t_.cost, t_);
			this.owner.currentTile = t_;
			this.owner.currentTile.target.setFrame(this.owner.currentTile.type, 0);
			// A cursor still pointing at the replaced tile is moved to the new one.
			if (this.owner.game.treasure.grid.cursor.tile == s_) {
				this.owner.game.treasure.grid.cursor.tile = t_;
			}
			this.owner.startX =
					this.owner.game.treasure.grid.countTilesOfType(0);
			this.owner.height4 = this.owner.game.treasure.grid.countOccupied();
			this.owner.tileCount =
					this.owner.game.treasure.countReachable(this.owner.game.treasure.grid.level.id);
			switch (state_.level) {
			case 8:
				{
					GridTeleportAction teleport_ =
							(GridTeleportAction) this.owner.currentTile;
					CityViewListener listener_ = new CityViewListener();
					listener_.setup(this.owner, 2);
					InputScreen screen_ = new InputScreen();
					// The input fields start from the teleport's current coordinates.
					int gridX_ = teleport_.gridX;
					int gridY_ = teleport_.gridY;
					screen_.listener = listener_;
					screen_.valueA = gridX_;
					screen_.valueB = gridY_;
					screen_.ticker.loadScreen(106, -1);
					screen_.view = screen_.ticker.createView(106);
					screen_.view.resourceId = 60;
					screen_.view.hasPendingTasks();
					screen_.valueFieldA =
							(TiledImageLayer)
							screen_
							.view
							.findById(55);
					screen_.valueFieldB =
							(TiledImageLayer)
							screen_
							.view
							.findById(56);
					// The input screen is centred on the screen.
					Widget.beginInteraction(
							screen_,
							null,
							(screen_.screenX - screen_.view.width2) / 2,
							(screen_.screenY - screen_.view.height2) / 2,
							screen_.view.width2,
							screen_.view.height2);
				}
				break;
			}
			break;
		case 2:
			Point2 p_ = (Point2) result_;
			GridTeleportAction teleport_ =
					(GridTeleportAction)this.owner.currentTile;
			// The cast relies on currentTile still being the teleport tile created in mode 1.
			teleport_.gridX = p_.x;
			teleport_.gridY = p_.y;
			break;
		}
	}
}
