/*
 * Shows a private message window for one conversation, with header labels, a scrolling list of
 * PmListScene cells, a profile menu and a send control. show builds the layout, list and listeners
 * and brings the window in; PmModeHandler callbacks re-run refreshLabels and setListeners as
 * conversation data loads. runTasks drives a two-state machine kept in width (0 normal, 1 waiting
 * for typed text), while height holds the next state until the start of the following call. Text
 * entered in state 1 is sent, added to the conversation and saved.
 */
package app.home.load;

import app.anim.FadeAction;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.core.TextInputPlugin;
import app.config.AppState;
import app.config.GameState;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.ui.menu2.TipPopup;
import app.chat.ChatMessage;
import app.chat.Conversation;
import app.chat.HistoryLoadCallback;
import m.bc.pm.PmSyncDispatcher;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PmWindow extends Group {

	public UiCache ui;
	public PagedList panel;
	public Conversation target;
	/**
	 * Clock value a press must exceed before another newpm request is sent.
	 */
	public int nextAllowedTime;
	public LayoutNode canvas;
	public IndexedElement buttonGroup;
	public Rect anchorRect;
	public Listener callback;
	/**
	 * Stays null until the profile is known; draw then builds the profile menu once.
	 */
	public ObjectList tipPanel=null;

	public PmWindow() {
		this.bounds=game.pmName;
		this.ui=game.createUiCache();
		// height carries the queued state and width the current one. -1 means nothing is queued,
		// so the first runTasks enters state 0.
		this.height=0;
		this.width=-1;
	}

	// Opens the window for the given user, replacing an open window for another user.
	public static void open(Listener callback, int userId, Rect anchor) {
		GameState state=GameState.getInstance();
		PmWindow panel=(PmWindow) Group.findChildAt(state.rootScreen,state.pmName,true);
		// For the same user the open window stays as it is. For another user it is removed at once
		// and the new window opens without the fade; with no window open, the new one fades in.
		if (panel!=null) {
			boolean same=panel.target.userId==userId;
			if (!same) {
				panel.setOverlay(false);
				new PmWindow().show(callback,userId,anchor,false);
			}
		} else {
			new PmWindow().show(callback,userId,anchor,true);
		}
	}

	/**
	 * Removes the window from its container, passing a fade action to the removal only when show
	 * is true.
	 */
	private void setOverlay(boolean show) {
		if (show){
			FadeAction fadeAction=new FadeAction();
			FadeAction.start(fadeAction,this,true,6,0xFF,0);
			container.removeChild(this,fadeAction);
		} else {
			container.removeChild(this,null);
		}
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
		if (callback!=null) {
			// The callback receives null on every update, not just once.
			callback.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action act) {
		Widget.addTask(this,act);
	}

	public final void show(Listener listener, int targetUserId, Rect r, boolean showBackdrop) {
		final int SCREEN_PADDING=20;
		final int DIALOG_LAYOUT=57;

		this.callback=listener;
		// Without an anchor, the window centers on the whole scaled screen.
		if (r==null) {
			final Rect rect=new Rect();
			rect.x=0;
			rect.y=0;
			rect.width=ScreenMetrics.getScaledWidth();
			rect.height=ScreenMetrics.getScaledHeight();
			r=rect;
		}
		this.target=game.chat.conversations.getOrCreateConversation(targetUserId);

		ui.loadScreen(DIALOG_LAYOUT,-1);
		LayoutNode view=ui.createView(DIALOG_LAYOUT);
		this.canvas=view;
		view.hasPendingTasks();
		// Leaves 20 units of margin: a 480-wide anchor gives a 460-wide view, placed 10 in from
		// r.x by the centering below.
		view.height2=(short)(r.height-SCREEN_PADDING);
		view.width2=(short)(r.width-SCREEN_PADDING);

		final int PROFILE_ICON=14;
		this.buttonGroup=(IndexedElement) view.findById(PROFILE_ICON);
		final int LIST_AREA=6;
		this.anchorRect=view.computeRect(LIST_AREA);

		ObjectList messages=target.messages.messages;
		PmListScene cell=new PmListScene();
		// Bubbles take at most two thirds of the list width, for example 200 of 300.
		int cellWidth=anchorRect.width*2/3;
		cell.ui=cell.game.createUiCache();
		cell.ui.loadScreen(DIALOG_LAYOUT,-1);
		cell.init(cell.ui.createView(DIALOG_LAYOUT),cellWidth);

		this.panel=new PagedList();
		PagedList.init(panel,false,messages,cell,null);
		panel.scrollPos=0;
		panel.spacing=8;
		Widget.setBounds(panel,anchorRect.x,anchorRect.y,anchorRect.width,anchorRect.height);
		// The list opens at the newest message.
		panel.scrollToEnd();
		Group.addChild(this,panel,null);

		// The labels show the loading text first. setListeners then starts the load, and its
		// callbacks refresh the labels again.
		refreshLabels();
		setListeners();

		int x=r.x+(r.width-view.width2)/2;
		int y=r.y+(r.height-view.height2)/2;
		if (showBackdrop) {
			FadeAction fadeAction=new FadeAction();
			FadeAction.start(fadeAction,this,false,6,0,0xFF);
			Widget.beginInteraction(this,fadeAction,x,y,view.width2,view.height2);
		} else {
			Widget.beginInteraction(this,null,x,y,view.width2,view.height2);
		}
		dirty=false;
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this,child,task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		final int alpha=Canvas2.blend(opacity, pointerState);
		LayoutNode view=this.canvas;
		view.posX=(short) originX(this);
		view.posY=(short) originY(this);
		view.alpha=alpha;

		if (target.profile!=null) {
			// VIP level 2 picks resource index 10; any other level picks 11.
			if (target.profile.getVipLevel()==2) {
				buttonGroup.resourceIndex=10;
			} else {
				buttonGroup.resourceIndex=11;
			}
			// The profile menu is built once, when the profile is known.
			if (tipPanel==null) {
				final int TOOL_FORM=15;
				Rect tipArea=view.computeRect(TOOL_FORM);
				tipPanel=new ObjectList();

				PmScene scene=new PmScene();
				scene.ui=scene.game.createUiCache();
				final int layoutId=57;
				scene.ui.loadScreen(layoutId,-1);
				scene.attachCanvas(scene.ui.createView(layoutId));

				PmModeHandler handler=new PmModeHandler();
				handler.bind(this,2);

				ScrollList list=new ScrollList();
				ScrollList.init(list,true,tipPanel,scene,handler);
				list.scrollPos=0;
				list.scrollbarWidth=0;
				list.syncItems();
				list.resizeToContent();
				// The menu is no wider than its area and is right-aligned in it. Its offsets are
				// made relative to the view's position.
				if (list.screenX>tipArea.width) {
					list.screenX=tipArea.width;
				}
				list.screenY=tipArea.height;
				list.left=tipArea.x+tipArea.width-list.screenX-view.posX;
				list.top=tipArea.y-view.posY;
				Group.addChild(this,list,null);
			}
		}
		view.draw(canvas);
		 
		final int LIST_AREA=6;
		Rect listArea=view.computeRect(LIST_AREA);
		// The list keeps its stored origin but takes the current size of area 6 on each frame.
		Widget.setBounds(panel,anchorRect.x,anchorRect.y,listArea.width,listArea.height);
		Group.drawChildren(this,canvas);		
	}

	@Override
	public final void runTasks() {
		boolean sent=false;
		Group.layoutChildren(this);
		// Applies a queued state change at the start of the call.
		if (height>=0) {
			width=height;
			height=-1;
		}
		switch (width) {
		case 0:
			{
				int event=canvas.renderFrame();
				switch (event) {
				case 1:
					game.sound.play(0);
					// Event 1 closes the window with a fade.
					setOverlay(true);
					break;
				case 20:
					// Opens text entry and waits in state 1 for its result.
					new TextInputPlugin(0,false,new Text(""));
					height=1;
					break;
				case 21:
					{
						game.sound.play(0);
						final int PROFILE_BUTTON=21;
						Rect rect=canvas.computeRect(PROFILE_BUTTON);
						new TipPopup().showAt(this.target.profile,rect.x,rect.y,rect.width,rect.height,4);
					}
					break;
				default:
					break;
				}
				// A press sends a newpm request with this conversation's uid at most once per 10
				// clock units, and only once the profile is loaded. nextAllowedTime advances only
				// when a request went out.
				if (Input.isPressed()) {
					int time=game.clock.now();
					if (nextAllowedTime<time) {
						Conversation conversation=this.target;
						if (conversation.profile!=null) {
							PmSyncDispatcher dispatcher=GameState.getInstance().session.pmSync;
							int senderUid=conversation.userId;
							GameState state=GameState.getInstance();
							Text module=new Text("villagecp");
							Text service=new Text("pm");
							Text method=new Text("newpm");
							JsonObject json=new JsonObject();
							json.put(new Text("fromuid"),senderUid);
							AppState appstate=AppState.getInstance();
							state.session.send(appstate.baseUrl,module,service,method,0xDCB,json,false,true,false,null);
							sent=true;
						}
						if (sent) {
							nextAllowedTime=time+10;
						}
					}
				}
				// Any layout event consumes the input, so it is not handled again.
				if (event>0) {
					Input.reset();
				}
			}
			break;
		case 1:
			// Waits for the result of the text input opened on event 20.
			switch (game.eventCode) {
			case 8:
				{
					// Resetting eventCode keeps the same result from being read twice. Empty text
					// sends nothing but still returns to state 0.
					game.eventCode=-1;
					Text text=(Text) game.eventData;
					if (text.length()>0) {
						Conversation conversation=this.target;
						GameState state=GameState.getInstance();
						HistoryLoadCallback callback=new HistoryLoadCallback();
						callback.conversation=conversation;
						callback.step=0;
						ChatMessage message=new ChatMessage();
						message.send(state.player.userId,conversation.userId,text,0,callback);
						conversation.receiveMessage(message);
						conversation.saveHistory();
					}
					height=0;
				}
				break;
			case 9:
				game.eventCode=-1;
				height=0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// If the list was at its end and dispatching input changed its child count, it scrolls to
		// the new end. A list scrolled up stays where it is.
		boolean wasAtBottom=panel.isAtEnd();
		
		int oldCount=panel.children.size();
		Group.dispatchInput(this);
		if (wasAtBottom && panel.children.size()!=oldCount) {
			panel.scrollToEnd();
		}
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this,child,task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * Loads the conversation with two handlers: mode 0 refreshes the labels, and mode 1 calls this
	 * method again.
	 */
	public final void setListeners() {
		PmModeHandler handler1=new PmModeHandler();
		handler1.bind(this,0);
		PmModeHandler handler2=new PmModeHandler();
		handler2.bind(this,1);
		target.load(handler1,handler2);
	}

	/**
	 * Fills the header from the profile, or with "Loading..." while the profile is null.
	 */
	public final void refreshLabels() {
		final int NAME_LABEL=18;
		TiledImageLayer nameLabel=(TiledImageLayer) canvas.findById(NAME_LABEL);
		nameLabel.image=target.profile==null ? new Text("Loading...") : target.profile.userName;

		final int SUBTITLE_LABEL=2;
		TiledImageLayer titleLabel=(TiledImageLayer) canvas.findById(SUBTITLE_LABEL);
		titleLabel.image=target.profile==null ? new Text("Loading...") : target.profile.getServerName();

		// The profile group gets states only once a profile exists.
		final int PROFILE_GROUP=20;
		((GroupElement) canvas.findById(PROFILE_GROUP)).hasStates=MathUtil.isDifferentRef(target.profile,null);

		final int AVATAR_IMAGE=19;
		TextureElement imageField=(TextureElement) canvas.findById(AVATAR_IMAGE);
		Text avatar=target.getAvatar();
		imageField.image=game.imageCache.fetch(avatar,imageField.image).getImage();

		if (target.profile!=null) {
			// The uid label is filled only once the profile is known.
			final int UID_LABEL=17;
			((TextLayer) canvas.findById(UID_LABEL)).setShiftedText(Text.valueOf(target.profile.userId),'0');
		}
	}
}
