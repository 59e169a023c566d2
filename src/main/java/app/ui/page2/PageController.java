/*
 * Shows a page with two choices inside the pageModel layout: index 0 is an InviteScreen and index
 * 1 is a ScrollList of nearby players. updatePage, called through PageListener, changes which
 * child is current. It builds each child once and adds the same instance back later. runTasks lays
 * out the children and closes the page with a fade when the layout reports frame 44. It also
 * stretches the current child to layout rect 6 at position's origin on every frame. update updates
 * the invite screen and clears the cache, then notifies listener with null.
 */
package app.ui.page2;

import app.anim.FadeAction;

import app.config.AppState;

import app.dialog.ScrollList;

import app.home.invite.InviteAction;
import app.home.invite.InviteScreen;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.model3.PlayerInfo;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PageController extends Group {

	public LayoutNode pageModel;
	/**
	 * Built the first time index 1 is chosen and kept after that.
	 */
	public ScrollList listNode;
	public Listener listener;
	public Rect position;
	/**
	 * Holds the child that is attached now. runTasks resizes it on every frame.
	 */
	public Widget current = (Widget) NONE;
	/**
	 * Built the first time index 0 is chosen and kept after that, so choosing it again adds back
	 * the same instance.
	 */
	public InviteScreen pageView;
	/**
	 * Must be set before updatePage runs, because updatePage switches on its selectedIndex.
	 */
	public ScrollList pageNode;
	public UiCache renderer;

	public PageController() {
		renderer = game.createUiCache();
	}

	@Override
	public final Rect findById(int id) {
		return null;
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
		if (pageView != null) pageView.update();
		renderer.clear();
		Group.updateChildren(this);
		if (listener != null) listener.onComplete(null);
	}

	@Override
	public final Widget findChild(Text text, boolean includeDisabled) {
		return Group.findChildAt(this, text, includeDisabled);
	}

	@Override
	public final void draw(Canvas2 g) {
		{
			pageModel.posX = (short) Widget.originX(this);
			pageModel.posY = (short) Widget.originY(this);
			pageModel.alpha = Canvas2.blend(opacity, pointerState);
			pageModel.draw(g);
		}
		Group.drawChildren(this, g);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		int frame = pageModel.renderFrame();
		switch (frame) {
			case 44: {
				game.sound.play(0);
				FadeAction action = new FadeAction();
				FadeAction.start(action, this, true, 6, 255, 0);
				{
					this.container.removeChild(this, action);
				}
			}
				break;
			default:
				break;
		}
		// The child is resized every frame so it follows layout rect 6, while its x and y stay at
		// position.
		if (current != null) {
			Rect r = pageModel.computeRect(6);
			Widget.setBounds(current, position.x, position.y, r.width, r.height);
		}
		Group.dispatchInput(this);
	}

	// Detaches the current child unless it is the requested one; returns whether the caller should show the child.
	private boolean switchChild(Widget child) {
		if (current != null) {
			if (current != child) {
				// The child is detached but stays in its own field, so it can be added back later
				// without being rebuilt.
				Group.removeChild(this, current, null);
				current = null;
			} else return false;
		}
		return true;
	}

	public final void updatePage() {
		// Example: choosing index 1 while the invite screen is current detaches it, builds
		// listNode if needed and makes listNode current. Choosing 1 again returns early.
		switch (pageNode.selectedIndex) {
			case 0: {
				if (switchChild(pageView)) {
					if (pageView == null) {
						{
							pageView = new InviteScreen();
							Group.addChild(this, pageView, null);
							Rect r = pageModel.computeRect(6);
							Widget.setBounds(pageView, position.x, position.y, r.width, r.height);
						}
						{
							{
								pageView.clickable = false;
								pageView.loadInviteScreen();
							}
						}
					} else Group.addChild(this, pageView, null);
					current = pageView;
				}
			}
				break;
			case 1: {
				if (switchChild(listNode)) {
					if (listNode == null) {
						{
							ObjectList adapter = new ObjectList();
							{
								// Only players that the item store does not know yet are listed.
								AppState state = AppState.getInstance();
								ObjectList list = game.nearby.sortedCopy(-1);
								int count = list.size();
								for (int pos = 0; pos < count; pos++) {
									PlayerInfo info = (PlayerInfo) list.get(pos);
									if (state.itemStore.getRecord(info.userId) == null) {
										adapter.add(info);
									}
								}
							}
							{
								// The filtered players are fixed when this list is first built.
								// Later switches reuse it unchanged.
								listNode = new ScrollList();
								{
									listNode.clickable = false;
								}
								Group.addChild(this, listNode, null);
								{
									listNode.spacing = 2;
									Rect r = pageModel.computeRect(6);
									Widget.setBounds(listNode, position.x, position.y, r.width, r.height);
								}
								{
									// The InviteAction loads its invite page and is then passed to
									// init as the list's cell delegate.
									InviteAction listener = new InviteAction();
									{
										listener.loadInvitePage();
									}
									{
										ScrollList.init(listNode, false, adapter, listener, null);
									}
								}
							}
						}
					} else Group.addChild(this, listNode, null);
					current = listNode;
				}
			}
				break;
			// Any other index leaves the current child as it is.
			default:
				break;
		}
	}
}
