/*
 * Walks the player through acting on building type itemId: the city centres on it, the building
 * and then item 10 of its menu are highlighted, and once the menu closes item 3 of the
 * confirmation dialog is highlighted until that dialog goes away. In states 1 and 2 the unit
 * action found for itemId also ends the step when it is not attacking, and freezes input while it
 * moves. The owner is notified from runTasks.
 */
package app.bot.task;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.game.task.UnitAction;
import app.dialog.GameDialog;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class SearchTask extends Widget{

	public GameState client = game;
	public Listener owner;
	public int itemId;
	public boolean trigger;
	
	/**
	 * Returns null during a pending state change, after detach or while the screens have queued
	 * tasks.
	 */
	private Rect highlightRect() {
		Rect r = null;
		if (height < 0 && !detached && !client.screens.hasPendingTasks() &&
				!hasPending(client.screens)) {
		switch (width) {
		case 1:
			LandObject build =  client.buildingsCache.findByType(itemId);
			if (build != null){
				r = Group.getItemAt(client.screens, client.cityScreenId, build.itemId);
			}
			break;
		case 2:
			r = Group.getItemAt(client.screens, client.buildingMenuId, 10);
			break;
		case 3:
			r = Group.getItemAt(client.screens, client.confirmDialogId, 3);
			break;
		}
		} 
		return r;
	}
	@Override
	public final Widget findChild(Text name, boolean b) {
		return null;
	}

	@Override
	public final Rect findById(int i) {
		return null;
	}

	@Override
	public final void runTasks() {
		if (owner != null) {
			owner.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action a) {
		this.addTask(this, a);
	}

	@Override
	public final void draw(Canvas2 g) {
		Rect r = highlightRect();
		if (r!= null) {
			client.highlighter.drawFrame(g, 
				r.x, r.y, r.width, r.height, 
				Canvas2.blend(opacity, pointerState));
		}
	}

	@Override
	public final void update() {
		updateTasks(this);
		// The requested state becomes width, height returns to -1 and step restarts.
		if (height >= 0) {
			width = height;
			height = -1;
			step= 0;
			switch(width) {
			case 0:
				LandObject build =  client.buildingsCache.findByType(itemId);
				if (build != null){
					CityScene city = (CityScene)Group.findChildAt(client.screens, client.cityScreenId, 
						true);
					if (city != null) city.centerOn(build.posX, build.posY);
				} else {
					container.removeChild(this, null); 
				}
				break;
			}
		}
		switch(width) {
		case 0:
			if (step > 2) {
				//wait till loaded
				if (client.screens.children.size() > 0) {
					if (step == 30) {
						client.refreshDisplays();
					}
				 	break;
				 }
				 height = 1;
			 }
			 break;
		 case 1:
		 	 CityScene k = (CityScene)Group.findChildAt(client.screens, client.cityScreenId, true);
		 	 if (k != null){
		 	 	UnitAction a = k.findBuildingByKind(itemId);
		 	 	if (a != null) {
		 	 		// While the action moves, input is cleared and the frame ends early, skipping
		 	 		// step and the highlight.
		 	 		if (a.isMoving()) {
		 	 			Input.reset();
		 	 			return;
		 	 		}
		 	 		// A non-attacking action ends the step, though the rest of this frame still
		 	 		// runs.
		 	 		if (!a.isAttacking()) {
		 	 			container.removeChild(this, null);
		 	 		}
		 	 	} 
		 	 	Widget g = client.screens.findChild(client.buildingMenuId, true);
		 		if (g != null) {

		 	 		LandObject u = k.getObjectAt(g.left +
					g.screenX/2, 
					g.top + g.screenY/2);
					// Nothing under the menu, or another building, sends the flow back to state 0
					// to recentre.
					if (u == null) {
						height = 0;
						break;
					}
		 	 		if (u.type.id == itemId) {
						height = 2;
					} else {
						height = 0;
					}
				}
			}
			break;
		 case 2:
		 	k = (CityScene)Group.findChildAt(client.screens, client.cityScreenId, true);
		 	if (k != null){
		 		UnitAction a = k.findBuildingByKind(itemId);
				if (a != null) {
					if (a.isMoving()) {
						Input.reset();
						return;
					}
					if (!a.isAttacking()) {
						container.removeChild(this, null);
					}
				}
		 		Widget g = client.screens.findChild(client.buildingMenuId, true);
		 		// Once the menu closes the flow moves to the confirmation dialog highlight.
		 		if (g == null) {
		 			height = 3;
		 			break;
		 		};
		 		LandObject u = k.getObjectAt(g.left +
				g.screenX/2, 
				g.top + g.screenY/2);
		 		if (u != null && u.type.id != itemId) {
		 			height = 0;
		 		}
			 }
		 	 break;
		case 3:
			GameDialog b = (GameDialog)Group.findChildAt(client.screens, client.confirmDialogId, true);
			// The dialog being gone ends the step.
			if (b == null) {
				container.removeChild(this, null);
			}
			break;
		}
		step++;
		Rect r = highlightRect();
		if (r != null) {
			if (Input.isPressed(134217728)) {
				trigger = true;
			}
			if (trigger) {
				int cx = Input.getX();
				int cy= Input.getY();
				// Input survives only as a non-drag hold or release inside r of a press that began
				// there; otherwise it is cleared at the end.
				if (Rect.contains(r.x, r.y, r.width, r.height, cx, cy)) {
					if (!Input.isDragging() && (Input.isHeld(134217728) ||
						Input.isReleased(134217728))){
						return;
					}
				} else { 
					trigger = false;
				}	
			}
		}
		Input.reset();
	}

	@Override
	public final boolean hasPendingTasks() {
		return hasPending(this);
	}
	
	public SearchTask() {
		enabled = true;
		client = GameState.getInstance();
		height = 0;
	}
	
	public int step;
}
