/*
 * Holds the pet training catalogue: five fixed slots, each with a name, a price and a minimum
 * value, plus the pet being trained and a loaded flag. parseTrainList fills the slots from a
 * server list keyed by trainId, and the numbered fields 1 to 5 map in order to the ids 191 to 195.
 */
package app.pet.train.data;

import engine.Actor;
import app.model2.Pet;

import app.mathutil.Text;
import app.json.JsonArray;
import app.json.JsonObject;

public final class PetTrainData extends Actor {
    public Text name1;
    public Text name2;
    public Text name3;
    public Text name4;
    public Text name5;
    /**
     * The pet that training requests and replies act on.
     */
    public Pet pet;
    public int price1;
    public int price2;
    public int price3;
    public int price4;
    public int price5;
    public int valueMin1;
    public int valueMin2;
    public int valueMin3;
    public int valueMin4;
    public int valueMin5;
    /**
     * Set when the training list reply arrives, whether or not it held any pets.
     */
    public boolean loaded;

    // Each entry fills the price, minimum value and name of one of the training ids 191 to 195.
    public final boolean parseTrainList(JsonArray list) {
        JsonObject item;
        // The entry count is read once. An empty list runs no iterations and leaves every field as
        // it was.
        int hit = list.items.size();
        for (int i = 0; i < hit; i++) {
            item = list.getObject(i);
            Text trainIdKey = new Text("trainId");
            Text priceKey = new Text("FBPrice");
            Text valueMinKey = new Text("valueMin");
            Text nameKey = new Text("name");
            // Ids outside 191 to 195 are ignored. If an id repeats, the later entry overwrites the
            // earlier one, and slots missing from the list keep their old values.
            switch (item.getInt(trainIdKey)) {
                case 191:
                    this.price1 = item.getInt(priceKey);
                    this.valueMin1 = item.getInt(valueMinKey);
                    this.name1 = item.getText(nameKey);
                    break;
                case 192:
                    this.price2 = item.getInt(priceKey);
                    this.valueMin2 = item.getInt(valueMinKey);
                    this.name2 = item.getText(nameKey);
                    break;
                case 193:
                    this.price3 = item.getInt(priceKey);
                    this.valueMin3 = item.getInt(valueMinKey);
                    this.name3 = item.getText(nameKey);
                    break;
                case 194:
                    this.price4 = item.getInt(priceKey);
                    this.valueMin4 = item.getInt(valueMinKey);
                    this.name4 = item.getText(nameKey);
                    break;
                case 195:
                    this.price5 = item.getInt(priceKey);
                    this.valueMin5 = item.getInt(valueMinKey);
                    this.name5 = item.getText(nameKey);
                    break;
                default:
                    break;
            }
        }
        // Returns true in every case, including an empty list, so the result cannot signal a parse
        // problem.
        return true;
    }
}
