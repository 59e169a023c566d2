/*
 * Handles taps and drops on the formation screen through one listener class, whose action code,
 * set by setup, picks the branch in onComplete. Actions 1 and 4 open a detail card for a grid pet
 * or a waiting pet, and give the card a new listener with action 2 or 5. Actions 3 and 6 handle a
 * drag that starts in a grid cell or in a waiting-list cell. Every branch that changes the
 * formation edits the host screen's shared slots and waiting lists, then calls panel.refresh and
 * toolbar.syncCells so both views match the lists. A refusal shows a looked-up phrase and leaves
 * both lists as they were.
 */
package app.battle.screen;

import engine.Actor;
import app.anim.FadeAction;
import app.battle.state.BattleStringTable;
import app.dialog.ClickEvent;
import app.dialog.MatchScreen;
import app.layout2.TiledImageLayer;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.feed.DetailPanel;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class FormationClickHandler extends Listener
{
	/**
	 * Selects the branch in onComplete; values outside 1 to 6 do nothing.
	 */
	public int action;
	public FormationScreen screen = (FormationScreen) placeholder;

	/**
	 * Must run before the listener is handed to a view, because screen starts as the shared
	 * placeholder and every branch reads it.
	 */
	public final void setup(FormationScreen host, int type) {
		screen = host;
		action = type;
	}

	/**
	 * Actions 1, 2, 4 and 5 expect a Pet and actions 3 and 6 a ClickEvent; the cast at the top of
	 * each branch relies on that pairing.
	 */
	@Override
	public final void onComplete(Actor e) {
		switch (action) {
		case 1:
			{
				Pet pet = (Pet) e;
				FormationScreen parent = screen;
				// A null pet opens no card; action 4 has no such check.
				if (pet != null) {
					FormationClickHandler listener = new FormationClickHandler();
					listener.setup(parent, 2);
					BattleRewardScene card = new BattleRewardScene();
					card.target = pet;
					card.controller2 = listener;
					card.controller = null;
					// The card is built from screen 38 at full-screen size, and image 1 shows the
					// pet template's code in place of the host's placeholder text.
					card.context.loadScreen(38, -1);
					card.layer = card.context.createView(38);
					card.layer.resourceId = 19;
					card.layer.width2 = (short) card.screenX;
					card.layer.height2 = (short) card.screenY;
					TiledImageLayer bg = (TiledImageLayer) card.layer.findById(1);
					Text shown = bg.image;
					Text idText = Text.valueOf(pet.template.code);
					bg.image = shown.replace(card.host.placeholder0, idText);
					// Rect 33 holds a slot view of the pet and rect 43 its detail panel; marker 42
					// gets the template's name and a colour chosen by its rank.
					Rect box = card.layer.computeRect(33);
					BattleSlotScene slot = new BattleSlotScene();
					slot.init();
					slot.setItem(pet);
					Group.addChild(card, slot, null);
					Widget.setBounds(slot, box.x, box.y, box.width, box.height);
					box = card.layer.computeRect(43);
					DetailPanel panel = new DetailPanel();
					panel.applyDetails(pet);
					Group.addChild(card, panel, null);
					Widget.setBounds(panel, box.x, box.y, box.width, box.height);
					TiledImageLayer marker = (TiledImageLayer) card.layer.findById(42);
					marker.image = card.host.nameTable.nameOf(pet.template.id);
					marker.originX = card.host.mapView.getColor(pet.template.rank);
					// The card fades in with alpha going from 0 to 0xff, and its interaction area
					// spans the whole screen.
					FadeAction fade = new FadeAction();
					FadeAction.start(fade, card, false, +6, 0, 0xff);
					Widget.beginInteraction(card, fade,0,0,card.screenX,card.screenY);
				}
			}
			break;
		case 2:
			{
				Pet pet = (Pet) e;
				FormationScreen parent = screen;
				// At least one pet must stay placed: with two placed the removal goes ahead and
				// leaves one, and with one placed it is refused.
				if (parent.countFilled() <= 1) {
					MatchScreen message = new MatchScreen();
					Text phrase = BattleStringTable.lookup(89268);
					message.castSpell(phrase, +6, 1, null);
					return;
				}
				// The cell is set to null rather than removed, so the other pets keep their grid
				// cells; the pet goes to the front of the waiting list.
				int index = parent.slots.indexOf(pet);
				parent.slots.set(index, null);
				parent.waiting.insert(0, pet);
				parent.panel.refresh();
				parent.toolbar.syncCells();
			}
			break;
		case 3:
			{
				ClickEvent click = (ClickEvent) e;
				FormationScreen parent = screen;
				// The drop point is tested against the waiting list first; a hit there exchanges
				// that waiting pet with the dragged cell's pet.
				BattleHeroPanel hint = (BattleHeroPanel) parent.toolbar.getCellAt(click.x, click.y);
				// Off the waiting list, a drop on an unlocked grid cell swaps the two cells; a
				// drop anywhere else, or on a locked cell, changes nothing.
				if (hint == null) {
					BattleSlotScene slot = (BattleSlotScene) parent.panel.getCellAt(click.x, click.y);
					if (slot != null) {
						if (!slot.isLocked()) {
							BattleSlotScene source = (BattleSlotScene) click.target;
							parent.slots.swap(source.index, slot.index);
							parent.panel.refresh();
						}
					}
					return;
				}
				BattleSlotScene slot = (BattleSlotScene) click.target;
				// The dragged cell's own pet is left out of the group check, since it leaves the
				// grid in this exchange.
				if (parent.hasConflict(hint.target, slot.target)) {
					MatchScreen message = new MatchScreen();
					Text phrase = BattleStringTable.lookup(89270);
					message.castSpell(phrase, +6, 1, null);
					return;
				}
				// Refused when the player's money is below the incoming pet template's code value.
				if (parent.host.player.getMoney() < hint.target.template.code) {
					MatchScreen message = new MatchScreen();
					Text phrase = BattleStringTable.lookup(89269);
					message.castSpell(phrase, +6, 1, null);
					return;
				}
				// The waiting pet takes the grid cell and the displaced pet takes its place in the
				// waiting list, so neither list changes length.
				parent.slots.set(slot.index, hint.target);
				parent.waiting.set(hint.index, slot.target);
				parent.panel.refresh();
				parent.toolbar.syncCells();
			}
			break;
		case 4:
			{
				Pet pet = (Pet) e;
				FormationScreen parent = screen;
				// Same card as action 1, but built with resource 18, layout ids 16, 22, 40 and 39,
				// and a hero view; its listener gets action 5, so completing it places the pet.
				FormationClickHandler listener = new FormationClickHandler();
				listener.setup(parent, 5);
				BattleMenuScene card = new BattleMenuScene();
				card.target = pet;
				card.controller2 = listener;
				card.controller = null;
				card.context.loadScreen(38, -1);
				card.layer = card.context.createView(38);
				card.layer.resourceId = 18;
				card.layer.width2 = (short) card.screenX;
				card.layer.height2 = (short) card.screenY;
				TiledImageLayer bg = (TiledImageLayer) card.layer.findById(16);
				Text shown = bg.image;
				Text idText = Text.valueOf(pet.template.code);
				bg.image = shown.replace(card.host.placeholder0, idText);
				Rect box = card.layer.computeRect(22);
				BattleHeroPanel hero = new BattleHeroPanel();
				hero.init();
				hero.setItem(pet);
				Group.addChild(card, hero, null);
				Widget.setBounds(hero, box.x, box.y, box.width, box.height);
				box = card.layer.computeRect(40);
				DetailPanel panel = new DetailPanel();
				panel.applyDetails(pet);
				Group.addChild(card, panel, null);
				Widget.setBounds(panel, box.x, box.y, box.width, box.height);
				TiledImageLayer marker = (TiledImageLayer) card.layer.findById(39);
				marker.image = card.host.nameTable.nameOf(pet.template.id);
				marker.originX = card.host.mapView.getColor(pet.template.rank);
				FadeAction fade = new FadeAction();
				FadeAction.start(fade, card, false, +6, 0, 0xff);
				Widget.beginInteraction(card, fade,0,0,card.screenX,card.screenY);
			}
			break;
		case 5:
			{
				Pet pet = (Pet) e;
				FormationScreen parent = screen;
				if (parent.host.player.getMoney() < pet.template.code) {
					MatchScreen message = new MatchScreen();
					Text phrase = BattleStringTable.lookup(89269);
					message.castSpell(phrase, +6, 1, null);
					return;
				}
				// A placed pet of the same group is replaced first; the scan runs from the last
				// cell down, so with matches in cells 2 and 7, cell 7 is chosen.
				int slotCount = parent.slots.size();
				int i = slotCount - 1;
				// Look for a placed pet of the same group to replace.
				while (i >= 0) {
					Pet other = (Pet) parent.slots.get(i);
					if (other != null) {
						if (other.template.family == pet.template.family) {
							break;
						}
					}
					i -= 1;
				}
				// With no same-group pet, the first empty unlocked cell from index 0 takes the
				// pet; if there is none, a phrase is shown and nothing changes.
				if (i < 0) {
					int index = 0;
					while (index < slotCount) {
						Pet other = (Pet) parent.slots.get(index);
						if (other == null) {
							BattleSlotScene slot = (BattleSlotScene) parent.panel.children.get(index);
							if (!slot.isLocked()) {
								break;
							}
						}
						index += 1;
					}
					if (index >= slotCount) {
						MatchScreen message = new MatchScreen();
						Text phrase = BattleStringTable.lookup(89267);
						message.castSpell(phrase, +6, 1, null);
						return;
					}
					parent.slots.set(index, pet);
					parent.waiting.remove(pet);
				} else {
					// The replaced pet takes the waiting position this pet held, so the waiting
					// list keeps its length.
					int index1 = i;
					Pet other = (Pet) parent.slots.get(index1);
					parent.slots.set(index1, pet);
					int index2 = parent.waiting.indexOf(pet);
					parent.waiting.set(index2, other);
				}
				parent.panel.refresh();
				parent.toolbar.syncCells();
			}
			break;
		case 6:
			{
				ClickEvent click = (ClickEvent) e;
				FormationScreen parent = screen;
				// A long-press drag that ends off the grid or on a locked cell is ignored.
				BattleSlotScene slot = (BattleSlotScene) parent.panel.getCellAt(click.x, click.y);
				if (slot == null) {
					return;
				}
				if (slot.isLocked()) {
					return;
				}
				BattleHeroPanel hint = (BattleHeroPanel) click.target;
				// The same group and money checks as action 3 run before any list is changed.
				if (parent.hasConflict(hint.target, slot.target)) {
					MatchScreen message = new MatchScreen();
					Text phrase = BattleStringTable.lookup(89270);
					message.castSpell(phrase, +6, 1, null);
					return;
				}
				if (parent.host.player.getMoney() < hint.target.template.code) {
					MatchScreen message = new MatchScreen();
					Text phrase = BattleStringTable.lookup(89269);
					message.castSpell(phrase, +6, 1, null);
					return;
				}
				parent.slots.set(slot.index, hint.target);
				// Dropping on an empty cell removes the entry from waiting instead of leaving a
				// null there. As in case 3, the coin check is done before this.
				if (slot.target != null) {
					parent.waiting.set(hint.index, slot.target);
				} else {
					parent.waiting.removeAt(hint.index);
				}
				parent.panel.refresh();
				parent.toolbar.syncCells();
			}
			break;
		}
	}
}
