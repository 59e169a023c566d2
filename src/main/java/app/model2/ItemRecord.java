/*
 * Item template record that PetLookup fetches by id; getItemName names an item through its petId
 * field.
 */
package app.model2;

import engine.Actor;
import app.mathutil.Text;

public final class ItemRecord extends Actor {
    public Text name;
    public int kind;
    public int petId;
    public int minLevel;
    public int quality;
    public int cost;
    public Text icon;
    public int templateId;
}
