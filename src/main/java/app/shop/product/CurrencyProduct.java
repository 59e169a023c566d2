/*
 * Extends the base product with a currency code, a store record and pay-list ordering, reads its
 * fields from a JSON object, and formats the price by currency. load fills the fields and then
 * runs the shared alias check to set the type.
 */
package app.shop.product;

import app.mathutil.Text;

import billing.ProductInfo;

import app.json.JsonObject;

// Currency pack
public final class CurrencyProduct extends Product {

    public Text currency;

    public Text cnyCode;

    public Text twdCode;

    public ProductInfo store;

    // 1 puts the product at the front of the pay list; position is its place after that
    public int priority;
    public int position;

    public CurrencyProduct() {
        super();
        this.productId = new Text();
        this.productName = new Text();
        this.description = new Text();
        this.price = new Text();
        this.priceDesc = new Text();
        this.currency = new Text();

        // Fixed codes that formatPrice compares the currency against.
        this.cnyCode = new Text("CNY");
        this.twdCode=new Text("TWD");
    }

    public final Text formatPrice() {
        Text result;

        // Example: with price 6, currency CNY gives 6 followed by the suffix character, TWD gives
        // $6, and any other code such as USD is prefixed with no space, giving USD6.
        if (currency.matches(cnyCode)) {
            result = price.append("\u5143");
        } else if (currency.matches(twdCode)) {
            Text dollar=new Text("$");
             result = dollar.append(price);

        } else {
            result = currency.append(price);
        }
        return result;
    }

    @Override
    public final void load(JsonObject json) {

        // One key object is reused, with its value swapped before each lookup; a key that is
        // absent leaves its field at the earlier value.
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
        key.value = "FBMoney";
        if (json.has(key)) {
            this.fbMoney = json.getInt(key);
        }
        key.value = "price";
        if (json.has(key)) {
            this.price = json.getText(key);
        }
        key.value = "priority";
        if (json.has(key)) {
            this.priority = json.getInt(key);
        }
        parseAlias(this, json);
    }
}
