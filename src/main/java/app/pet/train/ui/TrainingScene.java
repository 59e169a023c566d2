/*
 * Pet training screen: it shows three stats against a level-based cap, the price of each of five
 * training categories and, after a roll, the gain or loss per stat. A roll goes out through
 * trainSelected, TrainingListener feeds the replies back through setMode and refreshFromPet, and
 * the player keeps the roll with startTraining or drops it with the abandon request. busy, phase,
 * waitFrames and trainCount are shared with TrainingWaitScene and TrainingListener, which run a
 * loop of rolls while busy is true. pet and the layout fields must be set before the first
 * runTasks, because the initial pending state calls setMode, which reads them.
 */
package app.pet.train.ui;

import app.anim.FadeAction;
import app.model2.Pet;
import app.pet.train.actions.PetTrainActions;
import app.pet.train.data.PetCatalog;
import m.cf.vip.VipRewardItem;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class TrainingScene extends Group {

	public CenteredImageElement bgLayerA;
	public CenteredImageElement bgLayerB;
	/**
	 * Stat cap, level * 4 + 20 of trainData.pet, rewritten at the end of every setMode; level 10
	 * gives 60.
	 */
	public int maxStat;

	public TextLayer firstStatLabel, secondStatLabel, thirdStatLabel;
	public TiledImageLayer firstDeltaLabel, secondDeltaLabel, thirdDeltaLabel;
	/**
	 * Gauge rectangles; setMode stretches a bar sprite across part of each width.
	 */
	public Rect firstStatGauge, secondStatGauge, thirdStatGauge;
	public LayoutNode layout;
	public Pet pet;
	public GroupElement ringA, ringB;
	/**
	 * Frames the wait scene counts down before acting on phase; TrainingListener sets it to 10 or
	 * 15.
	 */
	public int waitFrames;
	/**
	 * True during an automatic run. It is sent with each request, and TrainingListener reads it to
	 * choose between arming the wait scene and acting at once.
	 */
	public boolean busy;
	public GroupElement arrowLeft, arrowRight;
	public GroupElement iconA, iconB, iconC;
	public GroupElement statusFeed, statusPlay, statusRest, statusStudy, statusIdle;
	public TextLayer costLabel;
	/**
	 * Price of category 1, recomputed from the pet's level in setMode.
	 */
	public int trainCost;
	public TextLayer staminaLabel;
	public TextLayer strengthLabel;
	public TextLayer intellectLabel;
	public TextLayer happinessLabel;
	public CenteredImageElement offsetY2;
	public CenteredImageElement viewSlot;
	/**
	 * Rolls requested in the current run, shown by TrainingWaitScene.
	 */
	public int trainCount;
	/**
	 * feedEnabled, playEnabled and restEnabled pick which of the first, second and third rolled
	 * stats an automatic run checks; muted makes the run save a good roll instead of stopping at
	 * it.
	 */
	public boolean feedEnabled, playEnabled, restEnabled, muted;
	public UiCache loader;
	/**
	 * Category 1 to 5; in trainSelected it picks the price check, the request argument and the
	 * guide trigger.
	 */
	public int selectedCategory;
	/**
	 * Auto-run step read by TrainingWaitScene: 1 after a roll is sent, 2 or 4 set by
	 * TrainingListener to judge a roll or roll again, 3 while a judged roll's request is pending,
	 * 0 after the run ends.
	 */
	public int phase;
	// The view state shown (0 plain stats, 1 rolled deltas) and the one runTasks applies next, -1
	// for none.
	public int state;
	public int pendingState;

	@Override
	public final void update() {
		this.loader.clear();
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	public TrainingScene() {
		this.bounds = this.game.screenBounds;
		this.loader = this.game.createUiCache();
		// Pending state 0 makes the first runTasks call setMode(1); the default category is 1.
		this.pendingState = 0;
		this.selectedCategory = 1;
		this.phase = 0;
	}

	/**
	 * Rebuilds the view. Every optional element is hidden first so each mode turns on only its own
	 * set: mode 1 shows plain stats, mode 2 also the rolled deltas, any other value only the
	 * shared part. The shared part after the switch always reprices the categories, rewrites the
	 * stat labels and resizes the gauges.
	 */
	public final void setMode(int mode) {
		this.ringA.visible = false;
		this.ringB.visible = false;
		this.arrowLeft.visible = false;
		this.arrowRight.visible = false;
		this.iconA.visible = false;
		this.iconB.visible = false;
		this.iconC.visible = false;
		this.firstStatLabel.visible = false;
		this.secondStatLabel.visible = false;
		this.thirdStatLabel.visible = false;
		this.firstDeltaLabel.visible = false;
		this.secondDeltaLabel.visible = false;
		this.thirdDeltaLabel.visible = false;
		
		switch (mode) {
		case 1:
			boolean flag = false;
			// During an auto run the three icons, which draw ties to the run's toggles, replace
			// the arrows.
			if (this.busy) {
				this.iconA.visible = true;
				this.iconB.visible = true;
				this.iconC.visible = true;
			} else {
				// maxStat here still holds the value from the previous call, since it is
				// recomputed further down; the arrows show only if some stat is below it.
				if (this.pet.getWuLi() < this.maxStat) {
					flag = true;
				}
				if (this.pet.getFaShu() < this.maxStat) {
					flag = true;
				}
				if (this.pet.getJueJi() < this.maxStat) {
					flag = true;
				}
				this.arrowLeft.visible = flag;
				this.arrowRight.visible = flag;
			}
			this.firstStatLabel.visible = true;
			this.secondStatLabel.visible = true;
			this.thirdStatLabel.visible = true;
			break;
		case 2:
			if (this.busy) {
				this.iconA.visible = true;
				this.iconB.visible = true;
				this.iconC.visible = true;

			} else {
				// Outside a run the two rings show instead of the icons.
				this.ringA.visible = true;
				this.ringB.visible = true;
			}
			this.firstStatLabel.visible = true;
			this.secondStatLabel.visible = true;
			this.thirdStatLabel.visible = true;
			this.firstDeltaLabel.visible = true;
			this.secondDeltaLabel.visible = true;
			this.thirdDeltaLabel.visible = true;

			
			// Limit each rolled gain to the room left under the cap. For example, with a stat of
			// 50 and a cap of 60, a cached +15 becomes +10. The cap is computed here from the
			// current pet's level.
			this.maxStat = this.game.trainData.pet.getLevel() * 4 + 20;
			// starLevelCache pairs with getWuLi, jueJiCache with getJueJi and faShuCache with
			// getFaShu; a cached value at or below the room left is kept as it is.
			int i =this.pet.getWuLi();
			int j =this. maxStat - i;
			if (this.pet.starLevelCache > j) {
				this.pet.starLevelCache = j;
			}

			i = this.pet.getJueJi();
			j = this.maxStat - i;
			if (this.pet.jueJiCache > j) {
				this.pet.jueJiCache = j;
			}

			i = this.pet.getFaShu();
			j = this.maxStat - i;
			if (this.pet.faShuCache > j) {
				this.pet.faShuCache = j;
			}
			
			
			Text text = new Text();
			// Each delta label gets a "+" prefix only when positive, and one of three originX
			// values for gain, loss or zero; for a cache of 7 the label is "+" followed by
			// valueOf(7).
			this.firstDeltaLabel.originX = -15343104;
			if (this.pet.starLevelCache > 0) {
				text =  new Text("+");
			} else if (this.pet.starLevelCache < 0) {
				this.firstDeltaLabel.originX = -59392;
			} else {
				this.firstDeltaLabel.originX = -1;
			}
			text = text.append(Text.valueOf(this.pet.starLevelCache));
			this.firstDeltaLabel.image = text;
			

			text =  new Text();
			this.secondDeltaLabel.originX = -15343104;
			if (this.pet.jueJiCache > 0) {
				text =  new Text("+");
			} else if (this.pet.jueJiCache < 0) {
				this.secondDeltaLabel.originX = -59392;
			} else {
				this.secondDeltaLabel.originX = -1;
			}
			text = text.append(Text.valueOf(this.pet.jueJiCache));
			this.secondDeltaLabel.image = text;

			text =  new Text();
			this.thirdDeltaLabel.originX = -15343104;
			if (this.pet.faShuCache > 0) {
				text =  new Text("+");
			} else if (this.pet.faShuCache < 0) {
				this.thirdDeltaLabel.originX = -59392;
			} else {
				this.thirdDeltaLabel.originX = -1;
			}
			text = text.append(Text.valueOf(this.pet.faShuCache));
			this.thirdDeltaLabel.image = text;

			break;
		}
		
		
		// This shared part runs for every mode value.
		int i = this.game.trainData.pet.getLevel();
		this.maxStat = i * 4 + 20;
		// j is the level divided by ten. Level 75 gives j = 7, so the cost is power(2, 5) * 200
		// plus (7 - 5) * 6000; level 35 gives power(2, 3) * 200.
		int j = i / 10;
		// cost doubles every ten levels; past level 60 it grows by 6000 per ten levels
		if (i > 60) {
			this.trainCost = MathUtil.power(2, 5);
			this.trainCost *= 200;
			this.trainCost = this.trainCost + (j - 5) * 6000;
		} else {
			this.trainCost = MathUtil.power(2, j);
			this.trainCost *= 200;
		}

		// Each category shows its name image and price: category 1 uses trainCost, the others
		// price2 to price5 from trainData.
		this.statusFeed.imageRef = this.game.trainData.name1;
		Text text2 = Text.valueOf(this.trainCost);
		this.costLabel.setShiftedText(text2, '0');

		this.statusPlay.imageRef = this.game.trainData.name2;
		text2 = Text.valueOf(this.game.trainData.price2);
		this.staminaLabel.setShiftedText(text2, '0');

		this.statusRest.imageRef = this.game.trainData.name3;
		text2 = Text.valueOf(this.game.trainData.price3);
		this.strengthLabel.setShiftedText(text2, '0');
		 
		this.statusStudy.imageRef = this.game.trainData.name4;
		text2 = Text.valueOf(this.game.trainData.price4);
		this.intellectLabel.setShiftedText(text2, '0');

		this.statusIdle.imageRef = this.game.trainData.name5;
		text2 = Text.valueOf(this.game.trainData.price5);
		this.happinessLabel.setShiftedText(text2, '0');

		int wuLi = this.game.trainData.pet.getWuLi();
		// Each stat label is value, "=", cap, so a stat of 45 at level 10 is built as 45=60.
		text2 = Text.valueOf(wuLi).append(new Text("=")).append(Text.valueOf(this.maxStat));
		this.firstStatLabel.setShiftedText(text2, '0');

		int jueJi = this.game.trainData.pet.getJueJi();
		text2 = Text.valueOf(jueJi).append(new Text("=")).append(Text.valueOf(this.maxStat));
		this.secondStatLabel.setShiftedText(text2, '0');

		int faShu = this.game.trainData.pet.getFaShu();
		text2 = Text.valueOf(faShu).append(new Text("=")).append(Text.valueOf(this.maxStat));
		this.thirdStatLabel.setShiftedText(text2, '0');
		

		// Sprites 21, 23 and 22 follow wuLi, faShu and jueJi in that order. scaleBetween is given
		// the stat, 0, 18, maxStat and the gauge width, and clamp then keeps the result between 18
		// and the gauge width, so a bar never shrinks below 18 or overruns its gauge, even past
		// the cap.
		SpriteLayer layer = (SpriteLayer) this.layout.findById(21);
		int k = MathUtil.scaleBetween(wuLi, 0, 18, this.maxStat, this.firstStatGauge.width);
		k = MathUtil.clamp(k, 18, this.firstStatGauge.width);
		layer.applyLayout(this.layout.width2, this.layout.height2, this.firstStatGauge.x,
				this.firstStatGauge.y, k, this.firstStatGauge.height);

		layer = (SpriteLayer) this.layout.findById(23);
		k = MathUtil.scaleBetween(faShu, 0, 18, this.maxStat, this.secondStatGauge.width);
		k = MathUtil.clamp(k, 18, this.secondStatGauge.width);
		layer.applyLayout(this.layout.width2, this.layout.height2, this.secondStatGauge.x,
				this.secondStatGauge.y, k, this.secondStatGauge.height);

		layer = (SpriteLayer) this.layout.findById(22);
		k = MathUtil.scaleBetween(jueJi, 0, 18, this.maxStat, this.thirdStatGauge.width);
		k = MathUtil.clamp(k, 18, this.thirdStatGauge.width);
		layer.applyLayout(this.layout.width2, this.layout.height2, this.thirdStatGauge.x,
				this.thirdStatGauge.y, k, this.thirdStatGauge.height);
	}

	/**
	 * Makes pet current here and in trainData. While trainData is not loaded it asks the server
	 * for info under code 6011, whose reply reaches refreshFromPet through TrainingListener;
	 * otherwise it refreshes at once.
	 */
	public final void initPet(Pet pet) {
		this.game.trainData.pet = pet;
		this.pet = pet;
		// Cleared so a newly set pet does not start inside a run.
		this.busy = false;
		if (!this.game.trainData.loaded) {
			TrainingListener listener = new TrainingListener();
			listener.scene = this;
			
			PetTrainActions actions = this.game.session.petTrainActions;
			GameState engine = GameState.getInstance();
			// The request is named by host, scheme and method under the app's base URL, with an
			// empty JSON body.
			Text host = new Text("villagecp");
			Text scheme = new Text("pettrain2");
			Text method = new Text("getInfo");
			JsonObject json = new JsonObject();
			AppState appState = AppState.getInstance();
			engine.session.send(appState.baseUrl, host, scheme, method, 6011, json,
					false, true, true, listener);
		} else {
			this.refreshFromPet();
		}
	}

	/**
	 * slotIndex 1 selects mode 2 with the rolled deltas; any other value selects mode 1. A null
	 * pet leaves the view as it is.
	 */
	public final void refreshFromPet() {
		if (this.pet != null) {
			switch (this.pet.slotIndex) {
			case 1:
				this.setMode(2);
				break;
			default:
				this.setMode(1);
				break;
			}
		}
	}

	/**
	 * Sends the save request that keeps the current roll, passing busy and three false stat flags;
	 * the reply goes to a new TrainingListener bound to this scene.
	 */
	public final void startTraining() {
		TrainingListener listener = new TrainingListener();
		listener.scene = this;
		PetTrainActions actions = this.game.session.petTrainActions;
		PetTrainActions.sendSaveTrain(listener, this.game.trainData.pet.petId,
				this.busy, false, false, false);
	}

	/**
	 * Sends one roll for selectedCategory after a funds check. On a shortfall it plays sound 13,
	 * shows a message and clears busy, which ends a run at the wait scene's next check. On success
	 * it sets phase 1, sends the request with busy, fires guide trigger 190 plus the category and
	 * adds one to the training task.
	 */
	public final void trainSelected() {
		TrainingListener listener = new TrainingListener();
		listener.scene = this;
		switch (this.selectedCategory) {
		case 1:
			// Category 1 is priced by trainCost from slot 3. Categories 2..5 use
			// trainData.price2..limit5 from slot 0.
			if (this.game.player.attributes.get(3) < this.trainCost) {
				this.game.sound.play(13);
				Text message = NameResolver.nameOf(22066);
				new MatchScreen().castSpell(message, 6, 1, null);
				this.busy = false;
			} else {
				this.game.sound.play(0);
				this.phase = 1;
				PetTrainActions actions = this.game.session.petTrainActions;
				PetTrainActions.sendAutoTrain(listener, 1, this.busy);
				this.game.guide.applyTrigger(191);
				this.game.taskBoard.addProgress(this.game.taskBoard.trainKey, 1);
			}
			break;
		case 2:
			if (this.game.player.attributes.get(0) < this.game.trainData.price2) {
				this.game.sound.play(13);
				Text message = NameResolver.nameOf(22050);
				new MatchScreen().castSpell(message, 6, 1, null);
				this.busy = false;
			} else {
				this.game.sound.play(0);
				this.phase = 1;
				PetTrainActions actions = this.game.session.petTrainActions;
				PetTrainActions.sendAutoTrain(listener, 2, this.busy);
				this.game.guide.applyTrigger(192);
				this.game.taskBoard.addProgress(this.game.taskBoard.trainKey, 1);
			}
			break;
		case 3:
			if (this.game.player.attributes.get(0) < this.game.trainData.price3) {
				this.game.sound.play(13);
				Text message = NameResolver.nameOf(22050);
				new MatchScreen().castSpell(message, 6, 1, null);
				this.busy = false;
			} else {
				this.game.sound.play(0);
				this.phase = 1;
				PetTrainActions actions = this.game.session.petTrainActions;
				PetTrainActions.sendAutoTrain(listener, 3, this.busy);
				this.game.guide.applyTrigger(193);
				this.game.taskBoard.addProgress(this.game.taskBoard.trainKey, 1);
			}
			break;
		case 4:
			if (this.game.player.attributes.get(0) < this.game.trainData.price4) {
				this.game.sound.play(13);
				Text message = NameResolver.nameOf(22050);
				new MatchScreen().castSpell(message, 6, 1, null);
				this.busy = false;
			} else {
				this.game.sound.play(0);
				this.phase = 1;
				PetTrainActions actions = this.game.session.petTrainActions;
				PetTrainActions.sendAutoTrain(listener, 4, this.busy);
				this.game.guide.applyTrigger(194);
				this.game.taskBoard.addProgress(this.game.taskBoard.trainKey, 1);
			}
			break;
		case 5:
			if (this.game.player.attributes.get(0) < this.game.trainData.price5) {
				this.game.sound.play(13);
				Text message = NameResolver.nameOf(22050);
				new MatchScreen().castSpell(message, 6, 1, null);
				this.busy = false;
			} else {
				this.game.sound.play(0);
				this.phase = 1;
				PetTrainActions actions = this.game.session.petTrainActions;
				PetTrainActions.sendAutoTrain(listener, 5, this.busy);
				this.game.guide.applyTrigger(195);
				this.game.taskBoard.addProgress(this.game.taskBoard.trainKey, 1);
			}
			break;
		}
		// Counted after the switch, so a failed funds check or a category outside 1 to 5 still
		// adds one.
		this.trainCount = this.trainCount + 1;
	}

	/**
	 * Icons A to C follow the auto-run toggles, and the layout follows the widget's origin and
	 * blended alpha every frame.
	 */
	@Override
	public final void draw(Canvas2 canvas) {
		this.iconA.altStateActive = this.feedEnabled;
		this.iconB.altStateActive = this.playEnabled;
		this.iconC.altStateActive = this.restEnabled;
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// pendingState drops to -1 after use, so the mode is applied once per request.
		if (this.pendingState >= 0) {
			this.state = this.pendingState;
			this.pendingState = -1;
			switch (this.state) {
			case 0:
				this.setMode(1);
				break;
			case 1:
				this.setMode(2);
				break;
			}
		}
		switch (this.layout.renderFrame()) {
		// Drops the current roll through the abandon request, passing busy.
		case 2:
			this.game.sound.play(0);
			TrainingListener listener3 = new TrainingListener();
			listener3.scene = this;
			PetTrainActions actions = this.game.session.petTrainActions;
			PetTrainActions.sendAbandonTrain(listener3,
					this.game.trainData.pet.petId, this.busy);
			break;
		case 3:
			this.game.sound.play(0);
			// keep the rolled stats directly only if none of them drops
			boolean flag = true;
			if (this.pet.starLevelCache < 0) {
				flag = false;
			}
			if (this.pet.jueJiCache < 0) {
				flag = false;
			}
			if (this.pet.faShuCache < 0) {
				flag = false;
			}
			// For example, deltas +3, 0 and -2 fail the check and ask for confirmation; the
			// dialog's TrainingCallback with choice 1 then calls startTraining.
			if (flag) {
				this.startTraining();
			} else{
				TrainingCallback callback = new TrainingCallback();
				callback.scene = this;
				callback.choice = 1;
				
				Text message = PetCatalog.getTrainEntry(531146);
				new GameDialog().showWithListeners(
						PetCatalog.getTrainEntry(531150), message, 6, callback, null);
			}
			break;
		// Ids 4, 11, 13, 12 and 14 select categories 1 to 5 and light only the matching status
		// element; 12 gives category 4 and 13 gives category 3.
		case 4:
			this.game.sound.play(0);
			this.selectedCategory = 1;
			this.statusFeed.altStateActive = true;
			this.statusPlay.altStateActive = false;
			this.statusRest.altStateActive = false;
			this.statusStudy.altStateActive = false;
			this.statusIdle.altStateActive = false;
			break;
		// A manual roll, followed at once by a refresh of the view.
		case 20:
			this.trainSelected();
			this.refreshFromPet();
			break;
		// Automatic training needs the VIP entry at the index held in player attribute 12 to pass
		// isCount27; only then does the options overlay open.
		case 25:
			int stamina = this.game.player.attributes.get(12);
			VipRewardItem rewardItem = (VipRewardItem) this.game.vip.vipItems.get(stamina);
			if (rewardItem.isCount27()) {
				this.game.sound.play(0);
				TrainingOptionsScene scene = new TrainingOptionsScene();
				scene.callback = null;
				scene.trainingScene = this;
				// The overlay is built from screen 34 with resource 17, the screen the wait scene
				// uses with resource 16, and each opening resets muted to false.
				scene.loader.loadScreen(34, -1);
				scene.ui = scene.loader.createView(34);
				scene.ui.resourceId = 17;
				scene.ui.width2 = (short) scene.screenX;
				scene.ui.height2 = (short) scene.screenY;
				scene.trainingScene.muted = false;
				scene.toggleFeed = (GroupElement) scene.ui.findById(36);
				scene.togglePlay = (GroupElement) scene.ui.findById(38);
				scene.toggleRest = (GroupElement) scene.ui.findById(39);
				scene.toggleSound = (GroupElement) scene.ui.findById(44);
				scene.soundLabel = (AnimatedLayer) scene.ui.findById(42);
				scene.noticeLabel = (TiledImageLayer) scene.ui.findById(41);
				scene.noticeLabel.visible = false;
				FadeAction action = new FadeAction();
				FadeAction.start(action, scene, false, 6, 0, 255);
				Widget.beginInteraction(scene, action, 0, 0, scene.ui.width2,
						scene.ui.height2);
			} else {
				// The message's placeholder0 becomes the index of the first VIP entry that passes
				// isCount27; if none passes, the message is shown unchanged.
				this.game.sound.play(13);
				Text message = PetCatalog.getTrainEntry(531147);
				int max = this.game.vip.vipItems.size();
				for (int i = 0; i < max; i++) {
					rewardItem = (VipRewardItem) this.game.vip.vipItems.get(i);
					if (rewardItem.isCount27()) {
						Text key = Text.valueOf(i);
						message = message.replace(this.game.placeholder0, key);
						break;
					}
				}
				new MatchScreen().castSpell(message, 6, 1, null);
			}
			break;
		case 11:
			this.game.sound.play(0);
			this.selectedCategory = 2;
			this.statusFeed.altStateActive = false;
			this.statusPlay.altStateActive = true;
			this.statusRest.altStateActive = false;
			this.statusStudy.altStateActive = false;
			this.statusIdle.altStateActive = false;
			break;
		case 12:
			this.game.sound.play(0);
			this.selectedCategory = 4;
			this.statusFeed.altStateActive = false;
			this.statusPlay.altStateActive = false;
			this.statusRest.altStateActive = false;
			this.statusStudy.altStateActive = true;
			this.statusIdle.altStateActive = false;
			break;
		case 13:
			this.game.sound.play(0);
			this.selectedCategory = 3;
			this.statusFeed.altStateActive = false;
			this.statusPlay.altStateActive = false;
			this.statusRest.altStateActive = true;
			this.statusStudy.altStateActive = false;
			this.statusIdle.altStateActive = false;
			break;
		case 14:
			this.game.sound.play(0);
			this.selectedCategory = 5;
			this.statusFeed.altStateActive = false;
			this.statusPlay.altStateActive = false;
			this.statusRest.altStateActive = false;
			this.statusStudy.altStateActive = false;
			this.statusIdle.altStateActive = true;
			break;
		}
		Group.dispatchInput(this);
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int id) {
		return this.layout.computeRect(id);
	}
}
