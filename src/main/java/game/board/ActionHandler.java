/*
 * Drives the dig sequence of the mine board by reacting to finished effects and dialogs, with the
 * step chosen by the action code given to setup. A dig whose cell has kind 0 ends in case 0 with a
 * toast. A dig on a kind 1 cell chains case 0 to 2 to 3 to 1, each step queuing the next effect
 * with a fresh handler, until case 1 credits the item and removes its slot from the board's moves.
 * Cases 6, 7 and 8 answer confirmation dialogs: switching scene, resetting the map, and running
 * the quick mine of VillageScreen.
 */
package game.board;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.texture.Encryptor;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.manor.net.ManorRequests;
import m.bd.mine.MapCell;
import m.bd.mine.MineData;
import m.bd.mine.MineEntry;
import m.bd.mine.MineItemLookup;
import m.bd.mine.MineSlot;
import m.bd.reserved.ReservedPlaceholder;
import mine.effect.MineGrowEffect;
import mine.effect.MineLightEffect;
import mine.effect.MineShakeEffect;

public final class ActionHandler extends Listener {
	
	/**
	 * Step selector read by onComplete; 0, 1, 2, 3, 6, 7 and 8 have branches, and any other value
	 * does nothing.
	 */
	public int action;
	public VillageScreen screen;
	
	public ActionHandler() {
		super();
		this.screen = (VillageScreen)ActionHandler.placeholder;
	}
	
	/**
	 * Must be called before the handler is given to an effect or dialog, since onComplete reads
	 * both fields; owner has to be a VillageScreen or the cast fails.
	 */
	public final void setup(Widget owner, int action) {
		this.screen = (VillageScreen)owner;
		this.action = action;
	}
	
	@Override
	public final void onComplete(Actor actor) {
		// Shared counter: the reward scan in case 0 and the slot search in case 1 both start from
		// it at 0, and case 7 sends it as the non-double flag, so the flag is 0 there.
		int index = 0;
		switch (this.action) {
		
			// cursor animation complete
			case 0: {
				// The actor here is the dug cell. Kind 0 shows a distance hint and kind 1 reveals
				// an item; both end as kind 2, which the click handler in VillageScreen no longer
				// treats as diggable.
				MapCell cell = (MapCell)actor;
				switch(cell.kind) {
					case 0: {
						// The cell keeps the distanceToNearest result as its count, and the toast
						// fills placeholder0 of the looked-up text with that distance.
						cell.count = this.screen.village.distanceToNearest(cell.row,cell.col);
						cell.kind = 2;
						int adjacent = this.screen.village.distanceToNearest(cell.row,cell.col);
						Text message = MineItemLookup.get(399789);
						GameState state = GameState.getInstance();
						Text count = Text.valueOf(adjacent);
						message = message.replace(state.placeholder0, count);
						MatchScreen toast = new MatchScreen();
						toast.castSpell(message, 6, 1, null);
						return;
					}
					case 1: {
						MineData data = this.screen.host.mineData;
						// The light effect reports to a new handler set to step 2, which continues
						// the chain once the effect finishes.
						ActionHandler next = new ActionHandler();
						next.setup(this.screen, 2);
						// Cell indices go through cellPosition to board pixels, then through the
						// renderer to screen pixels, so the effect appears over the cell.
						Point2 position = this.screen.cellPosition(cell.row,cell.col);
						int screenX = this.screen.shaker.toScreenX(position.x);
						int screenY = this.screen.shaker.toScreenY(position.y);
						MineEntry entry = this.screen.village.getTileAt(cell.row,cell.col);
						MineLightEffect reward = new MineLightEffect();
						reward.init(next, screenX, screenY, entry);
						this.screen.host.screens.queueTask(reward);
						cell.kind = 2;
						Text title = MineItemLookup.get(399790);
						Board board = this.screen.village;
						int row = cell.row;
						int col = cell.col;
						Text message = MineItemLookup.get(399798);
						// Finds the slot in moves that matches this cell to fill the item name and
						// amount into the dialog text; if none matches, the text is shown
						// unreplaced.
						int slotCount = board.moves.size();
						for(int slotIndex = 0; slotIndex < slotCount; slotIndex++)
						{
							MineSlot slot = (MineSlot)board.moves.get(slotIndex);
							if(row == slot.slotX && col == slot.slotY)
							{
								GameState state3 = GameState.getInstance();
								Text itemName = state3.nameTable.nameOf(slot.entry.mineId);
								MineData mineData = board.screen.host.mineData;
								int itemId = slot.entry.mineId;
								int rewardCount = mineData.mineList.size();
								int amount;
								// default amount when the item has no reward entry
								while(true)
								{
									if(index >= rewardCount)
									{
										amount = 30;
										break;
									}
									MineEntry rewardEntry = (MineEntry)mineData.mineList.get(index);
									if(rewardEntry.mineId == itemId)
									{
										amount = rewardEntry.mineCount;
										break;
									}
									index++;
								}
								// The shown amount doubles under doubleReward, e.g. a mineCount of
								// 5 displays as 10, and the fallback of 30 as 60.
								Text amountText = Text.valueOf(board.screen.host.mineData.doubleReward ? amount * 2 : amount);
								message = message.replace(state3.placeholder0, itemName).replace(state3.placeholder1, amountText);
								break;
							}
						}
						GameDialog dialog = new GameDialog();
						dialog.showWithListener(title, message, 6, null);
						// Records the cell as a "row/col" key, e.g. "3/4", in the board's dugCells
						// list.
						Text cellKey = Text.valueOf(cell.row).append("/").append(cell.col);
						this.screen.village.dugCells.add(cellKey);
						return;
					}
					default:
						return;
				}
			}
			case 1: {
				// Final step: credits the cursor tile's item to giftCounter, doubled under
				// doubleReward, then drops the matching slot so the found count drawn by
				// VillageScreen rises by one.
				GameState t = GameState.getInstance();
				MineEntry entry = this.screen.village.getTileAt(this.screen.village.cursor.row,this.screen.village.cursor.col);
				int count = entry.mineCount;
				int amount = this.screen.host.mineData.doubleReward ? count * 2 : count;
				t.giftCounter.changeCount(entry.mineId,amount);
				Board board = this.screen.village;
				int row = this.screen.village.cursor.row;
				int col = this.screen.village.cursor.col;
				int slotCount = board.moves.size();
				for(; index<slotCount; index++) {
					MineSlot slot = (MineSlot)board.moves.get(index);
					if(slot.slotX == row && slot.slotY == col)
					{
						board.moves.removeAt(index);
						break;
					}
				}
				// When the last slot is gone a toast reports it, using the same text as the
				// no-mine dialog of VillageScreen.
				if(this.screen.village.moves.size() == 0)
				{
					Text message = MineItemLookup.get(399797);
					MatchScreen toast = new MatchScreen();
					toast.castSpell(message, 6, 1, null);
				}
				break;
			}
			case 2: {
				// The cast requires the light effect to complete with the tile's MineEntry, whose
				// mineId also names the sprite loaded from the pak cache.
				MineEntry entry = (MineEntry)actor;
				ActionHandler next = new ActionHandler();
				next.setup(this.screen,3);
				Point2 position = this.screen.cellPosition(this.screen.village.cursor.row,this.screen.village.cursor.col);
				int screenX = this.screen.shaker.toScreenX(position.x);
				// The sprite starts 16 pixels above the cell's screen point.
				int screenY = this.screen.shaker.toScreenY(position.y) - 16;
				MineGrowEffect shake = new MineGrowEffect();
				shake.listener = next;
				GameState t3 = GameState.getInstance();
				Text spriteName = Text.valueOf(entry.mineId);
				shake.sprite = t3.pakCache.getPakByName(spriteName, null);
				shake.x = screenX;
				shake.y = screenY;
				this.screen.host.screens.queueTask(shake);
				break;
			}
			case 3: {
				// The effect from case 2 hands back its sprite, whose screen point and animation
				// and frame indices seed the next effect.
				Sprite sprite = (Sprite)actor;
				ActionHandler next = new ActionHandler();
				next.setup(this.screen,1);
				// The next effect runs 15 frames with x set to 29 and y to 30 pixels above the
				// screen bottom, e.g. 450 on a 480-pixel-high screen; its completion runs step 1.
				int targetY = ScreenMetrics.getHeight() - 30;
				MineShakeEffect grow = new MineShakeEffect();
				int startX = sprite.screenX;
				int startY = sprite.screenY;
				grow.listener = next;
				grow.rangeX = startX;
				grow.rangeY = startY;
				grow.x = 29;
				grow.y = targetY;
				grow.startX = sprite.animIndex;
				grow.startY = sprite.frameIndex;
				GameState t4 = GameState.getInstance();
				// The scene reference is found by the mine screen name in the global screen group,
				// not taken from this handler's screen.
				grow.sceneRef = (VillageScreen) Group.findChildAt(t4.screens,t4.mineScreenName,true);
				grow.sprite = sprite;
				grow.frames = 15;
				grow.frame = 0;
				grow.wrap = true;
				this.screen.host.screens.queueTask(grow);
				break;
			}
			// Listener of the dialogs VillageScreen shows when a dig or quick mine is refused;
			// confirming switches to scene 35.
			case 6: 
				this.screen.host.screens.setScene(35, 1, false);
				break;
			//next
			case 7: {
				// Runs after the reset confirmation. A visitor only gets the warning; for the
				// owner the map index goes up by one, the open date is stamped, bonus and current
				// dig counts are zeroed and the reset price is taken from gold.
				Board board = this.screen.village;
				if (!board.screen.host.visit.isOwnVillage()) {
					ManorRequests manor = board.screen.host.session.buildingModule;
					ManorRequests.showVisitWarning();
					break;
				}
				MineData mineData = board.screen.host.mineData;
				mineData.setMapIndex(mineData.getMapIndex() + 1);
				board.screen.host.mineData.openDate = board.screen.host.clock.now();
				board.screen.host.mineData.setBonusCount(0);
				board.screen.host.mineData.setCurrentMines(0);
				board.screen.host.mineData.mapData = null;
				// The price is negated so addGold deducts it, e.g. a price of 50 adds -50.
				int cost = 0 - board.screen.host.mineData.getResetMapFBPrice();
				board.screen.host.addGold(cost);
				// The board is rebuilt and its sprites repositioned before every cell count is set
				// to -1 and the new layout is serialized in mode 0 into mapData.
				board.setup(board.screen);
				board.screen.layoutCells();

				for(int row = 0; row < board.size; ++row) {
					ObjectList line = (ObjectList)board.cells.get(row);

					for(int col = 0; col < board.size; ++col) {
						((MapCell)line.get(col)).count = -1;
					}
				}

				board.screen.host.mineData.mapData = board.serialize(0);
				ReservedPlaceholder reserved = board.screen.host.session.raidModule;
				boolean doubleReward = board.screen.host.mineData.doubleReward;
				Text mapData = board.screen.host.mineData.mapData;
				GameState state = GameState.getInstance();
				Text module = new Text("villagecp");
				Text controller = new Text("mine");
				Text method = new Text("resetMap");
				JsonObject params = new JsonObject();
				// The request carries the operation time, a 1 or 0 double flag and the encrypted
				// serialized map under file.
				params.put(new Text("opdate"), state.clock.now());
				params.put(new Text("isDouble"), doubleReward ? 1 : index);
				Text encrypted = Encryptor.encrypt(Text.copy(mapData));
				params.put(new Text("file"), encrypted);
				AppState app = AppState.getInstance();
				state.session.send(app.baseUrl, module, controller, method, 7600, params, true, true, true, null);
				break;
			}
			// Listener of the quick-mine cost dialog; confirming runs quickMine directly.
			case 8: 
				this.screen.quickMine();
				break;
			default:
				break;
		}
	}
}
