/*
 * Runs a farm-plot unit through a numbered state machine, with its data taken from the order's
 * crop data, confirmed flag, item id and finish date. init builds the sprites and layers and
 * queues state 0. chooseNextState only writes nextState. stop() is called repeatedly: it first
 * handles a pending tap (a harvest, a confirm, or opening a popup) and then applies queued
 * transitions, with exit and entry actions and a per-state update. cancel and retreat queue states
 * 17 and 18. The code keeps state in state, nextState, ticks, moveSprite and auxSprite, and shares
 * context.popup and game.manorCellId with the scene.
 */
package app.game.task;

import app.config.GameState;

import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.behavior.Effect;
import app.game.behavior.MessageHandler;
import app.battle.scene.BattleScene;
import app.battle.scene.TargetMarker;
import app.manor.model.BuildingNames;
import app.manor.model.ManorSlot;
import app.manor.net.ManorRequests;
import game.village.model.LandObject;
import app.ui.stage.CropInputStep;

import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.mathutil.HeatList;
import app.layout2.NestedEffectLayer;

public final class MoveAction extends UnitAction
{
	/**
	 * Counts stop() calls spent in the current state. It is zeroed on each state entry and
	 * incremented at the end of every stop() call that does not return early.
	 */
	public int ticks;
	/**
	 * Crop sprite fetched lazily from the pak cache by crop level on entering state 8 or 9. It
	 * shows frame 1 while ready (8) and frame 0 while growing (9), and is dropped on entering
	 * state 7.
	 */
	public Sprite auxSprite;
	public MoveAction()
	{
		this.auxSprite=null;
	}
	@Override
	public final Sprite createSprite(LandObject order)
	{
		// The unit's main sprite comes from the pak cache keyed by the order's type id. The return
		// value is what init stores in sprite.
		GameState game=GameState.getInstance();
		Sprite sprite=game.pakCache.getPakById(order.type.id,null);
		this.finished=false;
		// Bank entry 1 is loaded before getFrame reads it. The resulting moveSprite is the tap
		// indicator, placed at the unit's position and hidden until a state shows it.
		this.context.actorManager.soundBank.ensureLoaded(1);
		this.moveSprite=this.context.actorManager.soundBank.getFrame(1);
		this.moveSprite.setScreenPosition(this.posX,this.posY,0);
		this.moveSprite.visible=false;
		return sprite;
	}
	@Override
	public final void init(CityScene context,LandObject order)
	{
		this.context=context;
		this.order=order;
		// layers must exist before begin() adds effects to it. sprite is created here so that
		// UnitAction.create can position it afterwards.
		this.layers=new ObjectList();
		this.sprite=createSprite(order);
		this.begin();
		// Queuing state 0 makes the first stop() call run chooseNextState, so the real starting
		// state is picked from the order's data then.
		this.nextState=0;
	}
	@Override
	public final boolean canStart()
	{
		// A tap is accepted only in player mode 0 with an idle scene. States 4 and 11 to 15 break
		// out of the switch and return false.
		if (this.context.playerMode==0&&this.context.isIdle())
		{
			{
				switch (this.state)
				{
					case 4:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					{
						break;
					}
					default:
					{
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
	@Override
	public final void stop()
	{
		// land is read by the entry actions of states 8 and 9 and by the updates of states 1 and
		// 9. The cast throws ClassCastException for any order that is not a CropInputStep.
		CropInputStep land=(CropInputStep)this.order;
		// Handle a pending tap, then run state transitions until none is queued
		if (this.pending)
		{
			if (this.canStart())
			{
				if (this.moveSprite!=null&&this.moveSprite.visible)
				{
					this.context.onUnitStopped(this);
					if (!Input.isConsumed())
					{
						// moveSprite's animation index picks the tap action: 2 harvests the crop
						// and 4 confirms the order. Any other index does nothing here.
						switch (this.moveSprite.animIndex)
						{
							case 2:
							{
								CropInputStep crop=(CropInputStep)this.order;
								if (this.context.playerMode==0)
								{
									// Harvest: the crop is collected through ManorRequests and its
									// seed is added to the goods. Each farmer in the list (here
									// only this unit) then publishes its crop level as
									// manorCellId, posts event 8 and spawns birds at its position.
									Text plantCode=Text.valueOf(crop.itemId);
									ManorRequests manor=this.context.game.session.buildingModule;
									ManorRequests.collectMaturing(null,plantCode,false);
									this.context.game.addGoods(crop.cropData.seed);
									ObjectList farmers=new ObjectList();
									farmers.add(this);
									CityScene context=this.context;
									{
										int end=farmers.size();
										int i=0;
										while (i<end)
										{
											{
												MoveAction farmer=(MoveAction)farmers.get(i);
												CropInputStep farmerCrop=(CropInputStep)farmer.order;
												context.game.manorCellId=farmerCrop.cropData.level;
												context.game.eventBus.post(8);
												context.spawnBirds(1,farmerCrop.cropData.seed,farmer.posX,farmer.posY,0,context,6);
												farmer.chooseNextState();
											}
											i++;
										}
									}
									// cropData is cleared only after the loop has read its level
									// and seed. The second chooseNextState overwrites whatever the
									// loop queued: cropData is now null and the first call set
									// confirmed, so it queues state 7.
									crop.cropData=null;
									this.chooseNextState();
								}
								break;
							}
							case 4:
							{
								if (this.context.playerMode==0)
								{
									// Confirm: a dialog is created for the order, the indicator is
									// hidden and the order is raised to level 1. Birds are then
									// spawned using the order type's cost.
									MessageHandler dialog=new MessageHandler();
									dialog.island=this.context;
									ManorRequests manor=this.context.game.session.buildingModule;
									ManorRequests.createConfirm(dialog,this.order);
									this.moveSprite.visible=false;
									// confirmed is set before chooseNextState, so an order still
									// without crop data queues state 7 rather than 6 or 1.
									this.order.confirmed=true;
									this.order.setLevel(1);
									this.chooseNextState();
									this.context.spawnBirds(2,this.order.type.cost,this.posX,this.posY,0,this.context,6);
								}
								break;
							}
							default:
							{
								break;
							}
						}
					}
				}
				// Popups open only when the tap queued no transition. A harvest or confirm above
				// always queues one, so in that case the popup waits for a later tap.
				if (this.nextState<0)
				{
					CropInputStep order=(CropInputStep)this.order;
					switch (this.state)
					{
						case 6:
						{
							UnitAction.initDisplay(this);
							break;
						}
						case 7:
						{
							// Only one popup exists at a time, and nothing opens while
							// context.popup is set.
							if (this.context.popup==null)
							{
								ObjectList actions=new ObjectList();
								HeatList developAction=new HeatList();
								developAction.value=8;
								actions.add(developAction);
								// Actions 12 and 36 are added only when a manor cell id has been
								// published, for example by an earlier harvest. The same test
								// guards the slot setup below.
								if (this.context.game.manorCellId>0)
								{
									developAction=new HeatList();
									developAction.value=12;
									actions.add(developAction);
								}
								if (this.context.game.manorCellId>0)
								{
									developAction=new HeatList();
									developAction.value=36;
									actions.add(developAction);
								}
								developAction=new HeatList();
								developAction.value=11;
								actions.add(developAction);
								ActionHandler onUpgrade=new ActionHandler();
								onUpgrade.init(this.context,9);
								ActionHandler onCancel=new ActionHandler();
								onCancel.init(this.context,13);
								this.context.popup=new BattleScene();
								int x=this.context.camera.toScreenX(this.posX);
								int y=this.context.camera.toScreenY(this.posY);
								int typeId=order.type.id;
								Text desc=this.context.game.nameTable.nameOf(typeId);
								Text w=new Text();
								this.context.popup.init(desc,w,actions,x,y,onCancel,onUpgrade,true,true);
								this.context.firstTime=false;
								// Both markers get names, one from the slot's level and one from a
								// fixed BuildingNames entry. They share one sprite file, which is
								// placed in each marker's layer 9 when that layer exists.
								if (this.context.game.manorCellId>0)
								{
									ManorSlot slot=this.context.game.manorSlots.findPage(this.context.game.manorCellId);
									TargetMarker upgradeSlot=this.context.popup.findUnit(12);
									TargetMarker targetSlot=this.context.popup.findUnit(36);
									int slotLevel=slot.level;
									Text nextDesc=this.context.game.nameTable.nameOf(slotLevel);
									upgradeSlot.setIcon(nextDesc);
									Text currentDesc=BuildingNames.nameOf(141322);
									targetSlot.setIcon(currentDesc);
									// The file name is the slot level followed by .pak, for
									// example level 5 gives 5.pak.
									Text filePath=Text.valueOf(slot.level).append(".pak");
									SpriteFile file=new SpriteFile();
									file.loadWithListener(filePath,null);
									NestedEffectLayer bottomEffect=(NestedEffectLayer)upgradeSlot.actor.findById(9);
									if (bottomEffect!=null)
									{
										bottomEffect.visible=true;
										bottomEffect.effect=Sprite.create(file);
									}
									bottomEffect=(NestedEffectLayer)targetSlot.actor.findById(9);
									if (bottomEffect!=null)
									{
										bottomEffect.visible=true;
										bottomEffect.effect=Sprite.create(file);
									}
								}
							}
							break;
						}
						case 9:
						{
							if (this.context.popup==null)
							{
								ObjectList actions=new ObjectList();
								HeatList developAction=new HeatList();
								developAction.value=8;
								actions.add(developAction);
								developAction=new HeatList();
								developAction.value=10;
								actions.add(developAction);
								ActionHandler onUpgrade=new ActionHandler();
								onUpgrade.init(this.context,9);
								ActionHandler onCancel=new ActionHandler();
								onCancel.init(this.context,13);
								this.context.popup=new BattleScene();
								int x=this.context.camera.toScreenX(this.posX);
								int y=this.context.camera.toScreenY(this.posY);
								// The state-9 popup is titled from the crop's level, not from the
								// order type, and offers only actions 8 and 10.
								int typeId=order.cropData.level;
								Text desc=this.context.game.nameTable.nameOf(typeId);
								Text w=new Text();
								this.context.popup.init(desc,w,actions,x,y,onCancel,onUpgrade,true,true);
								this.context.firstTime=false;
							}
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
			// pending is cleared whether or not the tap was accepted, so a refused tap is dropped
			// rather than retried.
			this.pending=false;
		}
		// The body runs at least once, so the current state's update happens on every call even
		// when nothing is queued.
		do
		{
			if (this.nextState!=-1)
			{
				// Exit actions for the state being left: states 1, 4 and 19 turn layer 11 off, and
				// state 6 turns layer 5 off.
				switch (this.state)
				{
					case 1:
					case 4:
					case 19:
					{
						UnitAction.setLayerActive(this,11,false);
						break;
					}
					case 6:
					{
						UnitAction.setLayerActive(this,5,false);
						break;
					}
					default:
					{
						break;
					}
				}
				// nextState is reset to -1 before the entry actions. An entry or update that
				// queues a state, such as state 0 calling chooseNextState, makes the loop go round
				// again.
				this.state=this.nextState;
				this.nextState=-1;
				this.ticks=0;
				switch (this.state)
				{
					case 0:
					{
						this.chooseNextState();
						break;
					}
					case 1:
					{
						this.moveSprite.visible=false;
						UnitAction.setLayerActive(this,11,true);
						break;
					}
					case 4:
					{
						UnitAction.setLayerActive(this,11,true);
						break;
					}
					case 6:
					{
						this.moveSprite.visible=false;
						{
							// If advance finds the order already finished, it queues retreat
							// (state 18) and stop() returns at once. Entering 18 and the ticks
							// increment then wait for the next call.
							boolean ret=UnitAction.advance(this);
							if (ret)
							{
								return;
							}
							else
							{
								UnitAction.setLayerActive(this,5,true);
								break;
							}
						}
					}
					case 7:
					{
						this.moveSprite.visible=true;
						this.moveSprite.setFrame(1,0);
						this.auxSprite=null;
						break;
					}
					case 8:
					{
						// Ready: layer 0 is switched on, the indicator shows frame 2, and an
						// existing crop sprite switches to frame 1.
						UnitAction.setLayerActive(this,0,true);
						this.moveSprite.visible=true;
						this.moveSprite.setFrame(2,0);
						if (this.auxSprite!=null)
						{
							this.auxSprite.setFrame(1,0);
						}
						else
						{
							this.auxSprite=this.context.game.pakCache.getPakById(land.cropData.level,null);
						}
						break;
					}
					case 9:
					{
						UnitAction.setLayerActive(this,0,true);
						this.moveSprite.visible=false;
						if (this.auxSprite!=null)
						{
							this.auxSprite.setFrame(0,0);
						}
						else
						{
							this.auxSprite=this.context.game.pakCache.getPakById(land.cropData.level,null);
						}
						break;
					}
					case 17:
					{
						this.moveSprite.visible=false;
						UnitAction.setLayerActive(this,0,false);
						break;
					}
					case 18:
					{
						this.moveSprite.visible=true;
						this.moveSprite.setFrame(4,0);
						break;
					}
					case 19:
					{
						UnitAction.setLayerActive(this,11,true);
						break;
					}
					default:
					{
						break;
					}
				}
			}
			switch (this.state)
			{
				case 1:
				{
					// While in state 1, an item id appearing on the order sends the unit back to
					// state 0 to choose its state again.
					if (land.itemId>0)
					{
						this.nextState=0;
					}
					break;
				}
				case 6:
				{
					UnitAction.advance(this);
					break;
				}
				case 7:
				{
					// Once the popup's sprite file has loaded, layer 9 of each marker is pinned to
					// the last frame of its effect.
					if (this.context.isSelectedBuilding(this)&&this.context.game.manorCellId>0)
					{
						TargetMarker upgradeSlot=this.context.popup.findUnit(12);
						if (upgradeSlot!=null)
						{
							NestedEffectLayer bottomEffect=(NestedEffectLayer)upgradeSlot.actor.findById(9);
							if (bottomEffect!=null&&bottomEffect.effect.stage.isLoaded())
							{
								int frame=bottomEffect.effect.frameList.size()-1;
								bottomEffect.effect.setFrame(frame,0);
							}
						}
						TargetMarker targetSlot=this.context.popup.findUnit(36);
						if (targetSlot!=null)
						{
							NestedEffectLayer bottomEffect=(NestedEffectLayer)targetSlot.actor.findById(9);
							if (bottomEffect!=null&&bottomEffect.effect.stage.isLoaded())
							{
								int frame=bottomEffect.effect.frameList.size()-1;
								bottomEffect.effect.setFrame(frame,0);
							}
						}
					}
					break;
				}
				case 8:
				{
					if (this.auxSprite!=null&&this.auxSprite.animIndex!=1)
					{
						this.auxSprite.setFrame(1,0);
					}
					break;
				}
				case 9:
				{
					if (this.auxSprite!=null&&this.auxSprite.animIndex!=0)
					{
						this.auxSprite.setFrame(0,0);
					}
					// elapsed holds the time left until finishDate and goes negative after it. The
					// progress input is the time spent, clamped to 0..size: with size 600 and 150
					// left, 450 is passed to scaleBetween along with 0, 0, 600 and 100.
					int totalMs=land.cropData.size;
					int now=this.context.game.clock.now();
					int elapsed=land.finishDate-now;
					this.progress=MathUtil.scaleBetween(MathUtil.clamp(totalMs-elapsed,0,totalMs),0,0,totalMs,100);
					if (this.context.isSelectedBuilding(this))
					{
						Text label=Text.formatTime(elapsed,1,3);
						this.context.popup.setLabel(label);
					}
					// When growth ends, the popup is closed if this unit is selected and the crop
					// turns ready in state 8.
					if (now>=land.finishDate)
					{
						if (this.context.isSelectedBuilding(this))
						{
							this.context.clearPopup();
						}
						this.nextState=8;
					}
					break;
				}
				case 17:
				{
					// Each call counts down sprite.lastFrame, and the unit and its land object are
					// removed when it reaches zero.
					UnitAction.runStep(this);
					break;
				}
				default:
				{
					break;
				}
			}
		}
		while (this.nextState>=0);
		this.ticks++;
	}
	@Override
	public final void begin()
	{
		// The kind-0 layer is added first, then kinds 6, 5 and 11 from addLayers. States 8, 9 and
		// 17 switch this kind-0 layer.
		Effect layer=Effect.create(0);
		layer.attach(this);
		this.layers.add(layer);
		UnitAction.addLayers(this);
	}
	@Override
	public final void chooseNextState()
	{
		// Without crop data, a confirmed order goes to 7, an unconfirmed one with an item id goes
		// to 6, and any other goes to 1. With crop data, the order is marked confirmed and goes to
		// 8 (indicator frame 1) once finishDate has passed, else to 9 (frame 0). Only nextState is
		// set here, and stop() applies it.
		CropInputStep order=(CropInputStep)this.order;
		int target=0;
		if (order.cropData==null)
		{
			target=1;
		}
		int now=this.context.game.clock.now();
		if (target==0)
		{
			if (!order.confirmed)
			{
				order.confirmed=true;
			}
		}
		if (target!=0)
		{
			if (order.confirmed)
			{
				this.nextState=7;
			}
			else
			{
				if (order.itemId>0)
				{
					this.nextState=6;
				}
				else
				{
					this.nextState=1;
				}
			}
		}
		else
		{
			if (now>=this.order.finishDate)
			{
				this.moveSprite.setFrame(1,0);
				this.nextState=8;
			}
			else
			{
				this.moveSprite.setFrame(0,0);
				this.nextState=9;
			}
		}
		// In player mode 1 the indicator stays hidden whatever state was chosen.
		if (this.context.playerMode==1)
		{
			this.moveSprite.visible=false;
		}
	}
	@Override
	public final boolean isInteractive()
	{
		return true;
	}
	@Override
	public final Text getResource()
	{
		return null;
	}
	@Override
	public final void cancel()
	{
		// cancel and retreat only queue states 17 and 18. The switch happens in the next stop()
		// call.
		this.nextState=17;
	}
	@Override
	public final void retreat()
	{
		this.nextState=18;
	}
	@Override
	public final boolean isMoving()
	{
		return this.state==1;
	}
	@Override
	public final boolean isAttacking()
	{
		return this.state==6;
	}
	@Override
	public final boolean isRetreating()
	{
		return this.state==18;
	}
	@Override
	public final Text getStateResource()
	{
		Text value=null;
		// Only the ready (8) and retreating (18) states have a label, and every other state
		// returns null.
		switch (this.state)
		{
			case 8:
			{
				Text name=BuildingNames.nameOf(141323);
				value=name;
				break;
			}
			case 18:
			{
				Text name=BuildingNames.nameOf(141329);
				value=name;
				break;
			}
			default:
			{
				break;
			}
		}
		return value;
	}
}
