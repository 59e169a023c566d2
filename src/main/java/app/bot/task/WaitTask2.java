/*
 * Keeps building type itemId highlighted after centring the city on it, and removes itself as soon
 * as the city has a unit action for that type that is not retreating. The state lives in the
 * inherited width, with height as the requested next state (-1 when none); input outside the
 * highlight is cleared each frame and the owner is notified from runTasks.
 */
package app.bot.task;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class WaitTask2 extends Widget{

	public GameState client = game;
	public Listener owner;
	public int itemId;
	public boolean trigger;
	
	/**
	 * Only state 1 has a rectangle, and only when no state change or queued screen task is
	 * pending.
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
			// Waits at least three ticks and until client.screens is empty, refreshing displays
			// once at step 30.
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
		 	 	// Ends when the action exists and is not retreating; while it retreats or is
		 	 	// absent the building stays highlighted.
		 	 	if (a != null && !a.isRetreating()) {
		 	 	 	container.removeChild(this, null);
		 	 	}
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
				// Presses that began inside r and stay there without dragging keep their input;
				// all else is reset.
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
	
	public WaitTask2() {
		enabled = true;
		client = GameState.getInstance();
		height = 0;
	}
	
	public int step;
}
