/*
 * Resolves a shop string id to its text through the game state's shared name table.
 */
package app.shop.product;

import app.config.GameState;

import app.mathutil.Text;

import engine.Actor;

// Shop string lookup by id
public final class ShopText extends Actor {
    public static Text lookup(int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}
