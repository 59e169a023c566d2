/*
 * Routes a finished UI event to an action chosen by actionId, which init sets together with the
 * VillageScreen target. With actionId 1 the event's actor is a RewardSlot, and once the task
 * board's progress has loaded its slotIndex picks one of 25 shortcuts. Most shortcuts check an
 * activity toggle, and sometimes a pet count, a remaining-use count or HomeScreen.checkStartup. If
 * the checks pass they call target.showMenu and open a scene or panel; otherwise they show a
 * MatchScreen message. With actionId 3 the actor is a Harvest, and a reward popup is placed over
 * the matching banner cell; any other actionId does nothing.
 */
package game.action;

import app.activity.ActivityPanel;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import app.friend2.FriendData;
import app.friend2.WorshipStrings;
import app.layout.AnchorPanel;
import app.main.HomeScreen;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.task.VillageScene;
import app.scene8.ActorBehavior;
import app.scene8.ActorSlots;
import app.game.behavior.CityScene;

import app.scene8.MarketBehavior;
import app.screen.GameScreen;
import app.screen.GameSnapshot;
import app.tasks.RewardSlot;
import app.tasks.TaskNames;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;


import game.city.CityTask;
import game.mission.TaskScene;
import m.cf.vip.VipRewardItem;
import m.village.Harvest;
import engine.Actor;


public final class ActionHandler extends Listener {

	/**
	 * Selects the branch of onComplete: 1 for reward slots, 3 for harvest popups; every other
	 * value, including the default 0 before init, makes onComplete a no-op.
	 */
	public int actionId;

	/**
	 * Screen the actions act on; init replaces this initial value, and onComplete uses its
	 * showMenu, banner and buildRewardParams.
	 */
	public VillageScreen target = (VillageScreen) pn;

	/**
	 * Message shown when a pet-based shortcut (slots 3, 10, 13 and 18) finds no active pets.
	 */
	private static void showBuildWarning() {
		Text msg = MessageLookup.getMessage(438925);
		MatchScreen dl = new MatchScreen();
		dl.castSpell(msg, 6, 1, null);
	}

	/**
	 * Message shown whenever a shortcut's activity toggle in stage.activityConfig is off.
	 */
	private static void showSpendWarning() {
		Text msg = NameResolver.nameOf(22035);
		MatchScreen dl = new MatchScreen();
		dl.castSpell(msg, 6, 1, null);
	}

	/**
	 * Until this runs, actionId is 0 and onComplete does nothing.
	 */
	public final void init(VillageScreen p, int id) {
		this.target = p;
		this.actionId = id;
	}

	@Override
	public final void onComplete(Actor slot) {
		// Set only by slot 16's scan, where it ends both the inner and the outer loop.
		boolean isItem = false;
		switch (this.actionId) {
			case 1:
				RewardSlot slot7 = (RewardSlot) slot;
				GameState stage = GameState.getInstance();
				// Slot clicks are ignored until the task board reports its progress loaded; slot
				// indices outside 0 to 24 match no case and have no effect.
				if (stage.taskBoard.progressLoaded) {
					switch (slot7.slotIndex) {
						case 0:
							// Attribute 12 indexes the VIP item table, and that item's getCount4
							// is the cap for the used count in attribute 16. Example: cap 5 with 3
							// used gives remaining 2 and opens the TaskScene; 5 used gives 0 and
							// shows the message instead.
							int itemIndex = stage.player.attributes.get(12);
							VipRewardItem vipItem = (VipRewardItem) stage.vip.vipItems.get(itemIndex);
							int coins = stage.player.attributes.get(16);
							int remaining = vipItem.getCount4() - coins;
							if (remaining > 0) {
								target.showMenu();
								new TaskScene().setUp();
							} else {
								Text tmp = TaskNames.getTaskName(112289);
								MatchScreen dl = new MatchScreen();
								dl.castSpell(tmp, 6, 1, null);
							}
							break;
						case 1:
							target.showMenu();
							break;
						case 2:
							target.showMenu();
							break;
						case 3:
							if (stage.petData.pets.activePets.views.size() > 0) {
								// checkStartup is asked before showMenu and again after it, and
								// the scene opens only if both calls return true.
								if (HomeScreen.checkStartup()) {
									target.showMenu();
									if (HomeScreen.checkStartup()) {
										// Scene 21 receives a GameSnapshot: slot 3 passes no pet
										// list or pet with mode 5, while slots 10, 13 and 18 use
										// modes 8, 0 and 2.
										GameScreen juggle = (GameScreen) stage.screens.setScene(21, 1, false);
										GameSnapshot pi = new GameSnapshot();
										pi.setState(null, null, 5);
										juggle.setContent(pi);
									}
								}
							} else {
								showBuildWarning();
							}
							break;
						case 4:
							if (stage.activityConfig.activityToggleK) {
								// Same VIP lookup as slot 0, but getCount2 is compared with
								// attribute 14, the counter CityTask increments on each trade;
								// with no uses left CityTask is not opened.
								int k = stage.player.attributes.get(12);
								VipRewardItem sprite = (VipRewardItem) stage.vip.vipItems.get(k);
								int counted = stage.player.attributes.get(14);
								int left = sprite.getCount2() - counted;
								if (left > 0) {
									target.showMenu();
									new CityTask().open();
								} else {
									MatchScreen dl = new MatchScreen();
									dl.castSpell(TaskNames.getTaskName(112291), 6, 1, null);
								}
							} else {
								showSpendWarning();
							}
							break;
						case 5:
							if (stage.activityConfig.activityToggleE) {
								target.showMenu();
								stage.screens.setScene(6, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 6:
							if (stage.activityConfig.activityToggleE) {
								target.showMenu();
								stage.screens.setScene(6, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 7:
							if (stage.activityConfig.activityToggleH) {
								target.showMenu();
								stage.screens.setScene(41, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 8:
							if (stage.activityConfig.activityToggleN) {
								if (HomeScreen.checkStartup()) {
									target.showMenu();
									stage.screens.setScene(39, 1, false);
								}
							} else {
								showSpendWarning();
							}
							break;
						case 9:
							target.showMenu();
							stage.screens.setScene(5, 1, false);
							break;
						case 10:
							if (stage.activityConfig.activityToggleI) {
								if (stage.petData.pets.activePets.views.size() == 0) {
									showBuildWarning();
								} else if (HomeScreen.checkStartup()) {
									target.showMenu();
									ObjectList activePets = stage.petData.pets.activePets.views;
									// The active pets are added to a new ObjectList, which goes to
									// the snapshot together with its first element.
									ObjectList pets = new ObjectList();
									pets.addAll(activePets);
									// get(0) is reached only with at least one pet; like 13 and
									// 18, an empty list shows the build warning instead.
									Pet firstPet = (Pet) pets.get(0);
									GameScreen screen = (GameScreen) stage.screens.setScene(21, 1, false);
									GameSnapshot snapshot = new GameSnapshot();
									snapshot.setState(pets, firstPet, 8);
									screen.setContent(snapshot);
								}
							} else {
								showSpendWarning();
							}
							break;
						case 11:
							if (stage.activityConfig.activityToggleJ) {
								target.showMenu();
								stage.screens.setScene(36, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 12:
							if (stage.activityConfig.activityToggleF) {
								target.showMenu();
								// Finds the city scene by stage.cityScreenId and binds the
								// app.game.behavior handler to it with action 16;
								// VillageScene.initialize then receives that handler.
								CityScene ts15 = (CityScene) Group.findChildAt(stage.screens, stage.cityScreenId, true);
								app.game.behavior.ActionHandler h = new app.game.behavior.ActionHandler();
								h.init(ts15, 16);
								new VillageScene().initialize(h);
							} else {
								showSpendWarning();
							}
							break;
						case 13:
							if (stage.activityConfig.activityToggleC) {
								if (stage.petData.pets.activePets.views.size() > 0) {
									if (HomeScreen.checkStartup()) {
										target.showMenu();
										GameScreen screen = (GameScreen) stage.screens.setScene(21, 1, false);
										GameSnapshot snapshot = new GameSnapshot();
										snapshot.setState(null, null, 0);
										screen.setContent(snapshot);
									}
								} else {
									showBuildWarning();
								}
							} else {
								showSpendWarning();
							}
							break;
						case 14:
							target.showMenu();
							new ActivityPanel().initialize();
							break;
						case 15:
							if (stage.activityConfig.activityToggleP) {
								// When the pool cannot be collected yet, the wait is the pool's
								// limit minus the clock's now, clamped at zero. Example: limit
								// 1000 and now 1200 give -200, which is shown as 0 through
								// formatTime.
								if (stage.buildingLimits.pool.isCollectable()) {
									target.showMenu();
									new village.ui.VillageScreen().initLayout();
								} else {
									int cellX = stage.clock.now();
									int cellY = stage.buildingLimits.pool.limit - cellX;
									if (cellY < 0) {
										cellY = 0;
									}

									Text tmp = TaskNames.getTaskName(112287);
									Text remainText = Text.formatTime(cellY, 1, 3);
									tmp = tmp.replace(stage.placeholder0, remainText);
									MatchScreen dl = new MatchScreen();
									dl.castSpell(tmp, 6, 1, null);
								}
							} else {
								showSpendWarning();
							}
							break;
						case 16:
							// The child found at cityScreenId must be a CityScene or this cast
							// throws.
							CityScene ts2 = (CityScene) Group.findChildAt(stage.screens, stage.cityScreenId, true);
							ActorSlots si = ts2.spriteManager;
							int slotCount = si.slots.size();

							// look for a market behaviour whose actor has no offset
							for (int listIndex = 0; listIndex < slotCount; ++listIndex) {
								ObjectList behList = (ObjectList) si.slots.get(listIndex);
								// Each slot list is walked from its last behaviour to its first.
								// Only priority-1 behaviours are cast to MarketBehavior, and the
								// first whose actor has stepA 0 stops the search.
								int behIndex = behList.size() - 1;

								while (behIndex >= 0) {
									ActorBehavior beh = (ActorBehavior) behList.get(behIndex);
									switch (beh.priority) {
										case 1:
											MarketBehavior mb = (MarketBehavior) beh;
											if (mb.actor.stepA == 0) {
												isItem = true;
											}
									}

									if (isItem) {
										break;
									}

									--behIndex;
								}
								if (isItem) {
									break;
								}
							}

							// Without such a behaviour, target.showMenu is skipped and only the
							// message is shown.
							if (isItem) {
								target.showMenu();
							} else {
								Text tmp = TaskNames.getTaskName(112293);
								MatchScreen dl = new MatchScreen();
								dl.castSpell(tmp, 6, 1, null);
							}
							break;
						case 17:
							if (stage.activityConfig.activityToggleO) {
								target.showMenu();
								stage.screens.setScene(31, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 18:
							if (stage.activityConfig.activityToggleA) {
								if (stage.petData.pets.activePets.views.size() > 0) {
									if (HomeScreen.checkStartup()) {
										target.showMenu();
										ObjectList activePets = stage.petData.pets.activePets.views;
										ObjectList pets = new ObjectList();
										pets.addAll(activePets);
										Pet firstPet = (Pet) pets.get(0);
										GameScreen screen = (GameScreen) stage.screens.setScene(21, 1, false);
										GameSnapshot snapshot = new GameSnapshot();
										snapshot.setState(pets, firstPet, 2);
										screen.setContent(snapshot);
									}
								} else {
									showBuildWarning();
								}
							} else {
								showSpendWarning();
							}
							break;
						case 19:
							if (stage.activityConfig.activityToggleU) {
								// Worship needs a current friend. Remaining uses are worshipTimes
								// minus wTimes, clamped at zero; for example 3 allowed and 3 used
								// give 0, so the worship text appears instead of scene 30.
								if (stage.friendData.current != null) {
									FriendData friend = stage.friendData;
									int value = friend.wTimes;
									int remain = friend.worshipTimes - value;
									if (remain < 0) {
										remain = 0;
									}

									if (remain > 0) {
										target.showMenu();
										stage.screens.setScene(30, 1, false);
									} else {
										Text tmp = WorshipStrings.getWorshipText(587290);
										MatchScreen mins = new MatchScreen();
										mins.castSpell(tmp, 6, 1, null);
									}
								} else {
									Text tmp = TaskNames.getTaskName(112292);
									MatchScreen dl = new MatchScreen();
									dl.castSpell(tmp, 6, 1, null);
								}
							} else {
								showSpendWarning();
							}
							break;
						case 20:
							if (stage.activityConfig.activityToggleU) {
								if (stage.friendData.current != null) {
									// Opens the same scene 30 as slot 19, but the count comes from
									// getRemainingTimes and the messages use other ids.
									if (stage.friendData.getRemainingTimes() > 0) {
										target.showMenu();
										stage.screens.setScene(30, 1, false);
									} else {
										Text tmp = WorshipStrings.getWorshipText(587298);
										MatchScreen dl = new MatchScreen();
										dl.castSpell(tmp, 6, 1, null);
									}
								} else {
									Text tmp = WorshipStrings.getWorshipText(587283);
									MatchScreen dl = new MatchScreen();
									dl.castSpell(tmp, 6, 1, null);
								}
							} else {
								showSpendWarning();
							}
							break;
						case 21:
							if (stage.activityConfig.activityToggleX) {
								target.showMenu();
								stage.screens.setScene(26, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 22:
							if (stage.activityConfig.activityToggleT) {
								target.showMenu();
								stage.screens.setScene(8, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 23:
							if (stage.activityConfig.activityToggleT) {
								target.showMenu();
								stage.screens.setScene(8, 1, false);
							} else {
								showSpendWarning();
							}
							break;
						case 24:
							if (stage.activityConfig.activityToggleW) {
								target.showMenu();
								stage.screens.setScene(39, 1, false);
							} else {
								showSpendWarning();
							}
							break;

					}
				}
				break;
			case 3:
				Harvest harvest = (Harvest) slot;
				// harvest.amount is used as the index of the banner cell the popup anchors to.
				TileCell tmp = (TileCell) target.banner.children.get(harvest.amount);
				int x = Widget.originX(tmp);
				int y = Widget.originY(tmp);
				// The last argument to place is two thirds of the screen height; for example 960
				// gives 640.
				int wrap = app.mathutil.ScreenMetrics.screenHeight * 2 / 3;
				Text msg = this.target.buildRewardParams(harvest);
				AnchorPanel p = new AnchorPanel();
				p.place(msg, x, y, 44, tmp.width, 16, wrap);
				p.closeCountdown = 90;
		}

	}
}
