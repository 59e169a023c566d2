/*
 * Runs the couple-pet house screen. Each frame, runTasks lays out the scene and applies any queued
 * mode. In mode 1 it handles layout button keys by sending requests, moves the selection with
 * auto-repeating arrow buttons, and eases a strip of CoupleScene views so the selected pet slides
 * to the centre. Mode 0 asks the server for the pet list, and the 10101 reply in ResultHandler
 * queues mode 1, which takes the list from the pet manager and builds the side PetDialog.
 * selectPet refreshes every label, bar and button state from the selected PetInfo. showBubbles
 * adds short effects that runTasks updates and draw paints on top, and renderFrame and setContent
 * carry the selection through a SceneState.
 */
package game.chase;

import engine.Actor;
import app.anim.FadeAction;
import app.anim2.FrameAnimation;
import app.config.AppState;
import app.config.NameResolver;
import app.layout2.UiCache;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.PetDialog;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Response;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.data2.PetInfo;
import app.pet.data2.PetManager;
import app.pet.data2.PetNames;
import app.pet.effect.CoupleScene;
import app.pet.effect.FadeEffect;
import app.pet.effect.FeedEffect;
import app.pet.net.PetNetwork;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class HouseScene extends Scene {
	/**
	 * Screen x of the left edge of slot 0 in the couple strip; the view at index i is centred at
	 * scrollX + i * itemWidth + itemWidth / 2.
	 */
	public int						scrollX;

	/**
	 * When set, update calls its onComplete once with null after tearing the scene down.
	 */
	public Listener					pendingScreen;

	/**
	 * Stays null until mode 1 assigns the pet manager's list; indexOfPet and selectPet read it, so
	 * they need mode 1 to have run.
	 */
	public ObjectList				pets		= null;
	public ObjectList				itemViews;
	/**
	 * Can be restored by setContent before mode 1, which then finds the pet again by kind id.
	 */
	public PetInfo					selectedPet;
	public int						selectedIndex;
	/**
	 * Lists the pets other than the selected one; it is built in mode 1 only when still null, and
	 * selectPet refills its items.
	 */
	public PetDialog				dialog		= (PetDialog) placeholder;

	public UiCache					sceneManager;

	/**
	 * FeedEffect and FadeEffect actions from showBubbles; runTasks updates them and draw paints
	 * them after the strip.
	 */
	public ObjectList				effects;

	/**
	 * Width of one strip slot, half the play area plus 10; e.g. a play area 300 wide gives 160.
	 */
	public int						itemWidth;
	public Rect						leftButton;
	public Rect						rightButton;
	public Rect						playArea;

	/**
	 * Index selected before the last arrow move; updateItem looks for the view in this slot to
	 * decide whether a reused view jumps to an end.
	 */
	public int						previousIndex;

	/**
	 * Frames the arrow has been held since the last step, and the frames needed for the next step:
	 * 30 after a fresh press, then 2.
	 */
	public int						holdCounter;
	public int						holdDelay;

	public NestedEffectLayer		houseSprite;

	public Rect						feedArea;
	public Rect						bathArea;
	public Rect						petArea;
	public LayoutElement			stockBar;
	public LayoutElement			partnerBar;
	public LayoutElement			statusBar;

	/**
	 * Guards the one-time layout setup done in the first runTasks call.
	 */
	public boolean					initialized;
	// Mode the next frame enters (-1: stay); 0 at the start queries the pets.
	public int						pendingMode;
	/**
	 * Active mode; only mode 1 draws the layer and handles input, while mode 0 just waits for the
	 * pet list reply.
	 */
	public int						mode;
	public LayoutNode				layer;
	public LayoutNode				overlay;

	/**
	 * Pushes a pak-cache layer that update pops, so these two calls pair up over the scene's life.
	 */
	public HouseScene() {
		game.pakCache.pushLayer();

		sceneManager = game.createUiCache();
		itemViews = new ObjectList();
		effects = new ObjectList();
	}

	/**
	 * Compares kind ids rather than references, so a PetInfo restored from SceneState still
	 * matches an entry of a newly loaded list; returns -1 when there is no match.
	 */
	private int indexOfPet(final PetInfo pet) {
		int i;
		int j;

		j = pets.size();

		for (i = 0; i < j; i++) {
			PetInfo p;

			p = (PetInfo) pets.get(i);

			if (p.kind.id == pet.kind.id) {
				// found!
				return i;
			}
		}

		// not found!
		return -1;
	}

	/**
	 * Container behaviour is passed to the static Group and Widget helpers, with this scene as the
	 * target.
	 */
	@Override
	public final Widget findChild(final Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final void queueTask(final Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(final Widget child, final Action act) {
		Group.addChild(this,  child, act);
	}

	@Override
	public final void removeChild(final Widget child, final Action act) {
		Group.removeChild(this, child, act);
	}

	/**
	 * Hides the bar when value is 0 or less. Otherwise it lays the bar over area, keeping the
	 * area's position and height, with a width scaled from value against delta and clamped between
	 * height and area.width.
	 */
	private void placeBar(final LayoutElement bar, Rect area, final int value, final int delta, final int height) {
		if (value <= 0) {
			bar.visible = false;
		} else {
			bar.visible = true;

			int val = 0;
			// When delta is not positive, the bar is laid out with width 0.
			if (delta > 0) {
				val = MathUtil.clamp(MathUtil.scaleBetween(value, 0, height, delta, area.width), height, area.width);
			}

			bar.applyLayout(layer.width2, layer.height2, area.x, area.y, val, area.height);
		}
	}

	/**
	 * Builds a CoupleScene for the selected pet and puts it into the strip, reusing a loaded view
	 * of the same pet when there is one. Actions 4 (left) and 8 (right) add or move the view at
	 * the matching end. When views shift index, scrollX moves one slot to keep them in place.
	 * Action 16 appends without shifting.
	 */
	private void updateItem(final int action, final int curIndex) {
		CoupleScene couple;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// build action

		// load couple character
		couple = new CoupleScene();
		couple.pet = this;
		couple.slot = curIndex;

		couple.maleSprite = game.pakCache.getPakByName(Text.valueOf(selectedPet.kind.id), null);
		couple.femaleSprite = game.pakCache.getPakByName(new Text("lovepetface"), null);
		couple.pointer = layer.computeRect(10);
		// runTasks stands the male sprite on baseY, the bottom edge of layout rect 10.
		couple.baseY = couple.pointer.y + couple.pointer.height;
		couple.bounds14 = layer.computeRect(7);

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// check if the pre-loaded exists
		CoupleScene cached = null;

		// Searched from the end; the first view with the selected pet's id is reused.
		for (int i = itemViews.size() - 1; i >= 0; i--) {
			CoupleScene view;

			view = (CoupleScene) itemViews.get(i);

			if (view.petId == selectedPet.kind.id) {
				// found cached one ~~~
				cached = view;
				break;
			}
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////////


		if (cached != null) {
			// try to rearrange the order of couple
			int prevIndex = 0;

			// Resets order to match list positions before the edge checks below.
			for (int i = itemViews.size() - 1; i >= 0; i--) {
				((CoupleScene) itemViews.get(i)).order = i;
			}

			// Finds the strip position of the view in slot previousIndex; the last match wins, and
			// prevIndex stays 0 when none matches.
			for (int i = 0; i < itemViews.size(); i++) {
				CoupleScene view;

				view = (CoupleScene) itemViews.get(i);

				// check if it's the previously selected one
				if (view.slot == previousIndex) {
					prevIndex = i;
				}
			}

			if (action == 4) { // left
				// A reused view jumps to the front only when the previous pet sat at the left end;
				// otherwise it stays put and the easing below scrolls to it.
				if (prevIndex == 0) {
					// at the first slot: move the cached one to the front
					itemViews.remove(cached);
					itemViews.insert(0, cached);
					// Every other view moves one index right, so taking one slot off scrollX
					// leaves them where they were on screen.
					scrollX -= itemWidth;
				}
			} else if (action == 8) { // right
				if (prevIndex == itemViews.size() - 1) {
					// at the last slot: move the cached one to the end
					itemViews.remove(cached);
					itemViews.add(cached);
					// When the cached view lay before the others, they each move one index left,
					// and this slot added to scrollX keeps them in place.
					scrollX += itemWidth;
				}
			}
		} else {
			if (action == 4) { // left
				// insert at beginning
				itemViews.insert(0, couple);

				if (itemViews.size() == 1) {
					// A lone view is centred directly; e.g. width 300 and itemWidth 160 give
					// scrollX 70, putting its centre at 70 + 80 = 150.
					scrollX = playArea.width / 2 - itemWidth / 2;
				} else {
					// Existing views shift one index right, so scrollX moves back one slot to
					// compensate.
					scrollX -= itemWidth;
				}
			} else if (action == 8) { // right
				// append to end
				itemViews.add(couple);
			} else if (action == 16) { // update
				// append to end
				itemViews.add(couple);
			}

			// Only a new view gets its pet id here; a reused one already carries it.
			couple.petId = selectedPet.kind.id;
		}
	}

	/**
	 * Called every frame. It runs the one-time setup, applies a queued mode, then in mode 1
	 * handles keys, arrows, strip reordering and easing, and effect updates, and finally
	 * dispatches input to children.
	 */
	@Override
	public final void runTasks() {
		if (!initialized) {
			initialized = true;

			sceneManager.loadScreen(150, -1);

			layer = sceneManager.createView(150);
			layer.resourceId = 0;
			layer.setBounds(0, 0, screenX, screenY);

			sceneManager.loadScreen(81, -1);
			// The view of screen 81 becomes overlay, which showBubbles copies for each money
			// popup.
			overlay = sceneManager.createView(81);

			playArea = layer.computeRect(7);
			// e.g. a play area 300 wide gives 150 + 10 = 160 per slot.
			itemWidth = (playArea.width >> 1) + 10;
			leftButton = layer.computeRect(6);
			rightButton = layer.computeRect(46);
			feedArea = layer.computeRect(52);
			bathArea = layer.computeRect(68);
			petArea = layer.computeRect(53);

			// Each bar uses the same id as the rect it fills: 52 with feedArea, 68 with bathArea,
			// 53 with petArea.
			stockBar = layer.findById(52);
			partnerBar = layer.findById(68);
			statusBar = layer.findById(53);

			houseSprite = (NestedEffectLayer) layer.findById(7);
			houseSprite.effect = game.pakCache.getPakByName(new Text("loveHouse"), null);
			// Stays hidden until draw finds its stage loaded, then draw sizes and shows it.
			houseSprite.visible = false;

			// Puts the centre of slot 0 at the centre of the play area.
			scrollX = playArea.x + (playArea.width >> 1) - (itemWidth >> 1);
		}

		Group.layoutChildren(this);

		// A queued mode is applied once and then cleared, so a reply handler that sets pendingMode
		// takes effect at the start of the next frame.
		if (pendingMode != -1) {
			mode = pendingMode;
			pendingMode = -1;

			switch (mode) {
				case 0: {
					ResultHandler handler;

					handler = new ResultHandler();
					handler.scene = this;

					// The 10101 reply in ResultHandler queues mode 1.
					PetNetwork.requestMyPets(handler, true);
					break;
				}

				case 1:
					pets = game.petManager.couplePets.views;

					// The strip and effects restart empty for the loaded list, and the selection
					// is looked up again by kind id, falling back to the first pet.
					itemViews.clear();
					effects.clear();

					selectedIndex = indexOfPet(selectedPet);

					if (selectedIndex < 0) {
						selectedIndex = 0;
					}

					ObjectList agentList;
					agentList = new ObjectList();

					FollowAgent holder;
					holder = new FollowAgent();

					Rect listArea;
					listArea = layer.computeRect(66);

					// The dialog is built only once; later passes through mode 1 just refill its
					// items through selectPet.
					if (dialog == null) {
						dialog = new PetDialog();
						AgentComparator comparator = new AgentComparator();
						PetDialog.init(dialog, agentList, holder, null, comparator);
						dialog.selection = null;

						// Placed over layout rect 66 and added as a child, so the Group helpers
						// lay it out, draw it and send it input.
						Widget.setBounds(dialog, listArea.x, listArea.y, listArea.width, listArea.height);
						Group.addChild(this, dialog, null);
					}

					// Action 4 builds the first view through the left path, which centres it when
					// the strip is empty.
					selectPet(4, selectedIndex);
					break;
			}
		}

		switch (mode) {
			case 1: {
				int listKey;
				boolean left, top;
				Text t;

				// Goes back to mode 0 to query the pets again whenever the manager reports
				// canUnlock; the return skips the rest of this frame, input dispatch included.
				if (game.petManager.canUnlock()) {
					this.pendingMode = 0;
					return;
				}

				// The returned key picks one of the actions below; any other value does nothing.
				listKey = layer.renderFrame();

				switch (listKey) {
					// Feed button. When myFailedFeeds is 0 the request is sent at once. Otherwise,
					// if gold is at least myFailedFeeds, a dialog showing that amount must first
					// be confirmed, and its HouseCallback (action 2) sends the same request. With
					// less gold, only a message is shown.
					case 50: {
						game.sound.play(0);

						if (selectedPet.myFailedFeeds == 0) {
							ResultHandler handler;

							handler = new ResultHandler();
							handler.scene = this;

							PetNetwork.requestFeedPet(handler, selectedPet.kind.id);

						} else if (game.getGold() >= selectedPet.myFailedFeeds) {
							// ask for confirmation before paying
							HouseCallback house;
							Text t1;

							house = new HouseCallback();
							house.scene = this;
							house.action = 2;

							t = PetNames.get(431891);

							t1 = PetNames.get(431892);

							t1 = t1.replace(game.placeholder0, Text.valueOf(selectedPet.myFailedFeeds));

							new GameDialog().showWithListeners(t, t1, 6, house, null);
						} else {
							t = NameResolver.nameOf(22050);

							new MatchScreen().castSpell(t, 6, 1, null);
						}
						break;
					}

					case 17: {
						// The amount is stored before sending, because the 10104 reply shows
						// pendingReward rather than reading an amount from the response.
						selectedPet.pendingReward = selectedPet.reward;

						ResultHandler h;
						h = new ResultHandler();
						h.scene = this;

						JsonObject params = new JsonObject();
						params.put(new Text("pId"), selectedPet.kind.id);

						// The 10104 passed here is the code that ResultHandler matches to show the
						// reward popup.
						game.session.send(AppState.getInstance().baseUrl, new Text("user"), new Text("couple"), new Text("getReward"), 10104, params, true, true, true, h);
						break;
					}

					// Four care keys, 90 to 93. A request is sent only when intimacy is at least
					// 100, status is 2 or more, and the key equals 88 + status; e.g. status 3
					// accepts only key 91, and every other case shows a message.
					case 90:
					case 91:
					case 92:
					case 93: {
						// send carepet request!

						if (selectedPet.intimacy < 100) {
							t = PetNames.get(431888);
							new MatchScreen().castSpell(t, 6, 1, null);
							break;
						}

						switch (selectedPet.status) {
							case 0: {
								t = PetNames.get(431883);
								new MatchScreen().castSpell(t, 6, 1, null);
								break;
							}

							case 1: {
								t = PetNames.get(431880);
								new MatchScreen().castSpell(t, 6, 1, null);
								break;
							}

							default: {
								if (listKey - 90 != selectedPet.status - 2) {
									// 不是正确时期。。。
									t = PetNames.get(431885);
									new MatchScreen().castSpell(t, 6, 1, null);
								} else {
									ResultHandler cHandler;
									cHandler = new ResultHandler();
									cHandler.scene = this;

									JsonObject params = new JsonObject();
									params.put(new Text("pId"), selectedPet.kind.id);

									// ResultHandler handles 10103 by showing the server message
									// and querying again on an error code, or by showing a money
									// bubble.
									game.session.send(AppState.getInstance().baseUrl, new Text("user"), new Text("couple"), new Text("carePet"), 10103, params, true, true, true, cHandler);
								}
								break;
							}
						}
						break;
					}
				}

				// a press moves at once, holding repeats after 30 frames, then every 2 frames
				left = false;

				// Both arrows share holdCounter and holdDelay, so a fresh press on one also resets
				// the repeat timing of the other.
				if (Input.isInside(leftButton.x, leftButton.y, leftButton.width, leftButton.height)) {
					left = true;
					holdCounter = 0;
					holdDelay = 30;
				} else if (Input.isHeld(leftButton.x, leftButton.y, leftButton.width, leftButton.height)) {
					holdCounter++;

					if (holdCounter == holdDelay) {
						holdCounter = 0;
						holdDelay = 2;
						left = true;
					}
				}

				if (left) {
					previousIndex = selectedIndex;
					selectedIndex -= 1;

					// Wraps from the first pet to the last; e.g. with 4 pets, index -1 becomes 3.
					if (selectedIndex < 0) {
						selectedIndex = pets.size();
						--selectedIndex;
					}

					// With a single pet the wrap lands on the same index, so nothing is rebuilt.
					if (previousIndex != selectedIndex) {
						selectPet(4, selectedIndex);
					}
				}

				top = false;

				if (Input.isInside(rightButton.x, rightButton.y, rightButton.width, rightButton.height)) {
					top = true;
					holdCounter = 0;
					holdDelay = 30;
				} else if (Input.isHeld(rightButton.x, rightButton.y, rightButton.width, rightButton.height)) {
					holdCounter++;

					if (holdCounter == holdDelay) {
						holdCounter = 0;
						holdDelay = 2;
						top = true;
					}
				}

				if (top) {
					previousIndex = selectedIndex;
					selectedIndex += 1;

					// Wraps past the last pet back to index 0.
					if (selectedIndex > pets.size() - 1) {
						selectedIndex = 0;
					}

					if (previousIndex != selectedIndex) {
						selectPet(8, selectedIndex);
					}
				}

				// //////////////////////////////////////////////////////////////////////////////////////////
				// reorder

				ObjectList viewsList;
				viewsList = itemViews;

				// Walks from the end so removals do not shift indexes still to be visited. A
				// finished view that had moved left of x = 0 adds one slot to scrollX, so the
				// views after it keep their screen positions.
				for (int i = viewsList.size() - 1; i >= 0; i--) {
					CoupleScene view1;
					view1 = (CoupleScene) viewsList.get(i);

					if (view1.done) {
						// a view left of the origin shifts the rest
						if (view1.x < 0) {
							scrollX += itemWidth;
						}

						// remove the view
						viewsList.removeAt(i);
					}
				}


				// find the state cur index
				int curIndex;
				// Stays 0 when no view holds the selected pet.
				curIndex = 0;

				{
					int j = viewsList.size();

					for (int i = 0; i < j; i++) {
						final CoupleScene view1;
						view1 = (CoupleScene) viewsList.get(i);
						view1.order = i;

						if (view1.petId == selectedPet.kind.id) {
							curIndex = i;
						}
					}
				}

				// curSetX is the selected view's centre and targetX its distance from the play
				// area's centre. Each frame closes 30% of the gap until it is within 5 pixels;
				// e.g. a gap of 100 moves scrollX by 30 and leaves 70.
				int curSetX = scrollX + curIndex * itemWidth + (itemWidth >> 1);
				final int targetX = playArea.x + (playArea.width >> 1) - curSetX;

				if (MathUtil.abs(targetX) > 5) { // ease the current couple towards the centre
					scrollX = scrollX + targetX * 3 / 10;
				}

				// place each couple at its slot
				for (int i = viewsList.size() - 1; i >= 0; i--) {
					final CoupleScene view1;
					view1 = (CoupleScene) viewsList.get(i);

					// calculate the position
					view1.x = scrollX + i * itemWidth + (itemWidth >> 1);
					view1.maleSprite.setScreenXY(view1.x, view1.baseY);

					// The female sprite sits 20 pixels right of the male sprite and one
					// pointer-rect height above it.
					view1.femaleSprite.setScreenXY(view1.maleSprite.screenX + 20, view1.maleSprite.screenY - view1.pointer.height);

					view1.update();
				}

				// update the effects
				viewsList = effects;

				// Finished effects are removed first, so only live ones are updated, in the order
				// they were added.
				for (int i = viewsList.size() - 1; i >= 0; i--) {
					final Action view1;
					view1 = (Action) viewsList.get(i);

					if (view1.done) {
						viewsList.removeAt(i);
					}
				}

				int j = viewsList.size();

				for (int i = 0; i < j; i++) {
					final Action view1;
					view1 = (Action) viewsList.get(i);

					view1.update();
				}
			}
		}

		Group.dispatchInput(this);
	}

	/**
	 * Spawns five FeedEffect sprites at (x, y) with start frames 0, 3, 6, 9 and 12, and directions
	 * alternating between 4 and 8 from a random first one. For a positive moneyDelta it also adds
	 * a FadeEffect on a copy of the overlay that shows the amount beside frame bubbleIndex.
	 */
	public final void showBubbles(final int bubbleIndex, final int moneyDelta, final int x, final int y) {
		// add a feedback animation at view center

		int frameMode;

		if (game.random.nextInt(0, 1) == 0) {
			frameMode = 4;
		} else {
			frameMode = 8;
		}

		for (int i = 0; i < 5; i++) {
			FeedEffect feed;
			feed = new FeedEffect();

			feed.effectId = bubbleIndex;
			feed.direction = frameMode;

			feed.frameLimit = i * 3 + 0;

			feed.sprite = game.pakCache.getPakByName(new Text("bengbeng"), null);

			feed.sprite.setScreenPosition(x, y, 0);

			feed.windForce = FixedMath.fromInt(-3);
			feed.accel = FixedMath.addScaled(0, 800);
			feed.update();

			effects.add(feed);

			if (frameMode == 8) {
				frameMode = 4;
			} else {
				frameMode = 8;
			}
		}

		LayoutNode layer;
		// Each popup works on its own copy, so its text and width changes do not touch overlay.
		layer = overlay.createCopy();

		if (moneyDelta > 0) {
			FadeEffect fade;
			fade = new FadeEffect();

			fade.posX = x;

			fade.posY = y + 0;
			fade.drift = 0;
			fade.target = layer;

			{
				{
					layer.hasPendingTasks();
					// Image element 2 shows frame bubbleIndex of frame set 1 from the layer's
					// owner.
					ObjectList frames = layer.owner.getFrames(1);
					((CenteredImageElement) layer.findById(2)).image = (Response) frames.get(bubbleIndex);
				}

				{
					int t1;
					Text sd;

					sd = Text.valueOf(moneyDelta);

					t1 = sd.length();

					TextLayer bl;
					bl = (TextLayer) layer.findById(1);
					bl.setShiftedText(sd, '0');

					// widen the layer by one digit width per character
					layer.width2 = (short) ((((Response) layer.owner.getFrames(2).get(0)).getWidth() + 1) * t1 + layer.width2);
				}

				fade.phase = 0;
				fade.slideEnd = 10;
				fade.endFrame = 20;
				fade.update();
			}

			effects.add(fade);
		}
	}

	/**
	 * Makes pets[curIndex] current and refreshes the whole panel from it. Actions 4 and 8 go
	 * through updateItem and refill the dialog with every other pet. Action 16, used by
	 * ResultHandler after replies, clears the strip and rebuilds a single view at the pet's
	 * re-found index without touching the dialog. An empty pets list changes nothing.
	 */
	public final void selectPet(final int action, final int curIndex) {
		if (pets.size() > 0) {
			selectedPet = (PetInfo) pets.get(curIndex);

			if (action != 16) {
				updateItem(action, curIndex);

				ObjectList lists;
				lists = new ObjectList();

				final int leftCount = pets.size();

				for (int i = 0; i < leftCount; i++) {
					PetInfo petState;
					petState = (PetInfo) pets.get(i);

					// The selected pet is left out by kind id.
					if (petState.kind.id != selectedPet.kind.id) {
						AgentState agentState;
						agentState = new AgentState();

						agentState.body = petState;
						lists.add(agentState);
					}
				}

				// //////////////////////////////////////////////////////////////////////////////////////////////////////////

				dialog.items.clear(); // 清空临时列表
				dialog.items.addAll(lists);
			} else {
				// clear the loaded views and rebuild the current one
				itemViews.clear();

				selectedIndex = indexOfPet(selectedPet);

				if (selectedIndex < 0) {
					new Text("\u4e0d\u597d\u5566\uff0ccurIndex=-1\u5566~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				}

				// Re-centres slot 0, which holds the single rebuilt view.
				scrollX = playArea.x + (playArea.width >> 1) - (itemWidth >> 1);

				updateItem(16, selectedIndex);
			}

			TiledImageLayer nameLayer;

			nameLayer = (TiledImageLayer) layer.findById(67);
			nameLayer.image = selectedPet.kind.name;


			TextLayer levelLayer;
			levelLayer = (TextLayer) layer.findById(62);

			levelLayer.setShiftedText(new Text(">:").append(selectedPet.level), '0');
			levelLayer.size = -1;

			levelLayer = (TextLayer) layer.findById(47);

			// Shows curIndex counted from 1 next to the number of pets.
			levelLayer.setShiftedText((
					new Text("$0=$1").replace(game.placeholder0, Text.valueOf(curIndex + 1))).replace(game.placeholder1, Text.valueOf(pets.size())
			), '0');

			nameLayer = (TiledImageLayer) layer.findById(61);

			// Times are taken modulo one day and shifted by the offset in hours; e.g. startTime
			// 90000 with offset 1 gives 3600 + 3600 = 7200.
			Text startText = Text.formatTime((selectedPet.startTime % 86400) + (game.timeZoneOffset * 3600), 1, 3);
			Text endText = Text.formatTime((selectedPet.feedEndTime % 86400) + (game.timeZoneOffset * 3600), 1, 3);

			nameLayer.image = (PetNames.get(431879)
						.replace(game.placeholder0, startText))
						.replace(game.placeholder1, endText);

			((GroupElement) layer.findById(60)).hasStates = MathUtil.equal(selectedPet.myFeedTimes, 0);
			((GroupElement) layer.findById(55)).hasStates = MathUtil.equal(selectedPet.otherFeedTimes, 0);

			AnimatedLayer feedLayer;
			feedLayer = (AnimatedLayer) layer.findById(49);

			// The feed hint shows only while myFeedTimes is 0; it inserts "5" when otherFeedTimes
			// is also 0, otherwise "1".
			if (MathUtil.equal(selectedPet.myFeedTimes, 0)) {
				feedLayer.visible = true;

				Text numA;

				numA = MathUtil.equal(selectedPet.otherFeedTimes, 0)? new Text("5"): new Text("1");

				feedLayer.name = ((PetNames.get(431884)
						).replace(game.placeholder0, numA));
			} else {
				feedLayer.visible = false;
			}

			GroupElement banquetLayer;

			banquetLayer = (GroupElement) layer.findById(50);

			IndexedElement costLayer;
			costLayer = (IndexedElement) layer.findById(48);

			// Resource 23 marks a feed with myFailedFeeds at 0 and resource 24 any other.
			if (selectedPet.myFailedFeeds == 0) {
				costLayer.resourceIndex = 23;
			} else {
				costLayer.resourceIndex = 24;
			}

			nameLayer = (TiledImageLayer) layer.findById(1);

			if (selectedPet.myFailedFeeds == 0 && selectedPet.intimacy < 100) {
				nameLayer.image = PetNames.get(431881);
			} else {
				nameLayer.image = PetNames.get(431894);
			}

			final int currentMinutes;

			currentMinutes = game.clock.now();

			// The banquet group is active only inside [startTime, feedEndTime), and there only
			// when intimacy is at least 100 or myFailedFeeds is 0.
			if (currentMinutes >= selectedPet.startTime && currentMinutes < selectedPet.feedEndTime) {
				if (selectedPet.intimacy >= 100) {
					banquetLayer.hasStates = true;
				} else {
					if (selectedPet.myFailedFeeds == 0) {
						banquetLayer.hasStates = true;
					} else {
						banquetLayer.hasStates = false;
					}
				}
			} else {
				banquetLayer.hasStates = false;
			}

			AnimatedLayer vLayer;
			vLayer = (AnimatedLayer) layer.findById(9);

			Text vString;

			// Once returnTime has passed, the text reports the reward or its absence; before that,
			// it shows the formatted return time.
			if (selectedPet.returnTime <= game.clock.now()) {
				if (selectedPet.reward > 0) {
					// The text id is offset by kind id; e.g. kind 20802 uses 431875.
					vString = (PetNames.get(431889)).replace(game.placeholder0, Text.valueOf(selectedPet.reward)).replace(game.placeholder1, PetNames.get(431874 + (selectedPet.kind.id - 20801)));
				} else {
					vString = PetNames.get(431890);
				}
			} else {
				vString = PetNames.get(431893);

				Text ok;

				ok = new Text();

				if (selectedPet.returnTime > game.clock.now()) {
					ok = PetNames.get(431887);
				} else {
					ok.value = " ";
				}

				final Text s = Text.formatTime((selectedPet.returnTime % 86400) + (game.timeZoneOffset * 3600), 1, 3);
				vString = (
						vString.replace(game.placeholder0, ok)
				).replace(game.placeholder1, s);
			}

			vLayer.name = vString;

			((GroupElement) layer.findById(17)).hasStates = PetManager.canReward(selectedPet);

			// update player bars
			((TextLayer) layer.findById(51)).setShiftedText(Text.valueOf(selectedPet.intimacy).append(":=:").append(100), '0');
			((TextLayer) layer.findById(69)).setShiftedText(Text.valueOf(game.player.attributes.get(4)).append(":=:").append(game.player.attributes.get(19)), '0');
			((TextLayer) layer.findById(62)).setShiftedText(new Text(">:").append(selectedPet.level), '0');

			// Intimacy is measured against 100, player attribute 4 against attribute 19, and exp
			// against expMax; the last bar has a minimum width of 2 instead of 12.
			placeBar(stockBar, feedArea, selectedPet.intimacy, 100, 12);
			placeBar(partnerBar, bathArea, game.player.attributes.get(4), game.player.attributes.get(19), 12);
			placeBar(statusBar, petArea, selectedPet.exp, selectedPet.expMax, 2);

			levelLayer = (TextLayer) layer.findById(63);
			levelLayer.setShiftedText(new Text(">:").append(game.getGold()), '0');
			levelLayer.size = -1;
		}
	}

	/**
	 * Ids below 1000 resolve to layout rects; larger ids give null.
	 */
	@Override
	public final Rect findById(final int id) {
		if (id < 1000) {
			return layer.computeRect(id);
		} else {
			return null;
		}
	}

	/**
	 * Paints the layout, then child widgets, then strip views and effects, each list from back to
	 * front.
	 */
	@Override
	public final void draw(final Canvas2 canvas) {
		int i;

		layer.posX = (short) Widget.originX(this);
		layer.posY = (short) Widget.originY(this);
		layer.alpha = Canvas2.blend(opacity, pointerState);

		// Shows the house sprite only once its stage has loaded. It is placed up and left by a
		// fifth of rect 7's width and a third of its height, with both scales set to 5000; e.g. a
		// 300 by 240 rect gives (-60, -80).
		if (!houseSprite.visible) {
			if (houseSprite.effect.stage.isLoaded()) {
				Rect ca;
				ca = layer.computeRect(7);
				houseSprite.visible = true;

				i = 0 - (ca.width / 5);
				int i2;
				i2 = 0 - (ca.height / 3);

				houseSprite.effect.setScreenXY(i, i2);
				houseSprite.effect.scaleX = 5000;
				houseSprite.effect.scaleY = houseSprite.effect.scaleX;
			}
		}

		layer.draw(canvas);

		Group.drawChildren(this, canvas);

		for (i = itemViews.size() - 1; i >= 0; i--) {
			((FrameAnimation) itemViews.get(i)).draw(canvas);
		}

		for (i = effects.size() - 1; i >= 0; i--) {
			((Action) effects.get(i)).draw(canvas);
		}
	}

	/**
	 * Restores the selection saved by renderFrame; null keeps the current values.
	 */
	@Override
	public final void setContent(final Actor saved) {
		if (saved != null) {
			SceneState state;
			state = (SceneState) saved;

			selectedPet = state.pet;
			selectedIndex = state.index;
		}
	}

	/**
	 * Saves only the selected pet and index; the pet list is fetched again on return.
	 */
	@Override
	public final Actor renderFrame() {
		SceneState state;
		state = new SceneState();

		state.pet = selectedPet;
		state.index = selectedIndex;

		return state;
	}

	@Override
	public final boolean canGoForward() {
		return true;
	}

	@Override
	public final boolean canGoBack() {
		return false;
	}

	@Override
	public final int isEnabled() {
		return -1;
	}

	@Override
	public final boolean canSkip() {
		return true;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * Clears the UI cache and updates children, then pops the pak layer pushed in the constructor
	 * before notifying pendingScreen.
	 */
	@Override
	public final void update() {
		sceneManager.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();

		if (pendingScreen != null) {
			pendingScreen.onComplete(null);
		}

	}

	/**
	 * Builds a MapScreen on layout screen 150 with resource id 1, sized to the screen, and starts
	 * interaction on it with a FadeAction over the full stage.
	 */
	@Override
	public final void createCopy() {
		final MapScreen cp;
		cp = new MapScreen();
		cp.controller = null;
		cp.assets.loadScreen(150, -1);
		cp.stage = cp.assets.createView(150);
		cp.stage.resourceId = 1;
		cp.stage.width2 = (short) cp.screenX; cp.stage.height2 = (short) cp.screenY;

		final FadeAction act;
		act = new FadeAction();
		FadeAction.start(act, cp, false, 6, 0, 255);

		Widget.beginInteraction(cp, act, 0, 0, cp.stage.width2, cp.stage.height2);
	}
}
