/*
 * Shows a paged list of pets beside a DragonInfoPanel for the selected pet. Each runTasks lays out
 * the children and applies any pending state change. In state 0 it then sizes the list and the
 * panel from layout rects 2 and 3, and removes the form from its container with a FadeAction when
 * the layout reports frame 63. Entering state 0 calls updateVein, which picks the first list entry
 * if nothing is selected.
 */
package app.dragon.ui;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.dialog.PagedList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CyteRexForm extends Group {
	public int state = -1;
	public int nextState = 0;
	public DragonInfoPanel infoPanel;
	public PagedList list;
	public int frameCount;
	public Rect slotB;
	public Rect slotA;
	public Pet selectedVein;
	public UiCache renderer=game.createUiCache();
	public int levelCache;
	public Listener window;
	public LayoutNode layout;	
	public CyteRexForm(){
		infoPanel=(DragonInfoPanel) NULL_STATE;
		bounds = new Text("CyteRexForm");
	}
	/**
	 * list must be set before state 0 is entered. With no selection and an empty adapter this does
	 * nothing; with a selection it only makes the current panel rebuild its detail screens.
	 */
	public final void updateVein(){
		if(selectedVein==null){
			if(list.adapter.size()>0){
				selectedVein = (Pet)list.adapter.get(0);
				rebuildInfoPanel();
			}
		}else{
			infoPanel.rebuildInfoPanel();
		}
	}
	@Override
	public final Widget findChild(Text name, boolean recurse) {
		return Group.findChildAt(this, name, recurse);
	}
	@Override
	public final void addChild(Widget widget, Action action) {
		Group.addChild(this, widget, action);
	}

	@Override
	public final Rect findById(int arg1) {
		return null;
	}

	@Override
	public final void update() {
		renderer.clear();
		if(window!=null){
			window.onComplete(null);
		}
		super.update();
	}

	@Override
	public final void draw(Canvas2 arg1) {
		int f = Canvas2.blend(opacity,pointerState);
		layout.posX=(short) Widget.originX(this);
		layout.posY=(short) Widget.originY(this);
		layout.alpha = f;
		layout.draw(arg1);
		Group.drawChildren(this, arg1);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// -1 means no change is pending. Any other value is moved into state and cleared, so entry
		// work such as updateVein runs once per transition. The field defaults make the first call
		// enter state 0.
		switch(nextState){
			case -1:
				break;
			default:
				state=nextState;
				nextState=-1;
				switch(state){
					case 0:
						updateVein();
						break;
				}
		}
		switch(state){
			case 0:
				int f=layout.renderFrame();
				switch(f) {
					case 63:
						game.sound.play(0);
						FadeAction action = new FadeAction();
						FadeAction.start(action, this, true, 6, 255, 0);
						container.removeChild(this, action);
						break;
				}
				Rect rect;
		        if(list!=null){
		        	rect=layout.computeRect(2);
		        	Widget.setBounds(list, slotB.x, slotB.y, rect.width, rect.height);
		        }
		        rect = layout.computeRect(2);
		        int clipBottom = rect.height;
		        // Example: a rect 2 height of 300 with levelCache 400 sets list.screenY to 300; a
		        // height of 400 or more leaves it unchanged.
		        if(clipBottom<levelCache){
		        	list.screenY=clipBottom;
		        }
		        if(!Widget.hasPending(this)){
		        	if(infoPanel!=null){
			        	rect=layout.computeRect(3);
			        	Widget.setBounds(infoPanel, slotA.x, slotA.y, rect.width, rect.height);
		        	}
		        }
		        break;
		}
        Group.dispatchInput(this);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void removeChild(Widget widget, Action action) {
		Group.removeChild(this, widget, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	public final void rebuildInfoPanel(){
		boolean rebuild = true;
		if(infoPanel!=null){
			// Matching is by reference, so the same Pet keeps its current panel and nothing is
			// rebuilt.
			if(infoPanel.cyteRex==selectedVein){
				rebuild = false;
			}else{
				Group.removeChild(this, infoPanel, (Action)null);
				infoPanel = null;
				rebuild = true;
			}
		}
		if(rebuild){
			infoPanel = null;
			if(selectedVein != null){
      			if(infoPanel == null){
      				infoPanel = new DragonInfoPanel();
      				infoPanel.cyteRex = selectedVein;
      				infoPanel.level = 0;
      			}
      			Rect r = layout.computeRect(3);
      			int worldY = screenX;
      			BoundsAction mover = new BoundsAction();
      			// The panel starts at this form's screenX with rect 3's y and size, and the
      			// trailing four values are rect 3 itself.
      			BoundsAction.start(mover, infoPanel, false, 6, worldY, r.y,r.width, r.height,r.x,r.y,r.width,r.height);
      			Group.addChild(this, infoPanel, mover);
			}
		}
	}
}
