/*
 * Renders one chat message as a list cell, choosing a bubble layout by the message's state and
 * sizing the bubble to its text. setItem stores the ChatMessage and calls onShow, which picks the
 * template, fills the time, avatar, status and text, and grows the layout. draw re-runs onShow
 * whenever model.state differs from lastState, then places the bubble by recipient and draws it.
 * newCell copies the layout, so each cell owns its own LayoutNode while sharing the width limit
 * offsetX2.
 */
package app.home.load;

import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.config.GameState;
import app.dialog.TileCell;
import app.social.store.StringTable;
import app.chat.ChatMessage;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PmListScene extends TileCell {

	public ChatMessage model;
	public LayoutNode canvas;
	public UiCache ui;
	/**
	 * Widest the bubble may be. It is set by init and passed on by newCell, and the text area gets
	 * this width less the bubble's fixed margins.
	 */
	public int offsetX2;
	/**
	 * model.state as it was at the last onShow; draw compares against it to notice a changed
	 * state.
	 */
	public int lastState;
	
	public PmListScene() {
	}

	@Override
	public final Widget findChild(Text token, boolean includeSelf) {
		return Group.findChildAt(this,token,includeSelf);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		if (ui != null) {
			ui.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action act) {
		Widget.addTask(this,act);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this,child,task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		Group.drawChildren(this,canvas);

		// The refresh runs before positioning, so the size used below already fits the new
		// template.
		if (model.state!=lastState)
			onShow();
		
		int left=originX(this);
		int top=originY(this);
		LayoutNode view1;
		view1=this.canvas;

		// Messages addressed to the own pet sit at the top left, the others at the bottom right.
		if (game.player.userId==model.toUserId) {
			view1.posX=(short) left;
			view1.posY=(short) top;
		} else {
			// The bubble's right and bottom edges meet the cell's edges: a cell 300 wide with a
			// 180-wide bubble puts it at left+120.
			view1.posX=(short)(left+screenX-view1.width2);
			view1.posY=(short)(top+screenY-view1.height2);
		}
		final int alpha=Canvas2.blend(opacity,pointerState);
		
		view1.alpha=alpha;

		view1.draw(canvas);		
	}


	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}

	@Override
	public final void setItem(Actor item) {
		this.model=(ChatMessage) item;
		this.onShow();
	}

	public final void init(LayoutNode view, int offsetX) {
		this.offsetX2=offsetX;
		this.canvas=view;
		
	}

	@Override
	public final void runTasks() {
		Group layout=(Group) this;
		Group.layoutChildren(layout);
		Group.dispatchInput(layout);
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this,child,task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final Actor getItem() {
		return model;
	}

	@Override
	public final TileCell newCell() {
		// Each cell needs its own copy because onShow changes the layout's resource and size.
		LayoutNode view=canvas.createCopy();
		PmListScene scene=new PmListScene();
		scene.init(view,offsetX2);

		return scene;
	}

	@Override
	public final void onHide() {
	}


	@Override
	public final void onShow() {
		// Recorded first, so draw stops calling onShow until the state changes again.
		lastState=model.state;

		TiledImageLayer timeLabel;
		AnimatedLayer contentLabel;
		Rect textRect;
		Rect bottomRect;
		// A non-zero state uses template 1 with the player's own avatar. State 0 uses template 2
		// with the sender's avatar, and every element id differs between the two.
		if (model.state!=0) {
			final int ITEM_TEMPLATE=1;
			canvas.resourceId=ITEM_TEMPLATE;
			// Called after each resource switch and before the element lookups below, in both
			// branches.
			canvas.hasPendingTasks();
			timeLabel=(TiledImageLayer) canvas.findById(5);
			TextureElement nameImage=(TextureElement) canvas.findById(4);
			contentLabel=(AnimatedLayer) canvas.findById(7);
			textRect=canvas.computeRect(7);
			bottomRect=canvas.computeRect(11);
			nameImage.image=game.imageCache.fetch(game.player.avatar,nameImage.image).getImage();
			TiledImageLayer statusLabel=(TiledImageLayer) canvas.findById(13);
			// States 2 and 3 each show a looked-up string; any other non-zero state clears the
			// status.
			switch (model.state) {
			case 2:
				statusLabel.image=StringTable.lookupText(386784);
				break;
			case 3:
				statusLabel.image=StringTable.lookupText(386781);
				break;
			default:
				statusLabel.image=new Text();
				break;
			}
		} else {
			final int LOAD_PM_LIST=2;
			canvas.resourceId=LOAD_PM_LIST;
			canvas.hasPendingTasks();
			timeLabel=(TiledImageLayer) canvas.findById(9);
			TextureElement nameImage=(TextureElement) canvas.findById(8);
			contentLabel=(AnimatedLayer) canvas.findById(10);
			textRect=canvas.computeRect(10);
			bottomRect=canvas.computeRect(12);
			Text name=game.chat.conversations.getOrCreateConversation(model.fromUserId).getAvatar();
			nameImage.image=game.imageCache.fetch(name,nameImage.image).getImage();
		}
		timeLabel.image=GameState.formatTime(model.date);

		final Text text=model.text;
		final TextPager layout=new TextPager();
		// Text width is offsetX2 minus the bubble's non-text margin. With offsetX2 200, width2 120
		// and an 80-wide text area, the pager gets 160.
		layout.setSize(offsetX2-(canvas.width2-textRect.width),screenY);
		layout.setOptions(contentLabel.speed,0,0,contentLabel.frameWidth,contentLabel.frameHeight,contentLabel.frameCount,
				contentLabel.direction,contentLabel.lineSpacing);
		layout.layoutText(text);
		layout.measureContentWidth();
		layout.updateViewHeight();

		// The bubble grows with the laid-out text.
		if (layout.contentWidth>textRect.width) {
			// Content 150 wide in an 80-wide text area widens the bubble by 70.
			canvas.width2+=layout.contentWidth-textRect.width;
		}
		if (layout.viewHeight>textRect.height) {
			short height1=canvas.height2;
			canvas.height2=(short)(layout.viewHeight-textRect.height+height1);
		}
		contentLabel.name=text;
		// The cell is at least as tall as rect 11 or 12, even for a short message.
		screenY=MathUtil.max(bottomRect.height,canvas.height2);
	}
}
