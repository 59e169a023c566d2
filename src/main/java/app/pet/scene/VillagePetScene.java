/*
 * Scene where the player buys village pets. The first runTasks call builds the layout, the map
 * effect and a grid of PetSlots. Every call then rereads the cooldown, updates the status icon and
 * dispatches layout actions for buying, paging and clearing the cooldown. draw positions the
 * layout and grid, fits the map effect once it is loaded and writes the page indicator, so it
 * relies on runTasks having built them. buyPet and buyFestivePet check their conditions before
 * sending a request answered by PetRefreshListener; a full pet list opens a capacity purchase
 * whose PetActionHandler retries the buy.
 */
package app.pet.scene;

import app.manor.net.ManorRequests;
import app.pet.data3.PetText;
import app.manor.petbuy.BuyPetsAction;
import app.model2.HuntEntry;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetCatalog;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.json.JsonObject;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillagePetScene extends Scene {
	public LayoutNode layout;
	public Listener listener;
	public GridView petDialog;
	public PetSlot selected;
	public TextLayer hintText;
	public Rect bounds20;
	public NestedEffectLayer mapView;
	public TiledImageLayer timeLabel;
	public IndexedElement statusIcon;
	public boolean initialized;
	public Text refreshLabel;
	/**
	 * Cooldown read on each runTasks; buyPet refuses while it is positive, and action 61 prices
	 * clearing it.
	 */
	public int remainingTime;
	public Text cannotBuyText;
	/**
	 * Closed and cleared when the checked input flag is pressed during runTasks.
	 */
	public AnchorPanel pending;

	public UiCache resourcePool;

	public VillagePetScene() {
		// The layer pushed here is popped in update.
		game.pakCache.pushLayer();
		this.resourcePool = game.createUiCache();
		// The buy methods recognise a full pet list by matching against this text.
		this.cannotBuyText = MessageLookup.getMessage(438910);
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		Rect r = null;
		// Only ids below 1000 resolve against the layout; the rest give null.
		if (id < 1000) {
			return this.layout.computeRect(id);
		}
		return r;
	}

	@Override
	public final void update() {
		this.resourcePool.clear();
		Group.updateChildren(this);
		// Pops the layer pushed by the constructor, then reports this scene to the listener if one
		// is set.
		game.pakCache.popLayer();
		if (this.listener != null) {
			this.listener.onComplete((Actor)this);
		}
	}
	
	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void draw(Canvas2 c) {

		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(c);
		if(this.petDialog != null) {
			// The grid follows layout rect 3, shifted by the scene's left and top into local
			// coordinates.
			Rect r = this.layout.computeRect(3);
			r.x -= this.left;
			r.y -= this.top;
			Widget.setBounds(this.petDialog, r.x, r.y, r.width, r.height);
		}
		
		// fit the map effect into its area once it has loaded
		if(this.mapView.visible == false) {
			if(this.mapView.effect.stage.isLoaded()) {
				this.mapView.visible = true;
				int dstX = 0;
				// Worked example: an area of 800x400 and effect bounds of 200x100 give dstX -100,
				// dstY 200 and scales of 40000 each, which is the size ratio times 10000.
				dstX -= (this.bounds20.width / 8);
				int dstY = this.bounds20.height / 2;
				this.mapView.effect.setScreenXY(dstX, dstY);
				int scaleH = this.bounds20.height * 10000;
				scaleH /= this.mapView.effect.bounds.height;
				int scaleW = this.bounds20.width * 10000;
				scaleW /= this.mapView.effect.bounds.width;
				this.mapView.effect.scaleX = scaleW; this.mapView.effect.scaleY = scaleH;
			}
		}
		// Builds the page indicator from "$0=$1"; page index 1 of 3 pages puts 2 and 3 into the
		// placeholders.
		Text format = new Text("$0=$1");
		Text value = Text.valueOf(this.petDialog.pageIndex + 1);
		Text text = format.replace(game.placeholder0, value);
		value = Text.valueOf(this.petDialog.pageCount);
		text = text.replace(game.placeholder1, value);
		this.hintText.setShiftedText(text, '0');
		Group.drawChildren(this, c);
	}

	@Override
	public final void setContent(Actor content) {
		
	}

	@Override
	public final void addChild(Widget item, Action onComplete) {
		Group.addChild(this, item, onComplete);
	}

	@Override
	public final void removeChild(Widget item, Action onComplete) {
		Group.removeChild(this, item, onComplete);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void runTasks() {
		if (this.initialized == false) {
			this.initialized = true;
			// One-time setup loads screen 145 and builds the layout sized to the scene.
			this.resourcePool.loadScreen(145, -1);
			this.layout = this.resourcePool.createView(145);
			this.layout.resourceId = 0;
			this.layout.setBounds(0, 0, this.screenX, this.screenY);
			// Layer 60 is looked up with resourceId 15 and the other layers with 0.
			short slotData = 15;
			this.layout.resourceId = slotData;
			this.timeLabel = (TiledImageLayer) this.layout.findById(60);
			this.layout.resourceId = 0;
			this.hintText = (TextLayer) this.layout.findById(23);
			this.bounds20 = this.layout.computeRect(2);
			this.mapView = (NestedEffectLayer) this.layout.findById(2);
			this.mapView.effect = game.pakCache.getPakById(521, null);
			this.mapView.visible = false;
			// Any earlier grid is removed before a new one is built.
			if (this.petDialog != null) {
				Group.removeChild(this, this.petDialog, null);
				this.petDialog = null;
			}
			Rect bnd = this.layout.computeRect(3);

			PetCatalog catalog = game.petData.petSlots;
			ObjectList entries = new ObjectList();
			ObjectList keys = catalog.petsById.keys();
			int cnt = catalog.petsById.map.size();
			// Only catalog entries with status 2 are offered.
			for (int e = 0; e < cnt; e++) {
				Text id = (Text) keys.get(e);
				HuntEntry entry = (HuntEntry) catalog.petsById.get(id);
				if (entry.status == 2) {
					entries.add(entry);
				}
			}
			int count = entries.size();
			ViewSorter.sort(entries, new PetLevelComparator(), false);

			// With the month card, one fewer above-level pet fits before the loop stops, since a
			// festive slot is appended after it.
			int maxShown = game.monthCard.isActive() ? 5 : 6;

			int playerLevel = game.player.getLevel();
			ObjectList slots = new ObjectList();
			PetSlot sl;
			// every pet up to the player's level, then a few above it
			for (int i = 0; i < count; i++) {
				HuntEntry item = (HuntEntry) entries.get(i);
				Pet p = new Pet();
				p.template = item;
				p.setLevel(1);
				sl = new PetSlot();
				sl.pet = p;
				boolean result = game.petData.lacksId(p.template.id);
				sl.available = result;
				// Pets at or below the player's level are always added; above-level ones are added
				// until the list reaches maxShown. With player level 10, levels 2, 5, 11, 12, 13,
				// 14 and 15, and a cap of 6, the slots stop at level 14.
				if(item.level <= playerLevel) {
					slots.add(sl);
				}else {
					slots.add(sl);
					if(slots.size() >= maxShown) {
						break;
					}
				}
			}
			// The festive slot has no pet, starts available and is placed last.
			if(game.monthCard.isActive()) {
				sl = new PetSlot();
				sl.pet = null;
				sl.available = true;
				sl.kind = 4;
				slots.add(sl);
			}
			count = slots.size();
			PetActionHandler handler = new PetActionHandler();
			handler.setTarget(this, 1);
			PetPanelState pps = new PetPanelState();
			// The prototype cell gets its own UI cache and screen-145 layout.
			pps.sprite = pps.game.createUiCache();
			pps.sprite.loadScreen(145, -1);
			pps.attach(pps.sprite.createView(145));
			this.petDialog = new GridView();
			GridView.setup(this.petDialog, true, slots, pps, handler);
			Widget.setBounds(this.petDialog, bnd.x, bnd.y, bnd.width, bnd.height);
			Group.addChild(this, this.petDialog, null);
			this.petDialog.syncCells();

			// select the first pet above the player's level, or the last slot if none
			int currentLevel = game.player.getLevel();
			int command = 0;
			while (true) {
				if (command >= count) {
					command = -1;
					break;
				}
				sl = (PetSlot) slots.get(command);
				// The festive slot is skipped because its pet is null; with the example above,
				// index 2 (level 11) is chosen.
				if (sl.pet != null && sl.pet.template.level > currentLevel) {
					break;
				}
				command += 1;
			}
			if (command < 0) {
				command = count - 1;
			}
			this.petDialog.selectIndex(command);

			// Pages hold six cells here, so index 7 lands on page 1.
			this.petDialog.pageIndex = command / 6;
			this.selected = (PetSlot) this.petDialog.adapter.get(command);
			refreshPetImage();
		}
		
		Group.layoutChildren(this);
		
		this.remainingTime = game.pendingPet.getPendingId();
		
		this.statusIcon = (IndexedElement) this.layout.runTasks().getChildById(4);
		// Icon 14 means no cooldown; icon 15 is shown together with the remaining time.
		if (this.remainingTime <= 0) {
			this.statusIcon.resourceIndex = 14;
		} else {
			this.statusIcon.resourceIndex = 15;
			this.timeLabel.image = Text.formatTime(remainingTime, 1, 3);
		}
		
		if(this.pending != null) {
			if(Input.isPressed(0x08000000) != false) {
				this.pending.close();
				this.pending = null;
			}
		}
		
		// The value returned by renderFrame selects the action: 5 buys, 20 and 21 change page, and
		// 61 offers to clear the cooldown.
		int color8 = this.layout.renderFrame();
		switch (color8) {
		case 5:
			if (this.selected.kind == 4) {
				buyFestivePet();
			} else {
				buyPet();
			}
			break;
		case 20:
			this.petDialog.prevPage();
			break;
		case 21:
			this.petDialog.nextPage();
			break;
		case 61: {
			game.reportUser.logEvent(0);
			PetActionHandler petH2 = new PetActionHandler();
			petH2.setTarget(this, 2);
			Text title = PetText.getText(448952);
			Text description = PetText.getText(448951);
			// The dialog quotes the current price; the type-2 handler recomputes it from
			// pendingPet when the player confirms.
			Text countVal = Text.valueOf(game.buildingLimits.priceTable.priceFor(this.remainingTime));
			Text description2 = description.replace(game.placeholder0, countVal);
			GameDialog gd = new GameDialog();
			gd.showWithListeners(title, description2, 6, petH2, null);
			break;
		}
		default:
			break;
		}
		
		Group.dispatchInput(this);
	}

	@Override
	public final Actor renderFrame() {
		return null;
	}

	@Override
	public final boolean canGoBack() {
		return false;
	}

	@Override
	public final boolean canGoForward() {
		return true;
	}

	@Override
	public final boolean canSkip() {
		return false;
	}

	@Override
	public final void createCopy() {
	}

	@Override
	public final int isEnabled() {
		return -1;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	public final void buyPet() {
		Text message = new Text();
		// Checks run in order: level requirement, full pet list, then cooldown; the first failure
		// chooses the message.
		int playerLevel = game.player.getLevel();
		if (this.selected.pet.template.level > playerLevel) {
			Text problem = NameResolver.nameOf(22014);
			message = problem;
		} else {
			Pet p = this.selected.pet;
			HuntEntry template = p.template;
			int level = template.level;
			int requiredLimit = level;
			int limit = game.player.getLevel();
			if (requiredLimit > limit) {
				Text problem2 = NameResolver.nameOf(22066);
				message = problem2;
			} else {
				boolean blocked = game.petData.pets.isFull();
				if (blocked) {
					message = this.cannotBuyText;
				} else if (this.remainingTime > 0) {
					Text problem3 = PetText.getText(448949);
					message = problem3;
				} else {
					message = null;
				}
			}
		}
		if (message == null) {
			game.reportUser.logEvent(10);
			PetRefreshListener callback = new PetRefreshListener();
			callback.scene = this;
			ManorRequests req = game.session.buildingModule;
			int id = this.selected.pet.template.id;
			GameState gs = GameState.getInstance();
			Text moduleName = new Text("villagecp");
			Text controllerName = new Text("tradepet2");
			Text actionName = new Text("buyPet");
			JsonObject params = new JsonObject();
			Text key = new Text();
			key.value = "pId";
			// isNew is 0 when petData already holds the id and 1 otherwise.
			params.put(key, id);
			key.value = "isNew";
			boolean holds = gs.petData.hasId(id);
			if (holds) {
				params.put(key, 0);
			} else {
				params.put(key, 1);
			}
			AppState as = AppState.getInstance();
			gs.session.send(as.baseUrl, moduleName, controllerName, actionName, 1096, params, true, true, true, callback);

			// Marking the slot unavailable right away makes its cell refresh on the next draw.
			this.selected.available = false;
		} else if (message.matches(this.cannotBuyText)) {
			PetActionHandler h = new PetActionHandler();
			h.setTarget(this, 3);
			Text title = MessageLookup.getMessage(438910);
			BuyPetsAction aa = new BuyPetsAction();
			aa.startBuy(1,title, h, null);
		} else {
			// Any other failure logs event 13 and shows the message.
			game.reportUser.logEvent(13);
			MatchScreen sd = new MatchScreen();
			sd.castSpell(message, 6, 1, null);
		}
	}

	public final void buyFestivePet() {
		Text message = new Text();
		// The festive purchase checks only the pending cost against gold and then the pet list,
		// with no level or cooldown check.
		if (game.pendingPet.cost > game.getGold()) {
			Text problem = NameResolver.nameOf(22050);
			message = problem;
		} else {
			boolean blocked = game.petData.pets.isFull();
			if (blocked) {
				message = this.cannotBuyText;
			} else {
				message = null;
			}
		}
		if (message == null) {
			game.reportUser.logEvent(10);
			PetRefreshListener callback = new PetRefreshListener();
			callback.scene = this;
			ManorRequests req = game.session.buildingModule;
			GameState gs = GameState.getInstance();
			Text moduleName = new Text("villagecp");
			Text controllerName = new Text("tradepet2");
			Text actionName = new Text("buyFestivePet");
			JsonObject params = new JsonObject();
			AppState as = AppState.getInstance();
			// Code 1121 routes the reply to the festive case in PetRefreshListener.
			gs.session.send(as.baseUrl, moduleName, controllerName, actionName, 1121, params, true, true, true, callback);

			this.selected.available = false;
		} else if (message.matches(this.cannotBuyText)) {
			PetActionHandler h = new PetActionHandler();
			h.setTarget(this, 3);
			Text title = MessageLookup.getMessage(438910);
			BuyPetsAction aa = new BuyPetsAction();
			aa.startBuy(1,title, h, null);
		} else {
			game.reportUser.logEvent(13);
			MatchScreen sd = new MatchScreen();
			sd.castSpell(message, 6, 1, null);
		}
	}

	public final void refreshPetImage() {
		// The label shows text 448950 with the player's level, resolved once and cached in
		// refreshLabel.
		if (this.selected == null) {
			return;
		}
		TiledImageLayer label = (TiledImageLayer) this.layout.findById(24);
		if (this.refreshLabel == null) {
			Text t = PetText.getText(448950);
			this.refreshLabel = t;
		}
		int level = game.player.getLevel();
		Text value = Text.valueOf(level);
		Text text = this.refreshLabel.replace(game.placeholder0, value);
		label.image = text;
	}
}
