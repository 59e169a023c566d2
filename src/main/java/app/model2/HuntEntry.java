package app.model2;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.Text;

/**
 * A pet species: the template a Pet points to. Names, sprites, effects and paks are all keyed by
 * id. rank is the quality from 1 to 6 (frames and colours are picked by it), type the class code
 * from 101 to 107 (it has a name text of its own).
 */
public final class HuntEntry extends Actor {
    public int id;
    public Text name;
    // Player level needed before the species is offered.
    public int level;
    public int rank;
    public int type;
    // 1-based element; its frame is element - 1.
    public int element;
    // 2 = offered in the village pet list, 8 = kept by PetRoster.getActivePets.
    public int status;
    // Place in its evolution line, 1 to 3; the line's first id is id - (index - 1).
    public int index;
    // Evolution stage, also the frame of its sprite.
    public int stage;
    public int maxLevel;
    public int health;
    public int attack;
    public int defense;
    public int speed;
    public int luck;
    public int power;
    public int baseSkill;
    // Yield per hour at level 0, scaled by level and star level in PetPool.
    public int baseStat;
    public int colorId;
    // Price in money to place it.
    public int code;
    public int family;
    public int breed;
    public int revision;
    public int amount;
    public int staminaCost;
    public int heartCost;
    public int descId;
    public int textId;
    public int moveType;
    public int row;
    public int column;
    // Dragons: the item fed to evolve it (its venation material), its own gifts and the skill ids
    // of its four passive slots.
    public int foodId;
    public app.dragon.data.DragonGifts petGifts = new app.dragon.data.DragonGifts();
    public IntList extras = new IntList();

    public final int getFoodId() {
        return this.foodId;
    }
    // The fight's view of the species: the drawing scale (10000 is 1.0) and the combat base
    // values a fighter of this kind starts from.
    public int scale = 10000;
    public app.battle.hero.HeroRecord record = new app.battle.hero.HeroRecord();
}
