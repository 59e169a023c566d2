/*
 * Handles server replies for the stage scene: a fight report (code 2007) and an area star reward
 * (code 2016). A fight report updates the player and the scene's ResultScreen. It then hands the
 * fight to BattleSimulator with a StageActionHandler bound to 3, which finishes it. A star reward
 * shows a dialog and marks the area as claimed.
 */
package app.battle3;

import app.mathutil.Text;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.NestedEffectLayer;
import app.sprite.Sprite;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.dialog.GameDialog;
import app.config.GameState;
import app.res.loader.ResourceLoader;
import app.game.battle.BattleSimulator;
import game.dungeon.stage.MapArea;
import m.cf.vip.VipPanel;

public final class StageMessageHandler extends BaseHandler
{
	/**
	 * The sender sets this before the request, and every reply case reaches the scene through it.
	 */
	public StageScene scene = (StageScene)StageMessageHandler.placeholder;

	@Override
	public final void onError(int progress)
	{
	}

	@Override
	public final void onResponse(Response response)
	{
		OwnerHolder reply = (OwnerHolder)response;
		switch(reply.code)
		{
		case 2007: // fight report
			{
				GameState gameState = GameState.getInstance();
				JsonObject json = reply.owner;
				// One Text key is reused for each lookup by changing its value.
				Text key = new Text("user");
				JsonObject user = json.getObject(key);
				gameState.player.loadFrom(user, true);
				key.value = "report";
				JsonObject report = json.getObject(key);
				scene.battle.loadPlayerInfo(report);
				if(scene.battle.info.isOwn)
				{
					key.value = "record";
					JsonArray records = json.getArray(key);

					int size = records.items.size();
					for(int i = 0; i < size; ++i)
					{
						GameRecord.read(records.getObject(i), scene.battle.stats);
					}
					scene.hasRecords = true;

					key.value = "score";
					scene.battle.stars = json.getInt(key);
					if(MapArea.isEliteId(scene.battle.stageId))
					{
						// Task progress grows by the number of records, under the elite key for
						// elite stage ids and under the dungeon key otherwise.
						gameState.taskBoard.addProgress(gameState.taskBoard.dungeonHighKey, size);
					}
					else
					{
						gameState.taskBoard.addProgress(gameState.taskBoard.dungeonKey, size);
					}
				}

				StageScene owner = scene;
				// A try is spent only when the report is for the record's target stage.
				if(game.gameRecord.targetTries > 0 && game.gameRecord.targetStage == owner.stageId)
				{
					game.gameRecord.targetTries--;
				}

				NestedEffectLayer layer = (NestedEffectLayer)owner.uiGroup.findById(8);
				// The fight result gets the sprite stage shown in layout element 8 of the scene.
				owner.battle.image = Sprite.create(layer.effect.stage);
				StageActionHandler handler = new StageActionHandler();
				handler.bind(3, owner);
				boolean vipActive = true;
				BattleSimulator.dispatchEvent(owner.battle, handler, vipActive);
			}
			break;
		case 2016: // area star reward
			{
				Text dialogTitle = game.texts.strings.dialogTitle;
				Text template = ResourceLoader.loadSprite(150349);
				Text amount = Text.valueOf(200);
				// The reward message fills placeholder0 with the amount 200.
				Text message = template.replace(game.placeholder0, amount);
				(new GameDialog()).showWithListener(dialogTitle, message, 6, null);
				// With cleared set, refreshStatus shows the claimed mark instead of the reward
				// button.
				scene.stageData.cleared = true;
				scene.refreshStatus();
			}
			break;
		default:
			break;
		}
	}
}
