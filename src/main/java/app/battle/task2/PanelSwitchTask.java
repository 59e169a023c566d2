/*
 * Runs a message card for the MailMessage in sprite, built from screen 148 with resource 59. With
 * input active, runTasks sends results 25 and 27 to onLeft, 28 to onRight and 47 to a TipPopup of
 * the sender, which casts this widget's container's container to VillageView. It then shows
 * leftButton or rightButton only while the pointer lies in an area grown from element 14. sprite
 * must be set before any of these paths run, since each of them reads it.
 */
package app.battle.task2;

import app.config.GameState;

import app.model3.MailMessage;
import app.model3.PlayerInfo;

import app.layout2.GroupElement;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

import app.ui.menu2.TipPopup;

import app.village.msg.MessageResultHandler;
import app.village.msg.VillageView;

public final class PanelSwitchTask extends BaseTask {
	public MailMessage sprite;
	public GroupElement leftButton;
	public GroupElement rightButton;
	/**
	 * Whichever hover check ran last sets this, so when both buttons are present it reflects the
	 * right button's area.
	 */
	public boolean inRange;
	public int lastFrame;
	public Listener onLeft;
	public Listener onRight;
	// The height the message card takes, at least its layout's (VillageView sizes it to the text).
	public int maxHeight;

	public PanelSwitchTask() {
		this.enabled = true;
		this.renderer = GameState.getInstance().createUiCache();
		this.renderer.loadScreen(148, -1);
		this.view = this.renderer.createView(148);
		this.view.resourceId = 59;
		this.view.hasPendingTasks();
		this.screenX = this.view.width2;
		this.screenY = this.view.height2;
	}

	@Override public final Widget findChild(Text t, boolean deep) { return null; }
	@Override public final Rect findById(int id) { return null; }

	@Override
	public final void update() {
		this.renderer.clear();
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.view.posX = (short) Widget.originX(this);
		this.view.posY = (short) Widget.originY(this);
		this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.view.width2 = (short) this.screenX;
		this.view.height2 = (short) this.screenY;
		this.view.draw(canvas);
	}

	@Override
	public final void runTasks() {
		int frame = this.view.renderFrame();
		if (Input.isActive()) {
			int event = frame;
			// 25 and 27 share the left branch, 28 takes the right branch, 47 opens the popup, and
			// any other value does nothing here.
			if (event != 25 && event != 27) {
				if (event != 28) {
					if (event == 47) {
						PlayerInfo info = new PlayerInfo();
						info.userId = this.sprite.userId;
						info.userName = this.sprite.userName;
						info.avatar = this.sprite.avatar;
						info.serverId = Text.valueOf(this.sprite.serverId);
						VillageView handler = (VillageView) this.container.container;
						MessageResultHandler msgHandler = new MessageResultHandler();
						msgHandler.owner = handler;
						Rect rect = this.view.computeRect(47);
						TipPopup popup = new TipPopup();
						popup.showAt(info, rect.x, rect.y, rect.width, rect.height, 4);
						popup.callback = msgHandler;
					}
				} else {
					GameState.getInstance().sound.play(0);
					Listener listener = this.onRight;
					if (listener != null) {
						listener.onComplete(this.sprite);
					}
					Input.consume();
				}
			} else {
				GameState.getInstance().sound.play(0);
				Listener listener = this.onLeft;
				if (listener != null) {
					listener.onComplete(this.sprite);
				}
				// Only the left branch hides its button after firing; rightButton keeps its
				// visibility until the next hover check.
				this.leftButton.visible = false;
				Input.consume();
			}
		}
		// For messages whose reserved is 2 or 3 the hover checks are skipped and leave the
		// buttons' visibility unchanged.
		if (this.leftButton != null && this.sprite.reserved != 2 && this.sprite.reserved != 3 && Input.isActive()) {
			// widened hit area around element 14
			Rect rect = this.view.computeRect(14);
			if (rect != null) {
				// Moving x left and widening by the same 44 keeps the right edge: x=100, w=60
				// becomes x=56, w=104, still ending at 160.
				rect.x -= 44;
				rect.width += 44;
			} else {
				// This branch calls computeRect(14) again after it already returned null; a null
				// result skips the hover check.
				rect = this.view.computeRect(14);
				if (rect != null) {
					rect.width += 44;
				}
			}
			if (rect != null) {
				// Likewise y=50, h=20 becomes y=23, h=47, still ending at 70, so the area grows 27
				// upward.
				rect.y -= 27;
				rect.height += 27;
				int x = Input.getX();
				int y = Input.getY();
				this.inRange = Rect.contains(rect.x, rect.y, rect.width, rect.height, x, y);
				if (this.inRange) {
					this.leftButton.visible = true;
				} else {
					this.leftButton.visible = false;
				}
				this.lastFrame = Input.getX();
			}
		}
		if (this.rightButton != null && this.sprite.reserved != 2 && this.sprite.reserved != 3 && Input.isActive()) {
			Rect rect = this.view.computeRect(14);
			if (rect != null) {
				// Here x stays put, so the area reaches 44 past element 14's right edge: x=100,
				// w=60 now ends at 204 instead of 160.
				rect.width += 44;
				rect.y -= 27;
				rect.height += 27;
				int x = Input.getX();
				int y = Input.getY();
				this.inRange = Rect.contains(rect.x, rect.y, rect.width, rect.height, x, y);
				if (this.inRange) {
					this.rightButton.visible = true;
				} else {
					this.rightButton.visible = false;
				}
				this.lastFrame = Input.getX();
			}
		}
		Input.consume(134217728);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
