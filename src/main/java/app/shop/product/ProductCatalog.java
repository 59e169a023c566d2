package app.shop.product;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.dialog.MatchScreen;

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

    // Platforms 0, 9 and 29 open a town scene when items exist; elsewhere a missing or set login flag opens scene 56 (the mall).
    public static void openShop() {
        GameState state = GameState.getInstance();
        switch (state.zoneId) {
            case 0:
            case 9:
            case 29: {
                // On these platforms a non-empty item list opens the town scene without opening
                // scene 56 (the pending purchases are offered first).
                if (AppState.getInstance().listCache.size() > 0) {
                    new TownScene().enter();
                    break;
                }
                state.screens.setScene(56, 1, false);
                break;
            }
            default: {
                Text key = new Text("IsLogined");
                // A missing IsLogined key counts as logged in and opens scene 56; only a stored
                // false shows notice 378775.
                if (state.platform.matchesAny(key) ? state.platform.isLoggedIn() : true) {
                    state.screens.setScene(56, 1, false);
                    break;
                }
                new MatchScreen().castSpell(state.nameTable.nameOf(378775), 6, 1, null);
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
