/*
 * Routes a completed tap on the pet succession screen to one of three actions, chosen by
 * actionType. setAction must supply the screen and the type before onComplete runs. Type 1 copies
 * the pet of the selected grid cell into the screen's left or right slot, depending on the
 * screen's mode. Types 2 and 3 compare the player's attribute counts with a cost scaled by the
 * left pet's level. When the player has enough, they send a succession request whose ResultHandler
 * points back at the same screen.
 */
package app.pet.screen;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.pet.gift.PetGiftService;
import app.pet.model.TextTable;
import app.ui.Listener;

public final class ActionHandler extends Listener {
	public int actionType;
	public PetSuccessionScreen target;

	public ActionHandler(){
		// The constructor leaves target as the inherited placeholder, so setAction must replace it
		// before onComplete dereferences target.
		this.target = (PetSuccessionScreen)ActionHandler.placeholder;
	}

	public final void setAction(final PetSuccessionScreen screen, final int type) {
		this.target = screen;
		this.actionType = type;
	}

	@Override
	public final void onComplete(final Actor item) {
		final GameState gameState = GameState.getInstance();
		switch (this.actionType) {
			case 1: {
				final int index = this.target.effect.selectedIndex;
				// The selected index picks a child of the screen's effect list, and the cast
				// expects that child to be a UnitView.
				final UnitView cell = (UnitView)this.target.effect.children.get(index);

				final PetSuccessionScreen screen = this.target;
				// Mode 1 fills the left slot and clears the right one, so a new first choice drops
				// any earlier pairing. Mode 2 fills only the right slot. Any other mode changes no
				// slot but still refreshes.
				if(screen.mode == 1){
					screen.phase = 2;
					screen.leftPet = cell.unitData;
					screen.rightPet = null;
				}else if(screen.mode == 2){
					screen.phase = 4;
					screen.rightPet = cell.unitData;
				}

				screen.refreshSelection();

				break;
			}
			case 2: {
				final int someLevel = this.target.leftPet.getLevel();
				// Division runs before multiplication, so the cost rises in steps. With sucM 10
				// and sucN 5, a level 27 pet costs 27/10*5 = 10, and any level below sucM costs 0.
				final int goldUnit = someLevel / gameState.succession.sucM * gameState.succession.sucN;
				final int silverUnit = someLevel / gameState.succession.sucM * gameState.succession.sucO;
				final int goldCount = gameState.player.attributes.get(3);
				final int silverCount = gameState.player.attributes.get(7);
				// Either shortage shows the same message and returns before a request is built.
				if(goldCount < goldUnit){
					new MatchScreen().castSpell(TextTable.getText(504075),6, 1, null);
					return;
				}
				if(silverCount < silverUnit){
					new MatchScreen().castSpell(TextTable.getText(504075),6, 1, null);
					return;
				}
				final ResultHandler handler = new ResultHandler();
				handler.target = this.target;
				final PetGiftService giftService = gameState.session.petGiftService;
				PetGiftService.sendSuccessionRequest(handler, 0, this.target.leftPet,this.target.rightPet);
				break;
			}
			case 3: {
				final int leftLevel = this.target.leftPet.getLevel();
				// Adding fbM - 1 before dividing rounds up. With fbM 10 and fbN 3, level 21 costs
				// 3*3 = 9, and level 1 already costs fbN.
				final int recommendUnit = (leftLevel + gameState.succession.fbM - 1) / gameState.succession.fbM * gameState.succession.fbN;
				final int recommendCount = gameState.player.attributes.get(0);
				if(recommendCount < recommendUnit){
					new MatchScreen().castSpell(NameResolver.nameOf(22050),6, 1, null);
					return;
				}
				final ResultHandler handler = new ResultHandler();
				handler.target = this.target;
				final PetGiftService giftService = gameState.session.petGiftService;
				// Request kind 1 here and kind 0 in case 2 share one sender and the same pair of
				// pets.
				PetGiftService.sendSuccessionRequest(handler, 1, this.target.leftPet,this.target.rightPet);
				break;
			}
		}
	}
}
