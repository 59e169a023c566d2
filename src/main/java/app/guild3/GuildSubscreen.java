/*
 * Guild activity scene that sets itself up on the first runTasks. That call pushes a pak layer
 * (popped in update), loads a background and an animated sprite, builds layout 155 with a
 * ScrollList over host.guild.myGuildAct7.userIds, and requests activity info; draw shows nothing
 * before it. After activate sets active2, runTasks polls the activity info every refreshInterval
 * clock units, sets the sprite frame to the count of slots with a positive value, and handles
 * element 21. While waiting, it lets the sprite reach its last frame and then may enter the
 * village.
 */
package app.guild3;

import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.guild.GuildInfo;
import app.guild.ItemNames;
import app.guild2.GuildNavigator;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.scene.Scene;
import app.screen2.VillageScreen;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;
import game.guild.GuildRequests;

public final class GuildSubscreen extends Scene {
	public UiCache graphics;
	public LayoutNode mapView;
	public ScrollList panel = (ScrollList)placeholder;
	public boolean initialized;
	public int refreshInterval;
	public int nextRefresh;
	public int lastMemberCount;
	public Sprite background = null;
	public Sprite memberList = null;
	/**
	 * Set by activate. runTasks skips polling and click handling until then.
	 */
	public boolean active2;
	/**
	 * True while the sprite plays the sequence that activate starts at frame 7. draw then calls
	 * advanceFrame instead of cycleFrame, and runTasks keeps the panel not ready.
	 */
	public boolean waiting;

	public GuildSubscreen(){
		bounds = new Text("Subscreen_Guild7");
	}

	@Override
	public Widget findChild(Text nameRef, boolean onlyInteractive){
		return Group.findChildAt(this, nameRef, onlyInteractive);
	}

	@Override
	public Rect findById(int id){
		return null;
	}

	@Override
	public void update(){
		graphics.clear();
		Group.updateChildren(this);
		host.pakCache.popLayer();
	}

	@Override
	public void queueTask(Action action){
		Widget.addTask(this, action);
	}

	@Override
	public void addChild(Widget child, Action reusableSlot){
		Group.addChild(this, child, reusableSlot);
	}

	@Override
	public void draw(Canvas2 canvas){
		if(initialized){
			if(background != null){
				if(background.stage.isLoaded()){
					// fit the background to the screen height on first draw
					if(background.scaleX == 10000){
						int scale = 10000 * screenY / background.bounds.height;
						background.scaleX = scale;
						background.scaleY = scale;
					}

					int centerX = screenX / 2;
					int centerY = screenY / 2;
					background.draw(canvas, centerX, centerY);
				}
			}

			if(memberList != null){
				if(background.stage.isLoaded()){
					int centerX = screenX / 2;
					int centerY = screenY / 2;
					// cycleFrame runs while idle. advanceFrame runs while waiting, and runTasks
					// watches for the last frame of that sequence.
					if(!waiting){
						memberList.cycleFrame();
					}else{
						memberList.advanceFrame();
					}

					memberList.draw(canvas, centerX, centerY);
				}
			}

			mapView.posX = (short)Widget.originX(this);
			mapView.posY = (short)Widget.originY(this);
			mapView.alpha = Canvas2.blend(opacity, pointerState);
			mapView.draw(canvas);
			Group.drawChildren(this, canvas);
		}
	}

	@Override
	public void setContent(Actor widget){

	}

	@Override
	public void runTasks(){
		if(!initialized){
			initialized = true;
			// -1 never equals a count, so the first check after loading always sets the frame.
			lastMemberCount = -1;
			refreshInterval = 15;
			// The first poll comes once the clock passes the current time plus 15.
			nextRefresh = host.clock.now();
			nextRefresh = nextRefresh + refreshInterval;
			host.pakCache.pushLayer();
			Text bgName = new Text("bg_xukongliehen");
			background = host.pakCache.getPakByName(bgName, null);
			Text subName = new Text("xukongliehen");
			memberList = host.pakCache.getPakByName(subName, null);
			graphics = host.createUiCache();
			graphics.loadScreen(155, -1);
			mapView = graphics.createView(155);
			mapView.resourceId = 0;
			mapView.width2 = (short)screenX;
			mapView.height2 = (short)screenY;
			// The list item template gets its own UI cache and layout 155 view. It is passed to
			// ScrollList.init together with a GuildActionHandler bound with 1.
			VillageGuildPanel dinnerScreen = new VillageGuildPanel();
			dinnerScreen.scene = dinnerScreen.host.createUiCache();
			dinnerScreen.scene.loadScreen(155, -1);
			dinnerScreen.builder = dinnerScreen.scene.createView(155);
			dinnerScreen.setLayout(dinnerScreen.builder);
			GuildActionHandler dinnerState = new GuildActionHandler();
			dinnerState.bind(this, 1);
			Rect rect = mapView.computeRect(2);
			panel = new ScrollList();
			ScrollList.init(panel, true, host.guild.myGuildAct7.userIds, dinnerScreen, dinnerState);
			panel.spacing = 5;
			panel.scrollPos = 0;
			Widget.setBounds(panel, rect.x, rect.y, rect.width, rect.height);
			Group.addChild(this, panel, null);
			GuildResultListener receiver = new GuildResultListener();
			GuildRequests requester = host.session.guildRequests;
			GuildRequests.requestAct7Info(receiver);
		}

		Group.layoutChildren(this);
		// Everything below waits until host.screens has no pending task and activate has run.
		if(!Widget.hasPending(host.screens)){
			if(active2){
				if(!waiting){
					panel.ready = true;
					if(!Input.isPressed()){
						int now = host.clock.now();
						// The comparison is strict: with nextRefresh at 115 the poll fires at 116,
						// and the next one is set 15 later. Polling pauses while input is pressed.
						if(nextRefresh < now){
							GuildResultListener receiver = new GuildResultListener();
							GuildRequests requests = host.session.guildRequests;
							GuildRequests.requestAct7Info(receiver);
							nextRefresh = now + refreshInterval;
						}
					}

					int activeCount = 0;
					int slotCount = host.guild.myGuildAct7.userIds.size();
					// Counts the slots with a positive value. The sprite frame equals that count
					// and changes only when the count changes.
					for(int index = 0; index < slotCount; ++index){
						HeatList slot = (HeatList)host.guild.myGuildAct7.userIds.get(index);
						if(slot.value > 0){
							++activeCount;
						}
					}

					if(memberList.stage.isLoaded()){
						if(lastMemberCount != activeCount){
							memberList.setFrame(activeCount, 0);
							lastMemberCount = activeCount;
						}
					}

					switch(mapView.renderFrame()){
						case 21:
							// Opens the player's own guild screen when a guild id exists, and
							// otherwise scene 4.
							if(host.guild.guildInfo.guildId > 0){
								GuildNavigator.openGuildScreen(host.guild.guildInfo.guildId);
							}else{
								host.screens.setScene(4, 1, true);
							}
					}
				}else{
					// When the sequence ends, a pending reward flag is cleared and the village
					// opens once.
					if(memberList.isLastFrame()){
						waiting = false;
						if(host.guild.myGuildAct7.hasReward){
							host.guild.myGuildAct7.hasReward = false;
							(new VillageScreen()).enterVillage();
						}
					}

					panel.ready = false;
				}
			}
		}

		Group.dispatchInput(this);
	}

	@Override
	public void removeChild(Widget childRef, Action slot){
		Group.removeChild(this, childRef, slot);
	}

	@Override
	public boolean hasPendingTasks(){
		return Widget.hasPending(this);
	}

	@Override
	public Actor renderFrame(){
		return null;
	}

	@Override
	public boolean canGoBack(){
		return false;
	}

	@Override
	public boolean canGoForward(){
		return false;
	}

	@Override
	public boolean canSkip(){
		return true;
	}

	@Override
	public void createCopy(){
		GuildInfo guild = (GuildInfo)host.guild.guildInfo.builds.get(host.guild.sevenKey);
		if(guild != null){
			Text title = ItemNames.lookup(212486);
			Text format = ItemNames.lookup(212491);
			// Shows level * repA + repB for the target guild; for example, level 3, repA 10 and
			// repB 5 give 35. Nothing is shown without the sevenKey entry.
			Text valueText = Text.valueOf(guild.level * host.guild.sevenState.repA + host.guild.sevenState.repB);
			format = format.replace(host.placeholder0, valueText);
			GameDialog dialog = new GameDialog();
			dialog.showWithListener(title, format, 6, null);
		}
	}

	@Override
	public int isEnabled(){
		return 38;
	}

	@Override
	public boolean isLocked(){
		return false;
	}

	/**
	 * memberList and panel are created in the first runTasks, so this must be called after it. The
	 * done flag is cleared here and starts waiting at frame 7.
	 */
	public void activate(){
		active2 = true;
		panel.syncItems();
		if(host.guild.myGuildAct7.done){
			host.guild.myGuildAct7.done = false;
			waiting = true;
			memberList.setFrame(7, 0);
		}
	}
}
