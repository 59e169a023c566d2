/*
 * Shows the player's shopping log one day at a time, with buttons to step forward and back. Each
 * step moves beginTime by 86400 seconds and calls requestLog. Its ShopLogHandler updates the
 * title, scroll position and empty label when the reply arrives. canvas, pager, list and maxTime
 * must be set before runTasks, which reads them on every frame.
 */
package village.shop;

import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.DateTime;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.dialog.ScrollList;
import app.payment2.PayManager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ShopLogScene extends Group {

	public LayoutNode canvas;
	public ScrollList pager;
	
	/**
	 * Start of the shown day in seconds, the unit formatTimeLabel expects.
	 */
	public int beginTime;
	public TiledImageLayer titleLabel;

	/**
	 * Latest beginTime the next button can reach; the previous button stops 30 days before it.
	 */
	public int maxTime;
	public Rect list;
	public UiCache ui=game.createUiCache();
	
	public ShopLogScene() {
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
		ui.clear();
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
		final LayoutNode layout=this.canvas;
		layout.posX=(short) originX(this);
		layout.posY=(short) originY(this);

		int alpha=Canvas2.blend(opacity, pointerState);
		layout.alpha=alpha;
		layout.draw(canvas);
		
		Group.drawChildren(this,canvas);
	}

	@Override
	public final void runTasks() {
		Group layout=(Group) this;
		Group.layoutChildren(layout);

		final int LIST_AREA=3;
		final int NEXT_BUTTON=7;
		final int PREV_BUTTON=8;
		
		LayoutNode view=this.canvas;
		int event=view.renderFrame();
		switch (event) {
		case NEXT_BUTTON:
			if (beginTime<maxTime) {
				beginTime+=86400;
				requestLog();
			}
			break;
		case PREV_BUTTON:
			final int LOG_DAYS=30;
			final int SECONDS_PER_DAY=86400;
			final int PERIOD=SECONDS_PER_DAY*LOG_DAYS;
			// Steps back while beginTime is after maxTime minus 30 days, so the earliest reachable
			// start is maxTime - 2592000.
			if (beginTime>maxTime-PERIOD) {
				beginTime-=86400;
				requestLog();
			}
			break;
		default:
			break;
		}
		if (event>0) {
			Input.reset();
		}
		view.width2=(short) screenX;
		view.height2=(short) screenY;

		final LayoutNode layoutNode=this.canvas;
		Rect list=layoutNode.computeRect(LIST_AREA);

		// The origin comes from the stored list rect, and the size from layout area 3 as it is
		// laid out now.
		Widget.setBounds(pager,this.list.x,this.list.y,list.width,list.height);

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

	// Asks the server for the shopping log that starts at beginTime.
	public final void requestLog() {
		// A fresh handler for each request, pointed at this scene.
		ShopLogHandler handler=new ShopLogHandler();
		handler.owner=this;

		PayManager manager=game.session.itemModule;

		final int START_TIME=beginTime;
		GameState state=GameState.getInstance();
		{
			final int LOG_REQUEST=0x1912;
			JsonObject json;
			{
				Text module=new Text("villagecp");
				Text service=new Text("shopping");
				Text method=new Text("getMyShoppingLog");
				
				json=new JsonObject();
				{
					Text key=new Text("beginTime");
					json.put(key,START_TIME);
				}
				{
					AppState app=AppState.getInstance();
					state.session.send(app.baseUrl, module,service,method,LOG_REQUEST,json,false,true,true,handler);
				}
			}
		}
	}


	public static Text formatTimeLabel(int time) {
		// Appending 000 turns the seconds into a millisecond string.
		DateTime date=DateTime.fromMillisString(Text.valueOf(time).append("000"));
		int year=date.year();
		int month=date.month();
		int day=date.dayOfMonth();
		// Adds 1 to month(), so a month() of 0 prints as 1. The label ends with a space.
		Text text=Text.valueOf(year).append(" ").append(month+1).append("-").append(day).append(" ");
		return text;
	}

}
