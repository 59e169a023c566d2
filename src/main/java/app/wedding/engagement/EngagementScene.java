/*
 * A modal group that lets the player pick a wedding day. open() stores the current day and the
 * result listener, builds layout view 159 sized to the group, fades in and requests wedding times.
 * EngagementMessageHandler later adds the list of days. close() fades out, removes the scene from
 * its container and passes the chosen day, or null, to the listener. update() also reports null
 * after it releases the cache and the pak layer.
 */
package app.wedding.engagement;

import app.anim.FadeAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.dialog.ListView;
import app.session2.WeddingDay;
import m.aw.wedding.WeddingRequests;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class EngagementScene extends Group {
	public UiCache uiCache;
	public WeddingDay slot;
	public ListView dialog;
	public LayoutNode layout;
	public Listener callback;
	public Rect bar;
	
	public EngagementScene() {
		// This push is matched by the popLayer in update.
		game.pakCache.pushLayer();
		uiCache=game.createUiCache();
	}

	@Override
	public Widget findChild(Text name, boolean useDraw) {
		return Group.findChildAt(this, name, useDraw);
	}

	@Override
	public Rect findById(int id) {
		return null;
	}

	@Override
	public void update() {
		uiCache.clear();
		Group.updateChildren(this);
		// The layer is popped only after the children have updated, so they still use it during
		// their update.
		game.pakCache.popLayer();
		if (callback != null)
			callback.onComplete(null);
	}

	@Override
	public void queueTask(Action act) {
		Widget.addTask(this, act);
	}

	@Override
	public void addChild(Widget w, Action act) {
		Group.addChild(this, w, act);
	}

	public void close(WeddingDay day) {
		FadeAction fadeaction = new FadeAction();
		FadeAction.start(fadeaction, this, true, 6, 255, 0);
		container.removeChild(this, fadeaction);
		if (callback != null)
			callback.onComplete(day);
	}

	/**
	 * day is the preselection only. The list compares its page with the page of each time slot.
	 */
	public void open(WeddingDay day, Listener listener) {
		slot = day;
		callback = listener;
		uiCache.loadScreen(159, -1);
		layout = uiCache.createView(159);
		layout.resourceId = 1;
		layout.hasPendingTasks();
		// The layout must be sized to the group before computeRect(6), because the list bounds in
		// bar come from that rect.
		layout.width2 = (short) width;
		layout.height2 = (short) height;
		bar = layout.computeRect(6);
		FadeAction fadeaction = new FadeAction();
		FadeAction.start(fadeaction, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fadeaction, 0, 0, layout.width2, layout.height2);
		EngagementMessageHandler handler = new EngagementMessageHandler();
		handler.owner = this;
		WeddingRequests requests = game.session.weddingRequests;
		// The handler's owner is set to this scene, so its 9808 branch builds the list here and
		// not on whatever screen was current.
		WeddingRequests.requestWeddingTimes(handler);
	}

	@Override
	public void draw(Canvas2 g) {
		int newAlpha = Canvas2.blend(opacity, pointerState);
		layout.posX = (short) Widget.originX(this);
		layout.posY = (short) Widget.originY(this);
		layout.alpha = newAlpha;
		layout.draw(g);
		Group.drawChildren(this, g);
	}

	@Override
	public void runTasks() {
		Group.layoutChildren(this); Group.dispatchInput(this);
		// renderFrame returns the id of the activated element. Id 12 closes with no day, just as a
		// failed request does.
		switch (layout.renderFrame()) {
			case 12:
				game.sound.play(0);
				close((WeddingDay) null);
				break;
			default:
				break;
		}
		Group.dispatchInput(this);
	}

	@Override
	public void removeChild(Widget w, Action act) {
		Group.removeChild(this, w, act);
	}

	@Override
	public boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

}
