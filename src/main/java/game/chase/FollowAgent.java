/*
 * Tile cell that shows one AgentState as a sprite wandering inside its container. runTasks loads
 * the sprite at a random spot on its first run, activates it once its stage has loaded, then steps
 * it toward random targets. It also copies the sprite's scaled bounds into this cell's left, top,
 * screenX and screenY. draw paints the sprite in place while the cell is not highlighted; onLayout
 * paints it at the given offsets while it is highlighted.
 */
package game.chase;

import engine.Actor;
import app.dialog.PetDialog;
import app.dialog.TileCell;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class FollowAgent extends TileCell {

	// ==================== Fields ====================
	public AgentState agent;
	public int tick;

	// ==================== Methods ====================
	@Override
	public final Widget findChild(Text target, boolean findAll) {
		return Group.findChildAt(this, target, findAll);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget service, Action task) {
		Group.addChild(this, service, task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// Highlighted cells are painted by onLayout instead, and an inactive agent's stage has not
		// loaded yet.
		if (highlighted || !agent.active) {
			return;
		}
		agent.position.cycleFrame();
		agent.position.lastFrame = this.pointerState;
		// Drawing uses scale 3000, overriding the 7000 set on activation; scaleY copies scaleX so
		// the sprite is not stretched.
		agent.position.scaleX = 3000;
		agent.position.scaleY = agent.position.scaleX;
		agent.position.drawOffset(canvas, container.left, container.top);
	}

	@Override
	public final void onLayout(Canvas2 canvas, int offsetX, int offsetY) {
		if (highlighted && agent.active) {
			agent.position.cycleFrame();
			agent.position.lastFrame = this.pointerState;
			agent.position.scaleX = 3000;
			agent.position.scaleY = agent.position.scaleX;
			// Offsets are taken relative to the sprite's own position: offsetX 100 with screenX 40
			// passes 60.
			int drawX = offsetX - agent.position.screenX;
			int drawY = offsetY - agent.position.screenY;
			agent.position.drawOffset(canvas, drawX, drawY);
		}
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void setItem(Actor item) {
		// The item must be an AgentState, or the cast throws ClassCastException.
		agent = (AgentState) item;
	}

	@Override
	public final void runTasks() {
		// Movement pauses while the container dialog reports ready; the container must be a
		// PetDialog for this cast.
		if (container != null && ((PetDialog) container).ready) {
			return;
		}
		// First run only: the sprite is fetched by the pet kind's id, and its start point and
		// first target are random coordinates from nextInt(0, container size).
		if (agent.position == null) {
			agent.position = game.pakCache
				.getPakByName(Text.valueOf(agent.body.kind.id), null);
			int randX = game.random.nextInt(0, container.screenX);
			int randY = game.random.nextInt(0, container.screenY);
			agent.position.setScreenXY(randX, randY);
			agent.targetX = game.random.nextInt(0, container.screenX);
			agent.targetY = game.random.nextInt(0, container.screenY);
		}
		// Activation waits for the sprite's stage to load and happens once, setting scale 7000 and
		// frame (2, 0).
		if (!agent.active && agent.position.stage.isLoaded()) {
			agent.active = true;
			agent.position.scaleX = 7000;
			agent.position.scaleY = 7000;
			agent.position.setFrame(2, 0);
		}
		if (agent.active) {
			boolean atTarget = agent.position.screenX == agent.targetX
				&& agent.position.screenY == agent.targetY;
			// On arrival a new random target is picked and no step is taken on this tick.
			if (atTarget) {
				agent.targetX = game.random.nextInt(0, container.screenX);
				agent.targetY = game.random.nextInt(0, container.screenY);
			} else if (tick % 5 == 0) {
				// Step one pixel toward the target every fifth tick
				if (agent.position.screenX > agent.targetX) {
					// The axes move independently, so a sprite going from (10,10) to (13,11)
					// passes (11,11), (12,11), (13,11), each step five ticks apart.
					int newX = agent.position.screenX - 1;
					agent.position.setScreenX(newX);
				} else if (agent.position.screenX < agent.targetX) {
					int newX = agent.position.screenX + 1;
					agent.position.setScreenX(newX);
				}
				if (agent.position.screenY > agent.targetY) {
					int newY = agent.position.screenY - 1;
					agent.position.setScreenY(newY);
				} else if (agent.position.screenY < agent.targetY) {
					int newY = agent.position.screenY + 1;
					agent.position.setScreenY(newY);
				}
			}
			// Direction 0 is set when heading toward smaller X and 2 toward larger X; when X
			// already matches, the previous direction is kept.
			if (agent.position.screenX > agent.targetX) {
				agent.position.setDirection(0);
			} else if (agent.position.screenX < agent.targetX) {
				agent.position.setDirection(2);
			}
			// Bounds are scaled by 7000/10000 to match the activation scale: bounds.x of -50 at
			// screenX 200 gives left 165. The cell's screenX and screenY hold its width and
			// height.
			left = agent.position.screenX
				+ (agent.position.bounds.x * 7000) / 10000;
			top = agent.position.screenY
				+ (agent.position.bounds.y * 7000) / 10000;
			screenX = (agent.position.bounds.width * 7000) / 10000;
			screenY = (agent.position.bounds.height * 7000) / 10000;
		}
		// The tick advances on every call, including before activation, which sets the phase of
		// the every-fifth-tick steps.
		tick++;
	}

	@Override
	public final void removeChild(Widget service, Action task) {
		Group.removeChild(this, service, task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final Actor getItem() {
		return agent;
	}

	@Override
	public final TileCell newCell() {
		// A new cell has no agent until setItem is called.
		return new FollowAgent();
	}

	@Override
	public final boolean isTappable() {
		return true;
	}

}
