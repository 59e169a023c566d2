/*
 * The wedding reservation screen. Nothing in runTasks responds until WeddingMessageHandler's 9805
 * reply sets active7. From then on, each frame copies the active tab's slot into selected and the
 * panel text, and formats the date and time labels from slotInfo and selectedIndex. It also acts
 * on the element id returned by layout.renderFrame. The buttons switch tabs and open a day picker
 * or a time picker, whose WeddingReplyCallback writes back slotInfo or selectedIndex. Other
 * buttons open confirm dialogs that reserve or cancel through callback modes 2 and 3.
 */
package app.wedding.reserve;

import app.anim.FadeAction;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.session2.Flags;
import app.session2.Slot;
import app.session2.TextLookup;
import app.session2.WeddingDay;
import app.session2.WeddingManager;
import m.aw.wedding.WeddingRequests;
import app.wedding.engagement.EngagementScene;
import app.ui.main.HomeMessageHandler;
import app.ui.main.HomeScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class WeddingScene extends Group {
	
	/**
	 * These fields, the tabs, the labels and panel must be assigned before the first draw or
	 * runTasks, which dereference them without null checks.
	 */
	public LayoutNode layout;
	public GroupElement tabOne;
	public GroupElement tabTwo;
	public GroupElement tabThree;
	
	public boolean active7;
	public TiledImageLayer dateLabel;
	public TiledImageLayer timeLabel;
	
	/**
	 * One of the first three entries of weddingSlots, set by whichever tab is active.
	 */
	public Slot selected;
	
	/**
	 * Set by a mode 0 callback from the day picker. selectedIndex is set by a mode 1 callback and
	 * indexes slotInfo.items, starting at 0.
	 */
	public WeddingDay slotInfo;
	
	public int selectedIndex;
	public Listener listener;
	public AnimatedLayer panel;
	public UiCache uiCache;

	public WeddingScene() {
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
		game.pakCache.popLayer();
		if (listener != null)
			listener.onComplete(null);
	}

	@Override
	public void queueTask(Action act) {
		Widget.addTask(this, act);
	}

	@Override
	public void addChild(Widget w, Action act) {
		Group.addChild(this, w, act);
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
		if (active7) {
			// The first active tab wins. With no tab active the panel text is cleared, but
			// selected keeps its last slot.
			if (tabOne.altStateActive) {
				Slot slot=(Slot)game.weddingManager.weddingSlots.get(0);
				panel.name=slot.hint;
				selected = slot;
			} else if (tabTwo.altStateActive) {
				Slot slot=(Slot)game.weddingManager.weddingSlots.get(1);
				panel.name=slot.hint;
				selected = slot;
			} else if (tabThree.altStateActive) {
				Slot slot=(Slot)game.weddingManager.weddingSlots.get(2);
				panel.name=slot.hint;
				selected = slot;
			} else {
				panel.name=new Text();
			}
			if (slotInfo != null) {
				Text namex2 = NameResolver.nameOf(22096);
				Text tos = NameResolver.nameOf(22026);
				Text custom=Text.valueOf(slotInfo.mode).append(tos).append(slotInfo.page).append(namex2);
				dateLabel.image=custom;
				// For example, hour() 9 displays "10:00". A disabled period appends text 340647,
				// and a null entry shows text 340667 instead.
				Flags flags=(Flags)slotInfo.items.get(selectedIndex);
				if (flags!=null) {
					Text ts = Text.valueOf(WeddingManager.createRingList(flags.code).hour() + 1).append(":00");
					if (!flags.enabled) {
						Text valueOf=TextLookup.lookup(340647);
						timeLabel.image=ts.append(valueOf);
					} else {
						timeLabel.image=ts;
					}
				} else {
					timeLabel.image=TextLookup.lookup(340667);
				}
			} else {
				dateLabel.image=new Text();
				timeLabel.image=new Text();
			}
		}
		// renderFrame runs every frame, but its returned id is acted on only while active7 is set.
		int clientX = layout.renderFrame();
		if (active7) {
			switch (clientX) {
				case 1:
					game.sound.play(0);
					tabOne.altStateActive = true;
					tabTwo.altStateActive = false;
					tabThree.altStateActive = false;
					selected = (Slot)game.weddingManager.weddingSlots.get(0);
					break;
				case 2:
					game.sound.play(0);
					tabOne.altStateActive = false;
					tabTwo.altStateActive = true;
					tabThree.altStateActive = false;
					selected = (Slot)game.weddingManager.weddingSlots.get(1);
					break;
				case 3:
					game.sound.play(0);
					tabOne.altStateActive = false;
					tabTwo.altStateActive = false;
					tabThree.altStateActive = true;
					selected = (Slot)game.weddingManager.weddingSlots.get(2);
					break;
				case 51: {
					GameDialog confirmDialog = new GameDialog();
					WeddingReplyCallback cancelCallback = new WeddingReplyCallback();
					cancelCallback.bind(this, 3);
					// The mode 3 callback is the dialog's first listener; it closes the scene and
					// sends the engagement-removal request.
					confirmDialog.showWithListeners(TextLookup.lookup(340664), TextLookup.lookup(340644), 3, cancelCallback, null);
				}
				break;
				case 14: {
					game.sound.play(0);
					// The checks run in order: a day is chosen, a slot is chosen, attribute 0
					// covers the slot's value, the period exists and is enabled. Only then does
					// the confirm dialog open. For example, value 500 against a balance of 400
					// shows text 22050.
					if (slotInfo == null) {
						GameDialog noDayDialog = new GameDialog();
						noDayDialog.showWithListener(game.texts.strings.tipTitle, TextLookup.lookup(340648), 3, null);
					} else if (selected != null) {
						int balance = game.player.attributes.get(0);
						if (selected.value > balance) {
							GameDialog fundsDialog = new GameDialog();
							fundsDialog.showWithListener(game.texts.strings.tipTitle, NameResolver.nameOf(22050), 3, null);
						} else {
							Flags period = (Flags) slotInfo.items.get(selectedIndex);
							if (period != null) {
								if (period.enabled) {
									// Here the start is hour() and the end is hour() + 1. They
									// fill placeholders 1 and 2, with the cost in 0 and the slot's
									// text in 3.
									int h = WeddingManager.createRingList(period.code).hour();
									int i1 = WeddingManager.createRingList(period.code).hour() + 1;
									Text startText = Text.valueOf(h);
									Text endText = Text.valueOf(i1);
									GameDialog confirmDialog = new GameDialog();
									WeddingReplyCallback reserveCallback = new WeddingReplyCallback();
									reserveCallback.bind(this, 2);
									Text title = TextLookup.lookup(340664);
									Text template = TextLookup.lookup(340663);
									Text cost = Text.valueOf(selected.value);
									confirmDialog.showWithListeners(title, template.replace(game.placeholder0, cost).replace(game.placeholder1, startText).replace(game.placeholder2, endText).replace(game.placeholder3, selected.text), 3, reserveCallback, null);
								} else {
									GameDialog disabledDialog = new GameDialog();
									disabledDialog.showWithListener(TextLookup.lookup(340652), TextLookup.lookup(340669), 3, null);
								}
							} else {
								GameDialog noPeriodDialog = new GameDialog();
								Text title = TextLookup.lookup(340652);
								new Text();
								noPeriodDialog.showWithListener(title, TextLookup.lookup(340659), 3, null);
							}
						}
					}
					break;
				}
				case 7: {
					game.sound.play(0);
					WeddingReplyCallback weddingreplycallback = new WeddingReplyCallback();
					weddingreplycallback.bind(this, 0);
					// The day picker opens with the current slotInfo preselected, and mode 0
					// writes the chosen day back.
					EngagementScene screen3 = new EngagementScene();
					screen3.open(slotInfo, weddingreplycallback);
					break;
				}
				case 8:
					game.sound.play(0);
					// Without a day, button 8 opens the day picker instead of the time picker.
					if (slotInfo == null) {
						WeddingReplyCallback weddingreplycallback = new WeddingReplyCallback();
						weddingreplycallback.bind(this, 0);
						EngagementScene screen3 = new EngagementScene();
						screen3.open(slotInfo, weddingreplycallback);
					} else {
						WeddingReplyCallback weddingreplycallback = new WeddingReplyCallback();
						weddingreplycallback.bind(this, 1);
						// The time picker is set up like EngagementScene.open: layout 159 variant
						// 2, a fade-in, and a wedding-times request. Here HomeMessageHandler
						// handles the reply, and the mode 1 callback returns the index.
						HomeScreen screen3 = new HomeScreen();
						WeddingDay day = slotInfo;
						screen3.state = selectedIndex;
						screen3.panel = day;
						screen3.connection = weddingreplycallback;
						screen3.canvas.loadScreen(159, -1);
						screen3.sprite = screen3.canvas.createView(159);
						screen3.sprite.resourceId = 2;
						screen3.sprite.hasPendingTasks();
						screen3.sprite.width2 = (short) screen3.width;
						screen3.sprite.height2 = (short) screen3.height;
						screen3.view = screen3.sprite.computeRect(4);
						FadeAction fadeaction = new FadeAction();
						FadeAction.start(fadeaction, screen3, false, 6, 0, 255);
						Widget.beginInteraction(screen3, fadeaction, 0, 0, screen3.sprite.width2, screen3.sprite.height2);
						HomeMessageHandler handler = new HomeMessageHandler();
						handler.home = screen3;
						WeddingRequests requests = screen3.game.session.weddingRequests;
						WeddingRequests.requestWeddingTimes(handler);
					}
					break;
				case 37:
					game.sound.play(0);
					close();
					break;
			}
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

	/**
	 * Unlike EngagementScene.close, this does not notify the listener. The listener hears only
	 * null, from update.
	 */
	public void close() {
		FadeAction fadeaction = new FadeAction();
		FadeAction.start(fadeaction, this, true, 6, 255, 0);
		container.removeChild(this, fadeaction);
	}

}
