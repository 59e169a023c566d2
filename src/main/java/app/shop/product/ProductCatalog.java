package app.shop.product;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.resource.StringTable;

import app.scene.town.TownScene;

import app.stack.ViewStack;

import engine.Actor;

// Shop product catalog
public final class ProductCatalog extends Actor {
    public Text label;
    public ViewStack products = null;
    public ObjectList entries = null;

    public ProductCatalog() {
        products = new ViewStack();
        entries = new ObjectList();
    }

    // Platforms 0, 9 and 29 open a town scene when items exist; elsewhere a missing or set login flag sends request 56.
    public static void openShop() {
        GameState state = GameState.getInstance();
        switch (state.platform) {
            case 0:
            case 9:
            case 29: {
                // On these platforms a non-empty item list opens the town scene without sending
                // request 56.
                if (AppState.getInstance().items.size() > 0) {
                    new TownScene().show();
                    break;
                }
                state.model.send(56, 1, false);
                break;
            }
            default: {
                Text key = new Text("IsLogined");
                // A missing IsLogined key counts as logged in and sends request 56; only a stored
                // false shows notice 378775.
                if (state.session.has(key) ? state.session.readBoolean() : true) {
                    state.model.send(56, 1, false);
                    break;
                }
                state.notice = StringTable.get(378775);
                break;
            }
        }
    }

    // Returns the first product of type 1, or null.
    public final Product findCardProduct() {
        // Linear scan; the list order decides which type-1 product wins.
        int count = products.views.size();
        Product product;
        for (int i = 0; i < count; i++) {
            product = (Product) products.getView(i);
            if (product.type == 1) {
                return product;
            }
        }
        product = null;
        return product;
    }
}
