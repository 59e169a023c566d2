/*
 * Shows the viewed dragon's progress through a list of numbered entries of one kind. The kind is
 * chosen by level: 0 uses entry ids up to 1000, and any other value uses passive ids offset by
 * 1000. The first runTasks call loads layout screen 174, binds its layers by id, assigns effect
 * paks, and adds a requirement list and a scroll panel holding a CyteRexScene strip. draw reads
 * those fields, so runTasks must run before the first draw. Each frame, draw refreshes counters,
 * effect scaling and a page/slot description, while runTasks reacts to the element id the layout
 * reports and keeps the current entry centered.
 */
package app.cyterex.form;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ListView;
import app.dialog.ScrollPanel;
import app.dragon.data.DragonStats;
import app.dragon.data.ShopEntry;
import app.dragon.data.TextLookup;
import app.dragon.data.Venation;
import app.layout.AnchorPanel;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.model2.PetLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CyteRexPage extends Group {
	/**
	 * Listener notified with a null argument on every update, and only when it is set.
	 */
	public Listener scrollBar;
	public ScrollPanel bgSprite;
	/**
	 * Pet whose stored stats drive the requirement list and the entry strip; it must be set before
	 * the first runTasks, since layoutRequirements reads its petId.
	 */
	public Pet skill;
	/**
	 * Page kind: 0 selects dragon type ids and the ultimate skill row, and any other value selects
	 * passive ids and passive rows; it is also used as the frame of the background effect.
	 */
	public int level;
	/**
	 * Layout cache that screen 174 is loaded into; it is cleared at the start of every update.
	 */
	public UiCache skillsCanvas;
	/**
	 * Root layout node built from the cache; every layer lookup by id and every computeRect call
	 * goes through it.
	 */
	public LayoutNode tweenGroup;
	public NestedEffectLayer veinSprite;
	/**
	 * Requirement list whose height layoutRequirements recomputes from its row count.
	 */
	public ListView glowEffect;
	public LayoutElement backButton;
	public LayoutElement forwardButton;
	public TextLayer upperDigits;
	public TextLayer lowerDigits;
	public TextLayer costDigits;
	public TiledImageLayer descriptionText;
	public NestedEffectLayer leftSprite;
	public NestedEffectLayer rightSprite;
	/**
	 * Row height taken from a freshly initialised PanelForm and used to size the requirement list.
	 */
	public int baseSpacing;
	/**
	 * Area 12 of the layout, computed once and reused; the requirement list is aligned to its
	 * bottom edge.
	 */
	public Rect cachedRect;
	/**
	 * Guards the one-time setup at the top of runTasks.
	 */
	public boolean initialized;

	public CyteRexPage() {
		// Created here so that update can clear it even before runTasks has built the layout.
		this.skillsCanvas = game.createUiCache();
	}

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return Group.findChildAt(this, name, recursive);
	}

	@Override
	public final Rect findById(int viewId) {
		// This page exposes no rects by view id.
		return null;
	}

	@Override
	public final void update() {
		this.skillsCanvas.clear();
		if (this.scrollBar != null) {
			this.scrollBar.onComplete(null);
		}

		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this, child, task);
	}

	/**
	 * Only stores the values; they take effect in the one-time setup of runTasks, so later calls
	 * do not rebuild the strip or the requirement list.
	 */
	public final void setSkill(Pet pet, int level) {
		this.skill = pet;
		this.level = level;
	}

	@Override
	public final void draw(Canvas2 g) {
		int ox = Widget.originX(this);
		int oy = Widget.originY(this);
		// Combines the page's own opacity with the pointer state into the alpha applied to the
		// whole layout.
		int opacity = Canvas2.blend(this.opacity, this.pointerState);

		// Position and opacity of the page layout
		this.tweenGroup.posX = (short) ox;
		this.tweenGroup.posY = (short) oy;
		this.tweenGroup.alpha = opacity;

		// Once loaded, scale the background effect so that it covers the page
		if (!this.veinSprite.visible && this.veinSprite.effect.stage.isLoaded()) {
			this.veinSprite.visible = true;
			// The background effect's frame follows the page kind.
			this.veinSprite.effect.setFrame(this.level, 0);

			// Scales use 10000 as 100%, and taking the larger ratio makes the effect cover both
			// dimensions: an 800-high, 480-wide page over a 400x400 effect gives 20000 and 12000,
			// so both axes get 20000 (200%).
			int effScaleY = (this.screenY * 10000) / this.veinSprite.effect.bounds.height;
			int effScaleX = (this.screenX * 10000) / this.veinSprite.effect.bounds.width;

			this.veinSprite.effect.scaleY = MathUtil.max(effScaleY, effScaleX);
			this.veinSprite.effect.scaleX = this.veinSprite.effect.scaleY;
		}

		// Show the side effects once they have loaded
		if (!this.leftSprite.visible && this.leftSprite.effect.stage.isLoaded()) {
			this.leftSprite.visible = true;
			this.leftSprite.effect.scaleY = 7000; // 70%
			this.leftSprite.effect.scaleX = this.leftSprite.effect.scaleY;
		}

		if (!this.rightSprite.visible && this.rightSprite.effect.stage.isLoaded()) {
			this.rightSprite.visible = true;
			this.rightSprite.effect.scaleY = 7000; // 70%
			this.rightSprite.effect.scaleX = this.rightSprite.effect.scaleY;
		}

		// The two buttons are exclusive; opening the bonus popup from element 15 clears enabled,
		// which swaps them.
		if (game.dragonData.enabled) {
			this.backButton.visible = true;
			this.forwardButton.visible = false;
		} else {
			this.backButton.visible = false;
			this.forwardButton.visible = true;
		}

		// Counters: displayed coins and the amount of item 999
		Text display = GameState.formatNumberShortAlt(game.player.getMoney());
		this.upperDigits.setShiftedText(display, '0');
		display = Text.valueOf(game.giftCounter.getCount(999));
		this.lowerDigits.setShiftedText(display, '0');

		// Amount for the viewed dragon's item
		int slot = game.dragonData.view.template.level;
		display = Text.valueOf(game.giftCounter.getCount(slot));
		this.costDigits.setShiftedText(display, '0');

		DragonStats rec = game.dragonData.getOrCreateDragon(game.dragonData.view.petId);

		// Index of the current entry for this page's type
		int selected;
		// selected is zero-based: type id 5 gives 4, and passive id 1005 also gives 4 because
		// passive ids are offset by 1000.
		if (this.level == 0) {
			selected = rec.dragonTypeId - 1;
		} else {
			selected = rec.passiveId - 1000 - 1;
		}

		// Describe the current entry once past the first one
		if (selected > 0) {
			this.descriptionText.visible = true;
			int type = this.level;

			// Count the entries that belong to this page's type
			int total = 0;
			// Counts the entries of this page's kind: ids up to 1000 for kind 0, ids above 1000
			// for kind 1, and every entry for any other kind.
			int count = game.dragonData.venations.size();
			for (int k = 0; k < count; ++k) {
				Venation entry = (Venation) game.dragonData.venations.get(k);

				boolean skip;
				if (type == 0) {
					skip = entry.id > 1000;
				} else {
					skip = type == 1 && entry.id <= 1000;
				}

				if (!skip) {
					++total;
				}
			}

			// Below that count the message names the kind, page and slot; otherwise the
			// alternative message names only the kind.
			if (selected < total) {
				Text msg = TextLookup.getText(494038);

				// Type name for this page
				Text text = (this.level == 0) ? TextLookup.getText(494039) : TextLookup.getText(494040);
				msg = msg.replace(game.placeholder0, text);

				// Page number
				text = Text.valueOf((selected - 1) / 10 + 1);
				msg = msg.replace(game.placeholder1, text);

				// Slot number
				text = Text.valueOf((selected - 1) % 10 + 1);
				this.descriptionText.image = msg.replace(game.placeholder2, text);
			} else {
				Text msg = TextLookup.getText(494069);

				// Type name for this page
				Text text = (this.level == 0) ? TextLookup.getText(494039) : TextLookup.getText(494040);
				this.descriptionText.image = msg.replace(game.placeholder0, text);
			}
		} else {
			this.descriptionText.visible = false;
		}

		// Draw the layout clipped to this page
		g.save();
		// Clips to the page's rect so the layout cannot draw outside it; the clip is restored
		// before the children so they are not limited by it.
		g.setClip(this.tweenGroup.posX, this.tweenGroup.posY, this.screenX, this.screenY);
		this.tweenGroup.draw(g);
		g.restore();

		// Child widgets are drawn on top
		Group.drawChildren(this, g);
	}

	@Override
	public final void runTasks() {
		if (!this.initialized) {
			this.initialized = true;

			// Loads screen 174 and then builds the root view from it; the ids looked up below
			// refer to elements of that view.
			this.skillsCanvas.loadScreen(174, -1);
			this.tweenGroup = this.skillsCanvas.createView(174);
			this.tweenGroup.resourceId = 5;
			this.tweenGroup.hasPendingTasks();

			// Ids 15, 27, 28 and 25 are also the values that renderFrame's result is matched
			// against in the switch further down.
			this.backButton = this.tweenGroup.findById(15);
			this.forwardButton = this.tweenGroup.findById(14);

			this.upperDigits = (TextLayer) this.tweenGroup.findById(27);
			this.lowerDigits = (TextLayer) this.tweenGroup.findById(28);
			this.costDigits = (TextLayer) this.tweenGroup.findById(25);
			this.descriptionText = (TiledImageLayer) this.tweenGroup.findById(13);

			this.leftSprite = (NestedEffectLayer) this.tweenGroup.findById(16);
			this.rightSprite = (NestedEffectLayer) this.tweenGroup.findById(17);
			this.veinSprite = (NestedEffectLayer) this.tweenGroup.findById(6);

			// Each effect starts hidden, and draw reveals it once its pak stage reports loaded.
			Text name = new Text("sky_CyteRexBack");
			this.veinSprite.effect = game.pakCache.getPakByName(name, null);
			this.veinSprite.visible = false;

			// The left effect uses id 999, the same item id as the lower counter, and the right
			// effect uses the viewed template's level, matching the cost counter.
			this.leftSprite.effect = game.pakCache.getPakById(999, null);
			this.leftSprite.visible = false;

			int code = game.dragonData.view.template.level;
			this.rightSprite.effect = game.pakCache.getPakById(code, null);
			this.rightSprite.visible = false;

			{
				PanelForm data = new PanelForm();
				data.init();
				// The PanelForm's height becomes the row height that layoutRequirements uses.
				this.baseSpacing = data.screenY;

				ObjectList entries = new ObjectList();
				ListView tab = new ListView();
				// The list starts with an empty entry list, which layoutRequirements fills right
				// after.
				ListView.setup(tab, false, entries, data, null);

				tab.spacingX = 0;
				tab.spacingY = 2;
				tab.scrollOffset = 0;

				Widget target = this;
				this.glowEffect = tab;
				Group.addChild(this, this.glowEffect, null);
			}

			// Fill the requirement list and size it to its entries
			this.layoutRequirements();

			// The scroll panel is created only once and sized to layout area 4.
			if (this.bgSprite == null) {
				this.bgSprite = new ScrollPanel();
				this.bgSprite.moving = false;
				ScrollPanel.setVertical(this.bgSprite, true);
				this.bgSprite.scrollPos = 0;
				this.bgSprite.marginTop = 0;
				this.bgSprite.marginLeft = 0;
				this.bgSprite.gap = 0;

				Group.addChild(this, this.bgSprite, null);

				Rect region = this.tweenGroup.computeRect(4);
				Widget.setBounds(this.bgSprite, region.x, region.y, region.width, region.height);
			}

			// Its children are cleared before the strip is added, so it holds a single strip.
			this.bgSprite.children.clear();

			// Add the entry strip
			CyteRexScene pg = new CyteRexScene();
			Pet card = this.skill;
			int oplevel = this.level;
			pg.playerMap = card;
			pg.mode = oplevel;

			Group.addChild(this.bgSprite, pg, null);
			pg.enabled = true;
			// The strip's runTasks is called right away, before pg.screenX is read for the scroll
			// limit below.
			pg.runTasks();

			// Put the selected entry in the center of the scroll panel
			DragonStats rec = game.dragonData.getOrCreateDragon(game.dragonData.view.petId);
			// The kind here comes from dragonData.selectedId, not from level.
			int type = (game.dragonData.selectedId == 0) ? rec.dragonTypeId : rec.passiveId - 1000;

			{
				// Entries are 50 wide, so entry n is centered at 50*(n-1)+25, and scrollPos is
				// scaled by 100: screenX 400 and type 5 give (200-225)*100 = -2500, which is then
				// passed to clamp together with bl, (screenX - strip width)*100, and 0.
				int bl = (this.screenX - pg.screenX) * 100;
				this.bgSprite.scrollPos = ((this.screenX / 2) - ((50 * (type - 1)) + 25)) * 100;
				this.bgSprite.scrollPos = MathUtil.clamp(this.bgSprite.scrollPos, bl, 0);
			}
		}

		// Everything from here runs on every call.
		Group.layoutChildren(this);
		// The result is compared with element ids bound during setup: 15 for backButton, and 27,
		// 28 and 25 for the three counters.
		int frame = this.tweenGroup.renderFrame();
		switch (frame) {
		case 15:
		{
			game.sound.play(0);
			// Area 11 anchors the popup, and its right edge becomes the popup's right edge.
			Rect bounds = this.tweenGroup.computeRect(11);

			DragonBonusPopup popup = new DragonBonusPopup();
			Pet card = this.skill;
			int left = bounds.x;
			int top = bounds.y;
			int width = bounds.width;
			int height = bounds.height;
			popup.pet = card;

			// Collect the non-zero bonuses of the dragon
			DragonStats stats = popup.game.dragonData.getOrCreateDragon(popup.pet.petId);
			// Only positive bonuses are listed, in order 1 to 17; when none are positive, no popup
			// is shown and enabled stays unchanged.
			ObjectList bonuses = new ObjectList();
			if (stats.bonus1 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel1;
				entry.value = Text.valueOf(stats.bonus1);
				bonuses.add(entry);
			}

			if (stats.bonus2 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel2;
				entry.value = Text.valueOf(stats.bonus2);
				bonuses.add(entry);
			}

			if (stats.bonus3 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel3;
				entry.value = Text.valueOf(stats.bonus3);
				bonuses.add(entry);
			}

			if (stats.bonus4 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel4;
				entry.value = Text.valueOf(stats.bonus4);
				bonuses.add(entry);
			}

			if (stats.bonus5 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel5;
				entry.value = Text.valueOf(stats.bonus5);
				bonuses.add(entry);
			}

			if (stats.bonus6 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel6;
				entry.value = Text.valueOf(stats.bonus6);
				bonuses.add(entry);
			}

			if (stats.bonus7 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel7;
				entry.value = Text.valueOf(stats.bonus7);
				bonuses.add(entry);
			}

			if (stats.bonus8 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel8;
				entry.value = Text.valueOf(stats.bonus8);
				bonuses.add(entry);
			}

			if (stats.bonus9 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel9;
				entry.value = Text.valueOf(stats.bonus9);
				bonuses.add(entry);
			}

			if (stats.bonus10 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel10;
				entry.value = Text.valueOf(stats.bonus10);
				bonuses.add(entry);
			}

			if (stats.bonus11 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel11;
				entry.value = Text.valueOf(stats.bonus11);
				bonuses.add(entry);
			}

			if (stats.bonus12 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel12;
				entry.value = Text.valueOf(stats.bonus12);
				bonuses.add(entry);
			}

			if (stats.bonus13 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel13;
				entry.value = Text.valueOf(stats.bonus13);
				bonuses.add(entry);
			}

			if (stats.bonus14 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel14;
				entry.value = Text.valueOf(stats.bonus14);
				bonuses.add(entry);
			}

			if (stats.bonus15 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel15;
				entry.value = Text.valueOf(stats.bonus15);
				bonuses.add(entry);
			}

			if (stats.bonus16 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel16;
				entry.value = Text.valueOf(stats.bonus16);
				bonuses.add(entry);
			}

			if (stats.bonus17 > 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = popup.game.texts.strings.bonusLabel17;
				entry.value = Text.valueOf(stats.bonus17);
				bonuses.add(entry);
			}

			int count = bonuses.size();
			if (count != 0) {
				// Clearing enabled makes draw show forwardButton instead of backButton.
				popup.game.dragonData.enabled = false;
				popup.cache.loadScreen(174, -1);
				popup.layout = popup.cache.createView(174);
				popup.layout.resourceId = 21;
				popup.layout.hasPendingTasks();

				PanelForm data = new PanelForm();
				data.init();
				popup.bonusList = new ListView();
				ListView.setup(popup.bonusList, true, bonuses, data, null);
				popup.bonusList.spacingX = 0;
				popup.bonusList.spacingY = 2;
				popup.bonusList.scrollOffset = 0;
				Group.addChild(popup, popup.bonusList, null);

				// Up to nine rows per column
				Rect margin = popup.layout.computeRect(11);
				// Columns of nine, rounded up: 13 bonuses give (13+8)/9 = 2 columns and min(13,9)
				// = 9 rows, so the height is 9*(row height+2)+2.
				int columns = (count + 9 - 1) / 9;
				int rows = MathUtil.min(count, 9);
				int listWidth = columns * data.screenX;
				int listHeight = rows * (data.screenY + popup.bonusList.spacingY) + popup.bonusList.spacingY;
				int marginX = margin.x;
				int marginY = margin.y;
				Widget.setBounds(popup.bonusList, marginX, marginY, listWidth, listHeight);

				// Align the popup's right edge with the button area
				popup.left = left + width - margin.x * 2 - listWidth;
				popup.top = top;
				// The size adds the margin on both sides, so left + screenX comes to bounds.x +
				// bounds.width.
				popup.screenX = margin.x * 2 + listWidth;
				popup.screenY = listHeight + margin.y * 2;
				popup.layout.width2 = (short) popup.screenX;
				popup.layout.height2 = (short) popup.screenY;

				// Fades the popup from 0 to 255 and attaches it to the root screen rather than to
				// this page.
				FadeAction fade = new FadeAction();
				FadeAction.start(fade, popup, false, 6, 0, 255);
				GameState.getInstance().rootScreen.addChild(popup, fade);
			}
		}
			break;

		case 27:
		{
			game.sound.play(0);
			// Shows the active pet count next to counter 27, with a close countdown of 90.
			int pb = game.petData.getActivePets().size();

			Rect bounds = this.tweenGroup.computeRect(27);

			Text msg = game.texts.strings.petCountLabel.append(pb);
			AnchorPanel toast = new AnchorPanel();
			toast.place(msg, bounds.x, bounds.y, bounds.width, bounds.height, 32, this.screenX);
			toast.closeCountdown = 90;
		}
			break;

		case 28:
		{
			game.sound.play(0);
			// Shows the item 999 amount, prefixed with its name, at counter 28.
			int amount = game.giftCounter.getCount(999);
			Rect clip = this.tweenGroup.computeRect(28);

			Text msg = game.nameTable.nameOf(999).append(" ").append(amount);
			AnchorPanel toast = new AnchorPanel();
			toast.place(msg, clip.x, clip.y, clip.width, clip.height, 32, this.screenX);
			toast.closeCountdown = 90;
		}
			break;

		case 25:
		{
			game.sound.play(0);
			AnchorPanel toast;
			// The template level is used as an item id, matching costDigits.
			int pb = game.dragonData.view.template.level;
			int amount = game.giftCounter.getCount(pb);
			Rect bounds = this.tweenGroup.computeRect(25);
			Text msg = game.nameTable.nameOf(pb).append(" ").append(amount);
			toast = new AnchorPanel();
			toast.place(msg, bounds.x, bounds.y, bounds.width, bounds.height, 32, this.screenX);
			toast.closeCountdown = 90;
		}
			break;

		default:
			break;
		}

		Group.dispatchInput(this);
		// Re-centering runs only while no press is held, so it does not override the position
		// during a press.
		if (!Input.isPressed()) {
			DragonStats rec = game.dragonData.getOrCreateDragon(game.dragonData.view.petId);

			// Keep the selected entry centered in the scroll panel
			if (this.level == 0) {
				int item = rec.dragonTypeId;
				// 50*item - 25 equals 50*(item-1)+25, the same center as in setup, but the half
				// width here comes from the panel rather than the page.
				int bl = ((this.bgSprite.screenX / 2) - ((50 * item) - 25)) * 100;
				this.bgSprite.scrollPos = MathUtil.clamp(bl, this.bgSprite.scrollPos, 0);
			} else {
				int item = rec.passiveId - 1000;
				int bl = ((this.bgSprite.screenX / 2) - ((50 * item) - 25)) * 100;
				this.bgSprite.scrollPos = MathUtil.clamp(bl, this.bgSprite.scrollPos, 0);
			}
		}
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this, child, task);
	}

	/**
	 * Rebuilds the requirement rows from skill's stored stats and fits the list above the bottom
	 * of area 12; skill, glowEffect and tweenGroup must already be set.
	 */
	public final void layoutRequirements() {
		ObjectList list = new ObjectList();

		DragonStats rec = game.dragonData.getOrCreateDragon(this.skill.petId);
		if (this.level == 0) {
			// Without a stored ultimate skill, fall back to the pet's own gift
			if (rec.ultimateSkillId == 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = game.texts.strings.ultimateSkillLabel;
				entry.value = PetLookup.getPetName(this.skill.template.petGifts.giftId);
				list.add(entry);
			} else {
				ShopEntry entry = new ShopEntry();
				entry.key = game.texts.strings.ultimateSkillLabel;
				entry.value = PetLookup.getPetName(rec.ultimateSkillId);
				list.add(entry);
			}
		} else {
			// Adds one row for each non-zero passive slot: slot n names extras.values[n-1] and
			// appends "Lv." and the stored value.
			if (rec.passive1 != 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = TextLookup.getText(494036);
				entry.value = PetLookup.getItemName(this.skill.template.extras.values[0]);
				entry.value = entry.value.append("Lv.");
				entry.value = entry.value.append(rec.passive1);
				list.add(entry);
			}

			if (rec.passive2 != 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = TextLookup.getText(494036);
				entry.value = PetLookup.getItemName(this.skill.template.extras.values[1]);
				entry.value = entry.value.append("Lv.");
				entry.value = entry.value.append(rec.passive2);
				list.add(entry);
			}

			if (rec.passive3 != 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = TextLookup.getText(494036);
				entry.value = PetLookup.getItemName(this.skill.template.extras.values[2]);
				entry.value = entry.value.append("Lv.");
				entry.value = entry.value.append(rec.passive3);
				list.add(entry);
			}

			if (rec.passive4 != 0) {
				ShopEntry entry = new ShopEntry();
				entry.key = TextLookup.getText(494036);
				entry.value = PetLookup.getItemName(this.skill.template.extras.values[3]);
				entry.value = entry.value.append("Lv.");
				entry.value = entry.value.append(rec.passive4);
				list.add(entry);
			}
		}

		// Replaces the rows instead of appending, so repeated calls do not duplicate them.
		this.glowEffect.adapter.clear();
		this.glowEffect.adapter.addAll(list);

		if (this.cachedRect == null) {
			this.cachedRect = this.tweenGroup.computeRect(12);
		}

		int spacingY = this.glowEffect.spacingY;
		// Bottom-aligned: three rows with baseSpacing 40 and spacing 2 give h = 3*42+2 = 128, so
		// the list starts 128 above area 12's bottom; an empty list still gets h = spacingY.
		int h = (list.size() * (this.baseSpacing + spacingY)) + spacingY;
		int y = (this.cachedRect.y + this.cachedRect.height) - h;
		Widget.setBounds(this.glowEffect, this.cachedRect.x, y, this.cachedRect.width, h);
	}
}
