/*
 * Lists nearby players, with a filter dialog and a pull-to-refresh gesture. runTasks runs a
 * two-state machine: a nextState set by PageMessageHandler, PageListener or the pull gesture takes
 * effect at the start of the next call. Entering state 0 clears game.nearby and sends
 * fetchNearbyUsers, and the handler's code 560 reply calls rebuildPageList and moves to state 1.
 * In state 1 the value returned by renderFrame opens a PageSlider or closes the screen. Pressing
 * and scrolling the pager past its top drives an indicator whose release can trigger a new fetch.
 */
package app.pager;

import app.anim.FadeAction;
import app.dialog.ListView;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.pager.effect.PageSlider;
import m.av.pet.PetTemplates;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PageScreen extends Group {

	public LayoutNode view;
	public IndexedElement layer;
	public SpriteElement frame;
	public TiledImageLayer text;
	public Rect bounds10;
	/**
	 * Set only while the pull distance is at least 80. A release while it is set starts a new
	 * fetch.
	 */
	public boolean pendingReset;
	public ListView pager;
	public Listener listener;
	public Widget root = (Widget) PageScreen.EMPTY;
	public Rect touchPoint;
	public UiCache painter;
	// 0 fetches the nearby players, 1 shows them; a nextState other than -1 is taken on the next frame.
	public int state;
	public int nextState;

	public PageScreen() {
		painter = game.createUiCache();
	}

	/**
	 * Rebuilds the pager from game.nearby.sortedCopy(-1), keeping the order of that copy. Filter
	 * mode 0 keeps every sex, 1 keeps only sex 2, 2 keeps every sex except 2, and any other mode
	 * keeps no one. Players below filter.minLevel are then dropped. For example, with mode 1 and
	 * minLevel 10, a level-9 player of sex 2 is dropped.
	 */
	public final void rebuildPageList() {
		ObjectList kept = new ObjectList();
		ObjectList pages = game.nearby.sortedCopy(-1);
		for (int i = 0, count = pages.size(); i < count; i++) {
			PlayerInfo player = (PlayerInfo) pages.get(i);
			boolean visible = true;
			switch (game.filter.mode) {
				case 0 :
					break;
				case 1 :
					visible = (player.sex == 2);
					break;
				case 2 :
					visible = (player.sex != 2);
					break;
				default :
					visible = false;
					break;
			}
			if ((visible) && (player.getLevel() < game.filter.minLevel)) {
				visible = false;
			}
			if (visible) {
				kept.add(player);
			}
		}
		// The old items are cleared before the filtered list is set.
		pager.adapter.clear();
		pager.adapter.setItems(kept);
	}

	@Override
	public final void update() {
		// After the children are updated, listener gets a null actor.
		painter.clear();
		Group.updateChildren(this);
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public final void draw(Canvas2 g) {
		view.posX = (short) Widget.originX(this);
		view.posY = (short) Widget.originY(this);
		view.alpha = Canvas2.blend(opacity, pointerState);
		view.draw(g);
		// Children are drawn after the view, so they appear on top of it.
		Group.drawChildren(this, g);
	}

	@Override
	public final void queueTask(Action effect) {
		Widget.addTask(this, effect);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// state 0 requests the nearby list, state 1 shows it
		if (nextState != -1) {
			// nextState is consumed here and reset to -1, so a fetch is sent only once for each
			// transition into state 0.
			state = nextState;
			nextState = -1;
			switch (state) {
				case 0 :
					PageMessageHandler handler = new PageMessageHandler();
					handler.screen = this;
					// The previous nearby entries are dropped before the new request goes out.
					game.nearby.entries.clear();
					app.api.UserApi.fetchNearbyUsers(handler);
					break;
				default :
					break;
			}
		}
		switch (state) {
			case 1 :
				// The value renderFrame returns picks the reaction: 8 opens the filter dialog and
				// 1 closes this screen.
				switch (view.renderFrame()) {
					case 8 :
						// Action 1 matters here: PageSlider.update calls this listener only when
						// the filter changed, and the listener then sets nextState 0 so the list
						// is fetched again.
						PageListener listener = new PageListener();
						listener.attach(this, 1);
						PageSlider slider = new PageSlider();
						slider.listener = listener;
						slider.painter.loadScreen(98, -1);
						slider.view = slider.painter.createView(98);
						slider.view.resourceId = 8;
						slider.view.hasPendingTasks();
						// The slider range is 0..100. The clamp is followed by loading minRating
						// and selectedMode from game.filter.
						slider.maxValue = 100;
						if (slider.minRating > slider.maxValue) {
							slider.minRating = slider.maxValue;
						}
						slider.label = (TiledImageLayer) slider.view.findById(10);
						slider.labelText = slider.label.image;
						slider.slider = (GroupElement) slider.view.findById(92);
						slider.trackRect = slider.view.computeRect(92);
						slider.thumbRect = slider.view.computeRect(93);
						slider.tabOne = (GroupElement) slider.view.findById(9);
						slider.tabTwo = (GroupElement) slider.view.findById(5);
						slider.tabThree = (GroupElement) slider.view.findById(7);
						slider.selectedMode = slider.game.filter.mode;
						slider.minRating = slider.game.filter.minLevel;
						// The dialog is centred: for example, a slider width of 480 and a view
						// width of 300 give x = (480 - 300) / 2 = 90.
						int sliderX = (slider.width - slider.view.width2) / 2;
						int sliderY = (slider.height - slider.view.height2) / 2;
						FadeAction fadeIn = new FadeAction();
						FadeAction.start(fadeIn, slider, false, 6, 0, 255);
						Widget.beginInteraction(
							slider,
							fadeIn,
							sliderX,
							sliderY,
							slider.view.width2,
							slider.view.height2);
						// The thumb and the tab highlights are synced to the stored filter once
						// the dialog has been placed.
						slider.updateThumb(slider.minRating);
						slider.setMode(slider.selectedMode);
						break;
					case 1 :
						game.sound.play(0);
						FadeAction effect = new FadeAction();
						// The closing fade runs from 0xff to 0, and the removal is handed the fade
						// effect.
						FadeAction.start(effect, this, true, 6, 0xff, 0);
						this.container.removeChild(this, effect);
						break;
				}
				if (root != null) {
					// root is placed at touchPoint and given the size of view element 6.
					Rect button6 = view.computeRect(6);
					Widget.setBounds(
						root,
						touchPoint.x,
						touchPoint.y,
						button6.width,
						button6.height);
				}
				// pull-down indicator; releasing it past 80 reloads the list
				if (pager != null) {
					// The pull is measured only while the pointer is pressed and the pager is
					// scrolling.
					if (Input.isPressed()) {
						if (pager.scrolling) {
							// m is first the scroll offset divided by 100, then the distance
							// pulled past the top. For example, with height 400, contentSize 300
							// and scrollOffset 5000, m = 50 and maxScroll = 100, so the pull is
							// 50, which falls in the 44..79 band.
							int m = pager.scrollOffset / 100;
							int maxScroll = pager.height - pager.contentSize;
							if (m < maxScroll) {
								layer.visible = true;
								m = MathUtil.max(0, (maxScroll - m));
								// Below 12 the text is hidden and the frame grows. From 12 to 43
								// the text is shown at a fixed rotation. From 44 to 79 the
								// rotation is scaled between its two end values. At 80 or more a
								// different text is shown and pendingReset is armed.
								if (m < 12) {
									text.visible = false;
									frame.visible = true;
									// The layer is a strip m high whose bottom edge stays at the
									// bottom of bounds10, so it grows upward as the pull
									// increases.
									int targetY = bounds10.y + bounds10.height - m;
									layer.applyLayout(
										view.width2,
										view.height2,
										bounds10.x,
										targetY,
										bounds10.width,
										m);
									pendingReset = false;
									// m from 0 to 11 is mapped onto a scale from 0 to 10000.
									int scaleVal = MathUtil.scaleBetween(
										m,
										0,
										0,
										11,
										10000);
									frame.scaleY = (frame.scaleX = scaleVal);
									frame.rotation = 2700000;
								} else if (m < 44) {
									text.visible = true;
									frame.visible = true;
									int targetY = bounds10.y + bounds10.height - m;
									layer.applyLayout(
										view.width2,
										view.height2,
										bounds10.x,
										targetY,
										bounds10.width,
										m);
									text.image = PetTemplates.findPet(330634);
									frame.rotation = 2700000;
									pendingReset = false;
								} else if (m < 80) {
									text.visible = true;
									frame.visible = true;
									int targetY = bounds10.y + bounds10.height - m;
									layer.applyLayout(
										view.width2,
										view.height2,
										bounds10.x,
										targetY,
										bounds10.width,
										m);
									text.image = PetTemplates.findPet(330634);
									frame.rotation = MathUtil.scaleBetween(
										m,
										44,
										2700000,
										79,
										900000);
									pendingReset = false;
								} else {
									text.visible = true;
									frame.visible = true;
									// However far the user pulls, the strip stops growing at 80.
									m = MathUtil.min(80, m);
									int targetY = bounds10.y + bounds10.height - m;
									layer.applyLayout(
										view.width2,
										view.height2,
										bounds10.x,
										targetY,
										bounds10.width,
										m);
									text.image = PetTemplates.findPet(330632);
									frame.rotation = 900000;
									pendingReset = true;
								}
								// Only the first band shrinks the frame, so from 12 up it goes
								// back to full scale 10000.
								if (m >= 12) {
									int scaleVal = 10000;
									frame.scaleY = (frame.scaleX = scaleVal);
								}
							} else {
								// When nothing is pulled past the top, the indicator is hidden.
								layer.visible = false;
							}
						}
					} else {
						// When the pointer is released the indicator is reset. If the pull had
						// reached 80, the next frame fetches again.
						int scaleVal = 10000;
						frame.scaleY = (frame.scaleX = scaleVal);
						layer.visible = false;
						if (pendingReset) {
							nextState = 0;
							pendingReset = false;
						}
					}
				}
				break;
		}
		// Input is dispatched last, after the state handling.
		Group.dispatchInput(this);
	}

	@Override
	public final Widget findChild(Text targetText, boolean includeHidden) {
		return Group.findChildAt(this, targetText, includeHidden);
	}

	@Override
	public final void addChild(Widget widget, Action effect) {
		Group.addChild(this, widget, effect);
	}

	@Override
	public final void removeChild(Widget widget, Action effect) {
		Group.removeChild(this, widget, effect);
	}

	@Override
	public final Rect findById(int targetId) {
		return null;
	}
}
