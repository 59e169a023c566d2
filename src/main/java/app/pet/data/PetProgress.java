/*
 * Tracks how many of one pet the player holds and turns that count into progress toward the pet's
 * exchange cost, in ten-thousandths.
 */
package app.pet.data;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class PetProgress extends Actor {
    public int petId;
    public int bonus;

    public int getProgress() {
        GameState gameState = GameState.getInstance();
        CardInfo cardInfo = (CardInfo) gameState.petExchange.exchangeItems.getViewByKey(Text.valueOf(petId));
        // Player level is added to the count, as in tryExchange: 3 owned at level 2 with
        // exchangeNum 10 gives (3 + 2) * 10000 / 10 = 5000, so an offer for this petId must be
        // loaded.
        return (bonus + gameState.player.getLevel()) * 10000 / cardInfo.exchangeNum;
    }
}
