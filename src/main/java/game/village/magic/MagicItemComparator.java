/*
 * Orders two actors by casting both to Pet and handing them to a PetSorter built once in the
 * constructor, so any non-Pet actor fails with a ClassCastException.
 */
package game.village.magic;

import engine.Actor;
import app.model2.Pet;
import app.model2.PetSorter;
import app.stack.ViewSorter;

public final class MagicItemComparator extends ViewSorter {
    public PetSorter keyComparator;

    public MagicItemComparator() {
        this.keyComparator = new PetSorter();
    }

    @Override
    public final int compare(final Actor o1, final Actor o2) {
        final Pet pet1 = (Pet)o1;
        final Pet pet2 = (Pet)o2;
        final PetSorter key_comparator = this.keyComparator;
        return key_comparator.compare(pet1, pet2);
    }
}
