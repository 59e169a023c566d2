/*
 * Runs one map floor as a scene whose runTasks call steps a small state machine: state 0 loads the
 * grid and builds the BattleScreen, the sprite layer and the editor HUD, state 1 fetches map
 * events when the grid has none, and state 2 handles each frame of play. In state 2 the scene
 * ticks tile actions, walks the cursor along path one cell per tween, pans the view on drag, turns
 * held keys into interactAt calls and turns a tap into a grid search that fills path. interactAt
 * and the path walk apply similar door, key and barrier rules, and both read and write the cursor
 * on game.mapManager.grid. draw shows only state 2, and update drops the grid unless keepState is
 * set, so the next state 0 reloads it.
 */
package app.battle;

import app.at.event.BaseAction;
import app.stack.ViewStack;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.effect2.BoxStarEffect;
import app.effect2.CounterEffect;
import app.effect2.FadeEffect;
import app.effect2.MoveEffect;
import app.effect2.TimedTween;
import app.fight.request.FightRequests;
import app.grid.AttributeBonus;
import app.grid.GridMap;
import app.grid.MapManager;
import app.grid.Move;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.map.event.tile.TileAction;
import mapEditor.MapEditorListener;
import mapEditor.MapEditorScreen;
import mapEditor.MapEditorWidget;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MapScene extends Scene
{

	/**
	 * 向相邻格子移动
	 */
	private void startEvent(Move path) {

		// Tweens the cursor over 4 frames, counting up from frame 0, from its current pixel
		// position to the screen point of the entered cell, and hands the effect a listener
		// carrying step 2. The parameter is a Move, so path.cell is the cell being entered and
		// path.direction is the side it lies on.
		CounterEffect effect = new CounterEffect();
		effect.game = this;
		{
			BattleState listener = new BattleState();
			listener.step = 2;
			effect.listener = listener;
		}
		effect.listener5 = null;
		effect.total = 1;
		effect.counter = path;
		effect.frames = 4;
		effect.frame = 0;
		effect.from = new Point2();
		effect.from.x = game.mapManager.grid.cursor.x;
		effect.from.y = game.mapManager.grid.cursor.y;
		effect.to = map.tileToScreen(path.cell.delay, path.cell.extra);
		// Turns the cursor to face the move before the tween is queued, using the same 0 to 3 side
		// numbers that nextCell takes.
		game.mapManager.grid.cursor.index = path.direction;
		Widget.addTask(this, effect);
	}

	/**
	 * Pans the map only while the pointer is down; a frame without a press leaves map.left and
	 * map.top unchanged.
	 */
	private void updateCameraFollow() {

		/**
		 * code 正在拖拽屏幕
		 * */
		if (Input.isPressed()) {

			/**
			 * code 拖拽位移
			 * */
			int mouseX = Input.getX();
			int mouseY = Input.getY();

			// The pointer movement since the previous frame is added to the current map offset on
			// every frame the pointer stays down.
			int newX = Input.getDragDx() + map.left;
			int newY = Input.getDragDy() + map.top;
			map.moveView(newX, newY);
		}
	}

	@Override
	public final Widget findChild(Text name, boolean searchAll) {
		return Group.findChildAt(this, name, searchAll);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		// Updates the children first, then releases the platform, clears the UI cache and resets
		// both flags so they no longer block canAutoMove. With keepState false the grid is
		// dropped, which makes the next state 0 call loadGrid again.
		Group.updateChildren(this);
		game.platform.release();
		world.clear();
		paused2 = false;
		exiting = false;

		/** 重置地图，需要时重新加载 */
		if (!keepState) game.mapManager.grid = null;
	}

	@Override
	public final void queueTask(Action event) {
		Widget.addTask(this, event);
	}

	@Override
	public final void addChild(Widget child, Action listener) {
		Group.addChild(this, child, listener);
	}

	@Override
	public final void draw(Canvas2 g) {

		// Nothing is drawn outside state 2. Children are drawn before the sprite layer, so the
		// sprite layer paints over the map and the HUD.
		switch (state) {
			/** code 处于地图状态 */
			case 2: {
				// The scene's opacity and pointer state, packed into one int, are the sprite layer's alpha.
				int alpha = Canvas2.blend(opacity, pointerState);

				Group.drawChildren(this, g);

				sprites.alpha = alpha;
				sprites.draw(g);
				break;
			}
			default:
				break;
		}

	}

	@Override
	public final void setContent(engine.Actor view) {
	}

	@Override
	public final void runTasks() {
		// Loops while a state change is queued, so chained changes land in one call. From state 0
		// with the editor enabled, pendingState 1 is applied on the next pass, and state 1 with
		// events already loaded queues 2. The pass after that applies 2 and runs a play frame,
		// after which pendingState is back at -1.
		do {

			// Each entry block runs once per change: pendingState is cleared before the switch, so
			// it stays -1 unless the case queues another state.
			if (pendingState != -1) {
				state = pendingState;
				pendingState = -1;

				switch (state) {
					/** @code 初始化地图 */
					case 0: {
						// The sprite layer is built here from screen 134 and sized to the screen;
						// it must exist before state 2, whose frame calls sprites.renderFrame.
						Input.reset();
						this.bounds = game.sceneName;
						game.platform.initialize();
						world = game.createUiCache();
						world.loadScreen(134, -1);
						sprites = world.createView(134);
						sprites.width2 = (short) screenX;
						sprites.height2 = (short) screenY;
						sprites.resourceId = 1;

						// A floor move (next/previous floor, teleport, editor step) asked for
						// targetLevel: that floor's grid is built instead of keeping the old one.
						if (game.mapManager.warpPending) {
							game.mapManager.warpPending = false;
							game.mapManager.stage = game.mapManager.targetLevel;
							game.mapManager.grid = null;
						}
						// A missing grid, whether left by update, by a warp or by the first entry,
						// is loaded for the current stage before BattleScreen reads it.
						if (game.mapManager.grid == null) {
							if (game.mapManager.enabled) {
								game.mapManager.loadGrid(game.mapManager.stage);
							} else {
								MapManager manager = game.mapManager;
								game.mapManager.loadGrid(game.mapManager.stage);
								GridMap grid = game.mapManager.grid;
							}
						}
						map = new BattleScreen();
						Group.addChild(this, map, null);

						/**
						 * @code 初始化画面的世界坐标
						 */
						Point2 node = map.tileToScreen(map.battleState.cursor.action.delay, map.battleState.cursor.action.extra);
						map.battleState.cursor.setCoords(node.x, node.y);
						// Centres the view on the cursor: with a scaled width of 480 and a cursor
						// x of 100, the map moves to left 140, so the cursor sits at pixel 240.
						map.moveView(ScreenMetrics.getScaledWidth() / 2 - map.battleState.cursor.x, ScreenMetrics.getScaledHeight() / 2 - map.battleState.cursor.y);

						/**
						 * 初始化游戏入口
						 */
						BoxStarEffect event = new BoxStarEffect();
						event.listener = null;
						GameState state = GameState.getInstance();
						// The entry effect's scene is looked up among the game's screens by
						// sceneName rather than taken from this.
						event.game = (MapScene) Group.findChildAt(state.screens, state.sceneName, false);
						BaseAction enter = null;
						GridMap events = state.mapManager.grid;
						// Scans every cell list in order and stops at the first action whose
						// actionId is 28; if there is none, the entry effect gets a null boxView.
						out: for (int i = 0, length = events.cells.size(); i < length; i++) {
							ObjectList list = (ObjectList) events.cells.get(i);

							for (int j = 0, size = list.size(); j < size; j++) {
								BaseAction candidate = (BaseAction) list.get(j);
								if (candidate.actionId == 28) {
									enter = candidate;
									break out;
								}
							}
						}
						event.boxView = enter;
						Widget.addTask(map, event);

						path = new ObjectList();

						/** 初始化hud */
						hud = new MapEditorScreen();
						MapEditorScreen hud = this.hud;
						hud.editorContext = this;
						hud.uiCache.loadScreen(134, -1);
						hud.mapState = hud.uiCache.createView(134);
						hud.mapState.resourceId = 0;

						/** 当前区域标记 */
						IndexedElement areaMarker = null;

						/** 检查关卡区域图层 */
						TiledImageLayer areaLayer = (TiledImageLayer) hud.mapState.findById(23);
						// The first image text of layer 23 is kept in archiveName as a template.
						// Later entries then replace the placeholder in the template, not in a
						// name that was already replaced.
						if (hud.archiveName == null) {
							hud.archiveName = areaLayer.image;
						}
						/*
						 * @code 当前关卡编号
						 */
						Text areaName = Text.valueOf(map.battleState.layout.styleId + 1);
						// Level numbers are shown counting from 1, so styleId 0 replaces the
						// placeholder with 1.
						areaLayer.image = hud.archiveName.replace(hud.game.placeholder0, areaName);

						/** @code 自适应画布 */
						hud.mapState.width2 = (short) hud.screenX;
						hud.mapState.height2 = (short) hud.screenY;

						/** 标记关卡区域 */
						areaMarker = (IndexedElement) hud.mapState.findById(48);

						// With the editor enabled, the toolbar group 50, the area marker, the raw
						// area and style ids on layers 3 and 6, and elements 46, 53 and 45 are
						// shown, and the event panel opens. Otherwise only the marker is hidden.
						if (hud.game.mapManager.enabled) {

							/** @code 显示工具条 */
							hud.owner = (GroupElement) hud.mapState.findById(50);

							/** @code 关卡区域 */
							areaMarker.visible = true;

							// 显示关卡编号
							areaLayer = (TiledImageLayer) hud.mapState.findById(3);
							areaLayer.image = Text.valueOf(map.battleState.layout.areaId);
							areaLayer = (TiledImageLayer) hud.mapState.findById(6);
							areaLayer.image = Text.valueOf(map.battleState.layout.styleId);

							hud.mapState.findById(46).visible = true;
							hud.mapState.findById(53).visible = true;
							hud.mapState.findById(45).visible = true;

							hud.openEventPanel();
						} else {
							areaMarker.visible = false;
						}

						/** 初始化按钮地图 */
						hud.mapView = (IndexedElement) hud.mapState.findById(83);
						/** @code 地图画布 */
						hud.mapWidget = (TiledImageLayer) hud.mapState.findById(84);

						// The toolbar list starts empty. Its item widget gets its own UI cache
						// loaded from screen 134, and the listener ties presses to this HUD with
						// command 0.
						ObjectList content = new ObjectList();

						MapEditorWidget widget = new MapEditorWidget();
						widget.tileLayer = widget.game.createUiCache();
						widget.tileLayer.loadScreen(134, -1);
						widget.attachLayout(widget.tileLayer.createView(134));

						MapEditorListener buttonListener = new MapEditorListener();
						buttonListener.screen = hud;
						buttonListener.command = 0;

						/** 快捷操作面板 */
						hud.toolbar = new ScrollList();
						ScrollList.init(hud.toolbar, true, content, widget, buttonListener);
						hud.toolbar.screenX = 0;
						hud.toolbar.scrollPos = 0;
						hud.toolbar.spacing = 4;
						Group.addChild(hud, hud.toolbar, null);

						Group.addChild(this, hud, null);

						Platform2.pause(100);

						// Editor mode goes straight to state 1. Otherwise a treasure entry request
						// is sent with a listener pointing at this scene, and since pendingState
						// is still -1 the scene waits in state 0 until something else queues the
						// next state.
						if (game.mapManager.enabled) {
							pendingState = 1;
						} else {
							MapManager manager = game.mapManager;
							MessageListener event2 = new MessageListener();
							event2.player = this;

							ManorRequests manor = game.session.buildingModule;
							ManorRequests.enterTreasure(event2, game.mapManager.enterDateline, null);
						}
						break;
					}

					/**
					 * @code 地图事件
					 * */
					case 1: {
						// Events are requested only when the grid has none yet, with a listener
						// pointing at this scene. State 2 is queued only on the branch where
						// events already exist.
						if (game.mapManager.grid.eventsMap == null) {
							MessageListener event = new MessageListener();
							event.player = this;

							FightRequests simu = game.session.fightRequests;
							FightRequests.requestArenaFight(event);
						} else {
							pendingState = 2;
						}
						break;
					}
					case 2: {
						// On reaching play, the action under the cursor runs once if it is ready,
						// except for action ids 1 and 2, which are left alone.
						switch (game.mapManager.grid.cursor.action.actionId) {
							case 1:
							case 2:
								break;
							default:
								if (game.mapManager.grid.cursor.action.isReady()) {
									game.mapManager.grid.cursor.action.execute();
									BaseAction.tick(game.mapManager.grid.cursor.action);
									GridMap grid = game.mapManager.grid;
								}
								break;
						}
						break;
					}
					default:
						break;
				}
			}
			// This is the per-frame part: unlike the entry blocks above, it runs on every call
			// while state is 2.
			switch (state) {
				/** @code 处于地图状态 */
				case 2:
					Group.layoutChildren(this);
					// Movement, tile ticking and tap handling below run only while canAutoMove
					// holds, and the same result is stored in mapManager.autoMoving.
					game.mapManager.autoMoving = canAutoMove();

					if (game.mapManager.autoMoving) {
						GridMap level = map.battleState;
						for (int i = 0, length = level.pendingEvents.size(); i < length; i++) {
							TileAction event = (TileAction) level.pendingEvents.get(i);
							event.checkCompletion();
						}

						// Counts each cell record down by one per frame and drops it once extra
						// goes below zero, so a record with extra 2 is removed on the third frame.
						// Walking backwards keeps removeAt from shifting records not yet visited.
						for (int i = level.cellRecords.views.size() - 1; i >= 0; i--) {
							AttributeBonus action = (AttributeBonus) level.cellRecords.getView(i);
							action.extra--;
							if (action.extra < 0) {
								level.cellRecords.removeAt(i);
							}
						}

						/**
						 * @code 沿路径逐格移动
						 */
						if (path != null && path.size() > 0) {

							/** 向量 */
							LabelNode dir = (LabelNode) path.get(0);
							int direction = 0;

							int x = game.mapManager.grid.cursor.action.delay;
							int y = game.mapManager.grid.cursor.action.extra;

							// Compares the first step with the cursor cell: a smaller x faces 3
							// and a larger x faces 1, then a larger y faces 0 and a smaller y
							// faces 2, matching the sides of the search. From (5,5), a step at
							// (5,6) gives 0.
							if (dir.labelOffset < x) direction = 3;
							else if (dir.labelOffset > x) direction = 1;
							else if (dir.labelStep > y) direction = 0;
							else if (dir.labelStep < y) direction = 2;

							Move next = map.battleState.nextCell(direction);

							boolean walk;
							// Decides whether the cursor steps into the next cell. A missing cell
							// ends the walk, and a cell whose canRun() is false is walked into. A
							// cell whose canRun() is true is walked into only for action ids 3, 4,
							// 5, 12 or 13 when it is not ready; every other outcome falls through
							// to walk = false.
							check: {
								if (next.cell != null) {
									map.battleState.cursor.index = direction;
									if (!next.cell.canRun()) {
										walk = true;
										break check;
									}
									/** 处理交互tile。 */
									switch (next.cell.actionId) {
										case 3: {
											if (next.cell.isReady()) {
												// A ready door opens only if the event sink holds at
												// least one matching key, and that key is consumed
												// as the fade starts; ids 4 and 5 follow the same
												// pattern with 605 and 606. Without a key a message
												// is shown and the path is still cleared.
												if (game.mapManager.eventSink.getCount(604) > 0) {
													FadeEffect event = new FadeEffect();
													event.start(next.cell);
													Widget.addTask(this, event);

													/**
													 * @code 使用钥匙
													 * */
													game.mapManager.eventSink.consume(604);
												} else {
													Text text = new Text("你需要一把黄色的钥匙。");
													new MatchScreen().castSpell(text, 6, 1, null);
												}
											} else {
												walk = true;
												break check;
											}
											break;
										}
										case 4: {
											if (next.cell.isReady()) {
												if (game.mapManager.eventSink.getCount(605) > 0) {
													FadeEffect event = new FadeEffect();
													event.start(next.cell);
													Widget.addTask(this, event);

													/**
													 * @code 使用钥匙
													 * */
													game.mapManager.eventSink.consume(605);
												} else {
													Text text = new Text("你需要一把蓝色的钥匙。");
													new MatchScreen().castSpell(text, 6, 1, null);
												}
											} else {
												walk = true;
												break check;
											}
											break;
										}
										case 5: {
											if (next.cell.isReady()) {
												if (game.mapManager.eventSink.getCount(606) > 0) {
													FadeEffect event = new FadeEffect();
													event.start(next.cell);
													Widget.addTask(this, event);

													/**
													 * @code 使用钥匙
													 * */
													game.mapManager.eventSink.consume(606);
												} else {
													Text text = new Text("你需要一把红色的钥匙。");
													new MatchScreen().castSpell(text, 6, 1, null);
												}
											} else {
												walk = true;
												break check;
											}
											break;
										}
										case 12: {
											if (next.cell.isReady()) {
												next.cell.execute();
											} else {
												walk = true;
												break check;
											}
											break;
										}
										case 13: {
											if (!next.cell.isReady()) {
												walk = true;
												break check;
											}
											break;
										}
										default:
											break;
									}
									// Reached by every canRun cell that did not break out above,
									// including opened doors and executed cells, so an arg of 2 or
									// 3 shows its message in those cases too.
									switch (next.cell.arg) {
										case 2: {
											Text text = new Text("你需要避火珠的保驾护航。");
											new MatchScreen().castSpell(text, 6, 1, null);
											break;
										}
										case 3: {
											Text text = new Text("你需要避水珠的保驾护航。");
											new MatchScreen().castSpell(text, 6, 1, null);
											break;
										}
										default:
											break;
									}
								}
								walk = false;
							}

							// A stopped walk empties path, so the remaining steps are dropped and
							// the cursor stays on its cell.
							if (walk) {
								LabelNode cell = (LabelNode) path.get(0);
								BattleState listenerEx = new BattleState();
								listenerEx.step = 3;
								BattleState callbackEx = new BattleState();
								callbackEx.step = 36;
								TimedTween event = new TimedTween();
								event.game = this;
								event.listener = listenerEx;
								event.callback = callbackEx;

								// The tween runs 4 frames from the cursor's pixel position to the
								// step's screen point and keeps the step node as origin; its
								// listener carries step 3 and its callback step 36.
								event.duration = 4;
								event.elapsed = 0;
								event.from = new Point2();
								event.from.x = game.mapManager.grid.cursor.x;
								event.from.y = game.mapManager.grid.cursor.y;
								event.origin = cell;
								event.to = map.tileToScreen(cell.labelOffset, cell.labelStep);

								direction = 0;

								x = game.mapManager.grid.cursor.action.delay;
								y = game.mapManager.grid.cursor.action.extra;

								if (cell.labelOffset < x) direction = 3;
								else if (cell.labelOffset > x) direction = 1;
								else if (cell.labelStep > y) direction = 0;
								else if (cell.labelStep < y) direction = 2;

								// The facing is worked out again from the same node, so it equals
								// the direction chosen above.
								game.mapManager.grid.cursor.index = direction;
								Widget.addTask(this, event);

							} else {
								path.clear();
							}
						}

						updateCameraFollow();

						handleKeyInput();

						// The sprite layer's frame result drives HUD commands: 17 plays sound 0
						// and asks whether to leave, with a listener of step 35 for the answer.
						// Any positive result also resets Input before the tap check below.
						int result = sprites.renderFrame();
						switch (result) {
							/** code 退出关卡 */
							case 17: {
								game.sound.play(0);
								BattleState listener = new BattleState();
								listener.step = 35;

								Text title = new Text("退出关卡");
								Text content = new Text("是否退出本关冒险？");

								GameDialog dialog = new GameDialog();
								dialog.showWithListeners(title, content, 6, listener, null);
								break;
							}
							default:
								break;
						}

						if (result > 0) {
							Input.reset();
						}

						// Taps plan a route only outside editor mode, and only onto a cell whose
						// arg is not 0; the search treats arg 0 as blocked as well.
						if (!game.mapManager.enabled && Input.isTapped()) {
							int x = Input.getX();
							int y = Input.getY();

							Point2 nextCell = map.screenToTile(x, y);

							BaseAction destCell = map.battleState.cellAt(nextCell.x, nextCell.y);
							if (destCell != null && destCell.arg != 0) {

								/**
								 * @code 寻径
								 */
								Point2 from = new Point2();
								from.x = map.battleState.cursor.action.delay;
								from.y = map.battleState.cursor.action.extra;
								Point2 to = new Point2();
								to.x = destCell.delay;
								to.y = destCell.extra;

								// Searches from the cursor cell to the tapped cell. Every move
								// costs 10, the estimate comes from LabelNode.heuristic, and nodes
								// are keyed by key(rows) in an open and a closed ViewStack.
								int rows = map.battleState.cells.size();
								ViewStack open = new ViewStack();
								ViewStack closed = new ViewStack();
								LabelNode start = new LabelNode();
								start.template = null;
								start.labelOffset = from.x;
								start.labelStep = from.y;
								start.cost = 0;
								int startX = from.x;
								int startY = from.y;
								start.estimate = LabelNode.heuristic(startX, to.x, to.y);
								open.add(start, start.key(rows));

								LabelNode last = null;
								LabelNode end;
								search: while (true) {
									/** 取出评分最低的节点 */
									LabelNode best = null;
									int count = open.views.size();
									int i = 0;
									// Picks the lowest score in the open list; a later node with
									// an equal score does not replace the earlier one.
									while (i < count) {
										LabelNode candidate = (LabelNode) open.getView(i);
										int score = candidate.score();
										if (best != null && score >= best.score()) {
											candidate = best;
										}
										i++;
										best = candidate;
									}
									// An empty open list means the target was never reached. end
									// is then taken from last, which is null here, so path ends up
									// null.
									if (best == null) {
										end = last;
										break;
									}
									Text bestKey = best.key(rows);
									closed.add(best, bestKey);
									open.removeByKey(bestKey);

									// Expands the four sides in the order y+1, x+1, y-1, x-1, the
									// same numbering the walk uses for facings 0 to 3.
									int side = 0;
									while (true) {
										if (side < 4) {
											end = null;
											switch (side) {
												case 0:
													end = new LabelNode();
													end.labelOffset = best.labelOffset;
													end.labelStep = best.labelStep + 1;
													break;
												case 1:
													end = new LabelNode();
													end.labelOffset = best.labelOffset + 1;
													end.labelStep = best.labelStep;
													break;
												case 2:
													end = new LabelNode();
													end.labelOffset = best.labelOffset;
													end.labelStep = best.labelStep - 1;
													break;
												case 3:
													end = new LabelNode();
													end.labelOffset = best.labelOffset - 1;
													end.labelStep = best.labelStep;
													break;
												default:
													break;
											}
											// Neighbours whose cell has arg 0 are skipped, as are
											// nodes already closed.
											if (map.battleState.cellAt(end.labelOffset, end.labelStep).arg == 0) {
												side++;
												continue;
											}
											Text key = end.key(rows);
											if (closed.contains(key)) {
												side++;
												continue;
											}
											if (open.contains(key)) {
												LabelNode known = (LabelNode) open.getViewByKey(key);
												// A cheaper route to a node already in the open list
												// re-parents it: reached from best with cost 20, a
												// known node of cost 40 drops to 30.
												if (best.cost + 10 < known.cost) {
													known.template = best;
													known.cost = known.template.cost + 10;
												}
												side++;
												continue;
											}
											end.template = best;
											end.cost = end.template.cost + 10;
											int nextX = end.labelOffset;
											int nextY = end.labelStep;
											end.estimate = LabelNode.heuristic(nextX, to.x, to.y);
											open.add(end, key);
											// The search stops as soon as the target is added to
											// the open list, not when it is taken out; any other
											// new node moves on to the next side.
											if (end.labelOffset != to.x || end.labelStep != to.y) {
												side++;
												continue;
											}
										} else {
											// After all four sides, end takes the null in last, so
											// the outer loop picks the next best node.
											end = last;
										}
										if (end != null) {
											break;
										}
										last = end;
										continue search;
									}
									break;
								}

								ObjectList path;
								if (end != null) {
									path = new ObjectList();
									// Follows the parent links back from the target. The start
									// node has no parent, so it is left out, and path holds only
									// the cells still to enter, first step first.
									while (end.template != null) {
										path.insert(0, end);
										end = end.template;
									}
								} else {
									path = null;
								}
								this.path = path;

								Point2 origin = new Point2();
								origin.x = map.game.mapManager.grid.cursor.x;
								origin.y = map.game.mapManager.grid.cursor.y;

								// A move effect is started at the cursor's pixel position on the
								// map and its renderer after every search, whether or not a route
								// was found.
								MoveEffect event2 = new MoveEffect();
								event2.start(null, map, map.renderer,
										origin.x, origin.y);
								Widget.addTask(this, event2);
							}
						}

					} else if (exiting) {
						updateCameraFollow();
					}
					Group.dispatchInput(this);
					break;
				default:
					break;
			}
		} while (pendingState != -1);
	}

	/**
	 * Handles one step toward side direction. A cell whose canRun() is false is entered with
	 * startEvent, while a cell whose canRun() is true runs its door, key or action rule and is
	 * entered only when that rule finds it not ready. No cell means no turn and no move.
	 */
	public final void interactAt(int direction) {
		GameState state = GameState.getInstance();
		Move next = map.battleState.nextCell(direction);
		if (next.cell != null) {
			map.battleState.cursor.index = direction;

			/** code 处理交互tile。 */
			if (next.cell.canRun()) {
				switch (next.cell.actionId) {
					case 3: {
						if (next.cell.isReady()) {
							if (state.mapManager.eventSink.getCount(604) > 0) {
								FadeEffect event = new FadeEffect();
								event.start(next.cell);
								Widget.addTask(this, event);
								/**
								 * code 使用黄色钥匙
								 */
								state.mapManager.eventSink.consume(604);
							} else {
								Text text = new Text("你需要一把黄色的钥匙。");
								new MatchScreen().castSpell(text, 6, 1, null);
							}
						} else {
							startEvent(next);
						}
						break;
					}
					case 4: {
						if (next.cell.isReady()) {
							if (state.mapManager.eventSink.getCount(605) > 0) {
								FadeEffect event = new FadeEffect();
								event.start(next.cell);
								Widget.addTask(this, event);
								/**
								 * code 使用蓝色钥匙
								 */
								state.mapManager.eventSink.consume(605);
							} else {
								Text text = new Text("你需要一把蓝色的钥匙。");
								new MatchScreen().castSpell(text, 6, 1, null);
							}
						} else {
							startEvent(next);
						}
						break;
					}
					case 5: {
						if (next.cell.isReady()) {
							if (state.mapManager.eventSink.getCount(606) > 0) {
								FadeEffect event = new FadeEffect();
								event.start(next.cell);
								Widget.addTask(this, event);
								/**
								 * code 使用红色钥匙
								 */
								state.mapManager.eventSink.consume(606);
							} else {
								Text text = new Text("你需要一把红色的钥匙。");
								new MatchScreen().castSpell(text, 6, 1, null);
							}
						} else {
							startEvent(next);
						}
						break;
					}
					case 12: {
						if (next.cell.isReady()) {
							next.cell.execute();
						} else {
							startEvent(next);
						}
						break;
					}
					case 13: {
						if (!next.cell.isReady()) {
							startEvent(next);
						}
						break;
					}
					default:
						// Unlike the path walk, the arg 2 and 3 messages here appear only for
						// action ids that have no case of their own.
						switch (next.cell.arg) {
							case 2: {
								Text text = new Text("你需要避火珠的保驾护航。");
								new MatchScreen().castSpell(text, 6, 1, null);
								break;
							}
							case 3: {
								Text text = new Text("你需要避水珠的保驾护航。");
								new MatchScreen().castSpell(text, 6, 1, null);
								break;
							}
							default:
								break;
						}
						break;
				}
			} else {
				startEvent(next);
			}
		}
	}

	@Override
	public final void removeChild(Widget child, Action listener) {
		Group.removeChild(this, child, listener);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}


	/**
	 * When set, canAutoMove is false and the play frame only pans the view; update clears it.
	 */
	public boolean exiting;

	/**
	 * When set, canAutoMove is false; update clears it.
	 */
	public boolean paused2;

	/**
	 * Keeps the loaded grid through update instead of dropping it.
	 */
	public boolean keepState;

	// The map's state (0 loads the map, 1 enters it, 2 shows it) and the one queued for runTasks.
	public int state = -1;
	public int pendingState = 0;

	@Override
	public final engine.Actor renderFrame() {
		return null;
	}


	@Override
	public final boolean canGoBack() {
		return false;
	}


	@Override
	public final boolean canGoForward() {
		return false;
	}


	@Override
	public final boolean canSkip() {
		return false;
	}


	@Override
	public final void createCopy() {
	}


	@Override
	public final int isEnabled() {
		return -1;
	}


	@Override
	public final boolean isLocked() {
		return false;
	}


	/**
	 * The UI cache is created in state 0 and cleared by update; sprites is the view built from it
	 * and drawn over the children in state 2.
	 */
	public UiCache world;
	public LayoutNode sprites;
	/**
	 * Built in state 0 and added as a child; its battleState holds the cells and cursor that the
	 * search and the walk read.
	 */
	public BattleScreen map;


	public MapEditorScreen hud;
	/**
	 * The remaining route as LabelNode steps, first step first, without the start cell; it is null
	 * after a search that found no route.
	 */
	public ObjectList path = null;

	/** True while the cursor still has path steps to walk. */
	public final boolean isMoving() {
		return path != null && path.size() > 0;
	}

	/** Drops the steps left, so the cursor stops on the cell it has reached. */
	public final void stopMoving() {
		path.clear();
	}

	/**
	 * 是否可以处理地图上的移动与交互
	 */
	public final boolean canAutoMove() {
		// All of these must hold: input enabled and active, no pending tasks on this scene or in
		// the game queue, no pending session requests, and neither exiting nor paused2 set.
		return Input.enabled && Input.active && 			!Widget.hasPending(this)
		&& !exiting && !paused2 && game.taskQueue.tasks.size() <= 0
		&& game.session.getPendingCount() <= 0;
	}

	public final void handleKeyInput() {
		// Only one key is handled per frame. The masks are checked in a fixed order, so 16400 wins
		// over the others, and they map to sides 3, 1, 2 and 0.
		if (Input.isHeld(16400)) {
			interactAt(3);
		} else if (Input.isHeld(32832)) {
			interactAt(1);
		} else if (Input.isHeld(4100)) {
			interactAt(2);
		} else if (Input.isHeld(8448)) {
			interactAt(0);
		}
	}
}
