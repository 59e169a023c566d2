/*
 * Runs a fruit-machine style prize screen. On its first tick it builds the layout, shuffles the
 * reward table into twenty reel slots and sends a getFruit request. After that, runTasks drives a
 * small state machine one step per tick: state 1 reads taps, 2 waits for a draw reply, 3 reveals
 * all but the last result one by one, 4 steps the highlight toward a start slot, and 5 spins and
 * slows onto the last result. ResultListener moves the machine by writing nextState, which
 * runTasks applies on a later pass. draw reads the same fields to paint the countdown, balance,
 * slot amounts and the highlight cursor.
 */
package app.norveria;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.PagedList;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ItemCell;
import app.layout.AnchorPanel;
import app.anim2.ResourceAnimation;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.sprite.Sprite;
import m.ad.fruit.FruitText;
import m.ad.fruit.RewardEntry;
import m.ad.fruit.RewardItem;
import m.ad.rewards.FruitEventHandler;
import app.model2.Pet;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class NorveRiaScreen extends Scene {

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final void update() {
		// Clears the screen's UI cache and pops the pak-cache layer that the first runTasks call
		// pushed.
		scene.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final Actor renderFrame() {
		return null;
	}

	@Override
	public final void createCopy() {
	}

	@Override
	public final boolean canGoBack() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean canGoForward() {
		return true;
	}

	/**
	 * One NestedEffectLayer per reel slot, in the same order as symbols, so an index into one is
	 * an index into the other.
	 */
	public ObjectList reelSprites = null;
	/**
	 * Slot under the highlight cursor, an index into symbols and reelSprites; lastReelIndex trails
	 * it so that any change can play the tick sound.
	 */
	public int reelIndex;
	public int lastReelIndex;
	/**
	 * Spin position in thousandths of a slot: offset 15000 means slot 15. It wraps at
	 * symbols.size() * 1000.
	 */
	public int spinOffset;
	public Sprite machineSprite = null;
	/**
	 * Spin speed in thousandths of a slot per tick. It starts at 1000, one slot per tick, on entry
	 * to state 5.
	 */
	public int spinSpeed;
	public UiCache scene;
	public AnimatedLayer counterDisplay;
	public Text betImageId;
	public TiledImageLayer prizeDisplay;
	public Text spinImageId;
	public Text collectImageId;
	public Text bonusImageId;
	public LayoutNode view;
	public TextLayer creditDisplay;
	public GroupElement bet1Lamp;
	public GroupElement bet20Lamp;
	public GroupElement bet100Lamp;
	public TiledImageLayer collectLamp;
	public PagedList reelGame = (PagedList) NorveRiaScreen.UNSET;
	public TiledImageLayer balanceDisplay;
	/**
	 * Draw multiplier, set to 1, 20 or 100 by elements 29, 30 and 31. It is sent as times and
	 * multiplies fbPrice for the cost that is shown and checked.
	 */
	public int betLevel;
	/**
	 * Copy of the last draw's results, filled by ResultListener, while fruitState.rewards itself
	 * is consumed as results are shown.
	 */
	public ObjectList pendingResults = null;
	/**
	 * The reward table in shuffled reel order; entry i is drawn on reel element 7 + i.
	 */
	public ObjectList symbols = null;
	/**
	 * Ticks spent in state 3 since the last reveal; reset to 0 on every state change.
	 */
	public int waitTicks;
	// The running state and the one queued for the next tick (-1: none).
	public int state;
	public int nextState = -1;
	public boolean initialised;

	/**
	 * Consumes the head of fruitState.rewards, credits its reward and shows it. The caller must
	 * make sure the list is not empty, and the reward id must exist in rewardTable.
	 */
	private void showResult(int dialogMode) {
		RewardEntry entry = (RewardEntry) game.fruitState.rewards.get(0);
		game.fruitState.rewards.removeAt(0);
		// The entry's fruitId, as text, is the key into rewardSeq, so each entry resolves to one
		// reward table row.
		Text entryId = Text.valueOf(entry.fruitId);
		RewardItem item = (RewardItem) game.fruitState.rewardSeq.getViewByKey(entryId);
		GameState gameState = GameState.getInstance();
		// Credits by rewardType: 0 gold, 1 goods, 2 coins, 3 reputation, and 4, 7 and 10 tickets.
		// Types 5 and 6 add rewardNum to player attributes 7 and 8, and 9 changes the gift
		// counter. Type 8 and unknown types credit nothing in this switch.
		switch(item.rewardType) {
            case 0: {
                gameState.addGold(item.rewardNum);
                break;
            }
            case 1: {
                gameState.addGoods(item.rewardNum);
                break;
            }
            case 2: {
                gameState.addCoins(item.rewardNum);
                break;
            }
            case 3: {
                gameState.addReputation(item.rewardNum);
                break;
            }
            case 4: {
                gameState.addTicket(item.rewardNum);
                break;
            }
            case 5: {
                gameState.player.attributes.set(7, gameState.player.attributes.get(7) + item.rewardNum);
                break;
            }
            case 6: {
                gameState.player.attributes.set(8, gameState.player.attributes.get(8) + item.rewardNum);
                break;
            }
            case 7: {
                gameState.addTicket(item.rewardNum);
                break;
            }
            case 9: {
	            gameState.giftCounter.changeCount(item.rewardNum, 1);
	            break;
            }
            case 10: {
                gameState.addTicket(item.rewardNum);
                break;
            }
            default:
                break;
		}

		// Snaps the highlight to the rewarded symbol's slot; at the end of a spin this is what
		// puts the cursor exactly on the result.
		this.reelIndex = this.symbols.indexOf(item);
		// Type 8 adds a pet built from entry.newPets instead of showing a message. It marks pet
		// data dirty, refreshes the HUD, then plays the showegg animation at screen centre plus a
		// fade effect on the pet's sprite.
		if(item.rewardType == 8) {
			Pet pet = new Pet();
			pet.readFields(entry.newPets);
			game.petData.pets.addPet(pet, false, true);
			game.petData.dirty = true;
			game.hud.refresh();
			int centerX = ScreenMetrics.getWidth() / 2;
			int centerY = ScreenMetrics.getHeight() / 2;
			ResourceAnimation animation = new ResourceAnimation();
			animation.init(new Text("showegg"), 2, centerX, centerY);
			Widget.addTask(this, animation);
			FadeEffect effect = new FadeEffect();
			effect.fruitRef = pet;
			// originX and maxAlpha receive half the screen width, minAlpha half the height, and
			// targetAlpha that half height plus 40; on a 480x800 screen that gives 240, 400 and
			// 440.
			effect.originX = ScreenMetrics.getWidth();
			effect.originX /= 2;
			effect.minAlpha = ScreenMetrics.getHeight();
			effect.minAlpha /= 2;
			effect.maxAlpha = effect.originX;
			effect.targetAlpha = effect.minAlpha + 40;
			effect.sprite = GameState.getInstance().pakCache.getPakByName(pet.template.name, null);
			effect.sprite.lastFrame = 16777215;
			effect.listener = null;
			Widget.addTask(this, effect);
		}
		else {
			// Other types show the reward's message; dialogMode is 0 for results revealed in state
			// 3 and 1 for the final spun result.
			Text message = item.buildRewardMessage();
			MatchScreen dialog = new MatchScreen();
			dialog.castSpell(message, 6, dialogMode, null);
		}
	}

	@Override
	public final void runTasks() {
		// First call only: builds the layout, reels and record list and requests machine data.
		// Everything later in this method relies on these fields being set.
		if(!this.initialised) {
			this.initialised = true;
			// Pushes the pak-cache layer that update pops.
			game.pakCache.pushLayer();
			this.scene = game.createUiCache();
			// Queued rather than set, so the transition block below enters state 1 on this same
			// pass and refreshes the prize info.
			this.nextState = 1;
			this.scene.loadScreen(110, -1);
			this.view = this.scene.createView(110);
			// The view is sized to this widget before any findById or computeRect call below.
			this.view.width2 = ((short)this.width);
			this.view.height2 = ((short)this.height);
			this.bet1Lamp = (GroupElement)this.view.findById(29);
			this.bet20Lamp = (GroupElement)this.view.findById(30);
			this.bet100Lamp = (GroupElement)this.view.findById(31);
			this.collectLamp = (TiledImageLayer)this.view.findById(32);
			this.spinImageId = FruitText.getText(183388);
			this.creditDisplay = (TextLayer)this.view.findById(4);
			this.prizeDisplay = (TiledImageLayer)this.view.findById(28);
			this.betImageId = FruitText.getText(183389);
			this.counterDisplay = (AnimatedLayer) this.view.findById(46);
			this.collectImageId = FruitText.getText(183392);
			this.balanceDisplay = (TiledImageLayer) this.view.findById(45);
			this.bonusImageId = FruitText.getText(183385);
			// Each pass removes one random entry, so symbols ends as a permutation of
			// rewardSeq.views with the same size.
			ObjectList remaining = new ObjectList();
			remaining.addAll(game.fruitState.rewardSeq.views);
			this.symbols = new ObjectList();
			// Shuffle the reward table into a random reel order.
			for(int left = remaining.size(); left > 0; left = remaining.size()) {
				int pick = game.random.nextInt(0, left);
				RewardItem item = (RewardItem) remaining.get(pick);
				this.symbols.add(item);
				remaining.removeAt(pick);
			}

			Text machineName = new Text("norveria");
			game.pakCache.getPak(machineName);
			this.machineSprite = game.pakCache.getPakByName(machineName, null);
			this.machineSprite.setFrame(1, 0);
			this.machineSprite.scaleX = 5000;
			this.machineSprite.scaleY = 5000;
			this.reelSprites = new ObjectList();
			// Reel elements 7 to 26 give twenty slots. Slot i shows the frame numbered by the
			// rewardType of symbols[i], so symbols needs at least twenty entries.
			int elementId = 7;
			while(elementId <= 26) {
				NestedEffectLayer reel = (NestedEffectLayer) this.view.findById(elementId);
				reel.effect = game.pakCache.getPakByName(machineName, null);
				reel.effect.scaleX = 5000;
				reel.effect.scaleY = 5000;
				reel.loop = false;
				this.reelSprites.add(reel);
				RewardItem item = (RewardItem) this.symbols.get(elementId - 7);
				reel.effect.setFrame(item.rewardType, 0);
				++elementId;
			}

			// Random starting slot for the highlight; lastReelIndex is set to match so no tick
			// sound plays on the first pass.
			this.reelIndex = game.random.nextInt(0, 9);
			this.lastReelIndex = this.reelIndex;
			this.pendingResults = new ObjectList();
			this.betLevel = 1;
			this.updateBetDisplay();
			// The record list fills element 5's rectangle and starts empty; refreshPrizeInfo later
			// fills it from fruitState.fruits.
			Rect listBounds = this.view.computeRect(5);
			ColorTextEffect panel = new ColorTextEffect();
			panel.animation = panel.game.createUiCache();
			panel.animation.loadScreen(110, -1);
			panel.bindFrame(panel.animation.createView(110));
			this.reelGame = new PagedList();
			ObjectList entries = new ObjectList();
			PagedList.init(this.reelGame, false, entries, panel, null);
			this.reelGame.scrollPos = 0;
			Widget.setBounds(this.reelGame, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
			Group.addChild(this, this.reelGame, null);
			// Response code 8000 makes ResultListener refresh the prize info when this request
			// completes.
			ResultListener listener = new ResultListener();
			listener.screen = this;
			FruitEventHandler handler = game.session.fruitEvents;
			GameState gameState = GameState.getInstance();
			Text module = new Text("villagecp");
			Text controller = new Text("fruit");
			Text action = new Text("getFruit");
			JsonObject params = new JsonObject();
			AppState appState = AppState.getInstance();
			gameState.session.send(appState.baseUrl, module, controller, action, 8000, params, false, true, true, listener);
		}

		Group.updateChildren(this);
		// Applies a queued state change, resets waitTicks and runs the entry actions. States are 1
		// idle, 2 waiting for a draw reply, 3 revealing, 4 positioning and 5 spinning.
		if(this.nextState >= 0) {
			this.state = this.nextState;
			this.nextState = -1;
			this.waitTicks = 0;
			if(this.state == 1) {
				this.refreshPrizeInfo();
			}
			else if(this.state == 3) {
				// On entry to state 3, a result is revealed only while more than one remains; the
				// last one is left for the spin.
				if(game.fruitState.rewards.size() > 1) {
					this.showResult(0);
				}
			}
			else if(this.state == 5) {
				// The spin starts at one slot per tick from the current slot's exact position.
				this.spinSpeed = 1000;
				this.spinOffset = this.reelIndex * 1000;
			}
		}

		if(this.state == 1) {
			// Taps are read only while no task is pending on this screen.
			if(!Widget.hasPending(this)) {
				int clickedId = this.view.renderFrame();
				// Element 27 opens a dialog with a two-title pager laid over element 49's
				// rectangle, then fades it in through beginInteraction.
				if(clickedId == 27) {
					game.sound.play(0);
					CharacterActor dialog = new CharacterActor();
					dialog.stateMachine = null;
					dialog.uiCache.loadScreen(110, -1);
					dialog.frameSet = dialog.uiCache.createView(110);
					dialog.frameSet.width2 = ((short)dialog.width);
					dialog.frameSet.height2 = ((short)dialog.height);
					dialog.origin = dialog.frameSet.computeRect(48);
					Rect tabBounds = dialog.frameSet.computeRect(49);
					StateTrigger trigger = new StateTrigger();
					trigger.actor = dialog;
					trigger.state = 0;
					ObjectList titles = new ObjectList();
					titles.add(FruitText.getText(183390));
					titles.add(FruitText.getText(183387));
					ItemCell content = new ItemCell();
					content.init(true);
					dialog.pager = new PagedList();
					PagedList.init(dialog.pager, true, titles, content, trigger);
					dialog.pager.spacing = 0;
					dialog.pager.left = tabBounds.x;
					dialog.pager.top = tabBounds.y;
					dialog.pager.resizeToContent();
					// limit keeps the pager width measured by resizeToContent; the height is then
					// forced to the tab rectangle.
					dialog.limit = dialog.pager.width;
					dialog.pager.height = tabBounds.height;
					dialog.pager.scrollPos = 0;
					dialog.pager.selectedIndex = 0;
					Group.addChild(dialog, dialog.pager, null);
					dialog.updateState();
					FadeAction fade = new FadeAction();
					FadeAction.start(fade, dialog, false, 6, 0, 255);
					Widget.beginInteraction(dialog, fade, 0, 0, dialog.width, dialog.height);
				}
				else if(clickedId == 29) {
					// Each bet button lights exactly one lamp and recomputes the displayed cost.
					this.betLevel = 1;
					this.bet1Lamp.altStateActive = true;
					this.bet20Lamp.altStateActive = false;
					this.bet100Lamp.altStateActive = false;
					this.updateBetDisplay();
				}
				else if(clickedId == 30) {
					this.betLevel = 20;
					this.bet1Lamp.altStateActive = false;
					this.bet20Lamp.altStateActive = true;
					this.bet100Lamp.altStateActive = false;
					this.updateBetDisplay();
				}
				else if(clickedId == 31) {
					this.betLevel = 100;
					this.bet1Lamp.altStateActive = false;
					this.bet20Lamp.altStateActive = false;
					this.bet100Lamp.altStateActive = true;
					this.updateBetDisplay();
				}
				else if(clickedId == 33) {
					// A draw is allowed only if betLevel times fbPrice fits the gold balance: bet
					// 20 at price 5 needs 100 gold. No gold is deducted here; ResultListener
					// charges per result returned.
					if(this.betLevel * game.fruitState.fbPrice <= game.getGold()) {
						game.sound.play(0);
						// State 2 has no branch below, so taps are not read until the reply sets
						// nextState.
						this.nextState = 2;
						ResultListener listener = new ResultListener();
						listener.screen = this;
						FruitEventHandler handler = game.session.fruitEvents;
						int times = this.betLevel;
						GameState gameState = GameState.getInstance();
						Text module = new Text("villagecp");
						Text controller = new Text("fruit");
						Text action = new Text("luckyDraw");
						JsonObject params = new JsonObject();
						Text key = new Text("uname");
						params.put(key, gameState.player.userName);
						key.value = "opdate";
						params.put(key, gameState.clock.now());
						key.value = "periodNo";
						params.put(key, gameState.fruitState.periodNo);
						key.value = "prizesPool";
						params.put(key, gameState.fruitState.prizesPool);
						key.value = "times";
						params.put(key, times);
						AppState appState = AppState.getInstance();
						// Response code 8001 routes the reply to the draw branch of
						// ResultListener.
						gameState.session.send(appState.baseUrl, module, controller, action, 8001, params, true, true, true, listener);
					}
					else {
						game.sound.play(13);
						Text message = NameResolver.nameOf(22050);
						MatchScreen dialog = new MatchScreen();
						dialog.castSpell(message, 6, 1, null);
					}
				}
				else if(clickedId == 34) {
					game.sound.play(0);
					Text info = FruitText.getText(183386);
					GameDialog dialog = new GameDialog();
					dialog.showWithListener(info, game.fruitState.desc, 6, null);
				}
				else if(Input.isPressed()) {
                    if(clickedId >= 7) {
	                    if(clickedId <= 26) {
                            // Tooltip describing the reward under the touched reel slot.
                            RewardItem item = (RewardItem) this.symbols.get(clickedId - 7);
	                        Rect bounds = this.view.computeRect(clickedId);
                            GameState gameState = GameState.getInstance();
                            Text tip = new Text();
                            // Most types append a unit name to the amount. Type 8 puts the amount
                            // into a template, 9 looks up a name by rewardNum, 10 uses a fixed
                            // text, and unknown types leave the tip empty.
                            switch(item.rewardType) {
                                case 0: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22044));
                                    break;
                                }
                                case 1: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22110));
                                    break;
                                }
                                case 2: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22063));
                                    break;
                                }
                                case 3: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22058));
                                    break;
                                }
                                case 4: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22018));
                                    break;
                                }
                                case 5: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22100));
                                    break;
                                }
                                case 6: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22009));
                                    break;
                                }
                                case 7: {
                                    tip = Text.valueOf(item.rewardNum).append(NameResolver.nameOf(22121));
                                    break;
                                }
                                case 8: {
                                    Text amount = Text.valueOf(item.rewardNum);
                                    Text template = NameResolver.nameOf(22132);
                                    tip = template.replace(gameState.placeholder0, amount);
                                    break;
                                }
                                case 9: {
                                    tip = gameState.nameTable.nameOf(item.rewardNum);
                                    break;
                                }
                                case 10: {
                                    tip = NameResolver.nameOf(22133);
                                    break;
                                }
                                default:
                                    break;
                            }

                            AnchorPanel panel = new AnchorPanel();
                            panel.place(tip, bounds.x, bounds.y, bounds.width, bounds.height, 16, this.width);
                            panel.closeCountdown = 90;
	                    }
                    }
				}
			}
		}
		else if(this.state == 3) {
			// With one result left the machine moves on to positioning; otherwise it waits and
			// re-enters state 3 to reveal the next. Trace: the entry tick reveals one and sets
			// waitTicks to 1, the next tick sets 2, and the third queues state 3, so a result
			// appears every three ticks.
			if(game.fruitState.rewards.size() == 1) {
				this.nextState = 4;
			}
			else {
				if(this.waitTicks < 2) {
					++this.waitTicks;
				}
				else {
					this.nextState = 3;
				}
			}
		}
		else if(this.state == 4) {
			int count = this.symbols.size();
			Text resultId = Text.valueOf(((RewardEntry) game.fruitState.rewards.get(0)).fruitId);
			RewardItem result = (RewardItem) game.fruitState.rewardSeq.getViewByKey(resultId);
			// Positioning aims eight slots before the result's slot, wrapping: with 20 symbols and
			// the result at slot 3, target is 3 - 8 + 20 = 15.
			int target = this.symbols.indexOf(result) - 8;
			if(target < 0) {
				target += count;
			}

			// Moves one slot per tick, wrapping past the last slot, and queues the spin once
			// target is reached; if the highlight already sits on target, the spin is queued at
			// once.
			if(target != this.reelIndex) {
				this.reelIndex++;
				if(this.reelIndex >= count) {
					this.reelIndex -= count;
				}

				if(target == this.reelIndex) {
					this.nextState = 5;
				}
			}
			else {
				this.nextState = 5;
			}
		}
		else if(this.state == 5) {
			int count = this.symbols.size();
			// Slow the spin by 3% per tick until it drops to the stop speed.
			this.spinSpeed = this.spinSpeed * 97 / 100;
			// At 1000 * 0.97^n the speed reaches 80 or below after roughly 80 ticks. The last
			// result is then shown, which snaps reelIndex to its slot, and spinOffset is realigned
			// before returning to idle.
			if(this.spinSpeed <= 80) {
				this.showResult(1);
				this.spinOffset = this.reelIndex * 1000;
				this.nextState = 1;
			}
			else {
				this.spinOffset += this.spinSpeed;
				// Wraps after a full turn of count slots, so the derived reelIndex stays in range.
				int cycle = count * 1000;
				if(this.spinOffset >= cycle) {
					this.spinOffset -= cycle;
				}
			}

			// The slot is the whole part of the offset: 15999 is still slot 15.
			this.reelIndex = this.spinOffset / 1000;
		}

		// Any change of highlighted slot, whether by stepping, spinning or snapping, plays sound
		// 15 once.
		if(this.lastReelIndex != this.reelIndex) {
			this.lastReelIndex = this.reelIndex;
			game.sound.play(15);
		}

		Group.updateChildren(this);
	}

	@Override
	public final boolean hasPendingTasks() {
		return false;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final boolean canSkip() {
		return true;
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// Moves and fades the layout with the widget before filling its text templates.
		this.view.posX = ((short)Widget.originX(this));
		this.view.posY = ((short)Widget.originY(this));
		this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
		int now = game.clock.now();
		// Time left until fruitState.endTime, clamped at 0 so an ended period shows zero.
		int remaining = game.fruitState.endTime - now;
		Text remainingText = Text.formatTime(remaining < 0 ? 0 : remaining, 1, 3);
		this.counterDisplay.name = this.collectImageId.replace(game.placeholder1, remainingText);
		Text balance = Text.valueOf(game.getGold());
		this.balanceDisplay.image = this.bonusImageId.replace(game.placeholder0, balance);
		this.view.draw(canvas);
		// Overlays each slot's amount on its reel element, skipping types 8, 9 and 10 and amounts
		// of 1 or less.
		Canvas2.setFont(9);
		int count = this.symbols.size();
		for(int index = 0; index < count; ++index) {
			RewardItem item = (RewardItem) this.symbols.get(index);
			if(item.rewardType != 8 && item.rewardType != 9 && item.rewardType != 10 && item.rewardNum > 1) {
				Rect bounds = ((LayoutElement) this.reelSprites.get(index)).computeBounds(this.view.posX, this.view.posY, this.view.width2, this.view.height2);
				canvas.drawTextAligned(Text.valueOf(item.rewardNum), -1, -16777216, bounds.x, bounds.y, bounds.width, bounds.height, 495, 33);
			}
		}

		// Draws the cursor sprite at the layout rectangle of the highlighted reel.
		int selectedId = ((LayoutElement) this.reelSprites.get(this.reelIndex)).getLayoutIndex();
		Rect selected = this.view.computeRect(selectedId);
		this.machineSprite.draw(canvas, selected.x, selected.y);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void setContent(Actor actor) {
	}

    private void updateBetDisplay() {
	    // The shown cost is betLevel times fbPrice, e.g. 100 * 3 = 300, written into placeholder0
	    // of the spin template.
	    Text cost = Text.valueOf(this.betLevel * game.fruitState.fbPrice);
	    this.collectLamp.image = this.spinImageId.replace(game.placeholder0, cost);
    }

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

    public final void refreshPrizeInfo() {
        // The prize pool goes to creditDisplay through setShiftedText with '0'; setNo and gameNo
        // fill placeholders 0 and 1 of the bet template.
        Text pool = Text.valueOf(game.fruitState.prizesPool);
        this.creditDisplay.setShiftedText(pool, '0');
        Text prizeValue = Text.valueOf(game.fruitState.setNo);
        Text partial = this.betImageId.replace(game.placeholder0, prizeValue);
        Text prizeCount = Text.valueOf(game.fruitState.gameNo);
        this.prizeDisplay.image = partial.replace(game.placeholder1, prizeCount);
        PagedList finalRecord = this.reelGame;
        // Clears and refreshes the record list before refilling it from fruitState.fruits.
        finalRecord.adapter.clear();
        finalRecord.syncItems();
        this.reelGame.adapter.addAll(game.fruitState.fruits);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final int isEnabled() {
        return -1;
    }
}
