/*
 * Holds one entry's two amounts and three texts; each text starts empty, so keys missing in
 * GachaPanel.loadGacha leave non-null values.
 */
package app.gacha;

import engine.Actor;
import app.mathutil.Text;

public final class GachaEntry extends Actor {

    public GachaEntry() {
        super();
        name = new Text();
        firstDesc = new Text();
        desc = new Text();
    }

    public int fbMoney;
    public int fbMoneyBonus;
    public Text name;
    public Text firstDesc;
    public Text desc;
}
