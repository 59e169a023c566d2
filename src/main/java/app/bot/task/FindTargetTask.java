/*
 * Guides the player to the building of type itemId (3019 unless changed): the city centres on it,
 * the building is highlighted until its menu is open, then item 39 of the menu is highlighted, and
 * the widget removes itself once the detail screen appears. update() keeps the current state in
 * the inherited width and a requested one in height (-1 when none), and highlightRect() supplies
 * the rectangle that draw() outlines and that input must stay inside.
 */
package app.bot.task;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class FindTargetTask extends Widget{

	public GameState client = game;
	public Listener owner;
	public int slot;
	public int itemId;
	public boolean trigger;
	
	/**
	 * Only shows a rectangle when no state change is pending, the widget is attached and the
	 * screens have no queued tasks.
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
			r = Group.getItemAt(client.screens, client.buildingMenuId, 39);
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

	// Tells the owner the step is over.
	public final void onDetach() {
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
		// Applies the requested state and restarts step, so waits are measured from entry.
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
					// No building of this type means nothing to point at, so the step ends.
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
		 	 Widget g = client.screens.findChild(client.buildingMenuId, true);
		 	 if (g != null) {
		 	 	CityScene h = ((CityScene)Group.findChildAt(client.screens, client.cityScreenId, 
					true));
		 	 	// State 1 compares the object under the menu's centre with itemId: a match moves
		 	 	// to the menu-item highlight, a mismatch or empty spot returns to state 0 to
		 	 	// recentre.
		 	 	LandObject u = h.getObjectAt(g.left +
					g.screenX/2, 
					g.top + g.screenY/2);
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
			break;
		 case 2:
			// State 4 only removes the widget, one frame after the detail screen is seen.
			if (Group.findChildAt(client.screens, client.detailScreenId, true) != null) {
			 	 	height = 4;
			 } else {
			 	g = client.screens.findChild(client.buildingMenuId, true);
			 	if (g != null) {
			 		CityScene h = ((CityScene)Group.findChildAt(client.screens, client.cityScreenId, 
						true));
					if (h != null) {
					 	LandObject u = h.getObjectAt(g.left +
							g.screenX/2, 
						 	g.top + g.screenY/2);
					 	// If the menu now belongs to another building, start over.
					 	if (u != null && u.type.id != itemId){
					 		height = 0;
					 		break;
					 	}
					}
				}
			 }
			 break;
		 case 4:
		 	container.removeChild(this, null); 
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
				// Input is kept only for a non-drag hold or release of a press that began in r;
				// dragging is always cleared here.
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
	
	public FindTargetTask() {
		enabled = true;
		client = GameState.getInstance();
		height = 0;
		itemId = 3019;
	}
	
	
	public int step;
}
