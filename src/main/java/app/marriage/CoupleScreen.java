/*
 * Shows the current couple's details (both avatars and names, day counts, mode, ring, gift and
 * level progress) and a row of pet slots, and turns layout events into actions. refresh fills
 * every label from weddingManager.coupleInfo and the player, or closes the screen if there is no
 * proposal. On each tick, runTasks reads the renderFrame result to close the screen, request pet
 * info, open the divorce confirmation or jump to the house scene with a couple pet. Network
 * replies come back through CoupleResultHandler, which calls refresh or showMainScreen. The
 * constructor pushes a pak cache layer that update pops.
 */
package app.marriage;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.arena.ranking.NameLookup;
import app.battle2.TimeSpan;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LabelLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.data2.PetTemplate;
import app.pet.data2.PetInfo;
import game.chase.HouseScene;
import app.pet.net.PetNetwork;
import app.session2.ColumnComparator;
import app.session2.CoupleInfo;
import app.session2.TextLookup;
import app.session2.WeddingManager;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CoupleScreen extends Group {
	public LayoutNode layout;

	public UiCache scene;


	public TiledImageLayer rightPanel;

	public TiledImageLayer detailPanel;

	public TiledImageLayer statsPanel;

	public TiledImageLayer footerPanel;

	public TiledImageLayer detailLabel;

	public TiledImageLayer dateLabel;

	public TextureElement statusLabel;

	public TiledImageLayer titleLabel;

	public TiledImageLayer countPanel;

	public TiledImageLayer costPanel;

	public TiledImageLayer detailButton;

	public GroupElement listButton;

	public GroupElement detailButton2;

	public GroupElement extraButtonO;

	public GroupElement closeButton;

	public GroupElement extraButtonP;

	public GroupElement stateIcon;

	public TextureElement amountLabel;

	public TextureElement nameLabel;

	public GroupElement firstModeButton;

	public GroupElement secondModeButton;

	public GroupElement thirdModeButton;

	public TextLayer scoreLabel;

	public TextLayer hintLabel;

	public SpriteLayer ringSprite;

	public LabelLayer progressBar;

	public TiledImageLayer rowPanel1;

	public TiledImageLayer optionPanel1;

	public TiledImageLayer rowPanel2;

	public TiledImageLayer optionPanel2;

	public TiledImageLayer rowPanel3;

	public TiledImageLayer optionPanel3;

	public AnimatedLayer timeLabel;

	public NestedEffectLayer labelA;

	public NestedEffectLayer labelB;

	public NestedEffectLayer labelC;

	public NestedEffectLayer labelD;

	public NestedEffectLayer labelE;

	/**
	 * Per-slot level labels. Its size sets how many pet slots refresh and runTasks walk, so
	 * buttonList, panelList, labelList and petList need at least that many entries at matching
	 * indexes.
	 */
	public ObjectList itemList = null;

	public ObjectList buttonList = null;

	public ObjectList panelList = null;

	public ObjectList labelList = null;

	/**
	 * Pet templates sorted in refresh; index i drives slot i, and runTasks reads indexes 0 to 4
	 * from it.
	 */
	public ObjectList petList = null;

	/**
	 * Full bounds of the progress bar; refresh scales only its width.
	 */
	public Rect itemInfo;

	public Listener listener;

	/**
	 * False until the first refresh. It guards loading each slot's icon effect so that this
	 * happens once.
	 */
	public boolean initialized;

	/**
	 * Template whose placeholder0 is replaced by a pet's required level.
	 */
	public Text itemIdText;

	/**
	 * Template whose placeholder0 receives the ring list's date string.
	 */
	public Text timeText;

	public CoupleScreen () {
		// Pushes a pak cache layer that update pops, so the two must stay paired.
		game.pakCache.pushLayer();
		this.scene = game.createUiCache();
	}

	/**
	 * Builds a day-count text for a time relative to now. 1 day gives name 22140, and more than 1
	 * gives the count minus one followed by name 43160 (4 days give "3" plus the name). 0 or
	 * negative gives name 22101.
	 */
	private Text dayText(int time) {
		Text s = new Text();
		int days = TimeSpan.between(game.clock.now(), time).getDays();
		if (days == 1) {
			s = s.append(NameResolver.nameOf(22140));
		} else {
			if (days > 1) {
				days--;
				s = s.append(days).append(NameLookup.getName(43160));
			} else {
				s = s.append(NameResolver.nameOf(22101));
			}

		}
		return s;
	}

	@Override
	public Widget findChild(Text name, boolean recursive) { return Group.findChildAt(this, name, recursive); }

	@Override
	public Rect findById(int id) {
		return null;
	}

	@Override
	public void update() {
		// Teardown order: clear the UI cache, update children, pop the layer pushed by the
		// constructor, then notify listener with a null result.
		this.scene.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
		if (this.listener != null) this.listener.onComplete(null);
	}

	@Override
	public void queueTask(Action action) { Widget.addTask(this, action); }

	@Override
	public void addChild(Widget child, Action action) { Group.addChild(this, child, action); }

	@Override
	public void draw(Canvas2 canvas) {
		// The layout is moved and faded to match this widget on every draw, and the children are
		// then drawn over it.
		int alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.posX = (short)Widget.originX(this);
		this.layout.posY = (short)Widget.originY(this);
		this.layout.alpha = alpha;
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public void runTasks() {
		Group.layoutChildren(this); Group.dispatchInput(this);
		// Pet icons are shown lazily. A hidden icon whose sprite has loaded gets its effect
		// positioned on rect 37 and started; until then it stays hidden.
		int count = this.itemList.size();

		for (int i = 0; i < count; i++) {
			NestedEffectLayer icon = (NestedEffectLayer)this.labelList.get(i);
			if (!icon.visible) {
				if (icon.effect.stage.isLoaded()) {
					GameState.adjustCamera(icon, this.layout.computeRect(37), 3);
					icon.effect.setFrame(0, 0);
					icon.visible = true;
				} else {
					icon.visible = false;
				}
			}
		}

		// The state icon follows coupleInfo.state on every tick and is shown when it equals 3.
		this.stateIcon.visible = MathUtil.equal(game.weddingManager.coupleInfo.state, 3);

		// The renderFrame value picks the action. 5 closes; 19, 20, 21, 23 and 24 request info for
		// pet slots 0 to 4; 27 opens the divorce confirmation; 37 to 41 open the house scene for
		// slots 0 to 4. Other values do nothing.
		switch (this.layout.renderFrame()) {
		case 5:
			game.sound.play(0);
			this.showMainScreen();
			break;
		case 19:
			game.sound.play(0);
			// A null template means an empty slot and the tap is ignored. The reply goes to
			// CoupleResultHandler with this screen as owner.
			PetTemplate pet0 = (PetTemplate)this.petList.get(0);
			if (pet0 != null) {
				CoupleResultHandler handler0 = new CoupleResultHandler();
				handler0.owner = this;
				PetNetwork network0 = game.session.petNetwork;
				PetNetwork.requestPetInfo(handler0, pet0.id);
			}
			break;
		case 20:
			game.sound.play(0);
			PetTemplate pet1 = (PetTemplate)this.petList.get(1);
			if (pet1 != null) {
				CoupleResultHandler handler1 = new CoupleResultHandler();
				handler1.owner = this;
				PetNetwork network1 = game.session.petNetwork;
				PetNetwork.requestPetInfo(handler1, pet1.id);
			}
			break;
		case 21:
			game.sound.play(0);
			PetTemplate pet2 = (PetTemplate)this.petList.get(2);
			if (pet2 != null) {
				CoupleResultHandler handler2 = new CoupleResultHandler();
				handler2.owner = this;
				PetNetwork network2 = game.session.petNetwork;
				PetNetwork.requestPetInfo(handler2, pet2.id);
			}
			break;
		case 23:
			game.sound.play(0);
			PetTemplate pet3 = (PetTemplate)this.petList.get(3);
			if (pet3 != null) {
				CoupleResultHandler handler3 = new CoupleResultHandler();
				handler3.owner = this;
				PetNetwork network3 = game.session.petNetwork;
				PetNetwork.requestPetInfo(handler3, pet3.id);
			}
			break;
		case 24:
			game.sound.play(0);
			PetTemplate pet4 = (PetTemplate)this.petList.get(4);
			if (pet4 != null) {
				CoupleResultHandler handler4 = new CoupleResultHandler();
				handler4.owner = this;
				PetNetwork network4 = game.session.petNetwork;
				PetNetwork.requestPetInfo(handler4, pet4.id);
			}
			break;
		case 27:
			game.sound.play(0);
			// Days are counted from now to coupleInfo.costId. At 5 or more days the plain prompt
			// is shown and slot stays 0. Below 5, divorceFb is written into the template and also
			// sent as useFB; for example, 3 days and divorceFb 50 give the prompt with "50" and a
			// request with useFB 50.
			int days = TimeSpan.between(game.clock.now(), game.weddingManager.coupleInfo.costId).getDays();
			int slot = 0;
			Text prompt = new Text();
			if (days >= 5) {
				prompt = TextLookup.lookup(340649);
			} else {
				slot = game.weddingManager.divorceFb;
				Text template = TextLookup.lookup(340651);
				Text slotText = Text.valueOf(slot);
				prompt = template.replace(game.placeholder0, slotText);
			}
			GameDialog dialog = new GameDialog();
			// type 2 is the only case CoupleCallback acts on.
			CoupleCallback callback = new CoupleCallback();
			callback.screen = this;
			callback.type = 2;
			callback.value = slot;
			dialog.showWithListeners(game.texts.strings.confirmTitle, prompt, 3, callback, null);
			break;
		case 37:
			// Scene 45 opens only for a template the player already owns in couplePets, looked up
			// by its id as text. The screen closes first, and the selected pet is then set on the
			// returned HouseScene.
			PetTemplate detailPet0 = (PetTemplate)this.petList.get(0);
			if (detailPet0 != null) {
				Text petKey0 = Text.valueOf(detailPet0.id);
				PetInfo owned0 = (PetInfo)game.petManager.couplePets.getViewByKey(petKey0);
				if (owned0 != null) {
					this.showMainScreen();
					game.sound.play(0);
					HouseScene house0 = (HouseScene)game.screens.setScene(45, 1, false);
					house0.selectedPet = owned0;
				}
			}
			break;
		case 38:
			PetTemplate detailPet1 = (PetTemplate)this.petList.get(1);
			if (detailPet1 != null) {
				Text petKey1 = Text.valueOf(detailPet1.id);
				PetInfo owned1 = (PetInfo)game.petManager.couplePets.getViewByKey(petKey1);
				if (owned1 != null) {
					this.showMainScreen();
					game.sound.play(0);
					HouseScene house1 = (HouseScene)game.screens.setScene(45, 1, false);
					house1.selectedPet = owned1;
				}
			}
			break;
		case 39:
			PetTemplate detailPet2 = (PetTemplate)this.petList.get(2);
			if (detailPet2 != null) {
				Text petKey2 = Text.valueOf(detailPet2.id);
				PetInfo owned2 = (PetInfo)game.petManager.couplePets.getViewByKey(petKey2);
				if (owned2 != null) {
					this.showMainScreen();
					game.sound.play(0);
					HouseScene house2 = (HouseScene)game.screens.setScene(45, 1, false);
					house2.selectedPet = owned2;
				}
			}
			break;
		case 40:
			PetTemplate detailPet3 = (PetTemplate)this.petList.get(3);
			if (detailPet3 != null) {
				Text petKey3 = Text.valueOf(detailPet3.id);
				PetInfo owned3 = (PetInfo)game.petManager.couplePets.getViewByKey(petKey3);
				if (owned3 != null) {
					this.showMainScreen();
					game.sound.play(0);
					HouseScene house3 = (HouseScene)game.screens.setScene(45, 1, false);
					house3.selectedPet = owned3;
				}
			}
			break;
		case 41:
			PetTemplate detailPet4 = (PetTemplate)this.petList.get(4);
			if (detailPet4 != null) {
				Text petKey4 = Text.valueOf(detailPet4.id);
				PetInfo owned4 = (PetInfo)game.petManager.couplePets.getViewByKey(petKey4);
				if (owned4 != null) {
					this.showMainScreen();
					game.sound.play(0);
					HouseScene house4 = (HouseScene)game.screens.setScene(45, 1, false);
					house4.selectedPet = owned4;
				}
			}
			break;
		}

		Group.updateChildren(this);
	}

	@Override
	public void removeChild(Widget child, Action action) { Group.removeChild(this, child, action); }

	@Override
	public boolean hasPendingTasks() { return Widget.hasPending(this); }

	public void showMainScreen() {
		FadeAction fadeOut = new FadeAction();
		// Fades this screen from 255 to 0 and hands the fade to DialogManager. The close button, a
		// missing proposal and the failure replies in CoupleResultHandler all end here.
		FadeAction.start(fadeOut, this, true, 6, 255, 0);
		DialogManager.show(this, fadeOut);
	}

	public void refresh() {
		// Without a proposal nothing is filled in and the screen closes.
		if (game.weddingManager.hasProposal()) {
			CoupleInfo info = game.weddingManager.coupleInfo;

			this.nameLabel.image = game.loadAvatar(game.player.avatar);

			this.titleLabel.image = game.player.userName;
			this.dateLabel.image = this.dayText(game.player.registerDate);

			this.amountLabel.image = game.loadAvatar(info.avatar);

			this.countPanel.image = info.userName;
			this.costPanel.image = this.dayText(info.costId);

			// One mode button is shown for modeIndex 0 to 2. Any other value leaves their
			// visibility unchanged.
			switch (info.modeIndex) {
			case 0:
				this.firstModeButton.visible = true;
				this.secondModeButton.visible = false;
				this.thirdModeButton.visible = false;
				break;
			case 1:
				this.firstModeButton.visible = false;
				this.secondModeButton.visible = true;
				this.thirdModeButton.visible = false;
				break;
			case 2:
				this.firstModeButton.visible = false;
				this.secondModeButton.visible = false;
				this.thirdModeButton.visible = true;
			}

			Text ringItem = Text.valueOf(info.ring);
			// The ring sprite is picked from frame set 6, using info.ring as the index.
			this.ringSprite.bitmap = (app.mathutil.Response) this.layout.owner.getFrames(6).get(info.ring);
			this.ringSprite.visible = true;
			this.statusLabel.visible = true;
			Text ringDescription = WeddingManager.createRingList(info.coupleLevel).dateString();
			this.timeLabel.name = this.timeText.replace(game.placeholder0, ringDescription);
			this.timeLabel.visible = true;

			Text giftText = Text.valueOf(game.weddingManager.coupleInfo.giftId).append(":=:").append(game.weddingManager.coupleInfo.countValue);
			this.hintLabel.setShiftedText(giftText, '0');
			this.hintLabel.visible = true;
			Text levelText = (new Text(">:")).append(game.weddingManager.coupleInfo.levelCap);
			this.scoreLabel.setShiftedText(levelText, '0');
			this.scoreLabel.visible = true;
			LayoutElement bar = this.progressBar;
			Rect bounds = this.itemInfo;
			int gift = game.weddingManager.coupleInfo.giftId;
			int total = game.weddingManager.coupleInfo.countValue;
			int barWidth = 0;
			// Width stays 0 unless total is positive, so a zero countValue never reaches
			// scaleBetween. The bar is then laid out inside itemInfo's bounds and is visible only
			// when gift is above 0.
			if (total > 0) {
				barWidth = MathUtil.scaleBetween(gift, 0, 16, total, bounds.width);
			}

			bar.applyLayout(this.layout.width2, this.layout.height2, bounds.x, bounds.y, barWidth, bounds.height);
			bar.visible = MathUtil.greaterThan(gift, 0);
			// The template list is sorted with ColumnComparator, and runTasks maps slot indexes
			// into this same order.
			this.petList = game.petManager.templates.views;
			ViewSorter.sort(this.petList, new ColumnComparator(), false);
			int count = this.itemList.size();

			for (int i = 0; i < count; i++) {
				PetTemplate pet = (PetTemplate)this.petList.get(i);
				TiledImageLayer levelLabel = (TiledImageLayer)this.itemList.get(i);
				Text levelValue = Text.valueOf(pet.reqLevel);
				levelLabel.image = this.itemIdText.replace(game.placeholder0, levelValue);
				Text petKey = Text.valueOf(pet.id);
				PetInfo owned = (PetInfo)game.petManager.couplePets.getViewByKey(petKey);
				GroupElement panel = (GroupElement)this.buttonList.get(i);
				TiledImageLayer ownedLabel = (TiledImageLayer)this.panelList.get(i);
				// Icon effects are requested only on the first refresh. Each icon starts hidden,
				// and runTasks reveals it once its stage has loaded.
				if (!this.initialized) {
					NestedEffectLayer icon = (NestedEffectLayer)this.labelList.get(i);
					icon.visible = false;
					icon.effect = game.pakCache.getPakById(pet.id, null);
				}

				// An owned pet shows only ownedLabel. An unowned pet whose reqLevel is at or below
				// levelCap shows the panel; otherwise the required level is shown. For example,
				// levelCap 10 with reqLevel 12 shows the level label with "12".
				if (owned == null) {
					ownedLabel.visible = false;
					if (pet.reqLevel <= info.levelCap) {
						panel.visible = true;
						levelLabel.visible = false;
					} else {
						panel.visible = false;
						levelLabel.visible = true;
					}
				} else {
					panel.visible = false;
					levelLabel.visible = false;
					ownedLabel.visible = true;
				}
			}

			this.initialized = true;
		} else {
			this.showMainScreen();
		}
	}
}
