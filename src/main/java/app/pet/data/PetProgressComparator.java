/*
 * Sorts pet progress entries by descending progress, breaking ties by ascending pet id.
 */
package app.pet.data;

import engine.Actor;
import app.stack.ViewSorter;

public final class PetProgressComparator extends ViewSorter {
    @Override
    public int compare(Actor left, Actor right) {
        PetProgress a = (PetProgress) left;
        PetProgress b = (PetProgress) right;

        // The crossed names make the difference b minus a, which puts higher progress first: a at
        // 8000 and b at 5000 give -3000.
        int progressB = a.getProgress();
        int progressA = b.getProgress();
        int progressDiff = progressA - progressB;

        if (progressDiff == 0) {
            int petIdA = a.petId;
            int petIdB = b.petId;
            return petIdA - petIdB;
        } else {
            return progressDiff;
        }
    }
}
