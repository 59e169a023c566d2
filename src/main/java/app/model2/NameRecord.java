/*
 * Id and name pair, which PetLookup reads from the pet template catalog.
 */
package app.model2;

import engine.Actor;
import app.mathutil.Text;

public final class NameRecord extends Actor {
    public Text name;
    public int id;
}
