/*
 * Plain holder for a label text and an integer count.
 */
package app.shop.product;

import app.mathutil.Text;

import engine.Actor;

public final class RewardEntry extends Actor {

    public Text label;
    public int count;


    public RewardEntry() {
        super();
    }
}
