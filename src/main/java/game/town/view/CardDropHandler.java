/*
 * Carries out a gem move or break after a grid interaction, choosing the branch from the action
 * code given to configure. Each branch keeps three collections in step: the bag's slots list, the
 * bag's overflow list, which holds the gems equipped on pets, and the pet grid's item source. It
 * then calls the session's gem actions and refreshes the grids. configure must run before
 * onComplete, because scene starts as a placeholder.
 */
package game.town.view;

import engine.Actor;
import app.dialog.MatchScreen;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Widget;
import m.ag.gem.GemActions;
import game.gem.Gem;
import game.gem.GemBag;
import game.gem.GemText;

public final class CardDropHandler extends Listener {
	public TownScene scene = (TownScene)placeholder;
	public int action;

	public final void configure(int action, TownScene scene) {
		this.action = action;
		this.scene = scene;
	}

	@Override
	public final void onComplete(Actor item) {
		// freeSlot stays -1 when no space is found, and that is the signal to show a message and
		// stop.
		int freeSlot = -1;
		int position = 0;
		switch(this.action) {
		case 0: {
			// unequip: move the gem from the pet back into a free bag slot
			Gem gem = (Gem)item;
			TownScene owner = this.scene;
			int count = owner.host.gems.bag.slots.size();

			// Takes the first null entry in the bag; a full bag leaves freeSlot at -1.
			for(int i = 0; i < count; ++i) {
				if((Gem)owner.host.gems.bag.slots.get(i) == null) {
					freeSlot = i;
					break;
				}
			}

			if(freeSlot < 0) {
				Text message = GemText.gemText(196415);
				new MatchScreen().castSpell(message, 6, 1, null);
				break;
			}

			GemActions actions = owner.host.session.gemActions;
			GemActions.takeGem(gem.equippedGemId);
			owner.host.gems.bag.slots.set(freeSlot, gem);
			owner.host.gems.bag.overflow.remove(gem);
			// Clears the pet grid entry at the gem's saved index; this must happen before the
			// index is reset to 0 below.
			owner.panelLayer.cardGrid.itemSource.set(gem.index, (Object)null);
			gem.ownerId = 0;
			gem.index = 0;
			owner.buildingLayer.village.syncCells();
			owner.panelLayer.cardGrid.rebuildItems();
			break;
		}
		case 1: {
			// equip: move the gem from the bag into the pet's first open slot
			Gem gem = (Gem)item;
			TownScene owner = this.scene;
			// Nothing happens when the gem shares a tag with one already on the pet, because
			// hasConflict has shown its own message.
			if(!owner.hasConflict(gem, null)) {
				int count = owner.panelLayer.cardGrid.children.size();

				for(int i = 0; i < count; ++i) {
					BuildingSlot slot = (BuildingSlot)owner.panelLayer.cardGrid.children.get(i);
					// A pet slot qualifies only if it is empty and not locked by the town level.
					if(null == slot.card && !slot.isFull()) {
						freeSlot = i;
						break;
					}
				}

				if(freeSlot < 0) {
					Text message = GemText.gemText(196418);
					new MatchScreen().castSpell(message, 6, 1, null);
				} else {
					// The grid position becomes the gem's saved index, which TownMapLayer.setTown
					// uses to place the gem again.
					gem.ownerId = owner.model.petId;
					gem.index = freeSlot;
					GemActions actions = owner.host.session.gemActions;
					GemActions.equipGemToRig(gem.equippedGemId, owner.model.petId, freeSlot);
					int bagIndex = owner.host.gems.bag.slots.indexOf(gem);
					owner.host.gems.bag.slots.set(bagIndex, (Object)null);
					owner.host.gems.bag.overflow.add(gem);
					owner.panelLayer.cardGrid.itemSource.set(freeSlot, gem);
					owner.panelLayer.cardGrid.rebuildItems();
					owner.buildingLayer.village.syncCells();
				}
			}
			break;
		}
		case 2: {
			// break a gem from the bag and add its experience
			Gem gem = (Gem)item;
			TownScene owner = this.scene;
			int bagIndex = owner.host.gems.bag.slots.indexOf(gem);
			GemActions actions = owner.host.session.gemActions;
			GemActions.applySolution(gem.equippedGemId);
			owner.host.gems.bag.slots.set(bagIndex, (Object)null);
			owner.buildingLayer.village.syncCells();
			// The gem's total experience is added to the bag's count before the particles start.
			int exp = gem.totalExp();
			GemBag bag = owner.host.gems.bag;
			bag.count += exp;
			Rect from = owner.buildingLayer.findById(bagIndex + 1000);
			Rect to = owner.buildingLayer.findById(26);
			Text effectName = new Text("baoshiposuixiaoguo");
			// Particle count is five per character of the gem's exp as text: an exp of 250 gives
			// 15 particles.
			int particles = Text.valueOf(gem.exp).length() * 5;

			for(; position < particles; ++position) {
				OrbitingEffect effect = new OrbitingEffect();
				effect.start(owner.host.pakCache.getPakByName(effectName, null), from, to, position);
				Widget.addTask(owner.host.screens, effect);
			}
			break;
		}
		case 3: {
			// break a gem from a pet slot and add its experience
			Gem gem = (Gem)item;
			TownScene owner = this.scene;
			// The grid position is found by searching the item source, not read from gem.index.
			int slotIndex = owner.panelLayer.cardGrid.itemSource.indexOf(gem);
			GemActions actions = owner.host.session.gemActions;
			GemActions.applySolution(gem.equippedGemId);
			owner.host.gems.bag.overflow.remove(gem);
			owner.panelLayer.cardGrid.itemSource.set(slotIndex, (Object)null);
			owner.panelLayer.cardGrid.rebuildItems();
			int exp = gem.totalExp();
			GemBag bag = owner.host.gems.bag;
			bag.count += exp;
			// TownMapLayer maps ids from 1000 up to the bounds of the matching cell, so the
			// particles start at the broken gem's slot.
			Rect from = owner.panelLayer.findById(slotIndex + 1000);
			Rect to = owner.buildingLayer.findById(26);
			Text effectName = new Text("baoshiposuixiaoguo");
			int particles = Text.valueOf(gem.exp).length() * 5;

			for(int i = 0; i < particles; ++i) {
				OrbitingEffect effect = new OrbitingEffect();
				effect.start(owner.host.pakCache.getPakByName(effectName, null), from, to, i);
				Widget.addTask(owner.host.screens, effect);
			}
			break;
		}
		default:
			break;
		}

	}
}
