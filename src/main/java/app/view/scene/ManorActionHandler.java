/*
 * Forwards callbacks from the manor screen to a ManorScene, choosing the scene method by the
 * integer mode set in bind. bind must run before onComplete, because owner starts as null. Modes
 * 1, 2 and 5 expect a Pet, 3 and 6 a ClickEvent, 4 an EntityState, and 11 needs no argument; any
 * other mode does nothing.
 */
package app.view.scene;

import engine.Actor;
import app.dialog.ClickEvent;
import app.model2.Pet;
import app.ui.Listener;

/**
 * Routes the manor screen's callbacks to the scene; the mode is chosen when binding.
 */
public final class ManorActionHandler extends Listener {
	public int mode;

	public ManorScene owner=null;

	public final void bind(ManorScene owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public final void onComplete(Actor actor) {
		Pet pet;
		switch(this.mode) {
			case 1:
				pet = (Pet)actor;
				this.owner.startBuildingMove(pet);
				return;
			case 2:
				pet = (Pet)actor;
				this.owner.requestMove(pet);
				break;
			case 3:
				ClickEvent gridEvent = (ClickEvent)actor;
				// Mode 3 acts only on clicks left of the grid's left edge, while mode 6 acts on
				// clicks at or right of it.
				if (gridEvent.x < this.owner.grid.left) {
					this.owner.requestMove(((ItemPanel)gridEvent.target).entity);
				}
				break;
			case 4:
				EntityState state = (EntityState)actor;
				this.owner.startBuildingMove(state.entity);
				break;
			case 5:
				pet = (Pet)actor;
				this.owner.requestRemove(pet);
				break;
			case 6:
				ClickEvent listEvent = (ClickEvent)actor;
				if (listEvent.x >= this.owner.grid.left) {
					MoveController controller = (MoveController) listEvent.target;
					this.owner.requestRemove(controller.state.entity);
				}
				break;
			case 11:
				this.owner.refreshButtons();
				break;
			default:
				break;
		}
	}
}
