/*
 * Lets the player place owned pets into one manor building and take them out again. runTasks
 * builds everything on its first call: a paged grid of free eligible pets and a slot list of
 * placed pets, each wired to ManorActionHandler modes; later calls handle the page and action
 * buttons. A tap goes through startBuildingMove to a confirm dialog, then to requestMove or
 * requestRemove, which send a server request; PetMoveCallback applies the reply and refreshes the
 * grid, status and counter. setContent must supply the selection before runTasks, since manorData
 * and the building sprite come from it.
 */
package app.view.scene;

import engine.Actor;
import app.anim.FadeAction;
import dialog.SlotList;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.view.crop.CropPageList;
import app.dialog.MatchScreen;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.game.task.UnitAction;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.config.AppState;
import app.config.CommandHandler;
import app.config.GameState;
import app.config.NameResolver;
import app.model2.Pet;
import app.scene.Scene;
import app.shop.ui.MallScreen;
import app.stack.ViewSorter;
import app.stack.ViewStack;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.village.model.LandObject;
import game.village.model.ParsedCell;
import game.village.model.LandManager;
import game.village.model.LandNames;
import app.ui.stage.SettlementStep;
import pets.GameKeys;

/**
 * Screen for moving the player's pets into and out of a manor building.
 */
public final class ManorScene extends Scene {
	/**
	 * Set by setContent; its order becomes manorData, and renderFrame returns it.
	 */
	public UnitAction selection;
	public UiCache view;
	public LayoutNode stage;
	/**
	 * Paged grid of free pets; refreshBuildings replaces its adapter list wholesale.
	 */
	public GridView grid=null;
	/**
	 * Holds one EntityState per placed pet; its size is the used count that requestMove checks
	 * against capacity.
	 */
	public SlotList buildTask=null;
	public Widget view2=null;
	// The crop table the scene was opened with.
	public CropPageList store;
	
	public SettlementStep manorData;
	public TextLayer infoLabel;
	
	/**
	 * Matching-pet count taken once at start; updateCounter compares every later count with it.
	 */
	public int buildingCount;
	
	public NestedEffectLayer buildingSprite;

	
	/**
	 * Pet of the request in flight, read and then cleared by PetMoveCallback on success; moving is
	 * true for a move in and false for a take-out.
	 */
	public Pet selectedBuilding;
	public boolean moving;

	@Override
	public final Rect findById(int id) {
		Rect rect = null;
		// Ids of 2000 and above are shifted into the grid's id space, ids below 1000 go to the
		// layout, and 1000 to 1999 give null; for example 2005 asks the grid for id 5.
		if (id >= 2000) {
			rect = this.grid.findById(id - 2000);
		} else if (id < 1000) {
			rect = this.stage.computeRect(id);
		}

		return rect;
	}

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final void update() {
		this.view.clear();
		Group.updateChildren(this);
		this.game.pakCache.popLayer();
	}


	/**
	 * Fills the grid with the owned pets of this building's kind that are not under contract
	 * and not already placed in the building.
	 */
	public final void refreshBuildings() {
		this.grid.adapter.clear();
		ObjectList freePets = new ObjectList();
		ObjectList allPets = this.game.petData.pets.activePets.views;
		int petCount = allPets.size();
		for (int i = 0; i < petCount; i++) {
			Pet pet = (Pet) allPets.get(i);
			// Keeps pets whose breed equals the building type id and that have no contract, then
			// drops any whose petId already appears in buildTask.
			if (pet.template.breed == this.manorData.type.id && !pet.hasContract()) {
				int placedCount = this.buildTask.items.size();
				boolean placed = false;
				for (int j = 0; j < placedCount; j++) {
					EntityState state = (EntityState) this.buildTask.items.get(j);
					if (pet.petId == state.entity.petId) {
						placed = true;
						break;
					}
				}
				if (!placed) {
					freePets.add(pet);
				}
			}
		}
		// The new list replaces the adapter and is then sorted with DepthComparator.
		this.grid.adapter = freePets;
		DepthComparator comparator = new DepthComparator();
		ViewSorter.sort(this.grid.adapter, comparator, false);
	}
	
	public final void updateStatus() {
		// Shows "used / capacity", where capacity comes from getTimes at the building's current
		// level and used is the number of placed entries.
		TiledImageLayer label = (TiledImageLayer) this.stage.findById(3);
		// getMaxLevel's result is used as the level for getTimes; with 3 placed and a capacity of
		// 5, the text gets 3 and 5 in its two placeholders.
		int pageSize = this.manorData.getMaxLevel();
		int capacity = this.manorData.getTimes(pageSize);
		int used = this.buildTask.items.size();
		Text text = LandNames.lookupName(69228);
		Text usedText = Text.valueOf(used);
		Text capacityText = Text.valueOf(capacity);
		label.image = text.replace(this.game.placeholder0, usedText).replace(this.game.placeholder1, capacityText);
	}
	
	@Override
	public final void createCopy() {
		Text title = NameResolver.nameOf(22006);
		Text message = LandNames.lookupName(69244);
		(new GameDialog()).showWithListener(title, message, 6, null);
	}
	
	@Override
	public final boolean isLocked() {
		return false;
	}
	
	public final void refreshButtons() {
		// Used as the build time when no slot exists for the level index.
		int fallback = 0;
		Text text = LandNames.lookupName(69243);
		int pageSize = this.manorData.getMaxLevel();
		Text capacityText = Text.valueOf(this.manorData.getTimes(pageSize));
		text = text.replace(this.game.placeholder0, capacityText);
		// The header text gets the capacity and the getTotal value, both for the current level.
		Text flagsText = Text.valueOf(this.manorData.getTotal(pageSize));
		((AnimatedLayer) this.stage.findById(13)).name = text.replace(this.game.placeholder1, flagsText);
		AnimatedLayer hint = (AnimatedLayer) this.stage.findById(29);
		int state = this.manorData.findState();
		// The hint is chosen in this order: selection state 11 first, then building state -1, then
		// any other state from findState.
		if (this.selection.state == 11) {
			hint.name = LandNames.lookupName(69253);
			this.stage.findById(34).visible = false;
		} else if (state == -1) {
			// With state -1 the hint and button 34 show only when the buildings cache holds a
			// building of type 3005; otherwise both are hidden.
			if (this.game.buildingsCache.findByType(3005) != null) {
				Text hintText = LandNames.lookupName(69229);
				hint.visible = true;
				hint.name = hintText;
				GroupElement button = (GroupElement) this.stage.findById(34);
				button.visible = true;
				button.imageRef = LandNames.lookupName(69251);
			} else {
				hint.visible = false;
				((GroupElement) this.stage.findById(34)).visible = false;
			}
		} else {
			((GroupElement) this.stage.findById(34)).visible = false;
			int level = this.manorData.getMaxLevel();
			Text levelText = LandNames.lookupName(69222);
			// The slot index is the level minus one, clamped at 0; level 3 reads slot 2 and level
			// 0 reads slot 0. A missing slot shows id 0.
			ParsedCell current = this.manorData.type.getSlot(MathUtil.max(0, level - 1));
			Text idText = Text.valueOf(current == null ? 0 : current.id);
			levelText = levelText.replace(this.game.placeholder2, idText);
			// After the decrement the same clamped index is read again, so both placeholders come
			// from one slot.
			level--;
			ParsedCell sameLevel = this.manorData.type.getSlot(MathUtil.max(0, level));
			Text timeText = Text.valueOf(sameLevel != null ? sameLevel.buildTime : fallback);
			hint.name = levelText.replace(this.game.placeholder3, timeText);
		}

		int currentPageSize = this.manorData.getMaxLevel();
		((TextLayer) this.stage.findById(16)).setShiftedText(new Text(">:").append(currentPageSize), '0');
	}
	
	@Override
	public final int isEnabled() {
		return -1;
	}
	
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	
	@Override
	public final void setContent(Actor actor) {
		if (actor != null) {
			// A null actor leaves selection and manorData as they were.
			this.manorData = (SettlementStep) (this.selection = (UnitAction) actor).order;
		}

	}
	
	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}
	
	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
	
	@Override
	public final void draw(Canvas2 canvas) {
		// Nothing is drawn until runTasks has built the stage and widgets.
		if (!this.started) {
			return;
		}

		this.stage.posX = (short) Widget.originX(this);
		this.stage.posY = (short) Widget.originY(this);
		this.stage.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// The page indicator is one-based: pageIndex 0 of 3 pages gives "1:=:3".
		Text pageText = (new Text("")).append(this.grid.pageIndex + 1)
				.append(":=:")
				.append(this.grid.pageCount);
		this.infoLabel.setShiftedText(pageText, '0');
		// Place the building sprite once its animation has loaded
		if (!this.buildingSprite.visible && this.buildingSprite.effect.stage.isLoaded()) {
			this.buildingSprite.visible = true;
			// Offset is half the slot height minus the sprite height, never below -20; a slot of
			// 100 and sprite of 80 gives 50 - 80 = -30, clamped to -20.
			int offsetY = MathUtil.max(-20, this.stage.computeRect(32).height / 2 - this.buildingSprite.effect.bounds.height);
			this.buildingSprite.effect.setScreenXY(0, offsetY);
		}

		this.stage.draw(canvas);
		Group.drawChildren(this, canvas);
	}
	
	public boolean started;

	@Override
	public final void runTasks(){
		// Setup happens only on the first call, and started is set first so draw can run
		// afterwards.
		if (!this.started) {
			this.started = true;
			this.store = this.game.manorSlots;
			this.game.pakCache.pushLayer();
			this.view = this.game.createUiCache();
			this.view.loadScreen(143, -1);
			this.stage = this.view.createView(143);
			// The stage is sized to the scene's screen size.
			this.stage.width2 = (short) this.screenX;
			this.stage.height2 = (short) this.screenY;
			
			// Sprite placeholder for the building
			this.buildingSprite = (NestedEffectLayer) this.stage.findById(32);
			this.buildingSprite.effect = Sprite.create(this.selection.sprite.stage);
			this.buildingSprite.visible = false;

			
			// Grid of the owned pets that are not placed in this building
			ItemPanel cellRenderer = new ItemPanel();
			cellRenderer.createSprite();
			
			// The callback hears when a pet cell is pressed and calls startBuildingMove
			ManorActionHandler clickHandler = new ManorActionHandler();
			// Mode 1 sends a tapped free pet to startBuildingMove; the long-click handler uses
			// mode 3.
			clickHandler.bind(this, 1);
			ManorActionHandler longClickHandler = new ManorActionHandler();
			longClickHandler.bind(this, 3);
			
			// The grid bounds come from the layout
			Rect gridRect = this.stage.computeRect(21);
			this.grid = new GridView();
			ObjectList gridItems = new ObjectList();
			GridView.setup(this.grid, true, gridItems, cellRenderer, clickHandler);
			this.grid.cellSpacingX = 3;
			this.grid.cellSpacingY = 0;
			this.grid.longClickListener = longClickHandler;
			Widget.setBounds(this.grid, gridRect.x, gridRect.y, gridRect.width, gridRect.height);
			Group.addChild(this, this.grid, null);
			
			// Pets already placed in this building
			ObjectList placedPets = new ObjectList();
			// Placed pets come from the building's settlementData ids, each wrapped in an
			// EntityState.
			int placedCount = this.manorData.settlementData.values.length;

			for (int i = 0; i < placedCount; i++) {
				int petId = this.manorData.settlementData.values[i];
				Pet pet = this.game.petData.pets.findActivePet(petId);
				EntityState state = new EntityState();
				state.entity = pet;
				placedPets.add(state);
			}
			
			// The placed list's cell view loads its own copy of layout 143 into a separate UI
			// cache.
			MoveController cellView = new MoveController();
			cellView.timer = cellView.game.createUiCache();
			cellView.timer.loadScreen(143, -1);
			cellView.setLayout(cellView.timer.createView(143));
			
			// Clicking a placed pet (mode 4) opens the dialog for taking it out
			ManorActionHandler removeHandler = new ManorActionHandler();
			// Mode 4 opens startBuildingMove for a placed entry; mode 6 handles list clicks at or
			// right of the grid's left edge.
			removeHandler.bind(this, 4);
			ManorActionHandler listLongClickHandler = new ManorActionHandler();
			listLongClickHandler.bind(this, 6);
			Rect listRect = this.stage.computeRect(33);
			this.buildTask = new SlotList();
			YOrderComparator comparator = new YOrderComparator();
			SlotList.setup(this.buildTask, placedPets, cellView,
					removeHandler, comparator);
			this.buildTask.listener = listLongClickHandler;
			Widget.setBounds(this.buildTask, listRect.x, listRect.y, listRect.width, listRect.height);
			Group.addChild(this, this.buildTask, null);
			// Fixes the baseline for updateCounter; because it equals the count passed below, the
			// first display shows a single number.
			this.buildingCount = this.game.petData.pets.findMatchingPets(this.manorData, this.manorData.settlementData);
			// refreshBuildings reads buildTask, so it must run after the slot list is built.
			this.refreshBuildings();
			this.updateStatus();
			this.updateCounter(this.buildingCount);
			this.refreshButtons();
			this.infoLabel = (TextLayer) this.stage.findById(31);
			this.infoLabel.size = -1;
		}

		Group.layoutChildren(this);
		// Buttons are handled only while the root screen has no pending tasks. renderFrame's
		// result selects the action: 28 and 30 page the grid, and 34, the button shown by
		// refreshButtons, acts on findState.
		if (!Widget.hasPending(this.game.rootScreen)) {
			switch (this.stage.renderFrame()) {
				case 28:
					this.grid.nextPage();
					break;
				case 30:
					this.grid.prevPage();
					break;
				case 34:
					switch (this.manorData.findState()) {
						// States -4, -3 and -2 each play sound 13 and show their own message.
						case -4: {
							this.game.sound.play(13);
							Text message = NameResolver.nameOf(22050);
							(new MatchScreen()).castSpell(message, 6, 1, null);
							break;
						}
						case -3: {
							this.game.sound.play(13);
							Text message = NameResolver.nameOf(22066);
							(new MatchScreen()).castSpell(message, 6, 1, null);
							break;
						}
						case -2: {
							this.game.sound.play(13);
							Text message = NameResolver.nameOf(22113);
							(new MatchScreen()).castSpell(message, 6, 1, null);
							break;
						}
						case -1: {
							// The handler is given to the mall screen as its pendingTask; when
							// called back in mode 11 it runs refreshButtons.
							ManorActionHandler handler = new ManorActionHandler();
							handler.bind(this, 11);
							MallScreen mall = new MallScreen();
							mall.panel = this.manorData;
							mall.pendingTask = handler;
							mall.state.loadScreen(143, -1);
							mall.view = mall.state.createView(143);
							mall.view.align = 24;
							mall.view.setBounds(0, 0, mall.screenX, mall.screenY);
							mall.updateHeader();
							FadeAction fade = new FadeAction();
							FadeAction.start(fade, mall, false, 6, 0, 255);
							Widget.beginInteraction(mall, fade, 0, 0, mall.view.width2, mall.view.height2);
							break;
						}
						case 1: {
							this.game.sound.play(0);
							// Switches to scene 4 and stores a mode-9 command holding the
							// building's position in game.pendingCommand.
							this.game.screens.setScene(4, 1, true);
							Point2 target = new Point2();
							target.x = this.manorData.posX;
							target.y = this.manorData.posY;
							CommandHandler command = new CommandHandler();
							command.setMode(9);
							command.payload = target;
							this.game.pendingCommand = command;
							break;
						}
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		// Input is dispatched on every call, after the button handling.
		Group.dispatchInput(this);
	}

	public final void updateCounter(int count) {
		Text color;
		Text value;
		// Compares with the starting count: starting 4 and now 6 gives "4->6" with the increase
		// color, 6 to 4 gives "6->4" with the decrease color, and 4 to 4 gives just "4".
		if (count > this.buildingCount) {
			color = new Text("`c00b208");
			value = Text.valueOf(this.buildingCount).append("->").append(count);
		} else if (count < this.buildingCount) {
			color = new Text("`cff0000");
			value = Text.valueOf(this.buildingCount).append("->").append(count);
		} else {
			color = new Text("`cffffff");
			value = Text.valueOf(count);
		}

		Text text = LandNames.lookupName(69221).replace(this.game.placeholder1, value).replace(this.game.placeholder0, color);
		((AnimatedLayer) this.stage.findById(27)).name = text;
	}
	
	@Override
	public final Actor renderFrame() {
		return this.selection;
	}
	
	public final void startBuildingMove(Pet pet) {
		// A pet still in the grid is free, so the dialog offers moving it in (mode 2,
		// requestMove); otherwise it is already placed and the dialog offers taking it out (mode
		// 5, requestRemove).
		if (this.grid.adapter.indexOf(pet) >= 0) {
			ManorActionHandler handler = new ManorActionHandler();
			handler.bind(this, 2);
			JoinApply dialog = new JoinApply();
			dialog.setup(pet, handler);
			TiledImageLayer costLabel = (TiledImageLayer) dialog.stage.findById(1);
			int count = dialog.game.petData.pets.countPetsOfType(pet.template.id);
			// The cost is count times moveCost; 2 pets of this template and a moveCost of 10 give
			// 20.
			if (count > 0) {
				costLabel.visible = true;
				Text text = LandNames.lookupName(69250).replace(dialog.game.placeholder0, Text.valueOf(count));
				text = text.replace(dialog.game.placeholder1, dialog.game.nameTable.nameOf(pet.template.id));
				costLabel.image = text.replace(dialog.game.placeholder2, Text.valueOf((count + 0) * dialog.game.petData.moveCost));
			} else {
				costLabel.visible = false;
			}

			GroupElement button = (GroupElement) dialog.stage.findById(8);
			button.imageRef = LandNames.lookupName(69242);
		} else {
			ManorActionHandler handler = new ManorActionHandler();
			handler.bind(this, 5);
			JoinApply dialog = new JoinApply();
			dialog.setup(pet, handler);
			TiledImageLayer costLabel = (TiledImageLayer) dialog.stage.findById(1);
			int count = dialog.game.petData.pets.countPetsOfType(pet.template.id);
			// The cost line shows only when more than one pet of the template exists, and it uses
			// count minus one; 3 pets and a moveCost of 10 give 20.
			if (count > 1) {
				costLabel.visible = true;
				Text text = LandNames.lookupName(69249).replace(dialog.game.placeholder0, Text.valueOf(count));
				text = text.replace(dialog.game.placeholder1, dialog.game.nameTable.nameOf(pet.template.id));
				costLabel.image = text.replace(dialog.game.placeholder2, Text.valueOf((count - 1) * dialog.game.petData.moveCost));
			} else {
				costLabel.visible = false;
			}

			GroupElement button = (GroupElement) dialog.stage.findById(8);
			button.imageRef = LandNames.lookupName(69234);
			GroupElement icon = (GroupElement) dialog.stage.findById(9);
			icon.imageRef = this.manorData.type.iconText;
		}

		Input.flush();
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
		return true;
	}
	
	/**
	 * Asks the server to move the pet into the building, if there is room left.
	 */
	public final void requestMove(Pet pet) {
		int pageSize = this.manorData.getMaxLevel();
		int capacity = this.manorData.getTimes(pageSize);
		// Room is checked against getTimes at the current level; when buildTask is full, nothing
		// is sent and a message is shown instead.
		if (this.buildTask.items.size() < capacity) {
			// Remembered so PetMoveCallback can add this pet to the placed list on success.
			this.selectedBuilding = pet;
			this.moving = true;
			PetMoveCallback callback = new PetMoveCallback();
			callback.owner = this;
			ManorRequests manorRequests = this.game.session.buildingModule;
			Pet selected = this.selectedBuilding;
			LandObject land = this.manorData;
			GameState gameState = GameState.getInstance();
			Text module = new Text("manorcp");
			Text controller = new Text("pet2");
			Text action = new Text("movetobuild");
			JsonObject params = new JsonObject();
			Text key = new Text();
			key.value = "mybId";
			params.put(key, land.itemId);
			key.value = "mypId";
			params.put(key, selected.petId);
			// The request lists every building id tied to this pet's template, with this building
			// added if absent, each sent with its adjacent facilities.
			ViewStack buildingIds = gameState.petData.collectByType(selected.template.id);
			Text landId = Text.valueOf(land.itemId);
			if (!buildingIds.contains(landId)) {
				buildingIds.add(landId, landId);
			}
			JsonArray buildings = new JsonArray();
			int buildingCount = buildingIds.views.size();
			for (int i = 0; i < buildingCount; i++) {
				// Ids are held as Text in the collection, so each is parsed back to int before the
				// cache lookup.
				int buildingId = Integer.parseInt(((Text) buildingIds.getView(i)).value);
				LandObject building = gameState.buildingsCache.findById(buildingId);
				ViewStack facilities = gameState.buildingsCache.findAdjacentFacilities(building, building.posX, building.posY);
				LandManager cache = gameState.buildingsCache;
				buildings.add((Object) LandManager.buildRequest(building.itemId, facilities));
			}
			landId.value = "buildings";
			params.put(landId, buildings);
			AppState appState = AppState.getInstance();
			// Code 1069 makes PetMoveCallback take its move-in branch.
			gameState.session.send(appState.baseUrl, module, controller, action, 1069, params, true, true, true, callback);
			return;
		}
		new MatchScreen().castSpell(GameKeys.lookupString(64208), 6, 1, null);
	}

	/**
	 * Asks the server to take the pet out of the building.
	 */
	public final void requestRemove(Pet pet) {
		// No capacity check is made here; the pet is remembered and moving is set to false for the
		// reply.
		this.selectedBuilding = pet;
		this.moving = false;
		PetMoveCallback callback = new PetMoveCallback();
		callback.owner = this;
		ManorRequests manorRequests = this.game.session.buildingModule;
		Pet selected = this.selectedBuilding;
		LandObject land = this.manorData;
		GameState gameState = GameState.getInstance();
		Text module = new Text("manorcp");
		Text controller = new Text("pet2");
		Text action = new Text("movefrombuild");
		JsonObject params = new JsonObject();
		Text key = new Text();
		key.value = "mypId";
		params.put(key, selected.petId);
		ViewStack buildingIds = gameState.petData.collectByType(selected.template.id);
		Text landId = Text.valueOf(land.itemId);
		if (!buildingIds.contains(landId)) {
			buildingIds.add(landId, landId);
		}
		JsonArray buildings = new JsonArray();
		int buildingCount = buildingIds.views.size();
		for (int i = 0; i < buildingCount; i++) {
			int buildingId = Integer.parseInt(((Text) buildingIds.getView(i)).value);
			LandObject building = gameState.buildingsCache.findById(buildingId);
			ViewStack facilities = gameState.buildingsCache.findAdjacentFacilities(building, building.posX, building.posY);
			LandManager cache = gameState.buildingsCache;
			buildings.add((Object) LandManager.buildRequest(building.itemId, facilities));
		}
		landId.value = "buildings";
		params.put(landId, buildings);
		AppState appState = AppState.getInstance();
		// Code 1070 makes PetMoveCallback take its take-out branch.
		gameState.session.send(appState.baseUrl, module, controller, action, 1070, params, true, true, true, callback);
	}
}
