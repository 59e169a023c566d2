/*
 * Guides the player through one step: the city centres on the building of type 3006, then that
 * building, item 16 of its menu, a pointer moving across the formation screen and finally a layer
 * region are highlighted until the formation screen closes. update() runs a state machine with the
 * current state in the inherited width and the requested next one in height (-1 when none).
 * highlightRect() and draw() show the matching target, and input outside it is cleared.
 */
package app.bot.task;

import app.battle.screen.FormationScreen;
import app.config.GameState;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.village.model.LandObject;

public final class CombatTask3 extends Widget{

	public GameState client = game;
	public Listener owner;
	public int period;
	public boolean trigger;
	
	
	/**
	 * Returns null while a state change is pending, after detach, or while the screens still have
	 * queued tasks, so nothing is highlighted or passed through mid-transition.
	 */
	private Rect highlightRect() {
		Rect r = null;
		if (height < 0 && !detached && !client.screens.hasPendingTasks() &&
				!hasPending(client.screens)) {
		switch (width) {
		case 1:
			LandObject build =  client.buildingsCache.findByType(3006);
			if (build != null) {
				r = Group.getItemAt(client.screens, client.cityScreenId, build.itemId);
			}
			break;
		case 2:
			r = Group.getItemAt(client.screens, client.buildingMenuId, 16);
			break;
		case 3:
			r = Group.getItemAt(client.screens, client.formationScreenId, 2000);
			
			if (r != null) {
				// State 3 also stores the centres of items 2000 and 1004 for the pointer
				// animation; an item at x 100 with width 40 gives x 120.
				startPoint = new Point2();
				startPoint.x = r.x + r.width/2;
				startPoint.y = r.y + r.height/2;
				Rect end = Group.getItemAt(client.screens, client.formationScreenId, 1004);
				endPoint = new Point2();
				endPoint.x = end.x + end.width/2;
				endPoint.y = end.y + end.height/2;
			}
			break;
		case 6:
			r = client.screens.layer.computeRect(10);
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
		switch (width) {
		case 3:
				
			if (startPoint != null && endPoint != null) {
				// move the pointer from the start point to the end point over the period
				int idx = tick % (period + 1);
				int x = MathUtil.scaleBetween(idx, 0, startPoint.x, 
						period, endPoint.x);
				int y = MathUtil.scaleBetween(idx, 0, startPoint.y, 
						period, endPoint.y);
				client.highlighter.pointerSprite.color = Canvas2.blend(opacity, pointerState);
				client.highlighter.pointerSprite.setFrame(4, 0);
				client.highlighter.pointerSprite.draw(g, x, y);
				client.highlighter.pointerSprite.setFrame(0, 0);
				
				break;
			}
		default:
			if (r!= null) {
				client.highlighter.drawFrame(g, 
					r.x, r.y, r.width, r.height, 
					Canvas2.blend(opacity, pointerState));
			}
		}
	}

	@Override
	public final void update() {
		updateTasks(this);
		// A requested state is applied first: it becomes width, height drops to -1 and tick
		// restarts, so each state's waits count from its own entry.
		if (height >= 0) {
			width = height;
			height = -1;
			tick= 0;
			switch(width) {
			case 0:
				LandObject build =  client.buildingsCache.findByType(3006);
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
			// Waits at least three ticks, then until client.screens is empty, refreshing displays
			// once at tick 30 if still waiting.
			if (tick > 2) {
				//wait till loaded
				if (client.screens.children.size() > 0) {
					if (tick == 30) {
						client.refreshDisplays();
					}
				 	break;
				 }
				 height = 1;
			 }
			 break;
		 case 1:
		 	 // Reads the object under the open building menu's centre, for example left 200 and
		 	 // screenX 100 give x 250; type 3006 moves on, anything else returns to state 0 to
		 	 // recentre.
		 	 Widget g = client.screens.findChild(client.buildingMenuId, true);
		 	 if (g != null) {
		 	 	CityScene h = ((CityScene)Group.findChildAt(client.screens, client.cityScreenId, 
					true));
		 	 	LandObject u = h.getObjectAt(g.left +
					g.screenX/2, 
					g.top + g.screenY/2);
				if (u == null) {
					height = 0;
					break;
				}
		 	 	if (u.type.id == 3006) {
					height = 2;
				} else {
					height = 0;
				}
			}
			break;
		 case 2:
			if (Group.findChildAt(client.screens, client.formationScreenId, true) != null) {
			 	height = 3;
			 } else {
			 	
			 	g = client.screens.findChild(client.buildingMenuId, true);
			 	if (g != null) {
			 		CityScene h = ((CityScene)Group.findChildAt(client.screens, client.cityScreenId, 
						true));
			 		if (h != null) {
					 	LandObject u = h.getObjectAt(g.left +
						 	g.screenX/2, 
						 		g.top + g.screenY/2);
					 	if (u != null && u.type.id != 3006) {
					 	 	height = 0;
					 	}
					}
				}
			 }
			 break;
		 case 3:
			// Taps are swallowed and the active item dropped; the step moves on once the formation
			// has at least one filled slot.
			if (Input.isTapped()) {
				Input.reset();
				client.screens.activeItem = null;
			}
			FormationScreen fs = (FormationScreen)Group.findChildAt(client.screens, client.formationScreenId, 
				true);
			if (fs != null && fs.countFilled() > 0) {
				height = 6;
			}
			break;
		case 6:
			if (Group.findChildAt(client.screens, client.formationScreenId, true) == null){
				container.removeChild(this, null);
			}
			break;
		}
		tick++;
		Rect r = highlightRect();
		if (r != null) {
			if (Input.isPressed(134217728)) {
				trigger = true;
			}
			if (trigger) {
				if (Input.isDragging()) {
					switch (width) {
					// In the formation state a drag keeps its input wherever the pointer is, so
					// the player can drag.
					case 3:
						return;
					default:
						break;
					}
				} else {
					int cx = Input.getX();
					int cy= Input.getY();
					// Input survives only by returning here, for a held or released press still
					// inside r; leaving r cancels trigger.
					if (Rect.contains(r.x, r.y, r.width, r.height, cx, cy)) {
						if (Input.isHeld(134217728) ||
							Input.isReleased(134217728)){
							return;
						}
					} else { 
						trigger = false;
					}
				}
			}
		}
		// Every other path clears input, including frames with no highlight.
		Input.reset();
	}

	@Override
	public final boolean hasPendingTasks() {
		return hasPending(this);
	}
	
	public CombatTask3() {
		enabled = true;
		client = GameState.getInstance();
		height = 0;
		period = 30;
	}
	
	
	public int tick; 
	public Point2 startPoint;
	public Point2 endPoint;
}
