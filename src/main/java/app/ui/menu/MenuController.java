/*
 * Shows a scrollable list of the blocked entries in game.activity.blockedMap.views, drawn inside
 * the menuModel layout. The constructor pushes a pak-cache layer, and update pops it again.
 * runTasks first applies any pendingState; step 0 builds the list with a MenuState cell template
 * and a MenuListener. Each frame after that, runTasks checks menuModel.renderFrame: frame 34 fades
 * the screen and removes it. It also resizes the list to layout rect 79. draw copies position,
 * opacity and whether the list is empty into the layout, then draws the children on top.
 */
package app.ui.menu;

import app.dialog.ScrollList;

import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

import app.anim.FadeAction;

public final class MenuController extends Group {

	/**
	 * Its displayMode is rewritten on every draw, based on whether the list has entries.
	 */
	public AnimatedLayer menuState;
	/**
	 * Gives the list its origin and its first size. Step 0 reads it, so it must be set before the
	 * first runTasks.
	 */
	public Rect position;
	public Listener listener;
	public LayoutNode menuModel;
	/**
	 * Created by step 0 of runTasks. draw reads its adapter size every frame.
	 */
	public ScrollList menuNode;
	public UiCache renderer;
	// The screen's step (0 builds the blacklist); a pendingState other than -1 is taken on the next frame.
	public int currentState = -1;
	/**
	 * Starting at 0 makes the first runTasks build the list.
	 */
	public int pendingState = 0;

	public MenuController() {
		// Paired with the popLayer call in update.
		game.pakCache.pushLayer();
		renderer = game.createUiCache();
	}

	@Override
	public final Rect findById(int id) {
		Rect r = null;
		{
			// Only ids below 1000 are looked up in the layout. Any other id gives null.
			if (id < 1000) {
				r = menuModel.computeRect(id);
			}
		}
		return r;
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action ev) {
		Group.addChild(this, child, ev);
	}

	@Override
	public final void removeChild(Widget child, Action ev) {
		Group.removeChild(this, child, ev);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void update() {
		renderer.clear();
		Group.updateChildren(this);
		{
			game.pakCache.popLayer();
		}
		if (listener != null) listener.onComplete(this);
	}

	@Override
	public final Widget findChild(Text text, boolean includeDisabled) {
		return Group.findChildAt(this, text, includeDisabled);
	}

	@Override
	public final void draw(Canvas2 g) {
		{
			menuModel.posX = (short) Widget.originX(this);
			menuModel.posY = (short) Widget.originY(this);
			menuModel.alpha = Canvas2.blend(opacity, pointerState);
			int count = menuNode.adapter.size();
			// The layer's mode follows the comparison of the entry count with zero, so it changes
			// as soon as the last entry is removed.
			menuState.displayMode = MathUtil.compare(count, 0);
			menuModel.draw(g);
		}
		Group.drawChildren(this, g);
	}

	@Override
	public final void runTasks() {
		// The pending step is used only once: it is copied to currentState and reset to -1, so the
		// build below runs once per request.
		if (pendingState != -1) {
			currentState = pendingState;
			pendingState = -1;
			switch (currentState) {
				case 0: {
					{
						{
							MenuListener listener = new MenuListener();
							{
								listener.owner = this;
								// Mode 0 makes the listener ask for the tapped entry to be removed
								// from the blacklist.
								listener.mode = 0;
							}
							{
								ObjectList adapter = new ObjectList();
								// The adapter is a new list filled from the current blocked views.
								// MenuEventHandler clears and refills it after a removal.
								adapter.addAll(game.activity.blockedMap.views);
								MenuState delegate = new MenuState();
								{
									// The delegate is the cell template. It loads screen 148 into
									// its own cache and builds its layout from view 148.
									delegate.renderer = delegate.game.createUiCache();
									{
										delegate.renderer.loadScreen(148, -1);
										delegate.setup(delegate.renderer.createView(148), listener);
									}
								}
								menuNode = new ScrollList();
								{
									Group.addChild(this, menuNode, null);
									ScrollList.init(menuNode, false, adapter, delegate, null);
									ScrollList.setBounds(menuNode, position.x, position.y, position.width, position.height);
								}
								{
									menuNode.spacing = 2;
								}
							}
						}
					}
				}
			}
		}
		switch (currentState) {
			case 0: {
				{
					// renderFrame returns an id from the layout for this frame, and only 34 is
					// acted on.
					int frame = menuModel.renderFrame();
					switch (frame) {
						case 34: {
							game.sound.play(0);
							FadeAction action = new FadeAction();
							FadeAction.start(action, this, true, 6, 255, 0);
							{
								// The controller asks its container to remove it and passes the
								// fade action along with the removal.
								this.container.removeChild(this, action);
							}
						}
							break;
						default:
							break;
					}
					if (menuNode != null) {
						// The list keeps the x and y from position but takes its width and height
						// from layout rect 79 on every frame.
						Rect r = menuModel.computeRect(79);
						Widget.setBounds(menuNode, position.x, position.y, r.width, r.height);
					}
				}
			}
				break;
			default:
				break;
		}
		// Children are updated after the state switch, so a list built on this frame is already
		// included.
		Group.updateChildren(this);
		Group.dispatchInput(this);
	}
}
