/*
 * Runs the stage map screen of one area. The first runTasks call loads layout screen 50, the
 * area's config, its tile data from the game record, the area sprite and the two stage panels. The
 * panel cells forward taps to StageActionHandler. Starting a stage sends a dungeon request handled
 * by StageMessageHandler, whose fight report fills battle and sets hasRecords; update then writes
 * the stars into the tile data. Each runTasks call also places the guide pointer, acts on the
 * layout's frame result, and refreshes the status when attribute 4 changes.
 */
package app.battle3;

import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.game.hud.GameHud;
import app.ui.Widget;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.GroupElement;
import app.layout2.UiCache;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.json.JsonObject;
import app.dialog.GameDialog;
import app.dialog.ListView;
import app.config.AppState;
import app.config.GameState;
import app.res.loader.ResourceLoader;
import app.fight.request.FightRequests;
import app.match.screen.ResultScreen;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;
import app.pet.team.DataUtil;
import app.activity.ActivityPanel;

public final class StageScene extends Scene
{
	/**
	 * Stays false until the first runTasks call builds the scene; draw paints nothing before then.
	 */
	public boolean started;

	public UiCache root;
	public LayoutNode uiGroup;

	/**
	 * Area configs from the dungeon config, looked up with the record's currentStage as key.
	 */
	public RenderContext gameData = null;

	/**
	 * areaInfo is the shared game record; stageData and areaConfig hold the tiles and stage config
	 * of its current area.
	 */
	public GameRecord areaInfo;
	public StageData stageData;
	public MapArea areaConfig;
	/**
	 * Result of the last started fight, created in startStage and filled in by the fight report.
	 */
	public ResultScreen battle;

	public ListView mapPanel;
	public ListView sidePanel;

	// 地图部件矩形区域
	public Rect mapBounds;
	/**
	 * Rectangles of layout elements 6 and 7, applied again to the two panels on every draw.
	 */
	public Rect sideBounds;

	/**
	 * stageId, areaRecord and fromSave keep the last stage passed to startStage.
	 */
	public int stageId;
	public DungeonStage areaRecord;
	public boolean fromSave;
	/**
	 * The own-fight report sets this, and while it is true, update writes the fight's stars into
	 * the tile data.
	 */
	public boolean hasRecords;
	public int waitFrames;
	/**
	 * Value of attribute 4 at the last refreshStatus call; runTasks refreshes again when the value
	 * differs.
	 */
	public int lastLevel;

	@Override
	public final Widget findChild(Text name, boolean deep) { return Group.findChildAt(this, name, deep); }

	@Override
	public final Rect findById(int id)
	{
		Rect rect;
		// Ids below 1000 are layout elements. For example, 1002 gives the rectangle of the third
		// map cell, and an index past the last cell, or no panel, gives null.
		if(id < 1000)
		{
			rect = uiGroup.computeRect(id);
		}
		else
		{
			// ids from 1000 up address the cells of the map panel
			int index = id - 1000;
			if(mapPanel != null && mapPanel.children.size() > index)
			{
				GameScreen cell = (GameScreen)mapPanel.children.get(index);
				rect = new Rect();
				rect.x = cell.actor.posX;
				rect.y = cell.actor.posY;
				rect.width = cell.actor.width2;
				rect.height = cell.actor.height2;
			}
			else rect = null;
		}
		return rect;
	}

	@Override
	public final void update()
	{
		// store the result of the finished fight in the area data
		if(hasRecords && battle.info.isOwn)
		{
			GameRecord record = areaInfo;
			int fightStageId = battle.stageId;
			int score = battle.stars;

			// Tile data is keyed by area id, which is the stage id divided by 100. Stage 10203
			// reads area 102, then takes its tile from the bonus map for elite ids and from the
			// normal map otherwise.
			StageData data = (StageData)record.extras.get(Text.valueOf(fightStageId / 100));
			Text key = Text.valueOf(fightStageId);
			GridPosition position = (MapArea.isEliteId(fightStageId) ? (GridPosition)data.bonusTiles.get(key) : (GridPosition)data.normalTiles.get(key));
			// Row 3 makes a later tap open the stage details, and column holds the stars that
			// refreshStatus adds up.
			position.row = 3;
			position.column = score;
		}

		root.clear();
		Group.updateChildren(this);

		// Pops the pak cache layer pushed on the first runTasks call.
		game.pakCache.popLayer();
	}

	public final void startStage(int stageId, DungeonStage stage, boolean fromSave)
	{
		this.stageId = stageId;
		areaRecord = stage;
		this.fromSave = fromSave;
		// A new ResultScreen holds the stage id and rewards until the fight report arrives.
		battle = new ResultScreen();
		battle.stageId = stageId;
		ObjectList rewards = stage.buildRewards();
		battle.medal = rewards;
		StageMessageHandler handler = new StageMessageHandler();
		handler.scene = this;
		FightRequests requests = game.session.fightRequests;
		Text name = stage.name;
		// The reply goes to the StageMessageHandler bound to this scene.
		FightRequests.requestDungeonUpdate(handler, stage.dungeonId, 1, 0);
	}

	@Override
	public final void queueTask(Action action)
	{
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget widget, Action action)
	{
		Group.addChild(this, widget, action);
	}

	@Override
	public final void draw(Canvas2 canvas)
	{
		if(started)
		{
			int blend = Canvas2.blend(opacity, pointerState);
			// The layout follows this widget's origin on every frame.
			uiGroup.posX = (short)Widget.originX(this);
			uiGroup.posY = (short)Widget.originY(this);
			// The combined alpha and tint are passed to the layout as its alpha.
			uiGroup.alpha = blend;
			uiGroup.draw(canvas);

			// Panel bounds are set again on every draw, from the rectangles taken on the first
			// runTasks call.
			if(mapPanel != null)
			{
				Widget.setBounds(mapPanel, mapBounds.x, mapBounds.y, mapBounds.width, mapBounds.height);
			}
			if(sidePanel != null)
			{
				Widget.setBounds(sidePanel, sideBounds.x, sideBounds.y, sideBounds.width, sideBounds.height);
			}

			Group.drawChildren(this, canvas);
		}
	}

	@Override
	public final void setContent(Actor source)
	{
	}

	@Override
	public final void runTasks()
	{
		if(!started) // first update
		{
			// This branch runs only once, because started is set here; the pak layer pushed here
			// is popped by update.
			waitFrames = 200;

			Platform2.startLoading();
			started = true;
			game.pakCache.pushLayer();
			bounds = game.stageSceneName;

			root = game.createUiCache();
			root.loadScreen(50, -1);
			uiGroup = root.createView(50);
			uiGroup.setBounds(0, 0, screenX, screenY);

			areaInfo = game.gameRecord;
			gameData = game.dungeonConfig.areas;
			// The area config and the tile data are both looked up with the record's currentStage
			// as key.
			areaConfig = (MapArea)gameData.get(Text.valueOf(areaInfo.currentStage));
			GameRecord record = areaInfo;
			stageData = (StageData)record.extras.get(Text.valueOf(record.currentStage));

			mapBounds = uiGroup.computeRect(6);
			sideBounds = uiGroup.computeRect(7);

			Text spriteName = areaConfig.areaId.append(".pak");
			SpriteFile file = new SpriteFile();
			file.loadResource(spriteName);
			Sprite sprite = Sprite.create(file);
			NestedEffectLayer layer = (NestedEffectLayer)uiGroup.findById(8);
			layer.effect = sprite;
			layer.effect.lastFrame = 0x66ffffff;
			Rect rect = uiGroup.computeRect(8);
			// Scaling applies only to a loaded sprite still at scale 10000. For example, a rect
			// height of 300 over a sprite height of 600 gives 5000 on both axes.
			if(layer.effect.stage.isLoaded() && layer.effect.scaleX == 10000)
			{
				// 使得精灵大小正好完成适应部件矩形大小
				int scale = rect.height * 10000 / layer.effect.bounds.height;
				layer.effect.scaleX = scale;
				layer.effect.scaleY = scale;
			}

			// The panels need stageData and areaConfig, so they are built after both are read.
			rebuildPanels();

			TiledImageLayer icon = (TiledImageLayer)uiGroup.findById(3);
			int assetId = Integer.parseInt(areaConfig.areaId.value);
			icon.image = game.nameTable.nameOf(assetId);

			// refreshStatus also stores lastLevel for the change check further down.
			refreshStatus();

			ads.AdShower.showAd();

			Platform2.setProgress(100);
		}

		Group.layoutChildren(this);

		// The guide pointer is placed only when the guide is ready and the root screen has at most
		// one child.
		if(game.guideReady)
		{
			if(game.rootScreen.children.size() <= 1)
			{
				// point at the target stage's cell, or at the default place when it can't be shown
				int target = game.guide.findTargetStep(areaInfo.targetStage);
				boolean showDefault = true;
				if(target > 0)
				{
					int count = mapPanel.children.size();
					search:
					for(int i = 0; i < count; i++)
					{
						GameScreen cell = (GameScreen)mapPanel.children.get(i);
						if(Integer.parseInt(cell.slotData.item.dungeonId.value) == target)
						{
							// The target's cell is pointed at only when attribute 4 is at least 5;
							// a lower value ends the search and falls back to the default spot.
							if(game.player.attributes.get(4) >= 5)
							{
								Rect rect = new Rect();
								rect.x = cell.actor.posX;
								rect.y = cell.actor.posY;
								rect.width = cell.actor.width2;
								rect.height = cell.actor.height2;
								game.setPendingDialog(rect, 16, null);
								showDefault = false;
								break search;
							}
							break;
						}
					}
				}
				if(showDefault)
				{
					// The default spot is element 10 of the HUD.
					Rect rect = game.hud.root.computeRect(10);
					game.setPendingDialog(rect, 16, null);
				}
			}
		}

		game.guide.findTargetStep(areaInfo.targetStage);
		// The frame result picks the action: 1 and 5 show fixed dialogs, 2 opens the activity
		// panel, and 4 asks for the area's star reward; other values do nothing.
		switch(uiGroup.renderFrame())
		{
		case 1:
			{
				Text dialogTitle = game.texts.strings.dialogTitle;
				Text message = ResourceLoader.loadSprite(150342);
				GameDialog dialog = new GameDialog();
				dialog.showWithListener(dialogTitle, message, 6, null);
				break;
			}
		case 2:
			{
				new ActivityPanel().initialize();
				break;
			}
		case 4:
			{
				StageMessageHandler handler = new StageMessageHandler();
				handler.scene = this;
				FightRequests requests = game.session.fightRequests;
				int areaId = stageData.areaId;
				GameState gameState = GameState.getInstance();
				Text module = new Text("villagecp");
				Text kind = new Text("dungeon");
				Text action = new Text("star3Reward");
				JsonObject params = new JsonObject();
				Text key = new Text();
				key.value = "AreaId";
				params.put(key, areaId);
				AppState appState = AppState.getInstance();
				// The request is tagged 2016, the code that StageMessageHandler's reward case
				// handles.
				gameState.session.send(appState.baseUrl, module, kind, action, 2016, params, true, true, true, handler);
				break;
			}
		case 5:
			{
				Text dialogTitle = game.texts.strings.dialogTitle;
				Text message = ResourceLoader.loadSprite(150359);
				GameDialog dialog = new GameDialog();
				dialog.showWithListener(dialogTitle, message, 6, null);
				break;
			}
		}

		// A change of attribute 4 since the last refresh redraws the status.
		if(game.player.attributes.get(4) != lastLevel)
		{
			refreshStatus();
		}

		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget widget, Action action)
	{
		Group.removeChild(this, widget, action);
	}

	@Override
	public final boolean hasPendingTasks()
	{
		return Widget.hasPending(this);
	}

	@Override
	public final boolean canGoBack()
	{
		return true;
	}

	@Override
	public final Actor renderFrame() { return null; }
	
	@Override
	public final boolean canGoForward() { return true; }

	@Override
	public final boolean canSkip() { return false; }

	@Override
	public final int isEnabled() { return -1; }

	@Override
	public final boolean isLocked()
	{
		return false;
	}

	@Override
	public final void createCopy()
	{
	}

	// rebuilds the panels listing the normal and the bonus stages of the area
	public final void rebuildPanels()
	{
		// Both panels are created together, so checking the map panel covers both.
		if(mapPanel != null)
		{
			Group.removeChild(this, mapPanel, null);
			mapPanel = null;
			Group.removeChild(this, sidePanel, null);
			sidePanel = null;
		}

		ObjectList normalSlots = new ObjectList();
		// Without stageData, both panels stay unset.
		if(stageData != null)
		{
			{
				ObjectList keys = stageData.normalTiles.keys();
				DataUtil.sortIds(keys, true);
				int count = keys.size();
			
				for(int i = 0; i < count; i++)
				{
					Text key = (Text)keys.get(i);
					GridPosition position = (GridPosition)stageData.normalTiles.get(key);
					ItemSlot slot = new ItemSlot();
					slot.position = position;
					// Each tile's stage config comes from the area under the same id key, and only
					// the record's target stage is marked unlocked.
					slot.item = (DungeonStage)areaConfig.allStages.get(key);
					if(Integer.parseInt(slot.item.dungeonId.value) == areaInfo.targetStage)
					{
						slot.unlocked = true;
					}
					else
					{
						slot.unlocked = false;
					}
					normalSlots.add(slot);
				}
			}

			{
				// Map panel taps go to a handler bound to 0, and side panel taps go to one bound
				// to 2.
				StageActionHandler handler = new StageActionHandler();
				handler.bind(0, this);
				GameScreen template = new GameScreen();
				template.initAnimator();
				mapPanel = new ListView();
				ListView.setup(mapPanel, false, normalSlots, template, handler);
				mapPanel.spacingX = 15;
				mapPanel.spacingY = 10;
				mapPanel.scrollOffset = 0;
				Group.addChild(this, mapPanel, null);
			}

			ObjectList bonusSlots = new ObjectList();
			{
				stageData.bonusTiles.map.size();
				ObjectList keys = stageData.bonusTiles.keys();
				DataUtil.sortIds(keys, true);
				int count = keys.size();

				for(int i = 0; i < count; i++)
				{
					Text key = (Text)keys.get(i);
					GridPosition position = (GridPosition)stageData.bonusTiles.get(key);
					ItemSlot slot = new ItemSlot();
					slot.position = position;
					slot.item = (DungeonStage)areaConfig.allStages.get(key);
					// Bonus tiles whose id has no stage config are left out of the panel.
					if(slot.item == null)
						continue;
					if(Integer.parseInt(slot.item.dungeonId.value) == areaInfo.targetStage)
					{
						slot.unlocked = true;
					}
					else
					{
						slot.unlocked = false;
					}
					bonusSlots.add(slot);
				}
			}

			{
				StageActionHandler handler = new StageActionHandler();
				handler.bind(2, this);
				GameScreen template = new GameScreen();
				template.initAnimator();
				sidePanel = new ListView();
				ListView.setup(sidePanel, false, bonusSlots, template, handler);
				sidePanel.spacingX = 14;
				sidePanel.scrollOffset = 0;
				Group.addChild(this, sidePanel, null);
			}
		}
	}

	public final void refreshStatus()
	{
		{
			// Stored so that runTasks can spot a change of attribute 4.
			lastLevel = game.player.attributes.get(4);
			TextLayer teamText = (TextLayer)uiGroup.findById(12);
			teamText.setShiftedText(Text.valueOf(game.player.attributes.get(4)), '/');
		}

		// 更新进度
		TextLayer progressText = (TextLayer)uiGroup.findById(18);
		// The star count is the sum of the column values over all normal and bonus tiles.
		int stars = 0;
		int maxStars;
		{
			ObjectList keys = stageData.normalTiles.keys();
			DataUtil.sortIds(keys, true);
			int count = keys.size();
			for(int i = 0; i < count; i++)
			{
				Text key = (Text)keys.get(i);
				GridPosition position = (GridPosition)stageData.normalTiles.get(key);
				stars += position.column;
			}

			keys = stageData.bonusTiles.keys();
			DataUtil.sortIds(keys, true);
			count = keys.size();
			for(int i = 0; i < count; i++)
			{
				Text key = (Text)keys.get(i);
				GridPosition position = (GridPosition)stageData.bonusTiles.get(key);
				stars += position.column;
			}
			// Each stage in the area config can give 3 stars. With 8 stages the target is 24, and
			// 20 stars show as 20/24.
			maxStars = areaConfig.allStages.map.size() * 3;
			progressText.setShiftedText(new Text().append(stars).append("/").append(maxStars), '/');
		}

		// All three marks are hidden first so that exactly one ends up visible.
		GroupElement incompleteMark = (GroupElement)uiGroup.findById(5);
		incompleteMark.visible = false;
		GroupElement rewardButton = (GroupElement)uiGroup.findById(4);
		rewardButton.visible = false;
		GroupElement claimedMark = (GroupElement)uiGroup.findById(1);
		claimedMark.visible = false;

		// Full stars show the claimed mark once the area is cleared and the reward button before
		// that; anything less shows the incomplete mark.
		if(maxStars == stars)
		{
			if(stageData.cleared)
				claimedMark.visible = true;
			else
				rewardButton.visible = true;
		}
		else incompleteMark.visible = true;
	}
}
