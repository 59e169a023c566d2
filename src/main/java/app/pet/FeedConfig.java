package app.pet;

import engine.Actor;

/**
 * Strengthening by feeding pets to a pet: the experience a fed pet gives is raised by
 * bonusPercent for the same species, lowered by it for another family, then multiplied by
 * expMultiplier (BattleScene.scorePetPair).
 */
public final class FeedConfig extends Actor {
   public int bonusPercent = 10;
   public int expMultiplier = 1;
}
