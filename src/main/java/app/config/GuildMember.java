/*
 * Drives each frame for a widget group: draw renders the children, then overlays a manor progress
 * sprite and a guide highlight with a framed hint, and runTasks keeps a saved online-time counter,
 * picks which guide hint to point at, completes finished guide groups, loads daily-target progress
 * and steps the stage machine before input is dispatched. Both methods read and write the shared
 * GameState reached through game, so values one call leaves there (touchPending, touchFrames,
 * stage, guideReady) shape what the next call does. Child handling and task queues go through the
 * static Group and Widget helpers.
 */
package app.config;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import app.sprite.Sprite;
import app.resource.loader.ResourceBuffer;
import app.json.JsonObject;
import app.scene.state.CityScreen;
import app.game.behavior.CityScene;
import app.game.behavior.IslandScreen;
import app.game.task.UnitAction;
import app.manor.net.ManorRequests;
import app.game.hud.GameHud;
import app.condition.GuideController;
import app.condition.ConditionParser;
import app.condition.QuestNode;
import app.condition.QuestRewardHandler;
import app.achievement.ItemCountGoal2;
import quest.step.QuestStepParser;
import app.script.runner.SecondTaskRunner;
import app.tasks.TaskBoard;
import app.guild.FightStep;
import app.guild.GuildReportState;

public final class GuildMember extends Group
{
	/**
	 * Counts up toward zero, one step per tick, only while the manor has time remaining and is
	 * running; it is reset to 0 as soon as the manor has nothing remaining.
	 */
	public int ticks;
	/**
	 * When set, it is laid out on every draw with the current touch coordinates.
	 */
	public TileCell cell;
	/**
	 * Loaded lazily from pak id 7 on the first draw that finds it null.
	 */
	public Sprite sprite = null;

	@Override
	public final Widget findChild(Text name, boolean searchDeep)
	{
		return Group.findChildAt(this, name, searchDeep);
	}

	@Override
	public final Rect findById(int id)
	{
		return null;
	}

	@Override
	public final void update()
	{
		Group.updateChildren(this);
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
		// keepScreen lets currentScreen survive exactly one draw; otherwise it is cleared before
		// the children draw. Afterwards pendingScreen, whoever set it, becomes currentScreen and
		// is emptied for the next frame.
		if (game.keepScreen)
		{
			game.keepScreen = false;
		}
		else
		{
			game.currentScreen = null;
		}
		Group.drawChildren(this, canvas);
		game.currentScreen = game.pendingScreen;
		game.pendingScreen = null;

		if (this.cell != null)
		{
			int touchX = Input.getX();
			int touchY = Input.getY();
			cell.onLayout(canvas, touchX, touchY);
		}

		if (this.sprite == null)
		{
			this.sprite = game.pakCache.getPakById(7, null);
		}

		if (game.manor.running)
		{
			// The sprite is drawn and advanced one frame only while the manor is running and still
			// has time remaining.
			if (game.manor.remaining > 0)
			{
				sprite.drawAligned(canvas, 0, 0, screenX, screenY);
				sprite.cycleFrame();
			}
		}

		GameState state = game;
		// touchPending is cleared at the end of every frame in which it was set, and touchFrames
		// counts consecutive such frames. Because the count is tested before it is incremented,
		// the first frame draws nothing (0 becomes 1) and the highlight appears from the second
		// consecutive frame; any frame without a pending touch resets the count.
		if (state.touchPending)
		{
			if (state.touchFrames > 0 && state.pendingTouch != null)
			{
				state.guide.render(canvas,
						state.pendingTouch.x,
						state.pendingTouch.y,
						state.pendingTouch.width,
						state.pendingTouch.height,
						-1);

				if (state.touchHint != null)
				{
					int drawX;
					int drawY;

					// The mode chooses the placement of the hint relative to the highlighted
					// rectangle, each case passing its own flag value to both MathUtil helpers;
					// any mode other than 4, 8, 16 and 32 uses flag 0x3.
					switch (state.pendingTouchMode)
					{
					case 4:
						drawX = MathUtil.adjustByFlags(state.touchHint.width, state.pendingTouch.x, 0, 0xA);
						drawY = MathUtil.adjustByAltFlags(state.touchHint.height, state.pendingTouch.y, state.pendingTouch.height, 0xA);
						break;
					case 8:
						drawX = MathUtil.adjustByFlags(state.touchHint.width, state.pendingTouch.x + state.pendingTouch.width, state.pendingTouch.width, 0x6);
						drawY = MathUtil.adjustByAltFlags(state.touchHint.height, state.pendingTouch.y, state.pendingTouch.height, 0x6);
						break;
					case 16:
						drawX = MathUtil.adjustByFlags(state.touchHint.width, state.pendingTouch.x, state.pendingTouch.width, 0x21);
						drawY = MathUtil.adjustByAltFlags(state.touchHint.height, state.pendingTouch.y, 0, 0x21);
						break;
					case 32:
						drawX = MathUtil.adjustByFlags(state.touchHint.width, state.pendingTouch.x, state.pendingTouch.width, 0x11);
						drawY = MathUtil.adjustByAltFlags(state.touchHint.height, state.pendingTouch.y + state.pendingTouch.height, state.pendingTouch.height, 0x11);
						break;
					default:
						drawX = MathUtil.adjustByFlags(state.touchHint.width, state.pendingTouch.x, state.pendingTouch.width, 0x3);
						drawY = MathUtil.adjustByAltFlags(state.touchHint.height, state.pendingTouch.y, state.pendingTouch.height, 0x3);
					}

					// Opaque black backing 3 pixels wider on every side: a 100x20 hint at (50,60)
					// gets a 106x26 fill at (47,57).
					canvas.fillRect(drawX - 3, drawY - 3,
							state.touchHint.width + 6,
							state.touchHint.height + 6,
							0xFF000000);
					state.touchHint.draw(canvas, drawX, drawY);
				}
			}
			state.touchPending = false;
			state.buildingsCache.dirty = true;
			state.touchFrames++;
		}
		else
		{
			state.touchFrames = 0;
		}
	}

	@Override
	public final void removeChild(Widget widget, Action action)
	{
		Group.removeChild(this, widget, action);
	}

	@Override
	public final void runTasks()
	{
		game.tick++;
		GameState state = game;
		// Online-time tracking runs only in phase 2 and only while syncLocked is false.
		if (!state.syncLocked)
		{
			if (state.phase == 2)
			{
				// lastSync of 0 means the counter has not been loaded yet. The two ints are read
				// in the order the save below writes them, and each read is guarded, so a file too
				// short for a field leaves that field unchanged.
				if (state.lastSync == 0)
				{
					Text saveName = state.getSaveFileName();
					ResourceBuffer reader = new ResourceBuffer();
					reader.loadMode = 2;
					if (reader.loadItem(saveName))
					{
						int length = reader.data.length;
						if (reader.position + 4 <= length)
						{
							state.totalOnline = reader.readInt();
						}
						if (reader.position + 4 <= length)
						{
							state.lastSync = reader.readInt();
						}
					}
				}
				int now = state.clock.now();
				// A gap of more than 60 seconds is subtracted rather than added: with totalOnline
				// 500, a 120-second gap gives 380 while a 5-second step gives 505. The result is
				// clamped at 0.
				int elapsed = now - state.lastSync;
				if (elapsed > 60)
				{
					state.totalOnline -= elapsed;
				}
				else
				{
					state.totalOnline += elapsed;
				}

				if (state.totalOnline < 0)
				{
					state.totalOnline = 0;
				}
				state.lastSync = now;

				// Alerts need an exact match, so a jump past a threshold skips it. 0xE10 and
				// 0x1C20 are 3600 and 7200, which give hours 1 and 2 for the $0 placeholder.
				// Comparing lastAlert with lastSync stops a repeat within the same second.
				switch (state.totalOnline)
				{

				default:
					break;
				case 0xE10:
				case 0x1C20:
					if (state.lastAlert != state.lastSync)
					{
						state.lastAlert = state.lastSync;
						Text title = new Text("\u9632\u6c89\u8ff7");
						Text template = new Text("\u60a8\u7d2f\u8ba1\u5728\u7ebf\u65f6\u95f4\u5df2\u6ee1$0\u5c0f\u65f6\u3002");
						Text hours = Text.valueOf(state.totalOnline / 3600);
						Text message = template.replace(state.placeholder0, hours);
						new GameDialog().showSimple(title, message, null);
						break;
					}
					break;
				case 0x2A30:
					if (state.lastAlert != state.lastSync)
					{
						state.lastAlert = state.lastSync;

						Text title = new Text("\u9632\u6c89\u8ff7");
						Text body = new Text("\u60a8\u7d2f\u8ba1\u5728\u7ebf\u65f6\u95f4\u5df2\u6ee13\u5c0f\u65f6\uff0c\u8bf7\u60a8\u4e0b\u7ebf\u4f11\u606f\uff0c\u505a\u9002\u5f53\u8eab\u4f53\u6d3b\u52a8\u3002");
						CommandHandler reportState = new CommandHandler();
						reportState.setMode(0xB);

						new GameDialog().showSimple(title, body, reportState);
						break;
					}
					break;
				}

				// Saves whenever the counter is one past a multiple of 60 (61, 121, ...).
				// lastSavedAt prevents a second write in the same second.
				if (state.totalOnline % 0x3C == 1)
				{
					if (state.lastSavedAt != state.lastSync)
					{
						state.lastSavedAt = state.lastSync;
						ResourceBuffer writer = new ResourceBuffer();
						writer.loadMode = 2;
						writer.writeInt(state.totalOnline);
						writer.writeInt(state.lastSync);
						writer.saveResource(state.getSaveFileName());
					}
				}
			}
		}
		GameState state2 = game;
		// The guide may point at something only when 1 to 4 screens are pending, the storage group
		// is empty and exactly one screen child exists.
		if (state2.screens.pending.size() > 0
				&& state2.screens.pending.size() < 5
				&& state2.storageGroup.children.size() <= 0
				&& state2.screens.children.size() == 1)
		{
			state2.guideReady = true;
		}
		else
		{
			state2.guideReady = false;
		}

		Group.layoutChildren(this);
		if (game.guideReady && game.marketGroup.children.size() <= 0)
		{
			QuestNode node = game.guide.firstIncomplete();
			if (node != null)
			{
				ConditionParser cond = node.firstUnmetCondition();
				if (cond != null)
				{
					switch (cond.type)
					{
					case 40:
					{
						CityScene city = (CityScene) Group.findChildAt(game.screens, game.cityTag, true);
						if (city != null)
						{
							ItemCountGoal2 goal = (ItemCountGoal2) cond;
							// While fewer than maxCount buildings of the goal's kind exist, the
							// hint points at HUD element 10; otherwise it looks for a retreating
							// unit whose order matches the goal type.
							if (game.buildingsCache.countWithKind(goal.typeId) < goal.maxCount)
							{
								GameHud hud = (GameHud) Group.findChildAt(game.screens, game.hudName, true);
								if (hud != null && hud.sidePanel.ready)
								{
									Text text = game.nameTable.nameOf(22127);
									Rect box = hud.findById(10);
									game.setPendingDialog(box, 4, text);
								}
							}
							else
							{
								int goalType = goal.typeId;
								if (city.host.marketGroup.children.size() <= 0)
								{
									// Rows are scanned from last to first, and each row stops at
									// its first matching unit, counting down from the row's end.
									int rowIndex = city.grid.size() - 1;
									while (rowIndex >= 0)
									{
										ObjectList row = (ObjectList) city.grid.get(rowIndex);
										int unitCount = row.size();
										while (true)
										{
											unitCount--;
											if (unitCount < 0)
											{
												break;
											}
											UnitAction unit = (UnitAction) row.get(unitCount);
											if (unit != null
													&& unit.order != null
													&& unit.order.type.index == goalType
													&& unit.isRetreating())
											{
												// Zoom is forced to 0x64/0x64 before any conversion,
												// so the screen and world coordinates computed below
												// use equal numerator and denominator.
												if (city.camera.zoomNum != city.camera.zoomDen)
												{
													city.setZoom(0x64, 0x64);
												}
												int unitScreenX = city.camera.toScreenX(unit.posX);
												int unitScreenY = city.camera.toScreenY(unit.posY);
												int halfWidth = ScreenMetrics.getScaledWidth() / 2;
												int halfHeight = ScreenMetrics.getScaledHeight() / 2;
												int camDx = MathUtil.approach(unitScreenX, halfWidth, 0x400, 1);
												int camDy = MathUtil.approach(unitScreenY, halfHeight, 0x400, 1);
												int offX = city.camera.toWorldX(camDx);
												int offY = city.camera.toWorldY(camDy);
												IslandScreen island = (IslandScreen) city.container;
												// The island is shifted so the converted camera
												// point lands near the screen centre, with further
												// offsets of 50 and 200 pixels.
												island.left = halfWidth - offX - 0x32;
												island.top = halfHeight - offY - 0xC8;
												// An 80x40 box centred on the unit (x-40, y-20) in
												// world units, then converted to screen coordinates
												// for the dialog.
												Rect box = new Rect();
												box.x = unit.posX - 0x28;
												box.y = unit.posY - 0x14;
												box.width = 0x50;
												box.height = 0x28;
												box.x = city.camera.toScreenX(box.x);
												box.y = city.camera.toScreenY(box.y);
												Text text = unit.getStateResource();
												city.host.setPendingDialog(box, 16, text);
												// only the first matching unit of each row is handled
												break;
											}
										}
										rowIndex--;
									}
								}
							}
						}
					}
					break;
					case 65:
					case 50:
					case 183:
						if ((CityScene) Group.findChildAt(game.screens, game.cityTag, true) != null)
						{
							GameHud hud = (GameHud) Group.findChildAt(game.screens, game.hudName, true);
							if (hud != null && hud.sidePanel.ready)
							{
								Text text = game.nameTable.nameOf(22127);
								Rect box = hud.findById(10);
								game.setPendingDialog(box, 4, text);
							}
						}
						break;
					case 180:
						if ((CityScene) Group.findChildAt(game.screens, game.cityTag, true) != null)
						{
							GameHud hud = (GameHud) Group.findChildAt(game.screens, game.hudName, true);
							if (hud != null && hud.sidePanel.ready)
							{
								Text text = game.nameTable.nameOf(22127);
								Rect box = hud.findById(10);
								game.setPendingDialog(box, 4, text);
							}
						}
						else
						{
							// Outside the city scene the hint targets element 14 of the city
							// screen instead, unless cityHintLocked is set.
							if (!game.cityHintLocked)
							{
								CityScreen cityScreen = (CityScreen) Group.findChildAt(game.screens, game.overlayId, true);
								if (cityScreen != null)
								{
									Text text = game.nameTable.nameOf(22128);
									Rect box = cityScreen.findById(14);
									game.setPendingDialog(box, 4, text);
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
			else if (game.guide.finishedEntries.size() > 0)
			{
				// With no incomplete quest node left but finished entries waiting, the hint points
				// at HUD element 1000.
				GameHud hud = (GameHud) Group.findChildAt(game.screens, game.hudName, true);
				if (hud != null && hud.sidePanel.ready)
				{
					Text text = game.nameTable.nameOf(22129);
					Rect box = hud.findById(1000);
					game.setPendingDialog(box, 4, text);
				}
			}
		}
		if (game.phase == 2)
		{
			switch (game.stage)
			{

			case 0:
				// Stage 0 moves to 1 once the clock passes dayEndTime.
				if (game.clock.now() > game.dayEndTime)
				{
					game.stage = 1;
				}
				break;
			}
			// Guide completion, progress loading and stage steps wait until the screens have no
			// pending tasks.
			if (!Widget.hasPending(game.screens))
			{
				GuideController guide = game.guide;
				if (guide.initialized && guide.enabled)
				{
					int groupCount = guide.groups.size();
					for (int i1 = 0; i1 < groupCount; i1++)
					{
						QuestStepParser step = (QuestStepParser) guide.groups.get(i1);
						int doneCount = step.doneSteps.size();
						int i2 = 0;
						int allMet;
						// allMet becomes 1 only when every done step is met, so a group with no done
						// steps counts as complete.
						while (true)
						{
							if (i2 >= doneCount)
							{
								allMet = 1;
								break;
							}
							if (!((ConditionParser) step.doneSteps.get(i2)).isMet())
							{
								allMet = 0;
								break;
							}
							i2++;
						}

						// The completed group is removed from the list being iterated. The break
						// right after means at most one group finishes per tick, and the loop
						// never continues over the shortened list.
						if (allMet != 0)
						{
							guide.saveState();
							guide.setEnabled(false);
							guide.game.buildingsCache.dirty = false;
							guide.groups.remove(step);
							QuestRewardHandler handler = new QuestRewardHandler();
							handler.owner = guide;
							handler.stepId = 4;
							SecondTaskRunner runner = new SecondTaskRunner();
							runner.context = step;
							runner.completion = handler;
							runner.runSecondChain();
							break;
						}
					}
				}
				if (game.activityConfig.activityToggleQ)
				{
					TaskBoard board = game.taskBoard;
					GameState state3 = GameState.getInstance();
					if (board.progressLoaded)
					{
						int now = state3.clock.now();
						// activeFlag holds the seconds left until dayEndTime, never below 0.
						board.activeFlag = state3.dayEndTime - now;
						if (board.activeFlag < 0)
						{
							board.activeFlag = 0;
						}
					}
					else
					{
						TaskBoard taskBoard = state3.taskBoard;
						GameState state4 = GameState.getInstance();
						// While manor data is stale, only a refresh is requested; progressLoaded
						// stays false, so the request below is retried on a later tick.
						if (state4.isManorStale())
						{
							ManorRequests requests = state4.session.manor;
							ManorRequests.refreshManor();
						}
						else
						{
							// Marked loaded before sending, so the daily-target request with
							// opdate set to now goes out only once.
							taskBoard.progressLoaded = true;
							int now = state4.clock.now();
							ManorRequests requests = state4.session.manor;
							GameState state5 = GameState.getInstance();
							Text villageCp = new Text("villagecp");
							Text daily = new Text("dailytarget");
							Text create = new Text("create");
							JsonObject json = new JsonObject();
							Text opdate = new Text();
							opdate.value = "opdate";
							json.put(opdate, now);
							AppState step = AppState.getInstance();
							state5.session.send(step.baseUrl,
								villageCp,
								daily,
								create,
								0x443,
								json,
								true,
								true,
								false,
								null);
						}
					}
				}
				// Stage 3 resets the manor, switches the scene and becomes 4; on the next
				// qualifying tick stage 4 refreshes the type-150 guide entries and returns to 0.
				switch (game.stage)
				{
				case 3:
				{
					game.stage = 4;
					game.refreshDisplays();
					game.manor.remaining = 0;
					game.screens.setScene(4, 1, true);
					Text text = game.nameTable.nameOf(22090);
					new MatchScreen().moveTo(text);
					break;
				}
				case 4:
					game.stage = 0;
					game.guide.refreshType150();
					break;
				default:
					break;
				}
			}
		}

		if (game.manor.remaining > 0)
		{
			if (game.manor.running)
			{
				// Input is consumed while the manor runs, so the dispatch at the end does not pass
				// the touch on.
				Input.consume();
				if (this.ticks < 0)
				{
					this.ticks++;
				}
			}
		}
		else
		{
			this.ticks = 0;
		}
		Group.dispatchInput(this);
	}

	@Override
	public final boolean hasPendingTasks()
	{
		return Widget.hasPending(this);
	}
}
