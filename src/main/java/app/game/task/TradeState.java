/*
 * Drives a small state machine on UnitAction's shared fields: state, nextState (where -1 means no
 * change is queued) and the pending flag. Callers queue a change through chooseNextState (to 1) or
 * cancel (to 4), and stop applies it on its next call. Leaving state 1 turns layer 11 off and
 * entering it turns layer 11 on. While pending in state 0, stop may open the popup, and in state 1
 * it watches the order until it holds an item.
 */
package app.game.task;

import app.battle.scene.BattleScene;
import app.config.GameState;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.sprite.Sprite;
import game.village.model.LandObject;

// Unit action that opens an info popup for its order and, in state 1, waits until the order has an item.
public final class TradeState extends UnitAction
{
	@Override
	public final Sprite createSprite(LandObject landObject)
	{
		GameState gameState = GameState.getInstance();
		// The sprite is looked up by the land object's type id in the shared pak cache, and
		// finished is cleared so the action counts as live again.
		Sprite created = gameState.pakCache.getPakById(landObject.type.id, null);
		this.finished = false;
		return created;
	}

	@Override
	public final void init(CityScene scene, LandObject landObject)
	{
		// The other methods read context, order and sprite, so init must run before them.
		this.context = scene;
		this.order = landObject;
		this.layers = new ObjectList();
		this.sprite = this.createSprite(landObject);
		super.addLayers(this);
	}
	
	@Override
	public final boolean canStart()
	{
		// This is false while the scene is busy or the action is in state 1 or 3, and stop then
		// skips the popup handling.
		return this.context.isIdle() && this.state != 1 && this.state != 3;
	}

	@Override
	public final void stop()
	{
		// In player mode 1 no popup is shown, but pending is still cleared below.
		boolean modeOne = this.context.playerMode == 1;
		boolean canShow = !modeOne;
		if(this.pending)
		{
			if(this.canStart() && canShow)
			{
				if(this.moveSprite != null && this.moveSprite.visible)
				{
					// When the move sprite is visible, the scene is told this unit is done before
					// any popup is built.
					this.context.onUnitDone(this);
					if(!Input.isPressed())
					{
						short animIndex = this.moveSprite.animIndex;
					}
				}

				// The popup is considered only when no state change is queued.
				if(this.nextState < 0)
				{
					switch(this.state)
					{
					case 0:
					{
						// An open popup is left as it is, so popups never stack.
						if(this.context.popup == null)
						{
							ObjectList entries = new ObjectList();
							HeatList heat = new HeatList();
							heat.value = 8;
							entries.add(heat);
							ActionHandler firstAction = new ActionHandler();
							firstAction.init(this.context, 9);
							ActionHandler secondAction = new ActionHandler();
							secondAction.init(this.context, 13);
							this.context.popup = new BattleScene();
							int screenX = this.context.camera.toScreenX(this.sprite.screenX);
							int screenY = this.context.camera.toScreenY(this.sprite.screenY);
							int typeId = this.order.type.id;
							Text title = this.context.game.nameTable.nameOf(typeId);
							Text subtitle = new Text();
							// secondAction (set up with 13) is passed before firstAction (set up
							// with 9).
							this.context.popup.init(title, subtitle, entries, screenX, screenY, secondAction, firstAction, true, true);
							this.context.firstTime = false;
						}
					}
					break;
					default:
						break;
					}
				}
			}
			// This is cleared whether or not a popup opened, so one request gives at most one
			// attempt.
			this.pending = false;
		}

		// A queued transition runs the exit step of the old state, then switches state, then runs
		// the entry step of the new state.
		if(this.nextState != -1)
		{
			switch(this.state)
			{
			case 1:
			{
				UnitAction.setLayerActive(this, 11, false);
			}
			break;
			default:
				break;
			}

			this.state = this.nextState;
			this.nextState = -1;
			switch(this.state)
			{
			case 1:
			{
				UnitAction.setLayerActive(this, 11, true);
			}
			break;
			default:
				break;
			}
		}

		switch(this.state)
		{
		case 1:
		{
			// A negative itemId means the order has no item yet. At 0 or more, state 0 is queued
			// and the task queue is flushed.
			if(this.order.itemId >= 0)
			{
				this.nextState = 0;
				this.context.game.taskQueue.flush();
			}
		}
		break;
		case 4:
		{
			// State 4, set by cancel, hands control to runStep on each call.
			runStep(this);
		}
		break;
		default:
			break;
		}
	}

	@Override
	public final void begin()
	{
		super.addLayers(this);
	}

	@Override
	public final void chooseNextState()
	{
		this.nextState = 1;
	}

	@Override
	public final boolean isInteractive()
	{
		// In player mode 0, interactivity follows the settings flag, and every other mode is
		// interactive.
		return this.context.playerMode == 0 ? this.context.game.settings.enabled : true;
	}

	@Override
	public final Text getResource()
	{
		return null;
	}

	@Override
	public final void cancel()
	{
		this.nextState = 4;
	}

	@Override
	public final void retreat()
	{
	}

	@Override
	public final boolean isMoving()
	{
		return this.state == 1;
	}

	@Override
	public final boolean isAttacking()
	{
		return false;
	}

	@Override
	public final boolean isRetreating()
	{
		return false;
	}

	@Override
	public final Text getStateResource()
	{
		return null;
	}
}
