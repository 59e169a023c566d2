/*
 * Orders pets for the fragment grid in ascending order by template rank, then template id, then
 * star level, then level, each compared by subtraction.
 */
package app.pet.data;

import app.config.GameState;
import engine.Actor;
import app.model2.Pet;
import app.stack.ViewSorter;

public final class FragmentComparator extends ViewSorter {
    public GameState gameState;

    @Override
    public int compare(Actor left, Actor right) {
        Pet a = (Pet) left;
        Pet b = (Pet) right;
        int rarityA = a.template.rank;
        int rarityB = b.template.rank;
        // Each tie falls through to the next key: two rank-3 pets with template ids 7 and 9 give 7
        // - 9 = -2, so the id-7 pet sorts first.
        int result = rarityA - rarityB;
        if (result == 0) {
            int idA = a.template.id;
            int idB = b.template.id;
            result = idA - idB;
            if (result == 0) {
                int starLevelA = a.getStarLevel();
                int starLevelB = b.getStarLevel();
                result = starLevelA - starLevelB;
                if (result == 0) {
                    int levelA = a.getLevel();
                    int levelB = b.getLevel();
                    result = levelA - levelB;
                }
            }
        }
        return result;
    }
}
