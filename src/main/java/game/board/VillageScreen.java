/*
 * Shows the mine board, reads clicks and drags, and starts digs, map resets and quick mining. The
 * constructor builds the layout from screen 108, creates the Board and MapRenderer and positions
 * every cell sprite; draw then paints the scaled background, the possibly shaking tiles and the
 * status labels each frame. runTasks reads input only while the host's screens have no pending
 * tasks, so queued effects hold off new clicks while they run. Dig requests go out through
 * session.send with the serialized, encrypted map, and the same serialization is kept in
 * mineData.mapData with dirty set.
 */
package game.board;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.texture.Encryptor;
import app.json.JsonObject;
import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;
import app.anim.FadeAction;
import m.bd.mine.MapCell;
import m.bd.mine.MineEntry;
import m.bd.mine.MineItemLookup;
import m.bd.mine.MineSlot;
import m.bd.reserved.ReservedPlaceholder;
import m.cf.vip.VipRewardItem;
import mine.effect.MineBlinkEffect;
import app.manor.net.ManorRequests;

public final class VillageScreen extends Group {

	/**
	 * Set once the background has been scaled; until then draw only checks whether the background
	 * image has loaded.
	 */
	public boolean centered;
	public Board village;
	/**
	 * Converts between board pixels and screen pixels and holds the shake state read in draw.
	 */
	public MapRenderer shaker;
	public Sprite map = null;
	public Text fullFormat;
	public Text stockFormat;
	public Text populationFormat;
	public LayoutElement doubleIcon;
	public TiledImageLayer populationLabel;
	public TiledImageLayer stockLabel;
	public TiledImageLayer levelLabel;
	public LayoutNode root;
	public UiCache stage;
	
	public VillageScreen() {
		this.host.pakCache.pushLayer();
		this.stage = this.host.createUiCache();
		this.stage.loadScreen(108, -1);
		this.root = this.stage.createView(108);
		// The layout root takes this group's size at this point; width and height are set from the
		// board further down.
		this.root.width2 = (short)this.width;
		this.root.height2 = (short)this.height;
		this.root.resourceId = 0;
		// Element ids 4, 1, 2 and 5 are the double-reward icon and the found, stock and level
		// labels that draw fills in; id 11 is the quick-mine button, hidden when the current VIP
		// item lacks quickMine.
		this.doubleIcon = this.root.findById(4);
		this.populationLabel = ((TiledImageLayer)this.root.findById(1));
		this.populationFormat = MineItemLookup.get(399793);
		this.stockLabel = ((TiledImageLayer)this.root.findById(2));
		this.levelLabel = ((TiledImageLayer)this.root.findById(5));
		LayoutElement quickMineButton = this.root.findById(11);
		if(!this.host.vip.getCurrentItem().quickMine) {
			quickMineButton.visible = false;
		}
		this.stockFormat = MineItemLookup.get(399795);
		this.bounds = this.host.mineScreenName;
		this.village = new Board();
		this.village.setup(this);
		this.layoutCells();
		// The group's size becomes the board's pixel width by rows times cellInset, which scrollTo
		// clamps against.
		this.width = this.village.getPixelWidth();
		this.height = this.village.cells.size() * this.village.cellInset;
		this.shaker = new MapRenderer();
		this.shaker.mapState = this;
		Text backgroundName = new Text("mineSyle_background");
		this.map = this.host.pakCache.getPakByName(backgroundName,null);
		this.fullFormat = MineItemLookup.get(399794);
		// With no slots left at construction the no-mine dialog opens at once.
		if(this.village.moves.size() == 0) {
			showNoMineDialog();
		}
		this.host.sound.playMusic(0);
	}
	
	private static void showNoMineDialog() {
		Text title = MineItemLookup.get(399788);
		Text message = MineItemLookup.get(399797);
		GameDialog dialog = new GameDialog();
		dialog.showWithListener(title, message, 6, null);
	}
	
	/**
	 * Starts one dig on the cursor cell: charges the mine price, sends the dig request with any
	 * item found, keeps the new map locally, and queues a blink effect whose ActionHandler step 0
	 * handles the cell once it finishes.
	 */
	private void digCursorCell() {
		int itemId = 0;
		MapCell cell = this.village.cursor;
		ActionHandler handler = new ActionHandler();
		handler.setup(this, 0);
		MineBlinkEffect blink = new MineBlinkEffect();
		blink.listener = handler;
		blink.delay = 5;
		blink.scene = cell;
		GameState state = GameState.getInstance();
		blink.screen = this;
		Text shovelName = new Text("mineSyle_chanzi");
		blink.delay = 0;
		blink.sprite = state.pakCache.getPakByName(shovelName,null);
		state.addGold(0 - state.mineData.getMinePrice());
		// The count doubles under doubleReward, e.g. mineCount 3 is sent as 6; a cell with no tile
		// adds no stuff entry because itemId stays 0.
		MineEntry entry = blink.screen.village.getTileAt(cell.row, cell.col);
		int count;
		if(entry != null) {
			itemId = entry.mineId;
			count = entry.mineCount;
			if(state.mineData.doubleReward) {
				count *= 2;
			}
		} else {
			count = 0;
		}
		MineEventHandler eventHandler = new MineEventHandler();
		eventHandler.screen = blink.screen;
		// Serialization mode 1 is used for a single dig, 2 for quick mining and 0 after a reset.
		Text mapData = blink.screen.village.serialize(1);
		ReservedPlaceholder reserved = blink.screen.host.session.raidModule;
		GameState state2 = GameState.getInstance();
		Text module = new Text("villagecp");
		Text controller = new Text("mine");
		Text method = new Text("mine");
		JsonObject params = new JsonObject();
		Text key = new Text("opdate");
		params.put(key,state2.clock.now());
		// With an item found, a stuff object maps its id to the amount.
		if(itemId > 0) {
			key.value = "stuff";
			JsonObject stuff = new JsonObject();
			params.put(key,stuff);
			stuff.put(Text.valueOf(itemId), count);
		}
		Text encrypted = Encryptor.encrypt(Text.copy(mapData));
		params.put(new Text("file"),encrypted);
		AppState app = AppState.getInstance();
		state2.session.send(app.baseUrl,module,controller,method,7601,
			params,true,true,true, eventHandler);
		// The local map is the same serialization sent to the server, and dirty marks mineData as
		// changed.
		blink.screen.host.mineData.mapData = mapData;
		state.mineData.dirty = true;
		// The blink is placed at the cell's screen point and queued on the host's screen group,
		// whose pending tasks runTasks checks before reading input.
		Point2 position = blink.screen.cellPosition(cell.row, cell.col);
		blink.x = blink.screen.shaker.toScreenX(position.x);
		blink.y = blink.screen.shaker.toScreenY(position.y);
		this.host.screens.queueTask(blink);
	}
	
	@Override
	public final Widget findChild(Text name, boolean allSearch) {
		return Group.findChildAt(this,name,allSearch);
	}
	
	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this,action);
	}
	
	@Override
	public final Rect findById(int index) {
		// Null until the layout root is built.
		return this.root != null?this.root.computeRect(index):null;
	}
	
	@Override
	public final void update() {
		// Passes the current scroll offset to the board before children update.
		this.village.scrollX = this.left;
		this.village.scrollY = this.top;
		Group.updateChildren(this);
		this.host.pakCache.popLayer();
		this.stage.clear();
	}
	
	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this,child,action);
	}
	
	@Override
	public final void removeChild(Widget dialog,Action action) {
		Group.removeChild(this,dialog,action);
	}
	
	/**
	 * Clamps the scroll offset per axis: a board narrower than the screen is centred, otherwise
	 * left stays between screenX - (width + 80) and 80. E.g. screenX 800 and width 1200 allow left
	 * from -480 to 80, while width 600 fixes left at 100.
	 */
	public final void scrollTo(int x, int y) {
		this.left = x;
		this.top = y;
		if(this.width < this.host.screens.screenX)
		{
			this.left = (this.host.screens.screenX - this.width) / 2;
		}
		else if(this.left > 80)
		{
			this.left = 80;
		}
		else
		{
			x = this.host.screens.screenX - (this.width + 80);
			if(this.left < x)
			{
				this.left = x;
			}
		}
		// Vertically the same rule uses a margin of 100, e.g. screenY 480 and height 900 allow top
		// from -520 to 100.
		if(this.height < this.host.screens.screenY)
		{
			this.top = (this.host.screens.screenY - this.height) / 2;
		}
		else if(this.top > 100)
		{
			this.top = 100;
		}
		else
		{
			y = this.host.screens.screenY - (this.height + 100);
			if(this.top < y)
			{
				this.top = y;
			}
		}
	}
	
	@Override
	public final void draw(Canvas2 g) {
		// The renderer receives the board size and the negated scroll offset each frame before the
		// tiles are drawn.
		this.shaker.baseWidth = this.width;
		this.shaker.baseHeight = this.height;
		this.shaker.mapWidth = 0 - this.left;
		this.shaker.mapHeight = 0 - this.top;
		if(this.centered) {
			this.map.draw(g, 0, 0);
		} else if(this.map.stage.isLoaded()) {
			// scale the background once its image is ready
			this.centered = true;
			int screenWidth = ScreenMetrics.getWidth();
			int screenHeight = ScreenMetrics.getHeight();
			// Scale is in ten-thousandths and takes the larger ratio so the image covers the
			// screen, e.g. an 800x480 screen and a 400x300 image give max(20000, 16000) = 20000;
			// the image is centred and first drawn on the next frame.
			int scale = MathUtil.max(screenWidth * 10000 / this.map.bounds.width, screenHeight * 10000 / this.map.bounds.height);
			this.map.scaleX = scale;
			this.map.scaleY = this.map.scaleX;
			this.map.setScreenXY(screenWidth / 2, screenHeight / 2);
		}
		MapRenderer renderer = this.shaker;
		if(renderer.shakeFrames > 0) {
			// While shakeFrames is positive the tiles draw with an offset from scaleSigned; an
			// even shakeSign shifts them vertically, an odd one horizontally. Negating the sign
			// each frame keeps its parity, so one axis holds for the whole shake while the
			// direction flips.
			int offset = MathUtil.scaleSigned(renderer.shakeAmplitude, renderer.shakeSign, renderer.shakeDecay, renderer.shakeFrames);
			if(renderer.shakeSign % 2 == 0) {
				renderer.drawTiles(g, 0, offset);
			} else {
				renderer.drawTiles(g, offset, 0);
			}
			renderer.shakeFrames--;
			renderer.shakeSign = (byte)(0 - renderer.shakeSign);
		} else {
			renderer.drawTiles(g, 0, 0);
		}
		this.root.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.doubleIcon.visible = this.host.mineData.doubleReward;
		// The found count is the total minus remaining slots, e.g. 20 and 7 give "13/20".
		int remaining = this.village.moves.size();
		int total = this.host.mineData.getMineNumMax();
		Text found = Text.valueOf(total - remaining).append("/").append(total);
		this.populationLabel.image = this.populationFormat.replace(this.host.placeholder0, found);
		// With free digs left the stock label shows them as remaining/limit, e.g. "2/5"; at zero
		// or below it shows the dig price instead.
		int digLimit = this.host.mineData.getFreeMineTimes();
		int freeDigs = digLimit - this.host.mineData.getCurrentMines();
		if(freeDigs <= 0) {
			Text cost = Text.valueOf(this.host.mineData.getMinePrice());
			this.stockLabel.image = this.fullFormat.replace(this.host.placeholder0, cost);
		} else {
			Text digs = Text.valueOf(freeDigs).append("/").append(digLimit);
			this.stockLabel.image = this.stockFormat.replace(this.host.placeholder0, digs);
		}
		int level = this.host.mineData.getMapIndex();
		this.levelLabel.image = Text.valueOf(level);
		this.root.draw(g);
		Group.drawChildren(this, g);
	}
	
	/**
	 * Isometric projection of a cell to board pixels: x = half the board width + (mapX - mapY) *
	 * cellPixels / 2, y = (mapX + mapY + 1) * (cellInset / 2). E.g. cellPixels 64, cellInset 32,
	 * width 640 and cell (2, 1) give (352, 64).
	 */
	public final Point2 cellPosition(int mapX, int mapY) {
		int mapWidth = this.village.getPixelWidth();
		Point2 point = new Point2();
		point.x = mapWidth / 2 + (mapX - mapY) * this.village.cellPixels / 2;
		point.y = (mapX + mapY + 1) * (this.village.cellInset / 2);
		return point;
	}
		
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		if(Input.isEnabled() && !this.host.screens.hasPendingTasks())
		{
			if(Input.isDragging())
			{
				int dragX = Input.getDragDx();
				int dragY = Input.getDragDy();
				this.scrollTo(dragX + this.left,dragY + this.top);
			}
			// renderFrame yields the id of a clicked layout element; a positive id consumes the
			// input, otherwise a click falls through to cell picking.
			int clickedId = this.root.renderFrame();
			switch(clickedId)
			{
				case 3:
				{
					// Reset map: visitors hear sound 13 and get a warning; the owner gets a dialog
					// with the reset price and current map index, whose handler runs ActionHandler
					// step 7.
					if(!this.host.visit.isOwnVillage())
					{
						this.host.sound.play(13);
						ManorRequests manor = this.host.session.buildingModule;
						ManorRequests.showVisitWarning();
						break;
					}
					this.host.sound.play(0);
					ActionHandler handler = new ActionHandler();
					handler.setup(this,7);
					GameDialog dialog = new GameDialog();
					Text format = MineItemLookup.get(399796);
					Text cost = Text.valueOf(this.host.mineData.getResetMapFBPrice());
					Text message = format.replace(this.host.placeholder0,cost);
					Text level = Text.valueOf(this.host.mineData.getMapIndex());
					message = message.replace(this.host.placeholder1,level);
					dialog.showWithListeners(new Text(), message, 6, handler, null);
					break;
				}
				case 4:
				{
					// Tip for the double-reward icon, anchored at that element's rect and closing
					// after a countdown of 90.
					Rect rect = this.root.computeRect(4);
					Text tip = MineItemLookup.get(399786);
					AnchorPanel panel = new AnchorPanel();
					panel.closeCountdown = 90;
					panel.place(tip,rect.x,rect.y,rect.width,rect.height,8,200);
					break;
				}
				case 11:
				{
					if(!this.host.visit.isOwnVillage())
					{
						this.host.sound.play(13);
						ManorRequests manor = this.host.session.buildingModule;
						ManorRequests.showVisitWarning();
						break;
					}
					this.host.sound.play(0);
					VipRewardItem vip = this.host.vip.getCurrentItem();
					if(this.village.moves.size() > 0)
					{
						if(vip.quickMine)
						{
							boolean mineNow;
							// Quick mine: VIP level 10 or more mines at once, otherwise enough
							// gold for quickMineFB brings a dialog wired to step 8, and too little
							// gold a toast. A VIP item without quickMine does nothing here, and
							// with no slots left the no-mine dialog shows.
							if(this.host.player.getVipLevel() >= 10)
							{
								mineNow = true;
							}
							else if(this.host.getGold() >= this.host.mineData.quickMineFB)
							{
								ActionHandler handler = new ActionHandler();
								handler.setup(this,8);
								Text title = MineItemLookup.get(399787);
								Text format = MineItemLookup.get(399800);
								Text cost = Text.valueOf(this.host.mineData.quickMineFB);
								Text message = format.replace(this.host.placeholder0,cost);
								GameDialog dialog = new GameDialog();
								dialog.showWithListeners(title,message,6,handler,null);
								mineNow = false;
							}
							else
							{
								Text notEnough = NameResolver.nameOf(22050);
								MatchScreen toast = new MatchScreen();
								toast.castSpell(notEnough, 6, 1, null);
								mineNow = false;
							}
							if(mineNow)
							{
								this.quickMine();
							}
						}
						break;
					}
					showNoMineDialog();
					break;
				}
				case 86: 
					this.host.screens.setScene(35, 1, false);
					break;
				default: 
					break;
			}
			if(clickedId > 0)
			{
				Input.consume();
			}
			else if(Input.wasClicked())
			{
				int pointerX = Input.getX();
				int pointerY = Input.getY();
				// The pointer goes to board pixels with x taken relative to the board's horizontal
				// centre, matching the half-width term in cellPosition.
				int mapX = this.shaker.toMapX(pointerX) - this.village.getPixelWidth() / 2;
				int mapY = this.shaker.toMapY(pointerY);
				// screen point to isometric cell index; small negative values map to -1
				Point2 cellIndex = new Point2();
				int cellHeight = this.village.cellInset;
				int cellWidth = this.village.cellPixels;
				// Inverts cellPosition: w*y + h*x equals w*h*(first index + 1/2), so dividing by
				// w*h yields the first index, and w*y - h*x gives the second the same way.
				// Division truncates toward zero, so a value between -cellArea and 0 would give 0;
				// it is mapped to -1 to stay off the board. E.g. w 64, h 32: cellArea 2048, and a
				// sum of -1000 gives -1.
				int sum = cellWidth * mapY + cellHeight * mapX;
				int cellArea = cellHeight * cellWidth;
				if(!(sum < 0 && MathUtil.abs(sum) < cellArea))
				{
					cellIndex.x = sum / cellArea;
				}
				else
				{
					cellIndex.x = -1;
				}
				int difference = cellWidth * mapY - cellHeight * mapX;
				if(!(difference < 0 && MathUtil.abs(difference) < cellArea))
				{
					cellIndex.y = difference / cellArea;
				}
				else
				{
					cellIndex.y = -1;
				}
				// Any hit cell becomes the cursor, but only kinds 0 and 1 can be dug.
				MapCell cell = this.village.getCell(cellIndex.x,cellIndex.y);
				boolean diggable = false;
				if(cell != null)
				{
					this.village.cursor = cell;
					if(cell.kind == 1)
					{
						diggable = true;
					}
					else
					{
						diggable = cell.kind == 0;
					}
				}
				if(diggable)
				{
					if(!this.host.visit.isOwnVillage())
					{
						ManorRequests manor = this.host.session.buildingModule;
						ManorRequests.showVisitWarning();
					}
					else if(this.village.moves.size() > 0)
					{
						// While collectNames reports true the dig is refused with a dialog whose
						// handler runs step 6.
						if(this.host.giftCounter.collectNames(null, false))
						{
							ActionHandler handler = new ActionHandler();
							handler.setup(this,6);
							Text title = MineItemLookup.get(399787);
							Text message = MineItemLookup.get(399791);
							GameDialog dialog = new GameDialog();
							dialog.showWithListeners(title,message,6,handler,null);
						}
						else
						{
							// A dig is free while current digs are below the limit; after that it
							// needs gold of at least the mine price.
							int digLimit = this.host.mineData.getFreeMineTimes();
							if(this.host.mineData.getCurrentMines() < digLimit)
							{
								this.digCursorCell();
							}
							else if(this.host.mineData.getMinePrice() <= this.host.getGold())
							{
								this.digCursorCell();
							}
							else
							{
								Text notEnough = NameResolver.nameOf(22050);
								MatchScreen toast = new MatchScreen();
								toast.castSpell(notEnough, 6, 1, null);
							}
						}
					}
					else
					{
						showNoMineDialog();
					}
				}
			}
		}
		Group.dispatchInput(this);
	}
	
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	
	public final void layoutCells() {
		int size = 0;
		int col = 0;
		int row = 0;
		Point2 position = null;
		size = this.village.cells.size();
		row = 0;
		while(row < size) {
			ObjectList line = (ObjectList)this.village.cells.get(row);
			col = 0;
			while(col < size) {
				position = this.cellPosition(col,row);
				((MapCell) line.get(col)).sprite.setScreenXY(position.x,position.y);
				col++;
			}
			row++;
		}
	}
	
	public final void quickMine() {
		// Counts slots whose item has a zero count in giftCounter; if that exceeds getRemaining, a
		// dialog shows the number needed, e.g. 3 new items against 2 remaining shows 3, and
		// nothing is sent.
		int freeSlots = this.host.giftCounter.getRemaining();
		int slotCount = this.village.moves.size();
		int newItems = 0;
		int index = 0;
		while(index < slotCount) {
			MineSlot slot = (MineSlot)this.village.moves.get(index);
			if(this.host.giftCounter.getCount(slot.entry.mineId) == 0) {
				newItems++;
			}
			index++;
		}
		if(newItems > freeSlots) {
			ActionHandler handler = new ActionHandler();
			handler.setup(this,6);
			Text title = MineItemLookup.get(399787);
			Text message = MineItemLookup.get(399799);
			Text needed = Text.valueOf(newItems);
			message = message.replace(this.host.placeholder0,needed);
			GameDialog dialog = new GameDialog();
			dialog.showWithListeners(title,message,6,handler,null);
		} 
		else {
			// Otherwise every slot goes into stuff with its amount, doubled under doubleReward,
			// and the map serialized in mode 2 is sent and kept locally.
			MineEventHandler eventHandler = new MineEventHandler();
			eventHandler.screen = this;
			Text mapData = this.village.serialize(2);
			ReservedPlaceholder reserved = this.host.session.raidModule;
			ObjectList placements = this.village.moves;
			GameState state2 = GameState.getInstance();
			Text module = new Text("villagecp");
			Text controller = new Text("mine");
			Text method = new Text("quickMine");
			JsonObject params = new JsonObject();
			Text key = new Text("opdate");
			params.put(key,state2.clock.now());
			int count = placements.size();
			if(count > 0) {
				key.value = "stuff";
				JsonObject stuff = new JsonObject();
				params.put(key,stuff);
				index = 0;
				while(index < count) {
					MineSlot slot = (MineSlot)placements.get(index);
					Text itemId = Text.valueOf(slot.entry.mineId);
					int amount = slot.entry.mineCount;
					if(state2.mineData.doubleReward) {
						amount = amount * 2;
					}
					stuff.put(itemId, amount);
					index++;
				}
			}
			Text encrypted = Encryptor.encrypt(Text.copy(mapData));
			params.put(new Text("file"),encrypted);
			AppState app2 = AppState.getInstance();
			state2.session.send(app2.baseUrl,module,controller,method,7602,
				params,true,true,true, eventHandler);
			this.host.mineData.mapData = mapData;
			this.host.mineData.dirty = true;
		}
	}
}
