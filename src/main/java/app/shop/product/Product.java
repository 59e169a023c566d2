/*
 * Base shop product that holds id, name, description and price texts plus an integer amount, and
 * fills them from a JSON object, keeping any field whose key is absent. The static alias check is
 * shared with subclasses and sets type, which the catalog reads when it looks for a type 1
 * product.
 */
package app.shop.product;

import app.mathutil.Text;

import engine.Actor;
import app.json.JsonObject;

public class Product extends Actor {


    public Text productId = new Text();
    public Text productName = new Text();
    public Text description = new Text();
    public Text price = new Text();
    public Text priceDesc = new Text();

    public int fbMoney;
    public int type;
    public int status;

    // An "mcard" alias marks the product as type 1.
    public static void parseAlias(Product product, JsonObject json) {
        Text alias = new Text("alias");

        // Without an alias key the type keeps its earlier value; an alias of gift, or of anything
        // other than mcard, resets it to 0.
        if (json.has(alias)) {
            Text value = json.getText(alias);
            Text key = new Text("mcard");
            if (value.matches(key)) {
                product.type = 1;
            } else {
                product.type = 0;
            }
        }
    }


    public void load(JsonObject json) {

        Text key = new Text("id");
        if (json.has(key)) {
            this.productId = json.getText(key);
        }
        key.value = "name";
        if (json.has(key)) {
            this.productName = json.getText(key);
        }
        key.value = "desc";
        if (json.has(key)) {
            this.description = json.getText(key);
        }
        key.value = "price";
        if (json.has(key)) {
            this.price = json.getText(key);
        }
        key.value = "priceDesc";
        if (json.has(key)) {
            this.priceDesc = json.getText(key);
        }
        key.value = "FBMoney";
        if (json.has(key)) {
            this.fbMoney = json.getInt(key);
        }
        parseAlias(this, json);

    }
}
