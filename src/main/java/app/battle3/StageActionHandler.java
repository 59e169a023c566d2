/*
 * Reacts to taps on stage cells and to the end of a fight for the stage scene. The action given to
 * bind picks the path: StageScene binds 0 and 2 for its normal and bonus stage panels,
 * StageMessageHandler binds 3 after a fight report, and 4 only refreshes the scene's status. A tap
 * opens a detail view for cells whose row is 3. Otherwise it starts the stage through
 * StageScene.startStage, after a level check and a drop check. After a fight the guide gets the
 * earned rewards, and the record's target stage is recomputed.
 */
package app.battle3;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.layout2.GroupElement;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.ui.Group;
import app.game.hud.GameHud;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.PagedList;
import app.dialog.MatchScreen;
import app.anim.FadeAction;
import app.config.GameState;
import app.res.loader.ResourceLoader;
import app.match.screen.ResultScreen;
import app.battle.hero.HeroStats;
import game.dungeon.stage.Reward;
import game.dungeon.stage.DropItem;
import game.dungeon.stage.Reward;
import app.pet.team.DataUtil;

public final class StageActionHandler extends Listener
{
	/**
	 * Picks the path onComplete takes. StageScene binds 0 and 2 for its two panels and
	 * StageMessageHandler binds 3.
	 */
	public int action;
	public StageScene scene = (StageScene)StageActionHandler.placeholder;

	public final void bind(int action, StageScene scene)
	{
		this.action = action;
		this.scene = scene;
	}

	@Override
	public final void onComplete(Actor source)
	{
		GameState gameState = GameState.getInstance();
		Text levelMessage = ResourceLoader.loadSprite(150356);
		Text blockedMessage = ResourceLoader.loadSprite(150348);
		// mode starts as the bound action and can be switched to 1 by the cell row, so the second
		// switch can run the detail case for a tap from either panel.
		int mode = action;
		switch(action)
		{
		case 0:
		case 2:
			// The cell row drives a tap: row 1 ignores it, and row 3 opens the details instead of
			// starting. StageScene.update writes row 3 after an own fight is recorded. Any other
			// row starts the stage.
			switch(((ItemSlot)source).position.row)
			{
			case 1:
				return;
			case 3:
				// show the stage details instead of starting it
				mode = 1;
				break;
			default:
				break;
			}
			break;
		case 4:
			// Action 4 only refreshes; mode stays 4 and the second switch falls through to
			// default.
			scene.refreshStatus();
			break;
		default:
			break;
		}
		switch(mode)
		{
		case 0:
			{
				// Player attribute 4 must be at least 5 for normal stages. The drop check below
				// still runs first, even when this gate fails.
				int teamLevel = gameState.player.attributes.get(4);
				ItemSlot slot = (ItemSlot)source;
				IntList dropIds = new IntList();
				int count = slot.item.reward.drops.size();
				for(int i = 0; i < count; i++)
				{
					dropIds.add(((DropItem)slot.item.reward.drops.get(i)).itemId);
				}
				// collectNames gets every drop item id of the stage, and a true result stops the
				// start with blockedMessage.
				boolean blocked = gameState.giftCounter.collectNames(dropIds, true);
				if(teamLevel < 5)
				{
					new MatchScreen().castSpell(levelMessage, 6, 1, null);
					break;
				}
				if(blocked)
				{
					new MatchScreen().castSpell(blockedMessage, 6, 1, null);
					break;
				}
				// dungeonId holds the stage id as text; a non-numeric value makes parseInt throw
				// NumberFormatException.
				int id = Integer.parseInt(slot.item.dungeonId.value);
				// false marks a normal stage, while the bonus path passes true.
				scene.startStage(id, slot.item, false);
				break;
			}
		case 1:
			{
				MapScene detail = new MapScene();
				ItemSlot slot = (ItemSlot)source;
				detail.battle = scene;
				if(slot.item.hard)
					detail.pageSize = 10;
				else detail.pageSize = 5;
				detail.pending = null;
				// pending keeps the tapped slot, and the tries check below reads the stage id
				// through it.
				detail.pending = slot;
				detail.context.loadScreen(47, -1);
				detail.board = detail.context.createView(47);
				detail.board.width2 = (short)detail.screenX;
				detail.board.height2 = (short)detail.screenY;

				// slotCounts gets one counter per enemy entry and is filled by walking the spawn
				// slots.
				IntList slotCounts = new IntList();
				slotCounts.resize(slot.item.enemies.map.size());
				ObjectList enemyKeys = slot.item.enemies.keys();
				DataUtil.sortIds(enemyKeys, true);
				int slotCount = slot.item.spawnSlots.slots.values.length;
				for(int i = 0; i < slotCount; i++)
				{
					int enemy = slot.item.spawnSlots.getSlot(i);
					if(enemy > 0)
					{
						// 下标0: 不占格子; 1: 格子0, 2: 格子1...
						enemy--;
						// Example: slot values 0, 2, 2, 1 leave counters [1, 2] for two enemies,
						// and the zero slot is skipped.
						int total = slotCounts.values[enemy] + 1;
						slotCounts.values[enemy] = total;
					}
				}

				Text names = new Text();
				int enemyCount = enemyKeys.size();
				// Enemy names go in the order returned by DataUtil.sortIds, each followed by '|',
				// into text element 3 of the board.
				for(int i = 0; i < enemyCount; i++)
				{
					Text key = (Text)enemyKeys.get(i);
					names = names.append(((HeroStats)slot.item.enemies.get(key)).name).append("|");
				}
				((TextLayer)detail.board.findById(3)).text = names;

				TiledImageLayer icon = (TiledImageLayer)detail.board.findById(1);
				int iconId = slot.item.heroId;
				icon.image = game.nameTable.nameOf(iconId);

				{
					TextLayer infoText = (TextLayer)detail.board.findById(25);
					// The info text is built line by line with '|' after each line: a header, then
					// money, reputation and exp, each after its own label.
					Text header = ResourceLoader.loadSprite(150344).append("|");
					Reward levelInfo = slot.item.reward;
					Text withLevel = header.append(ResourceLoader.loadSprite(150360).append(levelInfo.money)).append("|");
					Reward costInfo = slot.item.reward;
					Text withCost = withLevel.append(ResourceLoader.loadSprite(150341).append(costInfo.reputation)).append("|");
					Reward detailInfo = slot.item.reward;
					Text lines = withCost.append(ResourceLoader.loadSprite(150346).append(detailInfo.exp)).append("|");
					// The drop header and the drop name line appear only when the stage has drops;
					// the names are joined with spaces after a fixed prefix string.
					if(slot.item.reward.drops.size() > 0)
					{
						Reward headerInfo = slot.item.reward;
						Text withDropHeader = lines.append(ResourceLoader.loadSprite(150351)).append("|");
						Reward dropInfo = slot.item.reward;
						GameState current = GameState.getInstance();
						Text dropNames = new Text("`c0606c9");
						int dropCount = dropInfo.drops.size();
						for(int i = 0; i < dropCount; i++)
						{
							DropItem drop = (DropItem)dropInfo.drops.get(i);
							dropNames = dropNames.append(current.nameTable.nameOf(drop.itemId)).append(" ");
						}
						lines = withDropHeader.append(dropNames).append("|");
					}
					infoText.text = lines;
				}

				detail.bounds31 = detail.board.computeRect(4);
				detail.view = new PagedList();
				detail.actions = new ObjectList();
				// The list's cell template is a ReportScene with its own UI cache and its own view
				// of screen 47, separate from the detail board.
				ReportScene cell = new ReportScene();
				cell.content = game.createUiCache();
				cell.content.loadScreen(47, -1);
				cell.setMapState(cell.content.createView(47));
				PagedList.init(detail.view, false, detail.actions, cell, null);
				detail.view.spacing = 0;
				Group.addChild(detail, detail.view, null);

				{
					int tries = 5;
					// A target from the game record replaces the default of 5 tries only for its
					// own stage. With targetStage 10203 and targetTries 2, tapping stage 10203
					// gives 2 and any other stage gives 5.
					if(game.gameRecord.targetTries > 0 && Integer.parseInt(detail.pending.item.dungeonId.value) == game.gameRecord.targetStage)
					{
						tries = game.gameRecord.targetTries;
					}
					detail.setWave(tries);
				}

				detail.advanceTrigger = (GroupElement)detail.board.findById(6);
				detail.retreatTrigger = (GroupElement)detail.board.findById(7);

				// The detail view fades from 0 to 255 while beginInteraction covers the whole
				// screen.
				FadeAction fade = new FadeAction();
				FadeAction.start(fade, detail, false, 6, 0, 255);
				Widget.beginInteraction(detail, fade, 0, 0, detail.screenX, detail.screenY);
				break;
			}
		case 2:
			{
				// Bonus stages need attribute 4 to be at least 10 and start with fromSave true;
				// otherwise this case matches case 0.
				int teamLevel = gameState.player.attributes.get(4);
				ItemSlot slot = (ItemSlot)source;
				IntList dropIds = new IntList();
				int count = slot.item.reward.drops.size();
				for(int i = 0; i < count; i++)
				{
					dropIds.add(((DropItem)slot.item.reward.drops.get(i)).itemId);
				}
				boolean blocked = gameState.giftCounter.collectNames(dropIds, true);
				if(teamLevel < 10)
				{
					new MatchScreen().castSpell(levelMessage, 6, 1, null);
					break;
				}
				if(blocked)
				{
					new MatchScreen().castSpell(blockedMessage, 6, 1, null);
					break;
				}
				int id = Integer.parseInt(slot.item.dungeonId.value);
				scene.startStage(id, slot.item, true);
				break;
			}
		case 3: // fight finished
			{
				// The source is cast to the fight's ResultScreen, which StageMessageHandler passes
				// to BattleSimulator.dispatchEvent along with this listener bound to 3.
				ResultScreen result = (ResultScreen)source;
				gameState.guide.setFocus(result.stageId, result.info.isOwn);
				if(result.info.isOwn)
				{
					// Only own fights feed rewards to the guide. Each non-null medal entry, built
					// by buildRewards in StageScene.startStage, is reported once for the fought
					// stage.
					gameState.guide.clearLayersOfType40();
					int count = result.medal.size();
					for(int i = 0; i < count; i++)
					{
						DropItem reward = (DropItem)result.medal.get(i);
						if(reward != null) gameState.guide.handleInput(result.stageId, reward.itemId, 1);
					}
				}
				// The guide state is saved after every fight, own or not.
				gameState.guide.saveState();

				GameRecord record = gameState.gameRecord;
				int previousTarget = record.targetStage;
				// If a target stage was set and the guide now finds none, targetTries becomes -1,
				// so later checks for a value above zero skip it, and the HUD is refreshed.
				record.targetStage = gameState.guide.findTargetStep(record.targetStage);
				if(previousTarget > 0 && record.targetStage <= 0)
				{
					record.targetTries = -1;
					gameState.hud.refresh();
				}
				break;
			}
		default:
			break;
		}
	}
}
