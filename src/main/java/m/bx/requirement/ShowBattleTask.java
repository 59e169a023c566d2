/*
 * A quest step that presents a monster at a given star rating. describe fills stars and the
 * monster's name into a named template. execute marks the step done, builds a level-1 Pet with
 * those stars and the template found by monsterId, and shows it in a QuestDetailScene that
 * receives the listener.
 */
package m.bx.requirement;

import app.condition.QuestAction;
import app.config.GameState;
import app.config.NameResolver;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Listener;

public final class ShowBattleTask extends QuestAction {
    public int monsterId;
    public int level;
    public int stars;

    public ShowBattleTask() {
        this.type = 8;
    }

    @Override
    public final Text describe() {
        GameState game = GameState.getInstance();
        // The two placeholders are filled in order: placeholder0 gets stars and placeholder1 gets
        // the monster name; e.g. stars 3 for monster 12 puts 3 and that monster's name into the
        // label.
        Text tmpText = Text.valueOf(this.stars);
        tmpText = NameResolver.nameOf(22139).replace(game.placeholder0, tmpText);
        Text tmpText2 = game.nameTable.nameOf(this.monsterId);
        return tmpText.replace(game.placeholder1, tmpText2);
    }

    @Override
    public final void execute(Listener goals) {
        GameState game = GameState.getInstance();
        // Marking done first lets a sequential runner skip this step when the listener resumes it.
        this.done = true;
        this.target = goals;
        Text tmpText = Text.valueOf(this.stars);
        tmpText = NameResolver.nameOf(22078).replace(game.placeholder0, tmpText);
        Text tmpText2 = game.nameTable.nameOf(this.monsterId);
        tmpText.replace(game.placeholder1, tmpText2);
        Pet pet = new Pet();
        // The pet is built fresh for display: stars come from this step and its level is fixed at
        // 1.
        pet.setStarLevel(this.stars);
        pet.setLevel(1);
        pet.template = game.petData.petSlots.getPetById(this.monsterId);
        new QuestDetailScene().show(pet, goals);
    }
}
