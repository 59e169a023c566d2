package app.effect3;

import engine.Actor;
import app.mathutil.Text;

/**
 * One card of the five-card reward row (EffectStage): the reward it shows and its place in the row.
 */
public final class Player extends Actor {
    // the sprite id of a basic reward (its amount), -1 for the others (their icon frame is category - 9)
    public int index;
    public int shownAmount;
    public Text name;
    public int category;
    public int stageId;
    // the card's place in the row, 0..4
    public int slot;
    // set on every card once the row turns over (EffectCallback mode 1)
    public boolean revealed;
    // the card the player picked
    public boolean chosen;
}
