/*
 * Runs the client side of payment exchanges with the game server over the shared session held in
 * GameState, and writes the replies into the shop catalog, the player and the HUD. startChannelPay
 * picks a request name pair and a reply tag from the current zone id and sends an empty request.
 * The tag it sends always comes back through handleResponse to loadUserInfo. startIosPay records a
 * store purchase as currentOrder and in AppState's listCache before sending it tagged 6401, so the
 * 6401 reply can consume that purchase through BillingBridge. Other tags rebuild the catalog's
 * products (6400 and loadPayList) or its shopping-log entries (6418).
 */
package app.payment2;

import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.OrderIdGenerator;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.shop.product.CurrencyProduct;
import app.shop.product.Product;
import app.shop.product.ProductCatalog;
import app.shop.product.RewardEntry;
import app.shop.product.ShopText;
import billing.BillingBridge;
import billing.PurchaseEvent;

/**
 * Instances carry one piece of state, currentOrder, shared between startIosPay and the 6401 branch
 * of handleResponse. Only these two instance methods touch it; the channel and catalog helpers are
 * static.
 */
public final class PayManager {
    /**
     * The purchase sent by the latest startIosPay call. Only a 6401 reply with code 0 sets it back
     * to null; a failing reply leaves it set and still in listCache.
     */
    public PurchaseEvent currentOrder;

    /**
     * Maps GameState's zoneId to a server request and a reply tag. Zones 0, 9 and 29 send nothing;
     * any id without a case, such as 13, a negative or one above 31, takes the default branch.
     * Every branch that sends uses the same base URL, "villagecp", an empty JsonObject, the flags
     * false, true, false and a null handler; only the two names and the tag change.
     */
    public static void startChannelPay() {
        GameState g;
        switch (GameState.getInstance().zoneId) {
            case 1:
                g = GameState.getInstance();
                // The tag passed here (6403 for zone 1) is the one handleResponse routes to
                // loadUserInfo, so a new zone needs a matching case there.
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_91"),
                        new Text("finishpay91"),
                        6403,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 2:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_tb"),
                        new Text("finishpayTB"),
                        6405,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 3:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_pp"),
                        new Text("finishpayPP"),
                        6407,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 4:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_egame"),
                        new Text("finishpayEGame"),
                        6409,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 5:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_mi"),
                        new Text("finishpayMI"),
                        6411,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 6:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_wa"),
                        new Text("finishpayWA"),
                        6413,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 7:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_uc"),
                        new Text("finishpayUC"),
                        6415,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 8:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_cmge"),
                        new Text("finishpayCMGE"),
                        6417,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            // These three zone ids share one empty branch: no request is sent and no user reload
            // follows.
            case 0:
            case 9:
            case 29:
                break;
            case 10:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_91_android"),
                        new Text("finishpay91_android"),
                        6420,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 11:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_360"),
                        new Text("finishpay360"),
                        6422,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 12:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_itools"),
                        new Text("finishpayITools"),
                        6424,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 14:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_baidu"),
                        new Text("finishpayBaidu"),
                        6426,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 15:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_kuaiyong"),
                        new Text("finishpayKuaiyong"),
                        6430,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 16:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_oppo"),
                        new Text("finishpayOPPO"),
                        6432,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 17:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_wdj"),
                        new Text("finishpayWDJ"),
                        6434,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 18:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_sina"),
                        new Text("finishpaySINA"),
                        6436,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 19:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_dk"),
                        new Text("finishpayDK"),
                        6438,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 20:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_lenovo"),
                        new Text("finishpayLENOVO"),
                        6440,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 21:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_anzhi"),
                        new Text("finishpayANZHI"),
                        6442,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 22:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_dl"),
                        new Text("finishpayDL"),
                        6444,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 23:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_sougou"),
                        new Text("finishpaySOUGOU"),
                        6446,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 24:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_muzhiwan"),
                        new Text("finishpayMUZHIWAN"),
                        6448,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 25:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_3g"),
                        new Text("finishpay3G"),
                        6450,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 26:
                g = GameState.getInstance();
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        new Text("pay_mmiap"),
                        new Text("finishpayMMIAP"),
                        6452,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 27:
                g = GameState.getInstance();
                // The tags from zone 27 on are not ascending (6462, 6454, 6460, 6458, then 6464 in
                // default), so each must be checked against handleResponse by value, not by order.
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_cmge_ios"),
                        new Text("finishpayCMGE_IOS"),
                        6462,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 28:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_tw_cmge"),
                        new Text("finishpayTW_CMGE"),
                        6454,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 30:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_vivo"),
                        new Text("finishpayVIVO"),
                        6460,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            case 31:
                g = GameState.getInstance();
                g.session.send(
                        AppState.getInstance().baseUrl,
                        new Text("villagecp"),
                        new Text("pay_17173"),
                        new Text("finishpay17173"),
                        6458,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
            // Builds both names from the platform's channel name. For a channel name "Foo" the
            // request becomes "pay_foo" (lowercased) while the finish name keeps its case,
            // "finishpayFoo". All such zones share tag 6464.
            default:
                g = GameState.getInstance();
                Text payUrl = new Text("pay_");
                Text finishUrl = new Text("finishpay");
                Text channel = g.platform.getChannelName();
                finishUrl = finishUrl.append(channel);
                payUrl = payUrl.append(channel.toLowerCase());
                g.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
                        payUrl,
                        finishUrl,
                        6464,
                        new JsonObject(),
                        false,
                        true,
                        false,
                        null);
                break;
        }
    }

    /**
     * Replaces the catalog's label and product list from a "paylist" reply. A null json returns at
     * once; a reply without "paylist" also returns and leaves the old label and products in place.
     * Each Product is built from one array element and added under its productId.
     */
    private static void loadPayList(JsonObject json) {
        if (json == null) {
            return;
        }

        final GameState g = GameState.getInstance();
        JsonArray products = json.getArray(new Text("paylist"));
        Text desc = json.getText(new Text("paydesc"));
        ProductCatalog catalog = g.catalog;
        // This check sits after desc is read but before the label is written, so a reply with no
        // list changes nothing at all.
        if (products == null) {
            return;
        }

        catalog.label = desc;

        catalog.products.clear();
        for (int i1 = 0, i2 = products.items.size(); i1 < i2; ++i1) {
            JsonObject productJson = products.getObject(i1);
            Product product = new Product();
            // status gets the element's 0-based position in the server's order, set before
            // load(...) reads the JSON.
            product.status = i1;
            product.load(productJson);
            catalog.products.add(product, product.productId);
        }
    }

    /**
     * Reloads the player from the reply's "user" object with the flag false, then refreshes the
     * HUD so new values show. Unlike loadPayList there is no null guard on json here.
     */
    private static void loadUserInfo(JsonObject json) {
        GameState g = GameState.getInstance();
        JsonObject user = json.getObject(new Text("user"));
        g.player.loadFrom(user, false);
        g.hud.refresh();
    }

    /**
     * Dispatches one server reply by its tag and always returns null. A tag with no case falls
     * through the switch and is ignored. The repeated cases pair a pay-list reload with the
     * user-info reply sent by startChannelPay for one zone.
     */
    public final Response handleResponse(int tag, JsonObject json) {
        switch (tag) {
            // Builds the catalog from CurrencyProduct entries in a display order where priority-1
            // items come first, then hands the resulting ids to BillingBridge.
            case 6400:
                GameState g = GameState.getInstance();

                // Unlike loadPayList, this branch reads productArray.items with no null check, so
                // the reply must carry "paylist".
                JsonArray productArray = json.getArray(new Text("paylist"));
                ProductCatalog catalog = g.catalog;
                catalog.products.clear();

                int productCount = productArray.items.size();
                ObjectList tempProductList = new ObjectList();

                // products with priority 1 are moved to the front
                for (int index = 0; index < productCount; ++index) {
                    JsonObject productJson = productArray.getObject(index);
                    CurrencyProduct curProduct = new CurrencyProduct();
                    curProduct.load(productJson);
                    // Inserting each priority-1 item at index 0 reverses their server order.
                    // Example: A(0), B(1), C(0), D(1) give [A], [B, A], [B, A, C], then [D, B, A,
                    // C].
                    if (curProduct.priority == 1) {
                        tempProductList.insert(0, curProduct);
                    } else {
                        tempProductList.add(curProduct);
                    }
                }

                // Each product is added to tempProductList exactly once, so productCount matches
                // its size and every index is valid. position records the final display index.
                for (int index2 = 0; index2 < productCount; ++index2) {
                    CurrencyProduct curProduct = (CurrencyProduct) tempProductList.get(index2);
                    curProduct.position = index2;
                    catalog.products.add(curProduct, curProduct.productId);
                }
                // Passes the keys of the catalog's indexMap, filled by the adds just above, to
                // BillingBridge.loadProducts.
                BillingBridge.loadProducts(catalog.products.indexMap.keys());
                break;
            // Reply to startIosPay; "code" 0 means the server accepted the purchase. In both
            // branches the purchase is passed to BillingBridge.consumePurchase and the HUD is
            // refreshed.
            case 6401:
                g = GameState.getInstance();
                Text code = new Text("code");
                int result = json.getInt(code);
                if (result == 0) {
                    // currentOrder must still hold the purchase here; it is removed from the cache
                    // and consumed before being cleared.
                    AppState.getInstance().listCache.remove(currentOrder);
                    BillingBridge.consumePurchase(currentOrder);
                    currentOrder = null;
                } else {
                    // The same Text key is reused: its value is changed to "message" after the
                    // code has already been read.
                    code.value = "message";
                    Text message = json.getText(code);
                    (new MatchScreen()).castSpell(message, 6, 1,
                            null);
                    // On failure the purchase is consumed but stays in listCache and in
                    // currentOrder, after the server's message is shown through MatchScreen.
                    BillingBridge.consumePurchase(currentOrder);
                }
                g.hud.refresh();
                break;
            // In the 6402 to 6417 block, even tags reload the pay list and odd tags are the
            // replies to startChannelPay for zones 1 to 8.
            case 6402:
                loadPayList(json);
                break;
            case 6403: // zone 1
                loadUserInfo(json);
                break;
            case 6404:
                loadPayList(json);
                break;
            case 6405: // zone 2
                loadUserInfo(json);
                break;
            case 6406:
                loadPayList(json);
                break;
            case 6407: // zone 3
                loadUserInfo(json);
                break;
            case 6408:
                loadPayList(json);
                break;
            case 6409:  // zone 4
                loadUserInfo(json);
                break;
            case 6410:
                loadPayList(json);
                break;
            case 6411:  // zone 5
                loadUserInfo(json);
                break;
            case 6412:
                loadPayList(json);
                break;
            case 6413:  // zone 6
                loadUserInfo(json);
                break;
            case 6414:
                loadPayList(json);
                break;
            case 6415:  // zone 7
                loadUserInfo(json);
                break;
            case 6416:
                loadPayList(json);
                break;
            case 6417:  // zone 8
                loadUserInfo(json);
                break;
            // Rebuilds catalog.entries from the "myShoppingLog" array. Entries are cleared before
            // the null check, so a reply without the array leaves the log empty.
            case 6418:
                g = GameState.getInstance();
                JsonArray arr = json.getArray(new Text("myShoppingLog"));
                catalog = g.catalog;

                catalog.entries.clear();

                if (arr != null) {
                    int length = arr.items.size();
                    for (int j = 0; j < length; j++) {
                        JsonObject item = arr.getObject(j);
                        RewardEntry temData = new RewardEntry();
                        GameState gL = GameState.getInstance();

                        // count holds the "dateline" value, which formatDateTime later turns into
                        // the shown time; the date key is then reused for each later field.
                        Text date = new Text("dateline");
                        temData.count
                                = item.getInt(date);

                        date.value = "tradeFBAMT";
                        int tradeCount = item.getInt(date);
                        Text format;

                        // a non-positive amount is a purchase, shown as a positive value
                        if (tradeCount <= 0) {
                            format = ShopText.lookup(78257);
                            // Example: -30 is shown as 30 with text 78257; 0 also takes this
                            // branch and stays 0; +25 goes to the else branch with text 78261.
                            tradeCount = 0 - tradeCount;
                        } else {
                            format = ShopText.lookup(78261);
                        }

                        Text timeString = GameState.formatDateTime(temData.count);
                        // The chosen text is filled in four steps: placeholder0 gets the formatted
                        // time, placeholder1 "shopDesc", placeholder2 the positive amount and
                        // placeholder3 "FBbalance".
                        Text tmp = format.replace(gL.placeholder0, timeString);
                        date.value = "shopDesc";
                        Text desc = item.getText(date);
                        tmp = tmp.replace(gL.placeholder1, desc);
                        Text amount = Text.valueOf(tradeCount);
                        tmp = tmp.replace(gL.placeholder2, amount);
                        date.value = "FBbalance";
                        Text FBbalance = Text.valueOf(item.getInt(date));
                        // The fully filled text becomes the entry's label, and the entry is
                        // appended in the server's order.
                        temData.label = tmp.replace(gL.placeholder3, FBbalance);
                        catalog.entries.add(temData);
                    }
                }
                break;
            // From 6419 to 6464 each pair again has a pay-list reload and the user-info reply for
            // a startChannelPay zone, such as 6419 and 6420 for zone 10.
            case 6419:
                loadPayList(json);
                break;
            case 6420:
                loadUserInfo(json);
                break;
            case 6421:
                loadPayList(json);
                break;
            case 6422:
                loadUserInfo(json);
                break;
            case 6423:
                loadPayList(json);
                break;
            case 6424:
                loadUserInfo(json);
                break;
            case 6425:
                loadPayList(json);
                break;
            case 6426:
                loadUserInfo(json);
                break;
            // 6429 and 6430 go with zone 15; the tags in between have no case and are ignored.
            case 6429:
                loadPayList(json);
                break;
            case 6430:
                loadUserInfo(json);
                break;
            case 6431:
                loadPayList(json);
                break;
            case 6432:
                loadUserInfo(json);
                break;
            case 6433:
                loadPayList(json);
                break;
            case 6434:
                loadUserInfo(json);
                break;
            case 6435:
                loadPayList(json);
                break;
            case 6436:
                loadUserInfo(json);
                break;
            case 6437:
                loadPayList(json);
                break;
            case 6438:
                loadUserInfo(json);
                break;
            case 6439:
                loadPayList(json);
                break;
            case 6440:
                loadUserInfo(json);
                break;
            case 6441:
                loadPayList(json);
                break;
            case 6442:
                loadUserInfo(json);
                break;
            case 6443:
                loadPayList(json);
                break;
            case 6444:
                loadUserInfo(json);
                break;
            case 6445:
                loadPayList(json);
                break;
            case 6446:
                loadUserInfo(json);
                break;
            case 6447:
                loadPayList(json);
                break;
            case 6448:
                loadUserInfo(json);
                break;
            case 6449:
                loadPayList(json);
                break;
            case 6450:
                loadUserInfo(json);
                break;
            case 6451:
                loadPayList(json);
                break;
            case 6452:
                loadUserInfo(json);
                break;
            case 6453:
                loadPayList(json);
                break;
            case 6454:
                loadUserInfo(json);
                break;
            // 6457 to 6464 are the replies for zones 31, 30, 27 and the default branch, which is
            // why they are not in zone order.
            case 6457:
                loadPayList(json);
                break;
            case 6458:
                loadUserInfo(json);
                break;
            case 6459:
                loadPayList(json);
                break;
            case 6460:
                loadUserInfo(json);
                break;
            case 6461:
                loadPayList(json);
                break;
            case 6462:
                loadUserInfo(json);
                break;
            case 6463:
                loadPayList(json);
                break;
            case 6464:
                loadUserInfo(json);
                break;
        }

        return null;
    }

    /**
     * Starts server verification of a store purchase. The purchase becomes currentOrder and is
     * cached in AppState's listCache before the request goes out, so the 6401 reply can find and
     * consume it. The request carries a fresh order id, the purchase payload as "receipt", the
     * amount and the currency.
     */
    public final void startIosPay(BaseHandler handler, PurchaseEvent purchaseEvt, Text payAmt, Text currency) {
        currentOrder = purchaseEvt;
        AppState a = AppState.getInstance();
        // The indexOf guard stops a purchase that is already cached, for example after a failed
        // reply, from being added a second time.
        if (a.listCache.indexOf(purchaseEvt) < 0) {
            a.listCache.add(purchaseEvt);
        }

        GameState g = GameState.getInstance();
        JsonObject param = new JsonObject();
        Text key = new Text("bid");
        // A new bid is made on every call, so a retry sends the same receipt under a different
        // bid.
        param.put(key, OrderIdGenerator.newId());
        key.value = "receipt";
        param.put(key, purchaseEvt.payload);
        key.value = "payAmt";
        param.put(key, payAmt);
        key.value = "currency";
        param.put(key, currency);

        // Unlike the channel requests, this one carries parameters, the caller's handler and the
        // flags true, true, true, and its reply tag 6401 leads to the consume logic in
        // handleResponse.
        g.session.send(a.baseUrl, new Text("villagecp"), new Text("pay"), new Text("finishpayios"), 6401, param, true,
                true, true, handler);
    }
}
