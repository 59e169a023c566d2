/*
 * Sorts pets for a list. With a positive threshold, pets whose template level is at or below it
 * come first. Otherwise the higher current level comes first, and equal levels go by ascending
 * dateline.
 */
package app.battle.screen;

public final class ArmyComparator extends app.stack.ViewSorter {
    public int threshold;

    @Override
    public final int compare(engine.Actor first, engine.Actor second) {
        final app.model2.Pet firstPet = (app.model2.Pet)first;
        final app.model2.Pet secondPet = (app.model2.Pet)second;
        final int i = this.threshold;
        if (i > 0) {
            final int k = firstPet.template.level;
            // With threshold 10, template levels 8 and 12 give -1, so the first pet sorts ahead.
            if (k <= i && secondPet.template.level > i) return -1;
            if (k > i && secondPet.template.level <= i) return 1;
        }

        final int j = firstPet.getLevel();
        final int l = secondPet.getLevel();


        if (j != l) {
            return j > l ? -1 : 1;
        } else {
            return firstPet.dateline - secondPet.dateline;
        }
    }
}
