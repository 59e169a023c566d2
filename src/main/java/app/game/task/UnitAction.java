/*
 * Serves as the base for units placed on a city scene, each bound to a LandObject order. create
 * picks a subclass from the order's type, lets it initialise and build its sprite, then moves the
 * sprite to the grid position converted to screen coordinates. The instance methods are hooks that
 * subclasses override; here they do nothing or return false, null or true. The static helpers act
 * on a unit's shared fields: setLayerActive switches effect layers, advance and applyOrder track
 * progress toward the order's finish date, and runStep counts a unit down until it is removed
 * along with its land object. initDisplay opens a default popup, and addLayers attaches the
 * standard layers.
 */
package app.game.task;

import app.config.GameState;

import app.condition.ConditionParser;
import app.condition.GoalGroup;
import app.condition.GoalTracker;
import app.achievement.PositionSlotGoal;
import app.condition.event.quest.EventQuest;
import app.condition.mission.Mission;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.behavior.Effect;
import app.battle.scene.BattleScene;
import app.battle.scene.TargetMarker;
import game.village.model.LandObject;
import app.model.land.LandRegistry;

import engine.Actor;
import app.sprite.Sprite;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.mathutil.HeatList;

public class UnitAction extends Actor
{
	public CityScene context;
	public LandObject order;
	public ObjectList commands;
	// What the unit carries while it is being moved; cleared once it is placed.
	public Actor attachment;
	public boolean pending;
	/**
	 * progress is set by advance and by MoveAction from the time already spent toward finishDate.
	 */
	public int counter,progress,index;
	/**
	 * nextState is -1 when no transition is queued, and subclasses apply it in stop().
	 */
	public int state,nextState;
	/**
	 * Screen coordinates converted from the order's grid position by create.
	 */
	public int posX,posY;
	public int pendingCount;
	public int cost;
	public boolean finished;
	public ObjectList layers;
	public Sprite sprite;
	public Sprite moveSprite;
	public UnitAction sentinel;
	public static void applyOrder(UnitAction unit,int elapsed)
	{
		// The popup is updated only when this unit is the selected building: its icon takes the
		// order type's name, and marker 10, when present, shows the formatted time left.
		if (unit.context.isSelectedBuilding(unit))
		{
			Text desc=unit.context.game.nameTable.nameOf(unit.order.type.id);
			unit.context.popup.setIcon(desc);
			TargetMarker marker=unit.context.popup.findUnit(10);
			if (marker!=null)
			{
				marker.setIcon(Text.formatTime(elapsed,1,3));
			}
		}
	}
	public UnitAction()
	{
		this.context=(CityScene)unset;
		this.commands=null;
		this.layers=null;
		this.sprite=null;
		this.moveSprite=null;
		this.sentinel=(UnitAction)unset;
	}
	public static void setLayerActive(UnitAction unit,int kind,boolean active)
	{
		// Only the first layer of the given kind is touched. Activating resets it and sets its
		// posX to -1, deactivating finishes it, and with no match nothing happens.
		int count=unit.layers.size();
		for (int i=0; i<count; i++)
		{
			Effect layer=(Effect)unit.layers.get(i);
			if (layer.kind!=kind)
			{
				continue;
			}
			if (active)
			{
				layer.reset();
				layer.posX=-1;
			}
			else
			{
				layer.finish();
			}
			break;
		}
	}
	public static boolean advance(UnitAction unit)
	{
		boolean complete=true;
		int now=unit.context.game.clock.now();
		// The total duration is the order's yield at its max level, and a value of 0 or less
		// counts as finished at once. Otherwise elapsed holds the time left: a total of 300 with
		// 120 left gives 180 spent before clamping.
		int maxLevel=unit.order.getMaxLevel();
		int totalDuration=unit.order.getYield(maxLevel);
		int elapsed=0;
		if (totalDuration>0)
		{
			elapsed=unit.order.finishDate-now;
			unit.progress=MathUtil.scaleBetween(MathUtil.clamp(totalDuration-elapsed,0,totalDuration),0,0,totalDuration,100);
			UnitAction.applyOrder(unit,elapsed);
			if (now<unit.order.finishDate)
			{
				complete=false;
			}
		}
		// On completion the popup closes if this unit is selected and retreat() is called, which
		// MoveAction turns into a queued state 18. The method returns true only in this case.
		if (complete)
		{
			if (unit.context.isSelectedBuilding(unit))
			{
				unit.context.clearPopup();
			}
			unit.retreat();
		}
		else
		{
			complete=false;
		}
		return complete;
	}
	public static UnitAction create(CityScene context,LandObject order)
	{
		UnitAction unit;
		// The order's kind selects the concrete action
		switch (order.type.type)
		{
			case 0:
			{
				unit=new TradeState();
				break;
			}
			case 1:
			{
				unit=new BuildTask();
				break;
			}
			case 2:
			{
				unit=new LoadPageTask();
				break;
			}
			case 3:
			{
				unit=new MoveAction();
				break;
			}
			case 4:
			{
				unit=new DismantleTask();
				break;
			}
			default:
			{
				unit=null;
				break;
			}
		}
		if (unit!=null)
		{
			// init runs before positioning because subclasses create the sprite there, and
			// setScreenXY needs it. An unknown type leaves unit null, so callers get null back.
			unit.init(context,order);
			Point2 screen=CityScene.gridToScreen(order.posX,order.posY);
			unit.posX=screen.x;
			unit.posY=screen.y;
			unit.sprite.setScreenXY(unit.posX,unit.posY);
		}
		else
		{
			unit=null;
		}
		return unit;
	}
	public void init(CityScene context,LandObject order)
	{
	}
	public Sprite createSprite(LandObject order)
	{
		return null;
	}
	// Rebuilds the sprite after the server changed the building (level, crop)
	public void refresh()
	{
		// A null from createSprite, which the base class always returns, keeps the current sprite.
		Sprite created=createSprite(this.order);
		if (created!=null)
		{
			this.sprite=created;
		}
	}
	public boolean canStart()
	{
		return false;
	}
	public void stop()
	{
	}
	public void begin()
	{
	}
	public void chooseNextState()
	{
	}
	public boolean isInteractive()
	{
		return true;
	}
	public Text getResource()
	{
		return null;
	}
	public void cancel()
	{
	}
	public void retreat()
	{
	}
	public boolean isMoving()
	{
		return false;
	}
	public boolean isAttacking()
	{
		return false;
	}
	public boolean isRetreating()
	{
		return false;
	}
	public Text getStateResource()
	{
		return null;
	}
	public static void runStep(UnitAction unit)
	{
		int delta=unit.sprite.lastFrame;
		// At zero the unit is removed together with its land object; otherwise the value drops by 20
		if (delta==0)
		{
			if (unit.moveSprite!=null)
			{
				unit.moveSprite.visible=false;
			}
			// Goal tracking is refreshed for every removal. Type 1 orders recount. Type 0 orders
			// offer their type id to each goal of type 210 in groups, event quests and missions,
			// and flag the groups and missions that changed.
			unit.context.game.goalTracker.refresh();
			if (unit.order.type.type==1)
			{
				unit.context.game.goalTracker.recount();
			}
			else if (unit.order.type.type==0)
			{
				GoalTracker tracker=unit.context.game.goalTracker;
				int typeId=unit.order.type.id;
				for (int i=tracker.groups.size()-1; i>=0; i--)
				{
					GoalGroup group=(GoalGroup)tracker.groups.get(i);
					int count=group.goals.size();
					for (int j=0; j<count; j++)
					{
						ConditionParser goal=(ConditionParser)group.goals.get(j);
						if (goal.type==210&&((PositionSlotGoal)goal).tryAdvanceAt(typeId))
						{
							group.changed=true;
						}
					}
				}
				for (int i=tracker.eventQuests.size()-1; i>=0; i--)
				{
					EventQuest quest=(EventQuest)tracker.eventQuests.get(i);
					int count=quest.goals.size();
					for (int j=0; j<count; j++)
					{
						ConditionParser goal=(ConditionParser)quest.goals.get(j);
						if (goal.type==210)
						{
							((PositionSlotGoal)goal).tryAdvanceAt(typeId);
						}
					}
				}
				for (int i=tracker.missions.size()-1; i>=0; i--)
				{
					Mission mission=(Mission)tracker.missions.get(i);
					int count=mission.goals.size();
					boolean changed=false;
					for (int j=0; j<count; j++)
					{
						ConditionParser goal=(ConditionParser)mission.goals.get(j);
						if (goal.type==210&&((PositionSlotGoal)goal).tryAdvanceAt(typeId))
						{
							changed=true;
						}
					}
					if (changed)
					{
						mission.setChanged(true);
					}
				}
			}
			// The land registry drops the object with the same item id. Scanning from the end,
			// only the first match found is removed.
			unit.context.removeUnit(unit);
			LandRegistry registry=unit.context.landRegistry;
			int itemId=unit.order.itemId;
			for (int i=registry.objects.size()-1; i>=0; i--)
			{
				LandObject land=(LandObject)registry.objects.get(i);
				if (land.itemId==itemId)
				{
					registry.objects.remove(land);
					break;
				}
			}
			app.manor.net.ManorRequests.refreshManor();
			return;
		}
		// sprite.lastFrame acts as a countdown: 50 becomes 30, then 10, then 0 because max clamps
		// it. The call after that removes the unit.
		delta-=20;
		delta=MathUtil.max(0,delta);
		unit.sprite.lastFrame=delta;
	}
	public static void initDisplay(UnitAction unit)
	{
		// The popup opens only when none is already open. It offers the single action 10 with
		// empty texts at the unit's screen position, with handlers built from 9 and 13.
		if (unit.context.popup==null)
		{
			ObjectList actions=new ObjectList();
			HeatList buildAction=new HeatList();
			buildAction.value=10;
			actions.add(buildAction);
			ActionHandler onAction=new ActionHandler();
			onAction.init(unit.context,9);
			ActionHandler onCancel=new ActionHandler();
			onCancel.init(unit.context,13);
			unit.context.popup=new BattleScene();
			int x=unit.context.camera.toScreenX(unit.posX);
			int y=unit.context.camera.toScreenY(unit.posY);
			Text action=new Text();
			Text parameter=new Text();
			unit.context.popup.init(action,parameter,actions,x,y,onCancel,onAction,true,true);
			unit.context.firstTime=false;
		}
	}
	public static void addLayers(UnitAction unit)
	{
		// Adds effect layers of kinds 6, 5 and 11 in that order, which setLayerActive later finds
		// by kind.
		Effect layer=Effect.create(6);
		layer.attach(unit);
		unit.layers.add(layer);
		layer=Effect.create(5);
		layer.attach(unit);
		unit.layers.add(layer);
		layer=Effect.create(11);
		layer.attach(unit);
		unit.layers.add(layer);
	}
}
