/*
 * Shows a picker built from layout screen 72, with one marker per unit placed around its centre.
 * It runs through three stages, keeping the current one in width and the pending one in height: an
 * intro where the layout's resourceId counts up, a fade-in of every marker, and an interactive
 * stage where input reaches the markers. Marker taps go to SceneCallback, which can close the
 * picker through sendState. While the guide's first open quest waits on condition type 40,
 * runTasks points a dialog at the marker for unit 1.
 */
package app.battle.scene;

import app.anim.FadeAction;
import app.condition.ConditionParser;
import app.condition.QuestNode;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.mathutil.HeatList;
import app.game.behavior.CityScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene extends Group {
	public LayoutNode actor;
	public Listener onDone;
	public Listener onFinish;
	public boolean highlighted;
	public boolean autoCommit;
	public boolean waiting;
	public UiCache layer;

	public BattleScene() {
		this.game.pakCache.pushLayer();
		this.enabled = true;
		this.bounds = this.game.defaultBounds;
		this.layer = this.game.createUiCache();
	}

	@Override
	public final Widget findChild(Text name, boolean flag) {
		return Group.findChildAt(this, name, flag);
	}

	@Override
	public final Rect findById(int id) {
		Rect ret = null;
		// Answers only in the interactive stage; the returned width and height are the marker's
		// screenX and screenY, which hold its size.
		if (!this.paused && this.enabled && this.width == 2) {
			TargetMarker target = this.findUnit(id);
			if (target != null) {
				ret = new Rect();
				ret.x = Widget.toParentX(target, 0);
				ret.y = Widget.toParentY(target, 0);
				ret.width = target.screenX;
				ret.height = target.screenY;
			}

		}
		return ret;
	}

	@Override
	public final void update() {
		this.layer.clear();
		Group.updateChildren(this);
		this.game.pakCache.popLayer();
	}

	public final void setPosition(int x, int y) {
		// screenX and screenY hold the picker's size, so x, y becomes its centre: a picker 200
		// wide placed at x 300 gets left 200.
		this.left = x - this.screenX / 2;
		this.top = y - this.screenY / 2;
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this, child, task);
	}

	public final void setIcon(Text iconName) {
		// A layout without element 2 or 3 leaves the icon or label unchanged.
		TiledImageLayer icon = (TiledImageLayer) this.actor.findById(2);
		if (icon != null) {
			icon.image = iconName;
			return;
		}
	}

	public final void init(Text iconName, Text labelText, ObjectList units, int posX, int posY, Listener onFinish,
			Listener onDone, boolean canConfirm, boolean autoCommit) {
		// The picker attaches to the root screen before it builds layout 72, then takes its size
		// from the layout and centres itself on posX, posY.
		this.game.rootScreen.addChild(this, null);
		this.onFinish = onFinish;
		this.onDone = onDone;
		this.layer.loadScreen(72, -1);
		this.actor = this.layer.createView(72);
		this.actor.resourceId = 4;
		this.actor.hasPendingTasks();
		this.highlighted = canConfirm;
		this.autoCommit = autoCommit;
		this.screenX = this.actor.width2;
		this.screenY = this.actor.height2;
		int cx = this.screenX / 2;
		int cy = this.screenY / 2;
		this.left = posX - cx;
		this.top = posY - cy;
		int n = units.size();
		if (n > 0) {
			Rect bounds = this.actor.computeRect(7);
			// One marker per unit, spread over an arc around the centre
			for (int i = 0; i < n; i++) {
				int angle;
				// A single unit gets angle 2700000, the middle of the 1800000 to 3600000 range
				// used for several; each offset is the scaled cosine or sine times the width of
				// layout rect 7, divided by 10000.
				if (n == 1) {
					angle = 2700000;
				} else {
					angle = MathUtil.scaleBetween(i, 0, 1800000, n - 1, 3600000);
				}
				int ox = MathUtil.cosScaled(angle) * bounds.width / 10000;
				int oy = MathUtil.sinScaled(angle) * bounds.width / 10000;
				SceneCallback dummyListener = new SceneCallback();
				dummyListener.owner = this;
				dummyListener.step = 0;
				HeatList entry = (HeatList) units.get(i);
				TargetMarker target = new TargetMarker();
				LayoutNode card = this.actor.createCopy();
				// The unit id is also the index into frame list 5, so it must be valid there for
				// both the sprite and the portrait below.
				target.unitId = entry.value;
				target.onDone = dummyListener;
				target.actor = card;
				ObjectList frameList = card.owner.getFrames(5);
				target.actor.resourceId = 8;
				SpriteElement unitSprite = (SpriteElement) target.actor.findById(5);
				unitSprite.image = (Response) frameList.get(target.unitId);
				target.actor.resourceId = 7;
				CenteredImageElement unitPortrait = (CenteredImageElement) target.actor.findById(6);
				unitPortrait.image = (Response) frameList.get(target.unitId);
				target.actor.resourceId = 6;
				target.actor.width2 = 44;
				target.actor.height2 = 44;
				target.screenX = target.actor.width2;
				target.screenY = target.actor.height2;
				// Each 44 by 44 marker is centred on its arc point, measured from the picker's
				// centre cx, cy.
				target.left = ox + cx - target.screenX / 2;
				target.top = oy + cy - target.screenY / 2;
				TiledImageLayer tiledLayer = (TiledImageLayer) target.actor.findById(8);
				target.pixelX = tiledLayer.originX;
				target.pixelY = tiledLayer.originY;
				target.pointerState = 16777215;
				Group.addChild(this, target, null);
			}

		}
		this.setIcon(iconName);
		this.setLabel(labelText);
		// width holds the current state, height the pending one
		this.height = 0;
		this.width = -1;
		this.actor.resourceId = 0;
	}

	@Override
	public final void draw(Canvas2 canvas) {
		int alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.actor.posX = (short) Widget.originX(this);
		this.actor.posY = (short) Widget.originY(this);
		this.actor.alpha = alpha;
		// The layout is drawn before the children, so the markers appear on top of it.
		this.actor.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	public final TargetMarker findUnit(int unitId) {
		TargetMarker r = null;
		int i = 0;
		// Every child is cast to TargetMarker, so the picker must hold only markers; the first one
		// with a matching id wins, else null.
		for (int n = this.children.size(); i < n; i++) {
			TargetMarker item = (TargetMarker) this.children.get(i);
			if (item.unitId == unitId) {
				r = item;
				break;
			}
		}

		return r;
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this, child, task);
	}

	public final void setLabel(Text labelText) {
		AnimatedLayer label = (AnimatedLayer) this.actor.findById(3);
		if (label != null) {
			label.name = labelText;
			return;
		}
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// The tutorial hint appears only when a city tile is selected and can be placed at the
		// cursor; it also needs findById, so nothing shows before stage 2.
		if (this.game.guide.enabled) {
			QuestNode activeQuest = this.game.guide.firstIncomplete();
			if (activeQuest != null) {
				ConditionParser condition = activeQuest.firstUnmetCondition();
				if (condition != null) {
					switch (condition.type) {
					case 40:
						CityScene citySceneNode = (CityScene) Group.findChildAt(this.game.screens, this.game.sceneName,
								true);
						if (citySceneNode != null) {
							boolean canPlace = false;
							if (citySceneNode.controller.tile != null) {
								canPlace = citySceneNode.canPlaceAt(citySceneNode.cursorX, citySceneNode.cursorY,
										citySceneNode.controller.tile.order);
							}
							if (canPlace) {
								Rect rect = this.findById(1);
								if (rect != null) {
									this.game.setPendingDialog(rect, 16, null);
								}
							}
						}
						break;
					}
				}
			}
		}
		// waiting is cleared each tick, and SceneCallback sets it during dispatchInput below when
		// a marker takes a tap; that order lets stage 2 tell such a press apart.
		this.waiting = false;
		if (this.height >= 0) {
			this.width = this.height;
			this.height = -1;
			switch (this.width) {
			// Stage 0 resets resourceId to 0, and the same tick bumps it to 1; the fourth call
			// brings it to 4 and queues stage 1, swallowing input throughout.
			case 0:
				this.actor.resourceId = 0;
				break;

			case 1:
				// Every marker fades from 0 to 0xff, and stage 1 swallows input until these tasks
				// finish.
				int i = 0;
				for (int j = this.children.size(); i < j; i++) {
					TargetMarker targetMarker = (TargetMarker) this.children.get(i);
					FadeAction fadeAction = new FadeAction();
					FadeAction.start(fadeAction, targetMarker, false, 4, 0, 0xff);
					Widget.addTask(this, fadeAction);
				}

				break;
			}
		}
		switch (this.width) {
		case 0:
			Input.consume();
			this.actor.resourceId++;
			if (this.actor.resourceId == 4) {
				this.height = 1;
				return;
			}
			break;

		case 1:
			Input.consume();
			if (!Widget.hasPending(this)) {
				this.height = 2;
			}
			break;

		case 2:
			Group.dispatchInput(this);
			// With autoCommit set, a press can close the picker here, subject to the waiting flag
			// set by SceneCallback.
			if (this.autoCommit && MathUtil.invert(this.waiting) && Input.isPressed()) {
				this.sendState();
			}
			break;
		}
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public final void sendState() {
		// Once paused or detached the call does nothing; otherwise the picker leaves with a fade
		// from 0xff to 0, and onFinish gets null.
		if (!this.paused && !this.detached) {
			FadeAction fadeOut = new FadeAction();
			FadeAction.start(fadeOut, this, true, 6, 0xff, 0);
			this.container.removeChild(this, fadeOut);
			if (this.onFinish != null) {
				this.onFinish.onComplete(null);
			}
		}
	}

}
