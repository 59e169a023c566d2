/*
 * Pet type record with id, name and required level, filled by PetManager.loadTemplates.
 */
package app.pet.data2;

import engine.Actor;
import app.mathutil.Text;

public final class PetTemplate extends Actor {
    public int reqLevel;
    public int id;
    public Text name;
    public PetTemplate() {
    }

}
